/*
 * Runs one test per screen class name: screens() wraps each name in a one-element array, the
 * runner passes it to the constructor, and every run builds a fresh Host in setUp and closes it in
 * tearDown. The test opens the screen from the launcher, finds that screen's resources by adding
 * fixed suffixes to its name, and drives its list, player buttons, context menu and options menu,
 * calling host.deliver() after each action so started services and the main looper have run before
 * anything is asserted.
 */
package com.brivatro.biblie.reina.valera1960;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Every built player screen, opened from the launcher and tried as a user would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AllScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        List<Object[]> screens = new ArrayList<>();
        // Each name must be listed in the launcher's activity_000_classes array, where Host.open
        // looks for its row, and must prefix that screen's _activity_title, _track_titles and
        // _track_types resources.
        for (String screen : new String[]{
                "Shoutcastradio_1608865496_c97c8a3171",
                "Shoutcastradio_1608864915_110d03cf1f",
                "Shoutcastradio_1608865194_40e74b06b3",
                "Shoutcastradio_1608865309_bcf8a3fde2",
                "Shoutcastradio_1608865344_7ebe60f9db",
                "Shoutcastradio_1608865513_6c5458e0b7",
                "Shoutcastradio_1608865552_ebca4cbc56",
                "Shoutcastradio_1608869384_984f7db5c1",
                "Shoutcastradio_1608864931_c08a290ac0",
                "Shoutcastradio_1608865151_12df5213eb",
                "Shoutcastradio_1608865327_abbcba11c9",
                "Shoutcastradio_1608869284_71064e970c",
                "Shoutcastradio_1608869440_09e53f0ded",
                "Shoutcastradio_1608869757_edcbe3548e",
                "Shoutcastradio_1608869909_1120366cb2",
                "Shoutcastradio_1608865368_c6da3285cc",
                "Shoutcastradio_1608865385_776c6013d8",
                "Shoutcastradio_1608867453_084f944c28",
                "Shoutcastradio_1608867485_cc5ec93407",
                "Shoutcastradio_1608869332_4d70883e66",
                "Shoutcastradio_1608869360_0e347c52bf",
                "Shoutcastradio_1608869414_ba0e2f3ca8",
                "Shoutcastradio_1608869486_981e0f5c63",
                "Shoutcastradio_1608869558_af9bf5ceb4",
                "Shoutcastradio_1608869693_c0aa05c326",
                "Shoutcastradio_1608869735_eccbcf9f8d",
                "Shoutcastradio_1608869884_333391f055",
                "Shoutcastradio_1608869854_1fd06655bc",
                "Shoutcastradio_1608869582_69ece391d6",
                "Shoutcastradio_1608864948_bbac8085ea",
                "Shoutcastradio_1608869934_6dc9f6b7f0",
                "Shoutcastradio_1608865217_6bd97e65c9",
                "Shoutcastradio_1608865238_6a6139a45f",
                "Shoutcastradio_1608869216_3db22ef2c1",
                "Shoutcastradio_1608869536_ac40a2e3b1",
                "Shoutcastradio_1608869635_2f494c4800",
                "Shoutcastradio_1608869658_588df80a39",
                "Shoutcastradio_1608870165_9db95bcd19",
                "Shoutcastradio_1608865568_7764e2f82f",
                "Shoutcastradio_1608869307_380ff5e968",
                "Shoutcastradio_1608869674_99232839ab",
                "Shoutcastradio_1608869715_cd848ef2b7",
                "Shoutcastradio_1608869835_91f38a50eb",
                "Shoutcastradio_1608870148_bce4fd868f",
                "Shoutcastradio_1608870181_dd48f2c33a",
        })
            screens.add(new Object[]{screen});
        return screens;
    }

    private final String screenName;
    private Host host;
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    public AllScreensTest(String screenName) {
        this.screenName = screenName;
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle before host.close() destroys the services and stops the
        // server.
        if (controller != null)
            controller.pause().stop().destroy();
        host.close();
    }

    @Test
    public void opensFromTheLauncherListsPlaysAndShowsTrackInfo() throws Exception {
        // The launcher's row of this screen is tapped
        controller = host.open(host.launch().get(), screenName);
        screen = controller.get();
        // resource() yields 0 when a name is missing, and getString(0) then throws, so a screen
        // without its title string fails here.
        assertEquals(screen.getString(resource("string", "_activity_title")), screen.getTitle().toString());

        // Its list shows each track of its arrays; a playlist entry stands for the tracks it expands to
        String[] titles = screen.getResources().getStringArray(resource("array", "_track_titles"));
        // Read in parallel with titles by index, so the types array needs at least as many entries
        // as the titles array.
        List<String> types = Arrays.asList(screen.getResources().getStringArray(resource("array", "_track_types")));
        List<String> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        // Gathers row titles until getChildAt gives null; Host.row lays the list out 100000 pixels
        // tall, so every row that fits in that height is a child.
        for (int i = 0; Host.row(list, i) != null; i++)
            rows.add(((TextView) Host.row(list, i).findViewById(R.id.title_text)).getText().toString());
        // A playlist entry's own title is not required among the rows, since it is shown as the
        // tracks it expands to; every other title is.
        for (int i = 0; i < titles.length; i++)
            assertTrue(titles[i], types.get(i).equals("playlist") || rows.contains(titles[i]));
        // Takes the first stream entry; indexOf gives -1 when a screen has none, and titles[-1]
        // throws. Its row can sit later than its array index: if entry 0 is a playlist shown as
        // three rows, a stream at entry 1 is row 3.
        String streamTitle = titles[types.indexOf("stream")];
        int streamRow = rows.indexOf(streamTitle);

        // A tap plays the stream; pause and stop
        Host.row(list, streamRow).performClick();
        host.deliver();
        assertTrue(host.audioService.isPlaying());
        assertEquals(streamTitle, ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        click(R.id.stop);
        assertTrue(host.audioService.isStopped());

        // Track info on the stream row shows the server's status
        contextMenu(list, streamRow, R.string.audio_context_menu_track_info);
        final String online = screen.getString(R.string.metadata_status_online);
        // The status comes from a background lookup against the local server, so waitFor keeps
        // delivering and polling every 20 ms for up to 5 seconds; a dialog without the
        // shoutcast_text view counts as not yet shown.
        assertTrue(host.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView status = dialog == null ? null : (TextView) dialog.findViewById(R.id.shoutcast_text);
            return status != null && status.getText().toString().contains(online);
        }, 5000));

        // Share sends the track
        contextMenu(list, streamRow, R.string.audio_context_menu_share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(streamTitle));

        // Refresh, where the screen offers it, expands the arrays again and saves the playlist; the
        // track playing stays the player's current track, and Next plays the row after it
        Menu menu = new MenuBuilder(screen);
        // The screen fills the menu through its own create and prepare callbacks, so a refresh
        // item hidden in onPrepareOptionsMenu is seen as hidden.
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        if (refresh != null && refresh.isVisible()) {
            // Row 1 is played first so there is a current track, at index 1, whose place the
            // refresh must keep.
            Host.row(list, 1).performClick();
            host.deliver();
            File saved = screen.getFileStreamPath(screenName + "_playlist.json");
            // The tap must have saved the playlist already, or delete() returns false; removing it
            // lets waitFor see the refresh write it anew.
            assertTrue(saved.delete());
            shadowOf(screen).clickMenuItem(R.id.refresh);
            assertTrue(host.waitFor(saved::exists, 5000));
            assertEquals(1, host.audioService.getPlaylist().getCurrentIndex());
            click(R.id.next);
            // Next must play rows.get(2), the row after the current one in list order; shuffle is
            // only switched on after this block, so list order still applies here.
            assertEquals(rows.get(2), ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        }

        // Shuffle and repeat from the options menu reach the player's playlist
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        // The options menu's effect is checked on the fields of the AudioService's own playlist,
        // not on anything the screen shows.
        assertEquals(Playlist.ShuffleMode.SHUFFLE, host.audioService.getPlaylist().shuffleMode);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, host.audioService.getPlaylist().repeatMode);
    }

    /**
     * Looks up screenName plus suffix, e.g. type "array" and suffix "_track_titles" give the array
     * named <screenName>_track_titles in the app's package; 0 means no such resource.
     */
    private int resource(String type, String suffix) {
        return screen.getResources().getIdentifier(screenName + suffix, type, screen.getPackageName());
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.deliver();
    }

    /** Long-presses a row and picks the context menu item of the given title. */
    private void contextMenu(RecyclerView list, int index, int title) throws Exception {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        Host.row(list, index).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Items match on their shown text against the screen's localized string, and the first
            // match is picked.
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(title))) {
                screen.onContextItemSelected(menu.getItem(i));
                host.deliver();
                return;
            }
        }
        fail("no context menu item " + screen.getString(title));
    }
}
