/*
 * Robolectric tests for the "Track info" entry in a playlist row's context menu, run against a
 * local HTTP server that a Host object runs over a temporary folder. setUp builds the served
 * files, open() starts a screen and stores it in the shared screen field, and trackInfo()
 * long-presses a row and waits for the result dialog or toast. text() then reads a view of the
 * newest dialog. The tests cover stream rows, file rows with readable or unreadable tags, a
 * stopped server, and a screen restored from saved state.
 */
package com.brivatro.biblie.reina.valera1960;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Track info from a row's context menu, with the Shoutcast stand-in running on this machine. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Holds the served files; the rule gives each test a fresh folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Shared by every test and closed in tearDown; its server field can be stopped and cleared by
     * a test.
     */
    private Host host;
    /**
     * The screen under test, set by open() or directly, and read by trackInfo() and text().
     */
    private Activity screen;

    /**
     * The stand-in serves its stream and salmo23.mp3, and salmo91.mp3: salmo23's audio under an ID3v2.4
     * tag of other, UTF-8 text frames. Its playlists list both files.
     */
    @Before
    public void setUp() throws Exception {
        // The served root holds stream.mp3 and a files/ folder with both tracks.
        Path served = folder.getRoot().toPath();
        Files.createDirectory(served.resolve("files"));
        Files.copy(new File("stubs/shoutcast/stream.mp3").toPath(), served.resolve("stream.mp3"));
        byte[] salmo23 = Files.readAllBytes(new File("stubs/shoutcast/files/salmo23.mp3").toPath());
        Files.write(served.resolve("files/salmo23.mp3"), salmo23);
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        String[][] tags = {{"TIT2", "Salmo 91"}, {"TPE1", "Coro"}, {"TALB", "Salmos cantados"}, {"TDRC", "1987"}};
        for (String[] tag : tags) {
            byte[] text = tag[1].getBytes(StandardCharsets.UTF_8);
            frames.write(tag[0].getBytes(StandardCharsets.ISO_8859_1));
            // ID3v2.4 frame header after the 4-byte id: a 4-byte size, two flag bytes, then
            // encoding byte 3 (UTF-8). The size counts the encoding byte, so "Coro" (4 bytes)
            // gives 5.
            frames.write(new byte[]{0, 0, 0, (byte) (text.length + 1), 0, 0, 3});	// size (under 128), flags, UTF-8
            frames.write(text);
        }
        ByteArrayOutputStream salmo91 = new ByteArrayOutputStream();
        // A 10-byte ID3v2.4 header with only the last size byte set. The four frames take 19, 15,
        // 26 and 15 bytes, so the size is 75, which fits in the 7 bits that byte may use.
        salmo91.write(new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) frames.size()});	// tag size under 128
        frames.writeTo(salmo91);
        // Skips salmo23's own tag: 10 header bytes plus the size in bytes 6 to 9, 7 bits each. For
        // example, size bytes 0,0,2,1 give 2<<7|1 = 257, so the audio starts at 267.
        int audio = 10 + ((salmo23[6] & 0x7f) << 21 | (salmo23[7] & 0x7f) << 14 | (salmo23[8] & 0x7f) << 7 | (salmo23[9] & 0x7f));
        salmo91.write(salmo23, audio, salmo23.length - audio);
        Files.write(served.resolve("files/salmo91.mp3"), salmo91.toByteArray());
        host = new Host(served.toFile());
    }

    /**
     * Builds the activity through its full lifecycle, then calls host.deliver() before returning;
     * later steps expect the playlist to be expanded by then.
     */
    private void open(Class<? extends Activity> screenClass) throws Exception {
        screen = Robolectric.buildActivity(screenClass).setup().get();
        host.deliver();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Long-presses a row, picks "Track info" and waits until the info dialog or a toast shows. */
    private void trackInfo(int index) throws Exception {
        // The long press opens the context menu as an AlertDialog, which becomes the latest
        // dialog.
        Host.row((RecyclerView) screen.findViewById(R.id.recycler), index).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks each menu item whose title matches the track info string; there is no break after
        // a match.
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getItemAtPosition(i)).getTitle().equals(screen.getString(R.string.audio_context_menu_track_info)))
                shadowOf(menu).performItemClick(i);
        // Either outcome ends the wait: a dialog that has title_text, or any toast. The limit
        // passed is 10000.
        host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null || ShadowToast.getLatestToast() != null, 10000);
    }

    /**
     * Reads from the newest dialog only, so it must be called after the dialog in question has
     * opened.
     */
    private String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void streamRowShowsTheServersStatusWithItsListeners() throws Exception {
        open(Shoutcastradio_1608865496_c97c8a3171.class);
        // Both connections stay open, and each has read a byte, while trackInfo runs, so the
        // status can report 2 as the first listener argument.
        try (InputStream first = new URL("http://localhost:8765/stream").openStream();
             InputStream second = new URL("http://localhost:8765/stream").openStream()) {
            first.read();
            second.read();
            trackInfo(0);
        }
        // The status text must contain the online, listeners and bitrate strings, not equal them.
        String status = text(R.id.shoutcast_text);
        assertTrue(status, status.contains(screen.getString(R.string.metadata_status_online)));
        assertTrue(status, status.contains(screen.getString(R.string.metadata_current_listeners, 2, 1)));
        assertTrue(status, status.contains(screen.getString(R.string.metadata_bitrate, 8)));
        assertTrue(text(R.id.title_text).endsWith("Radio Reina Valera - Salmo 1"));
    }

    @Test
    public void fileRowShowsItsTagsAndDescription() throws Exception {
        open(Shoutcastradio_1608865496_c97c8a3171.class);
        trackInfo(1);
        assertEquals("Salmo 23", text(R.id.title_text));
        assertEquals("Lector", text(R.id.artist_text));
        assertEquals("Reina Valera 1960", text(R.id.album_text));
        assertEquals("1960", text(R.id.year_text));
        assertEquals(screen.getResources().getStringArray(R.array.Shoutcastradio_1608865496_c97c8a3171_track_descriptions)[1],
                text(R.id.description_text));

        // A fresh screen is built; its dialog is now the latest, so text() no longer sees the
        // first screen's dialog.
        open(Shoutcastradio_1608865496_c97c8a3171.class);
        trackInfo(4);	// salmo91.mp3, the last row of the expanded playlist
        assertEquals("Coro", text(R.id.artist_text));
        assertEquals("Salmos cantados", text(R.id.album_text));
        assertEquals("1987", text(R.id.year_text));

        // Screens whose file rows share the stream rows' dialog code
        for (Class<? extends Activity> screenClass : List.of(Shoutcastradio_1608864915_110d03cf1f.class,
                Shoutcastradio_1608865194_40e74b06b3.class, Shoutcastradio_1608865552_ebca4cbc56.class,
                Shoutcastradio_1608869384_984f7db5c1.class, Shoutcastradio_1608869440_09e53f0ded.class,
                Shoutcastradio_1608869909_1120366cb2.class, Shoutcastradio_1608869332_4d70883e66.class,
                Shoutcastradio_1608869414_ba0e2f3ca8.class, Shoutcastradio_1608869693_c0aa05c326.class,
                Shoutcastradio_1608869735_eccbcf9f8d.class, Shoutcastradio_1608869854_1fd06655bc.class,
                Shoutcastradio_1608870165_9db95bcd19.class, Shoutcastradio_1608869307_380ff5e968.class)) {
            open(screenClass);
            trackInfo(1);
            assertEquals(screenClass.getName(), "Lector", text(R.id.artist_text));
            assertEquals(screenClass.getName(), "1960", text(R.id.year_text));
        }
    }

    @Test
    public void withTheServerStoppedTheDialogClosesAndTellsSo() throws Exception {
        List<Activity> screens = new ArrayList<>();
        for (Class<? extends Activity> screenClass : List.of(Shoutcastradio_1608865496_c97c8a3171.class, Shoutcastradio_1608869284_71064e970c.class)) {
            // Each screen is kept so that it can be used again after the server stops.
            open(screenClass);	// with the server up, so that the list is expanded
            screens.add(screen);
        }
        // Stopping the server makes track info fail for each kept screen.
        host.server.stop();
        host.server = null;
        for (Activity opened : screens) {
            Class<?> screenClass = opened.getClass();
            screen = opened;
            // Without the reset, the previous screen's toast would end the wait at once and would
            // be the toast checked.
            ShadowToast.reset();
            trackInfo(0);
            assertEquals(screenClass.getName(), screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getDialogById(3));	// Robolectric's removeDialog forgets the dialog, unseen
        }
    }

    @Test
    public void fileWhoseTagsCannotBeReadShowsItsOwnTitleAndDescription() throws Exception {
        // Makes the retriever throw for salmo23's URL, so the tags cannot be read and the screen
        // must fall back to its own title and description array.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("http://localhost:8765/files/salmo23.mp3"), new IllegalArgumentException());
        open(Shoutcastradio_1608869884_333391f055.class);
        trackInfo(1);
        assertEquals("Salmo 23", text(R.id.title_text));
        assertEquals(screen.getResources().getStringArray(R.array.Shoutcastradio_1608869884_333391f055_track_descriptions)[1],
                text(R.id.description_text));
    }

    /** Rotated while an asset track's info is fetched, before the expandable playlist is loaded again. */
    @Test
    public void recreatedWhileAnAssetTracksInfoIsFetchedShowsItsOwnInfo() throws Exception {
        // Uses the keys under which Activity saves its managed dialogs, so the restored screen
        // sees dialog 3 as showing.
        android.os.Bundle dialogs = new android.os.Bundle();	// the progress dialog (3), as Activity saves it
        dialogs.putIntArray("android:savedDialogIds", new int[]{3});
        dialogs.putBundle("android:dialog_3", new android.os.Bundle());
        android.os.Bundle state = new android.os.Bundle();
        state.putBundle("android:savedDialogs", dialogs);
        // The track whose info was being fetched when the state was saved; its type is ASSET
        // rather than a server file.
        state.putParcelable("GettingTrackInfo", new AudioItem("salmo23.mp3", "Salmo 23", "Para leer", AudioItem.TrackType.ASSET));
        // Passing the bundle to setup() restores the screen from it, which replays the pending
        // fetch.
        screen = Robolectric.buildActivity(Shoutcastradio_1608865309_bcf8a3fde2.class).setup(state).get();
        host.deliver();
        // Title and description must come from the saved AudioItem.
        assertEquals("Salmo 23", text(R.id.title_text));
        assertEquals("Para leer", text(R.id.description_text));
    }
}
