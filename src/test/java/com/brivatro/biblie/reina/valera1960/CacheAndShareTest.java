/*
 * Each test opens the first listed screen from the launcher with a fresh Host, whose local server
 * serves stubs/shoutcast and whose cache and audio services are the ones the app binds. The tests
 * tap row 1, a file track, or start the cache and ringtone services directly, and call
 * host.deliver() so the started services handle their intents before results are read from the
 * services, the title view, written files and broadcasts. Stopping host.server inside a test makes
 * every later fetch fail, which reaches the error paths.
 */
package com.brivatro.biblie.reina.valera1960;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Share, the audio cache and the ringtone service of the first screen, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class CacheAndShareTest {
    /**
     * Must name the port that Host starts its server on, ShoutcastServer.DEFAULT_PORT, or no
     * request reaches it.
     */
    private static final String BASE = "http://localhost:8765";
    private static final String SALMO = BASE + "/files/salmo23.mp3";
    private Host host;
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // tapFile depends on this screen's row 1 being the Salmo 23 file track.
        controller = host.open(host.launch().get(), "Shoutcastradio_1608865496_c97c8a3171");
        screen = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.close();
    }

    /** The file that the server serves at SALMO. */
    private static byte[] salmo() throws IOException {
        // A path relative to the working directory, in the same folder that Host() serves.
        return Files.readAllBytes(new File("stubs/shoutcast/files/salmo23.mp3").toPath());
    }

    /** Taps the Salmo 23 row, a file track. */
    private void tapFile() throws Exception {
        Host.row((RecyclerView) screen.findViewById(R.id.recycler), 1).performClick();
        host.deliver();
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.track_title)).getText().toString();
    }

    @Test
    public void optionsMenuShareSharesTheScreen() {
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Escuchando Radio Biblia en vivo", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fileTrackIsFetchedWithItsNotificationThenPlayedAndTheSecondTapPlaysTheKeptFile() throws Exception {
        // Only the kept file plays, not the address
        ShadowMediaPlayer.addException(DataSource.toDataSource(SALMO), new IOException("not kept"));
        tapFile();
        // The cache service went into the foreground with the download notification during the
        // fetch and has left it since.
        assertEquals(R.id.audio_download_notification, shadowOf(host.cacheService).getLastForegroundNotificationId());
        assertTrue(shadowOf(host.cacheService).isForegroundStopped());
        // The kept copy must equal the served file byte for byte.
        assertArrayEquals(salmo(), Files.readAllBytes(new File(host.cacheService.getPath(SALMO)).toPath()));
        assertTrue(host.audioService.isPlaying());
        assertEquals("Salmo 23", title());

        // Without the server, the kept file plays
        screen.findViewById(R.id.stop).performClick();
        host.deliver();
        // With the server gone, the kept copy is the only source the track can come from.
        host.server.stop();
        tapFile();
        assertTrue(host.audioService.isPlaying());
        assertEquals("Salmo 23", title());
    }

    @Test
    public void withTheServerStoppedTheFetchReportsItsErrorAndNothingPlays() throws Exception {
        host.server.stop();
        tapFile();
        // On a failed fetch the title view shows the error string formatted with the track's
        // title.
        assertEquals(screen.getString(R.string.error_playing_track, "Salmo 23"), title());
        assertTrue(host.audioService.isStopped());
        assertFalse(host.cacheService.isCached(SALMO));
    }

    @Test
    public void anHtmlPageIsNotKept() throws Exception {
        String page = BASE + "/7.html";
        // download() accepts the page, so its rejection shows only after delivery, in the item's
        // ERROR state and the absence of a file.
        assertTrue(host.cacheService.download(page));
        host.deliver();
        assertEquals(CacheItem.CacheState.ERROR, host.cacheService.getItem(page).state);
        assertFalse(host.cacheService.isCached(page));
        assertFalse(new File(host.cacheService.getPath(page)).exists());
    }

    @Test
    public void ringtoneServiceSetsAFileTrackAndRefusesAStreamOrAFailedFetch() throws Exception {
        final List<String> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the text after the last dot, e.g. "...SetRingtoneService.ERROR" becomes
                // "ERROR".
                results.add(intent.getAction().replaceAll(".*\\.", ""));
            }
        }, filter());
        // No alarm sound is set beforehand, so the final read shows the one the service set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
        setSound(new AudioItem(SALMO, "Salmo 23", "", AudioItem.TrackType.FILE));
        setSound(new AudioItem(BASE + "/stream", "Radio", "", AudioItem.TrackType.STREAM));
        // The stream is tried while the server still runs, so its ERROR does not come from a
        // failed fetch; only the third call meets a stopped server.
        host.server.stop();
        setSound(new AudioItem(BASE + "/files/otro.mp3", "Otro", "", AudioItem.TrackType.FILE));
        // The results keep call order because each setSound delivers fully before returning.
        assertEquals(List.of("RINGTONE_SET", "ERROR", "ERROR"), results);
        try (InputStream alarm = screen.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM))) {
            assertArrayEquals(salmo(), alarm.readAllBytes());
        }
    }

    private static IntentFilter filter() {
        IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
        // Every category an intent carries must be in the filter, so adding DEFAULT lets
        // broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** Starts the service as the screen's Set as alarm sound does. */
    private void setSound(AudioItem item) throws Exception {
        Intent intent = new Intent(screen, SetRingtoneService.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", "");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
        screen.startService(intent);
        // Host.deliver() runs the IntentService's onHandleIntent on this thread and then idles the
        // main looper, so the service has finished before this returns.
        host.deliver();
    }

    @Test
    public void askingToDownloadAKeptFileLeavesNoDownloadNotification() throws Exception {
        // Tapping first keeps the file, so the later request finds it cached and must leave the
        // service out of the foreground.
        tapFile();
        assertTrue(host.cacheService.download(SALMO));
        host.deliver();
        assertTrue(shadowOf(host.cacheService).isForegroundStopped());
    }
}
