/*
 * Drives the player screen through Robolectric the way a user would: each test builds the activity
 * with start, taps rows, buttons and menu items, moves the main looper's clock forward, and reads
 * back view text, visibility and toasts. Every helper that acts calls host.deliver() before
 * returning, so the order is always act, deliver, assert. setUp makes a fresh Host for each test,
 * and tearDown leaves any started screen before closing it. Only the files the app writes can
 * carry state from one step of a test to the next.
 */
package com.brivatro.biblie.reina.valera1960;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The first player screen, tried as a user would, with the Host in the device's place. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * The base address of the playlist entries. expandingReadsM3u expects every expanded URI to
     * begin with it, and the cache path in trackThatCannotBePlayedShowsTheError is built from it.
     */
    private static final String BASE = "http://localhost:8765";
    private Host host;
    /**
     * Stays null until start runs, and tearDown relies on that. Tests that never start a screen,
     * such as expandingReadsM3u, skip leave().
     */
    private ActivityController<Shoutcastradio_1608865496_c97c8a3171> controller;
    private Shoutcastradio_1608865496_c97c8a3171 screen;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null)
            leave();
        // The host is closed only after leave, because leave itself calls host.deliver().
        host.close();
    }

    private void start(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume in one call. Tests pass a
        // null intent when they need no extras.
        controller = Robolectric.buildActivity(Shoutcastradio_1608865496_c97c8a3171.class, intent).setup();
        screen = controller.get();
        host.deliver();
    }

    /** The user leaves the screen. */
    private void leave() throws Exception {
        // Walks the lifecycle down in Android's order. screen still points at the destroyed
        // activity, and tests use it afterwards for getFileStreamPath.
        controller.pause().stop().destroy();
        host.deliver();
    }

    private void idleFor(long millis) {
        // Advances the paused main looper by the given time, running every runnable that falls due
        // in it. This is how tests fake elapsed playback; for example, 2500 ms shows as "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View row(int index) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        // Measuring unspecified and laying out 100000 px tall makes the RecyclerView attach every
        // row, not just a screenful. getChildAt therefore returns null exactly one past the last
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 100000);
        return list.getChildAt(index);
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        // Stops at the first null child. Each call to row() lays the list out again, so titles are
        // read from fresh children.
        for (int i = 0; row(i) != null; i++)
            titles.add(((TextView) row(i).findViewById(R.id.title_text)).getText().toString());
        return titles;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.deliver();
    }

    private void menu(int id) throws Exception {
        // Picks the item from the activity's options menu, as if the user had chosen it.
        shadowOf(screen).clickMenuItem(id);
        host.deliver();
    }

    private void play(int index) throws Exception {
        row(index).performClick();
        host.deliver();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listShowsEveryTrackOfTheArraysWithThePlaylistEntryExpanded() throws Exception {
        // The playlist entry's own title must be gone, because expansion puts the tracks it lists
        // in its place. Only the first two titles are fixed here.
        start(null);
        List<String> rows = rowTitles();
        assertEquals(4, rows.size());
        assertEquals(List.of("Radio Biblia en directo", "Salmo 23"), rows.subList(0, 2));
        assertFalse(rows.contains("Lecturas del día"));
    }

    @Test
    public void tapPlaysTheTrackShowingTitleAndRunningTime() throws Exception {
        start(null);
        play(1);
        assertEquals("Salmo 23", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // The time shows whole seconds cut down, so 2.5 s reads "0:02". row_state marks the
        // playing row.
        idleFor(2500);
        assertEquals("0:02", text(R.id.time_current));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.row_state).getVisibility());
    }

    @Test
    public void pauseBlinksTheTimeAndPlayResumes() throws Exception {
        start(null);
        play(1);
        idleFor(3000);
        click(R.id.pause);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // While paused, the time blinks: it is hidden after 500 ms and shown again after 1000 ms.
        idleFor(500);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        idleFor(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        // Five more seconds still read "0:03", which shows the clock does not run while paused.
        idleFor(5000);
        assertEquals("0:03", text(R.id.time_current));

        // Resuming shows the time at once and counts on from 3 s, so 1 s later it reads "0:04".
        click(R.id.play);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        idleFor(1000);
        assertEquals("0:04", text(R.id.time_current));
        assertEquals("Salmo 23", text(R.id.track_title));
    }

    @Test
    public void stopClearsTitleAndTime() throws Exception {
        start(null);
        play(1);
        idleFor(2000);
        click(R.id.stop);
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertTrue(host.audioService.isStopped());
    }

    @Test
    public void nextAndPreviousChangeTrack() throws Exception {
        start(null);
        play(1);
        // Next from row 1 lands on row 2, and two presses of prev from there reach row 0.
        click(R.id.next);
        assertEquals(rowTitles().get(2), text(R.id.track_title));
        click(R.id.prev);
        click(R.id.prev);
        assertEquals("Radio Biblia en directo", text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatFromIndicatorsAndMenu() throws Exception {
        start(null);
        // Shuffle toggles on and off. Starting from off, repeat cycles through current song, all
        // songs and off, with one toast per step.
        click(R.id.indicator_shuffle);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), toast());
        click(R.id.indicator_shuffle);
        assertEquals(screen.getString(R.string.audio_shuffle_is_off), toast());
        click(R.id.indicator_repeat);
        assertEquals(screen.getString(R.string.repeating_current_song), toast());
        click(R.id.indicator_repeat);
        assertEquals(screen.getString(R.string.repeating_all_songs), toast());
        click(R.id.indicator_repeat);
        assertEquals(screen.getString(R.string.repeat_is_off), toast());

        // Repeat one plays the ended track again; past the last track repeat all starts over and repeat off stops
        String last = rowTitles().get(3);
        menu(R.id.repeat_mode_single);
        play(3);
        // 61 s is taken to outlast the last track. With repeat single, the same track is still
        // playing afterwards.
        idleFor(61000);
        assertEquals(last, text(R.id.track_title));
        assertTrue(host.audioService.isPlaying());
        menu(R.id.repeat_mode_all);
        // With repeat all, playing past the last track wraps to row 0.
        idleFor(60000);
        assertEquals("Radio Biblia en directo", text(R.id.track_title));
        play(3);
        menu(R.id.repeat_mode_off);
        idleFor(61000);
        assertTrue(host.audioService.isStopped());

        // Shuffle on goes on to another track at random
        menu(R.id.shuffle_mode_on);
        play(0);
        click(R.id.next);
        // With shuffle on, next from row 0 must not stay on row 0.
        assertNotEquals("Radio Biblia en directo", text(R.id.track_title));
    }

    @Test
    public void goToCurrentTrackGivesItsToast() throws Exception {
        start(null);
        // No track has been played yet, so the menu item can only answer with no_current_track.
        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), toast());
    }

    @Test
    public void refreshExpandsAgainAndSavesAndTheNextStartLoadsTheSavedPlaylist() throws Exception {
        start(null);
        // The first start has already saved this file in the app's files directory, so delete()
        // must succeed; refresh then has to write it again.
        File saved = screen.getFileStreamPath("Shoutcastradio_1608865496_c97c8a3171_playlist.json");
        assertTrue(saved.delete());
        menu(R.id.refresh);
        assertEquals(4, rowTitles().size());
        assertTrue(saved.exists());

        // Without the server, the next start shows the saved playlist
        leave();
        // The server is stopped after leaving, so the second start can get its four rows only from
        // the saved file.
        host.server.stop();
        start(null);
        assertEquals(4, rowTitles().size());
    }

    @Test
    public void autoPlayTrackExtraPlaysThatTrack() throws Exception {
        // The "AutoPlayTrack" extra with value 1 plays row 1 without a tap.
        start(new Intent().putExtra("AutoPlayTrack", 1));
        assertEquals("Salmo 23", text(R.id.track_title));
        assertTrue(host.audioService.isPlaying());
    }

    @Test
    public void savedPlaylistIsExpandedAgainWhenOlderThanADayOrUnreadable() throws Exception {
        start(null);
        leave();
        // Expanded again, the four rows come back in place of the saved list without tracks
        File saved = screen.getFileStreamPath("Shoutcastradio_1608865496_c97c8a3171_playlist.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // One day plus one minute is 86,460,000 ms, just past the one-day age limit. Dropping
        // "items" means four rows can only come from a fresh expansion.
        json.put("timestamp", System.currentTimeMillis() - Duration.ofDays(1).plusMinutes(1).toMillis()).remove("items");
        Files.write(saved.toPath(), json.toString().getBytes("UTF-8"));
        start(null);
        assertEquals(4, rowTitles().size());

        leave();
        // Cut-off JSON that cannot be parsed, so the screen has to expand again.
        Files.write(saved.toPath(), "{\"items\": [".getBytes("UTF-8"));
        start(null);
        assertEquals(4, rowTitles().size());
    }

    @Test
    public void expandingReadsM3u() {
        // Parallel one-entry arrays give the URL, title, description and type of a single playlist
        // entry. Expanding the m3u yields the stream and one file, and the file inherits the
        // entry's description "Hoy".
        Playlist playlist = new Playlist.PlaylistExpander("lecturas", null).expand(
                new String[]{BASE + "/playlists/lecturas.m3u"},
                new String[]{"Lecturas"}, new String[]{"Hoy"}, new String[]{"playlist"}).build();
        assertEquals(2, playlist.size());
        assertEquals(BASE + "/stream", playlist.getUri(0));
        assertTrue(playlist.getItem(0).type.isLiveStream());
        assertEquals(BASE + "/files/salmo23.mp3", playlist.getUri(1));
        assertEquals("Hoy", playlist.getItem(1).description);
    }

    @Test
    public void refreshWithoutTheServerKeepsTheListAndTheSavedPlaylist() throws Exception {
        start(null);
        File saved = screen.getFileStreamPath("Shoutcastradio_1608865496_c97c8a3171_playlist.json");
        // A byte-for-byte snapshot, to prove that a failed refresh leaves the saved file
        // untouched.
        byte[] before = Files.readAllBytes(saved.toPath());
        host.server.stop();
        menu(R.id.refresh);
        assertEquals(4, rowTitles().size());
        assertArrayEquals(before, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void trackThatCannotBePlayedShowsTheError() throws Exception {
        // The file track plays from the file that the cache keeps
        ShadowMediaPlayer.addException(DataSource.toDataSource(new AudioCacheMap(0, null).buildPath(BASE + "/files/salmo23.mp3")), new IOException("no audio"));
        start(null);
        play(1);
        // The title is replaced by the formatted error naming the track, and playback is stopped.
        assertEquals(screen.getString(R.string.error_playing_track, "Salmo 23"), text(R.id.track_title));
        assertTrue(host.audioService.isStopped());
    }

    @Test
    public void cancelBeforeAQueuedExpandEndsItCancelled() {
        // Action strings are the manager's prefix plus "action." plus the action name.
        String action = Shoutcastradio_1608869284_71064e970c_PlaylistManager.getPrefix() + "action.";
        Shoutcastradio_1608869284_71064e970c_PlaylistManager manager =
                Robolectric.buildService(Shoutcastradio_1608869284_71064e970c_PlaylistManager.class).create().get();
        // A playlist that has been built without any expand call, shared so that the EXPAND step
        // has one to work on.
        Shoutcastradio_1608869284_71064e970c_PlaylistManager.setSharedPlaylist(new Playlist.PlaylistExpander("lecturas", null).build());
        // CANCEL is started before EXPAND is handled, so the expansion sees the cancel first and
        // ends as CANCELLED_EXPANDING.
        manager.onStartCommand(new Intent(action + "CANCEL"), 0, 1);
        manager.onHandleIntent(new Intent(action + "EXPAND"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Shoutcastradio_1608869284_71064e970c_PlaylistManager.getStatus(host.app));
    }
}
