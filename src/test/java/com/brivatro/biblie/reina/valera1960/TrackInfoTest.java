package com.brivatro.biblie.reina.valera1960;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Track info from a row's context menu, with the Shoutcast stand-in running on this machine. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private Host host;
    private Shoutcastradio_1608865496_c97c8a3171 screen;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        screen = Robolectric.buildActivity(Shoutcastradio_1608865496_c97c8a3171.class).setup().get();
        host.deliver();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Long-presses a row, picks "Track info" and waits until the info dialog or a toast shows. */
    private void trackInfo(int index) throws Exception {
        Host.row((RecyclerView) screen.findViewById(R.id.recycler), index).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getItemAtPosition(i)).getTitle().equals(screen.getString(R.string.audio_context_menu_track_info)))
                shadowOf(menu).performItemClick(i);
        host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null || ShadowToast.getLatestToast() != null, 10000);
    }

    private String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void streamRowShowsTheServersStatusWithItsListeners() throws Exception {
        try (InputStream first = new URL("http://localhost:8765/stream").openStream();
             InputStream second = new URL("http://localhost:8765/stream").openStream()) {
            first.read();
            second.read();
            trackInfo(0);
        }
        String status = text(R.id.shoutcast_text);
        assertTrue(status, status.contains(screen.getString(R.string.metadata_status_online)));
        assertTrue(status, status.contains(screen.getString(R.string.metadata_current_listeners, 2, 1)));
        assertTrue(status, status.contains(screen.getString(R.string.metadata_bitrate, 8)));
        assertTrue(text(R.id.title_text).endsWith("Radio Reina Valera - Salmo 1"));
    }

    @Test
    public void fileRowShowsItsTagsAndDescription() throws Exception {
        // The host's part: Robolectric's MediaMetadataRetriever is told the tags of the server's file
        String file = "http://localhost:8765/files/salmo23.mp3";
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Lector");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Reina Valera 1960");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_YEAR, "1960");
        trackInfo(1);
        assertEquals("Salmo 23", text(R.id.title_text));
        assertEquals("Lector", text(R.id.artist_text));
        assertEquals("Reina Valera 1960", text(R.id.album_text));
        assertEquals("1960", text(R.id.year_text));
        assertEquals(screen.getResources().getStringArray(R.array.Shoutcastradio_1608865496_c97c8a3171_track_descriptions)[1],
                text(R.id.description_text));
    }

    @Test
    public void withTheServerStoppedTheDialogClosesAndTellsSo() throws Exception {
        host.server.stop();
        host.server = null;
        trackInfo(0);
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getDialogById(3));	// Robolectric's removeDialog forgets the dialog, unseen
    }
}
