/*
 * Runs one screen that lists radio tracks and streams taken from resource arrays. It plays them
 * through a bound AudioService and offers track details, sharing and sound-setting actions for
 * each row. The playlist moves both ways: the activity hands its Playlist to the service when it
 * plays or connects, and it adopts the service's instance when the two lists match, so both then
 * share one object. Expandable lists are loaded, expanded and saved by the playlist manager
 * service, whose results come back as local broadcasts to PlaylistManagerReceiver.
 * AudioServiceReceiver turns the service's state, position and title broadcasts into the
 * play/pause buttons, time text and title line. onCreate decides how the playlist is obtained,
 * onStart binds the service and registers three receivers, and onStop saves the list, unbinds and
 * unregisters them, so each start is paired with one stop.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * SHOUTcast radio.
 */
public class Shoutcastradio_1608865568_7764e2f82f extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{
    //region - Ad helper

    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * Supplies the string resource used as this screen's title.
     */
    @Override
    protected final String getActivityTitle() { return getString(R.string.Shoutcastradio_1608865568_7764e2f82f_activity_title); }

    /**
     * Ads show only when the static ad helper, shared by every instance of this class, reports
     * them enabled for this activity with the key "none".
     */
    @Override
    protected final boolean shouldShowAds() { return adHelper.isEnabled(this, "none"); }

    //endregion

    //region - Fields

    private static boolean flag = true;

    /**
     * Uri of the stream whose metadata lookup last counted as bad; a live stream whose uri equals
     * it gets an empty info dialog without starting a network task. Declared volatile so a write
     * on one thread is visible on others, and it survives recreation under the bundle key
     * LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Set true in onRetainCustomNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingInstance;

    /**
     * True from onServiceConnected until onStop unbinds or onServiceDisconnected runs; onStop
     * calls unbindService only while it is set.
     */
    private boolean serviceBound = false;
    /**
     * Set and cleared only by the callbacks of cacheConnection.
     */
    private boolean cacheBound;
    /**
     * Blocks a second bindService while one is still connecting: set when onStart or playTrack
     * issues a bind, cleared in onStop after unbinding.
     */
    private boolean bindRequested = false;

    /**
     * The list shown in the RecyclerView. It may be replaced by the list built in onCreate, one
     * loaded or expanded by the playlist manager, or the service's own instance when the two
     * match, so code should not hold on to an older reference.
     */
    private Playlist playlist;
    private PlaylistLoader playlistLoader;
    /**
     * Whether the track arrays need the playlist manager to build the list; it decides whether
     * onRestart and onStop talk to the manager, and it is restored from the bundle under
     * PlaylistIsExpandable.
     */
    private boolean isExpandable;
    /**
     * Running cache reconciliation task, if any; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Set from the binder in onServiceConnected; onDestroy is the only line that sets it to null
     * directly, so it can still be non-null after onStop unbinds, and callers test it for null
     * rather than relying on serviceBound.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 for none; refreshList or
     * onServiceConnected plays it once and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Request to play the first track once both the list and the service are ready; cleared after
     * either consumer acts on it.
     */
    private boolean autoPlayPending;
    /**
     * Records that the refresh spinner was wanted before the options menu existed;
     * onCreateOptionsMenu starts the spinner when it sees this, and the flag is saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set only on the expandable-playlist
     * paths.
     */
    private boolean needRefreshAction;
    /**
     * Refresh item found while building the menu, or null when that item was removed;
     * startProgress and stopProgress expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * Local broadcast manager used to register and unregister every receiver in this class, so
     * these broadcasts stay inside the app's process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Each receiver field is non-null exactly while registered: onStart creates and registers it
     * when null, onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Created on the thread that builds the activity, which is the main thread, so runnables
     * posted to it from task callbacks run where dialogs and views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Time and title views are looked up lazily by setTimeText and setTitleText; onStop and
     * playTrack null titleView so the next lookup binds it again.
     */
    private TextView timeView;
    /**
     * Only the Stopped broadcast looks the seek bar up; while it is null, the progress loop and
     * position broadcasts update only the time text.
     */
    private SeekBar seekBar;
    private TextView titleView;
    /**
     * Last text written to the title line; saved under StatusText, restored in onCreate, and
     * compared with the no_track string when playback stops.
     */
    private String statusText;
    /**
     * Player type read from PodcastPreferences on each onStart.
     */
    private PlayerType playMode = PlayerType.STREAM;

    /**
     * Flags that gate the ringtone, notification, alarm and share entries both when the row
     * context menu is built and when a selection is handled; only sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Chooses whether the options menu keeps the share item pinned to the toolbar or removes it.
     */
    private boolean shareMenuVisible = true;

    // Pending permission request
    private int pendingPermissionType = -1;
    /**
     * Row index paired with pendingPermissionType while a write-settings or storage permission
     * flow is in progress; both return to -1 when that flow ends or is declined.
     */
    private int pendingTrackIndex = -1;

    // Track info
    boolean showingTrackInfo;
    /**
     * Text fields of the track info dialog (id 2); each is saved in onSaveInstanceState and
     * restored in onCreate so the dialog can be refilled after recreation.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * Vertical scroll of the info dialog's scroll view, captured when state is saved and reapplied
     * after the description text is set.
     */
    int trackInfoScrollY;
    /**
     * Background metadata task for the item being queried; cancelled by onDestroy or by cancelling
     * the progress dialog (id 3).
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched; non-null means a lookup is pending, which also makes
     * onCreate request the saved playlist with a zero maximum age.
     */
    AudioItem trackInfoItem;
    /**
     * Root of the inflated info layout, set in onCreateDialog and used by onPrepareDialog and when
     * saving the scroll position.
     */
    private View trackInfoView;

    // theme
    private int controlsBackground;
    /**
     * Default tint used until applyToolbarColor takes a color from the theme or a caller.
     */
    private int toolbarColor = 0xDFFFFFFF;
    /**
     * Recomputed on each applyToolbarColor call from the toolbar style, with toolbarColor as
     * fallback.
     */
    private int accentColor = 0xDFFFFFFF;
    /**
     * Display rotation at creation, or -1 when the window manager returns no display.
     */
    private int lastRotation = -1;

    /**
     * Vertical layout manager whose first fully visible position is saved and restored as the list
     * scroll.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Buttons are looked up once and reused; updatePlayPauseButtons keeps exactly one of play and
     * pause visible when both exist.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * One reusable toast, so rapid messages replace each other's text instead of queueing.
     */
    private Toast toast = null;
    /**
     * Stays -1 until onCreate resolves it through ThemeHelper; its name fills the share text when
     * no track describes itself.
     */
    int themeId = -1;

    //endregion

    //region - Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the screen in a fixed order: inflate the controls stub, wire the buttons, set up
        // the list, restore saved state, read the auto-play index, then obtain the playlist. The
        // playlist comes from one of three paths: the playlist manager that is already active, an
        // expandable list requested from its saved file, or a fixed list built here from the four
        // resource arrays.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Get UI elements
        setActivityTitle(R.string.Shoutcastradio_1608865568_7764e2f82f_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // The inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            // If inflation yields no view the stub is hidden; the play, pause and stop lookups
            // below then return null and their listeners are skipped.
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only when its field is unset and gets this activity as click
        // listener; a layout without one of these ids leaves that field null.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // A fixed size lets the RecyclerView skip measuring itself again when only row contents
        // change.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);

        // Get theme id
        if (themeId == -1)
        {
            themeId = ThemeHelper.getThemeId(this);
        }

        // hasTrackInfo becomes true when the info dialog was open or a lookup was pending at save
        // time; either case makes the later load request pass 0 instead of 24 hours.
        boolean hasTrackInfo = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            hasTrackInfo = showingTrackInfo;
            // The key LastBad7Html matches the one written in onSaveInstanceState; both must
            // change together.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A non-null item here means a metadata lookup was running when state was saved.
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
            {
                hasTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The restored status text is shown at once, before the service reconnects and sends a
            // fresh title.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTitleText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            isExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null)
        {
            // -1 when the extra is absent; refreshList or onServiceConnected plays this index once
            // and then resets it.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the playlist manager is not active the activity decides how to get the list itself;
        // when it is active, its pending result will arrive through PlaylistManagerReceiver.
        if (!Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.isActive(this))
        {
            isExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608865568_7764e2f82f_track_types,
                    R.array.Shoutcastradio_1608865568_7764e2f82f_track_files);

            // An expandable list is loaded by the Playlist Manager
            if (isExpandable)
            {
                needRefreshAction = true;
                // 86,400,000 ms is 24 × 60 × 60 × 1000; with the info dialog showing or a lookup
                // pending, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !hasTrackInfo ? 86400000L : 0L);  // 24 hours
            }

            // A non-expandable playlist is created now
            else
            {
                // The fixed list uses automatic expansion, the current shuffle mode, repeat off
                // and this class's name as owner, and is shown at once through refreshList.
                Playlist.ExpandMode expandMode = Playlist.ExpandMode.AUTOMATIC;
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608865568_7764e2f82f/radio_playlist_95";
                expander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608865568_7764e2f82f_track_files,
                        R.array.Shoutcastradio_1608865568_7764e2f82f_track_titles,
                        R.array.Shoutcastradio_1608865568_7764e2f82f_track_descriptions,
                        R.array.Shoutcastradio_1608865568_7764e2f82f_track_types);
                expander.expandMode = expandMode;
                expander.shuffleMode = this.getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = this.getClass().getName();
                this.playlist = expander.build();
                refreshList();
            }
        }
        else
        {
            // Only a fresh start recomputes expandability and the refresh-item flag; after
            // recreation the restored values stay. An expansion already running gets its spinner
            // back.
            if (savedInstanceState == null)
            {
                needRefreshAction = isExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608865568_7764e2f82f_track_types,
                        R.array.Shoutcastradio_1608865568_7764e2f82f_track_files);
            }
            if (Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.isExpanding(this))
            {
                startProgress();
            }
        }

        // Set the volume control
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set up the ad layout
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));

        // Get display rotation
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Rotation is recorded only when the window manager returns a display.
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }

        // -1 tells applyToolbarColor to read the tint from the toolbar theme attribute.
        applyToolbarColor(-1);
    }

    /**
     * Inflates the radio options menu, keeps or removes the share and refresh items according to
     * shareMenuVisible and needRefreshAction, and starts the refresh spinner when
     * startProgressWhenReady shows one was requested before the menu existed. The refresh item is
     * stored only when kept, so later spinner calls do nothing otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            // Removing the item, rather than hiding it, means findItem for it returns null
            // afterwards.
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                startProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class's createOptionsMenu receives the same inflater and menu, and its result
        // is what this method returns, which decides whether the menu is shown.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles menu actions and passes any item not marked processed to the base class. The two
     * shuffle items change the mode without setting processed, so they also reach the base
     * handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean processed = false;

        if (item.getItemId() ==  R.id.goto_current_track)
        {
            Toast.makeText(Shoutcastradio_1608865568_7764e2f82f.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            processed = true;
        }

        else if(item.getItemId() == R.id.share)
        {
            // Share text is chosen in order: the service's now-playing title plus the remote uri
            // when the service has a track, else a description of the list's current item, else
            // listening_to with the theme name. For example, now-playing text Morning Show on a
            // remote item gives listening_to formatted with Morning Show, a space, then the item's
            // uri.
            String msg = "";
            if (this.audioService != null && this.audioService.hasTrack())
            {
                String trackTitle = audioService.getNowPlayingText();
                // The no_track placeholder is not treated as a real title.
                if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track)))
                {
                    msg = this.getString(R.string.listening_to, trackTitle);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.isRemote()) {
                    String url = audioItem.uri;
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += url;
                }
            }
            else if (this.playlist != null)
            {
                // -1 means no current item, leaving msg empty for the fallback below.
                if (playlist.getCurrentIndex() != -1)
                {
                    msg = describeItem(this.playlist.getCurrentItem());
                }
            }
            if (msg.length() == 0)
            {
                msg = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
            }

            // ACTION_SEND with type text/plain lets the user pick any app that accepts shared
            // text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            this.startActivity(sendIntent);
            processed = true;
        }

        else if (item.getItemId() ==  R.id.refresh)
        {
            // The scroll is saved before asking the manager to rebuild the list, so restoreScroll
            // can return to the same row once the new list arrives.
            saveScroll();
            this.expandPlaylist();
            eventName();
            getString(R.string.Shoutcastradio_1608865568_7764e2f82f_activity_title);
            processed = true;
        }

        else if (item.getItemId() == R.id.shuffle_mode_off)
        {
            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        }
        else if (item.getItemId() == R.id.shuffle_mode_on)
        {
            this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        }

        else if (item.getItemId() == R.id.repeat_mode_off)
        {
            // Repeat changes count as processed only when a playlist exists; with none they fall
            // through to the base class.
            if (playlist != null)
            {
                this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                processed = true;
            }
        }
        else if (item.getItemId() == R.id.repeat_mode_all)
        {
            if (playlist != null)
            {
                this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                processed = true;
            }
        }
        else if (item.getItemId() == R.id.repeat_mode_single)
        {
            if (playlist != null)
            {
                this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                processed = true;
            }
        }

        else if(item.getItemId() == R.id.stop)
        {
            // Stop is sent as an intent with the service's own stop action, and the item is marked
            // processed even when no service is bound.
            if (this.audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                this.startService(intent);
            }
            processed = true;
        }

        // The short-circuit means the base class sees only items this method did not handle.
        return processed || super.onOptionsItemSelected(item);
    }

    /**
     * Resolves the foreground tint and applies it to the play, pause and stop icons and the title
     * and time texts. A color of -1 reads it from the toolbar_theme style attribute, keeping the
     * previous tint when that attribute resolves to 0; any other value is used directly.
     * accentColor then takes the themed color when the style exists, with toolbarColor as default.
     */
    private void applyToolbarColor(int color)
    {
        if (color == -1)
        {
            // Get the color from the style
            int styleId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (styleId != 0)
            {
                toolbarColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, styleId));
            }
        }
        else
        {
            toolbarColor = color;
        }

        accentColor = toolbarColor;
        int styleId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (styleId != 0)
        {
            accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, styleId), toolbarColor);
        }

        ImageView playImageView = (ImageView) this.findViewById(R.id.play);
        if (playImageView != null) {
            // SRC_IN keeps the icon's shape and replaces its colors with the tint.
            playImageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = (ImageView) this.findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleTextView = (TextView) this.findViewById(R.id.track_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(toolbarColor);
        }
        TextView timeTextView = (TextView) this.findViewById(R.id.time_current);
        if (timeTextView != null) {
            timeTextView.setTextColor(toolbarColor);
        }
        ImageView stopImageView = (ImageView) this.findViewById(R.id.stop);
        if (stopImageView != null) {
            stopImageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The list position is written to preferences on each pause, so restoreScroll can bring it
     * back after recreation or a restart.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        this.saveScroll();
        this.retainingInstance = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Cancels the running metadata task and stops the blink timer before the base teardown, then
     * clears the service reference.
     */
    @Override
    public void onDestroy()
    {
        if (this.trackInfoTask != null)
        {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;

        this.blinkController.stop();
        this.audioService = null;

        super.onDestroy();
    }

    /**
     * On return from the stopped state an expandable list is refreshed by the manager's status:
     * EXPANDED triggers a new expansion, SAVED a load with a maximum age of 1000 × 60 × 60 × 24 =
     * 86,400,000 ms; any other status leaves the list as is.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (isExpandable)
        {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                this.loadPlaylist(1000 * 60 * 60 * 24);  // 24 hours
            }
        }
    }

    /**
     * Binds the audio service and registers the three local receivers; onStop reverses each step.
     * The bind intent carries the START action and player type 3, and bindRequested prevents a
     * second bind while the first is still connecting.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Get player type
        this.playMode = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service if it is not bound yet
        if (!this.serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if it is not running; audioConnection then
            // stores the reference and syncs the playlist.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register to receive messages
        if (audioReceiver == null)
        {
            // State, now-playing text, position, track and error broadcasts; AudioServiceReceiver
            // ignores them unless the service plays this activity's playlist.
            IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null)
        {
            // Playlist manager results: loaded, not loaded, saved, expanded and error.
            IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Brings the controls in line with a service that may still be referenced from an earlier
        // bind; on a first start audioService is null and the connection callback refreshes
        // instead.
        this.refreshPlaybackUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, then releases
     * what onStart set up. titleView and seekBar are dropped so the next start looks them up
     * again, and the refresh spinner is collapsed.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (isExpandable)
        {
            if (!Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (this.cacheSyncTask != null)
        {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // bindRequested is cleared together with the bind so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (this.audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            this.playlistReceiver = null;
        }

        this.titleView = null;
        this.seekBar = null;
        this.stopProgress();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes each field onCreate reads back, under the same keys; the two must stay in step. The
     * info dialog's scroll position is captured only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (this.trackInfoItem != null)
        {
            // Only a pending item is written; an absent key reads back as null in onCreate.
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null)
        {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.isExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Called when the user permissions have been granted or not
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // The request code is the sound type that requestRingtonePermission passed to
        // requestPermissions: 1 ringtone, 2 notification, 3 alarm. The pending pair is cleared
        // after every result, including codes handed to the base class.
        switch (requestCode)
        {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Request code 50 is the one requestWriteSettingsPermission uses to open the write-settings
     * screen. If access was granted and a request is pending, it resumes with the storage
     * permission step; if not, the pending request is dropped. The base class still receives every
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning from the write settings screen
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1)
                {
                    requestRingtonePermission(pendingPermissionType, pendingTrackIndex);
                }
            }
            else
            {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    //region - Dialogs

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog 2 shows track info from the trackInfo fields; dialog 3 is an indeterminate
        // progress dialog shown while that info is fetched. Both are built once through the
        // managed dialog API and filled or started in onPrepareDialog.
        Dialog dialog;

        switch(id)
        {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(Shoutcastradio_1608865568_7764e2f82f.this);
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // rows and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Shoutcastradio_1608865568_7764e2f82f.this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // OK and cancel both clear showingTrackInfo, so a later recreation
                                // does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the lookup and removes the dialog, so the
                // next showDialog(3) builds it again; with no task running it does nothing.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs each time a dialog is shown: dialog 2 is filled from the trackInfo fields, and dialog 3
     * starts the metadata lookup for trackInfoItem. Each info section (artist, album, year,
     * SHOUTcast, description) shows its heading, divider and text only when its field is
     * non-empty; otherwise all three are hidden.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Set the title and description
        if (id == 2)
        {
            // Nothing is filled when the dialog is not meant to be showing or the layout was never
            // inflated.
            if (!this.showingTrackInfo || this.trackInfoView == null)
            {
                return;
            }

            // Set the title
            TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleTextView != null)
            {
                String title = null;
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
                {
                    title = this.trackInfoTitle;
                }
                else
                {
                    // An empty or null title shows the track_has_no_title text instead.
                    title = getString(R.string.track_has_no_title);
                }
                titleTextView.setText(title);
            }

            // Set the artist
            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
            {
                if (artistHeading != null)
                {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null)
                {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistTextView != null)
                {
                    artistTextView.setText(this.trackInfoArtist);
                    artistTextView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (artistHeading != null)
                {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null)
                {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistTextView != null)
                {
                    artistTextView.setVisibility(View.GONE);
                }
            }

            // Set the album name
            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
            {
                if (albumHeading != null)
                {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null)
                {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumTextView != null)
                {
                    albumTextView.setText(this.trackInfoAlbum);
                    albumTextView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (albumHeading != null)
                {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null)
                {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumTextView != null)
                {
                    albumTextView.setVisibility(View.GONE);
                }
            }

            // Set the release year
            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
            {
                if (yearHeading != null)
                {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null)
                {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearTextView != null)
                {
                    yearTextView.setText(this.trackInfoYear);
                    yearTextView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (yearHeading != null)
                {
                    yearHeading.setVisibility(View.GONE);
                }
                if (yearLine != null)
                {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearTextView != null)
                {
                    yearTextView.setVisibility(View.GONE);
                }
            }

            // Set the SHOUTcast.
            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
            {
                if (shoutcastHeading != null)
                {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null)
                {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastTextView != null)
                {
                    shoutcastTextView.setText(this.trackInfoShoutcast);
                    shoutcastTextView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (shoutcastHeading != null)
                {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null)
                {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastTextView != null)
                {
                    shoutcastTextView.setVisibility(View.GONE);
                }
            }

            // Set the description
            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            boolean haveDescription = (this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0);
            if (haveDescription)
            {
                if (descriptionHeading != null)
                {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null)
                {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionTextView != null)
                {
                    descriptionTextView.setText(this.trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    // The scroll restore is posted so it runs after layout has measured the new
                    // description; scrolling earlier could stop short of trackInfoScrollY.
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null)
                    {
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
            else
            {
                if (descriptionHeading != null)
                {
                    descriptionHeading.setVisibility(View.GONE);
                }
                if (descriptionLine != null)
                {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionTextView != null)
                {
                    descriptionTextView.setVisibility(View.GONE);
                }
            }
        }

        else if (id == 3)
        {
            // Copied to a final local so the listeners and tasks created below use this item even
            // if the field changes.
            final AudioItem audioItem = this.trackInfoItem;
            if (audioItem == null)
            {
                // With no item to query, a runnable built for this activity is posted to the
                // handler and no task starts.
                if (Shoutcastradio_1608865568_7764e2f82f.this.handler != null)
                {
                    Shoutcastradio_1608865568_7764e2f82f.this.handler.post(new Shoutcastradio_1608865568_7764e2f82f$18(Shoutcastradio_1608865568_7764e2f82f.this));
                }
                return;
            }

            // Live streams use StreamInfoTask on the uri, assets use AssetInfoTask on an opened
            // file descriptor, and anything else uses RemoteInfoTask on the uri; each task is
            // stored in trackInfoTask so it can be cancelled.
            if (audioItem.type.isLiveStream())
            {
                // A uri equal to lastBadHtml, or a null uri, skips the network and opens the
                // dialog with StreamInfo.empty().
                if (!this.differsFromLastBad(audioItem.uri))
                {
                    // Show the empty track info dialog
                    this.showTrackInfo(audioItem, StreamInfo.empty());
                    return;
                }

                this.trackInfoItem = audioItem;
                Shoutcastradio_1608865568_7764e2f82f$15 listener = new Shoutcastradio_1608865568_7764e2f82f$15(Shoutcastradio_1608865568_7764e2f82f.this, audioItem);
                StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                this.trackInfoTask = streamInfoTask;
                streamInfoTask.execute(new String[] { audioItem.uri });
                return;
            }

            // Get the track info
            this.trackInfoItem = audioItem;
            Shoutcastradio_1608865568_7764e2f82f$16 listener = new Shoutcastradio_1608865568_7764e2f82f$16(Shoutcastradio_1608865568_7764e2f82f.this, audioItem);
            if (audioItem.isAsset())
            {
                AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                this.trackInfoTask = assetInfoTask;
                try
                {
                    // Asset paths get the playlist folder as prefix when one is set: folder audio
                    // and uri a.mp3 open audio/a.mp3.
                    String assetFileName = audioItem.uri;
                    String folder = this.playlist != null ? this.playlist.folder : null;
                    if (folder != null && !"".equals(folder))
                    {
                        assetFileName = folder + "/" + assetFileName;
                    }
                    AssetFileDescriptor afd = getAssets().openFd(assetFileName);
                    assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                }
                catch (IOException e)
                {
                    // If the asset cannot be opened, the lookup state is cleared and a runnable
                    // for this item is posted instead of running a task.
                    e.printStackTrace();
                    this.trackInfoTask = null;
                    this.trackInfoItem = null;
                    if (Shoutcastradio_1608865568_7764e2f82f.this.handler != null)
                    {
                        Shoutcastradio_1608865568_7764e2f82f.this.handler.post(new Shoutcastradio_1608865568_7764e2f82f$17(Shoutcastradio_1608865568_7764e2f82f.this, audioItem));
                    }
                }
                return;
            }

            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
            this.trackInfoTask = remoteInfoTask;
            remoteInfoTask.execute(new String[]{ audioItem.uri });
        }
    }

    //endregion

    //region - Misc

    void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo)
    {
        // Takes a metadata result, clears the pending lookup at once, then posts the dialog work
        // to the handler's thread. The posted code removes the progress dialog, fills the
        // trackInfo fields and opens dialog 2.
        this.trackInfoTask = null;
        this.trackInfoItem = null;

        if (Shoutcastradio_1608865568_7764e2f82f.this.handler != null)
        {
            Shoutcastradio_1608865568_7764e2f82f.this.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(3);

                    String newline = System.getProperty("line.separator");

                    // Stays empty without metadata, which hides the SHOUTcast section. With
                    // metadata the first line is offline for a status of 0 and online otherwise,
                    // followed by current and unique listeners, peak listeners, maximum listeners
                    // and bitrate on separate lines.
                    String shoutcast = "";
                    // Metadata counts only when streamInfo is non-null and not the same object as
                    // StreamInfo.empty(); this compares identity, not contents.
                    if (streamInfo != null && streamInfo != StreamInfo.empty())
                    {
                        // Build the title
                        if (streamInfo.getSongTitle().length() > 0)
                        {
                            // A song title is set apart from the station title by two line
                            // separators: station Station A and song Song B give Station A, a
                            // blank line, then Song B.
                            trackInfoTitle = audioItem.title + newline + newline + streamInfo.getSongTitle();
                        }
                        else
                        {
                            trackInfoTitle = audioItem.title;
                        }

                        // Build the SHOUTcast information
                        shoutcast = Shoutcastradio_1608865568_7764e2f82f.this.getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast += newline + Shoutcastradio_1608865568_7764e2f82f.this.getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners);
                        shoutcast += newline + Shoutcastradio_1608865568_7764e2f82f.this.getString(R.string.metadata_peak_listeners, streamInfo.peakListeners);
                        shoutcast += newline + Shoutcastradio_1608865568_7764e2f82f.this.getString(R.string.metadata_max_listeners, streamInfo.maxListeners);
                        shoutcast += newline + Shoutcastradio_1608865568_7764e2f82f.this.getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    }
                    else
                    {
                        // Build the title
                        trackInfoTitle = audioItem.title;
                    }

                    trackInfoShoutcast = shoutcast;

                    // Artist, album and year are blanked, so the dialog hides those sections here.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    // The new dialog starts scrolled to the top.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    differsFromLastBad(audioItem.uri);
                }
            });
        }
    }

    /**
     * Gets the description of an item.
     * @param audioItem The audio item.
     * @return The item description or, if no title, the path.
     */
    private String describeItem(AudioItem audioItem)
    {
        // Builds title (artist, album, year) from only the parts present, with commas between
        // them, and appends the uri for remote items; without a title the uri alone is used. For
        // example title Song, artist A, no album and year 1999 give Song (A, 1999). The result is
        // formatted into the listening_to string.
        String description = "";

        if (audioItem != null)
        {
            String title = audioItem.title;
            if (title != null && title.length() > 0)
            {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum  || hasYear)
                {
                    title += " (";
                    if (hasArtist)
                    {
                        title += artist;
                        if (hasAlbum)
                        {
                            title += ", " + album;
                        }
                        if (hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        title += album;
                        if (hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        title += year;
                    }
                    title += ")";
                }

                // title is non-empty at this point, so the separating space is always added before
                // the uri.
                if (audioItem.isRemote())
                {
                    if (title.length() > 0)
                    {
                        title += " ";
                    }
                    title += audioItem.uri;
                }

                description = title;

            }
            else
            {
                String path = audioItem.uri;
                if (path != null && path.length() > 0)
                {
                    description = audioItem.uri;
                }
            }
        }

        return this.getString(R.string.listening_to, description);
    }

    /**
     * Check if the last bad html is different to the current html.
     * @param newHtml The current html
     * @return True if they are different.
     */
    private boolean differsFromLastBad(String newHtml)
    {
        // False for a null uri as well as for one equal to lastBadHtml; a null lastBadHtml makes
        // every non-null uri differ.
        return newHtml != null && !newHtml.equals(this.lastBadHtml);
    }

    /**
     * Lower-cased screen type plus _event, giving radio_event.
     */
    private static String eventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Fixed answers for this screen's features: not a podcast, a radio, shows now-playing text, no
     * cache support, and repeat off from getRepeatMode.
     */
    private static boolean isPodcast()
    {
        return false;
    }

    private static boolean isRadio()
    {
        return true;
    }

    private static boolean showsNowPlayingText()
    {
        return true;
    }

    private static boolean isCacheSupported()
    {
        return false;
    }

    private static Playlist.RepeatMode getRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * From Android 6.0 (API 23) writing system settings needs a separate user grant, checked with
     * Settings.System.canWrite; earlier versions report true.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Gets a value indicating if the device supports telephony
     * @return True if it does, false otherwise.
     */
    private boolean hasPhoneService()
    {
        // A missing TelephonyManager counts as having phone service; otherwise any phone type
        // other than PHONE_TYPE_NONE does.
        TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Gets a value indicating whether the external storage is available
     * @return True if the external storage is available, false otherwise.
     */
    private static boolean isExternalStorageMounted()
    {
        // Only the state string mounted counts; read-only mounts and every other state report
        // false.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    //endregion

    //region - View handlers

    @Override
    public void onClick(View v)
    {
        // Handles the player buttons and the shuffle and repeat indicators by view id. Playback
        // commands are sent to the service as intents built from its own action strings.
        if (v == null)
        {
            return;
        }

        int id = v.getId();

        if (id == R.id.play)
        {
            if (this.audioService != null)
            {
                // The playlist is handed to the service first so the index in the intent refers to
                // the same list; with no playlist, index 0 is sent.
                int playerType = 3;
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = playerType;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, this.audioService.getClass());
                int position = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", playerType);
                this.startService(intent);
                eventName();
                getString(R.string.Shoutcastradio_1608865568_7764e2f82f_activity_title);
            }
        }

        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, this.audioService.getClass());
                this.startService(intent);
            }
        }

        else if (id == R.id.stop)
        {
            if (this.audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, this.audioService.getClass());
                this.startService(intent);
            }
        }

        else if (id == R.id.prev)
        {
            // Previous and next go to the service only while it plays this list; otherwise they
            // move the local current index and redraw the rows, or report that no playlist exists.
            if (this.isPlayingPlaylist())
            {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, this.audioService.getClass());
                this.startService(intent);
            }
            else if (playlist != null)
            {
                this.playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        else if (id == R.id.next)
        {
            if (this.isPlayingPlaylist())
            {
                Intent intent = new Intent(audioService.getNextAction(), null, this, this.audioService.getClass());
                this.startService(intent);
            }
            else if (playlist != null)
            {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        else if (id == R.id.indicator_shuffle)
        {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
            // switches back to SEQUENTIAL.
            Playlist.ShuffleMode shuffleMode = this.getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
            {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }

        else if (id == R.id.indicator_repeat)
        {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF with a toast for each step; with no
            // playlist the cycle starts from OFF.
            Playlist.RepeatMode repeatMode = (this.playlist != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode)
            {
                case OFF:
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    this.setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Row entries carry the action in the group id and the row position in the item id, as
     * onCreateTrackContextMenu adds them. An item id of -1 or an unknown group goes to the base
     * class; each handled group returns true even when its precondition fails and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Intent intent = null;

        int pos = item.getItemId();
        if (pos == -1)
        {
            return super.onContextItemSelected(item);
        }

        boolean logEvent = false;
        switch (item.getGroupId())
        {
            // Sound entries first need write-settings access: with it they go straight to the
            // storage permission step, without it they ask the user and resume in
            // onActivityResult.
            case 1: // Ringtone
                if (ringtoneAllowed)
                {
                    if (this.canWriteSettings())
                    {
                        requestRingtonePermission(1, pos);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, pos);
                    }
                }
                break;

            case 2: // Notification sound
                if (notificationAllowed)
                {
                    if (this.canWriteSettings())
                    {
                        requestRingtonePermission(2, pos);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, pos);
                    }
                }
                break;

            case 3: // Alarm sound
                if (alarmAllowed)
                {
                    if (this.canWriteSettings())
                    {
                        requestRingtonePermission(3, pos);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, pos);
                    }
                }
                break;

            case 4: // Share
                // Share builds plain text from describeItem, falling back to the theme name when
                // the description is empty, and toasts when the row or playlist is missing.
                if (shareAllowed)
                {
                    String description = null;
                    if (this.playlist != null)
                    {
                        AudioItem audioItem = this.playlist.getItem(pos);
                        if (audioItem != null)
                        {
                            description = this.describeItem(audioItem);
                            if (description.length() == 0)
                            {
                                description = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            case 11: // Download and play
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                    {
                        // Each PendingIntent takes a fresh request code from RequestCodes.next();
                        // PendingIntent matching ignores extras, so play intents for different
                        // rows would otherwise collapse into one. One intent plays this row
                        // through AudioService, the other carries a load intent for the saved
                        // playlist file.
                        int requestCode = RequestCodes.next();
                        Playlist playlist = this.playlist;
                        String title = audioItem.title;

                        Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", pos);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (playlist != null)
                        {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty())
                        {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                        }

                        Intent loadIntent = Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608865568_7764e2f82f_playlist.json");
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent playTrack = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playTrack != null)
                        {
                            // With the cache service bound the download is requested directly;
                            // otherwise a DOWNLOAD intent starts the cache service with the same
                            // uri and the play intent.
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.requestDownload(audioItem.uri, false, true, playTrack);
                            }
                            else
                            {
                                intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playTrack);
                                this.startService(intent);
                            }
                            logEvent = true;
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12: // Download
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    // Live streams and items that are not cacheable are skipped.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(audioItem.uri);
                        }
                        else
                        {
                            intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                }
                break;

            case 13: // Stop download
                // Stopping a download needs the bound cache service; without it nothing happens.
                if (this.playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 19: // Delete
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    if (audioItem != null)
                    {
                        // Delete goes through the bound cache service or, when it is not bound,
                        // through a DELETE intent to it.
                        if (audioCacheService != null)
                        {
                            audioCacheService.delete(audioItem.uri);
                        }
                        else
                        {
                            intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            this.startService(intent);
                        }
                    }
                }
                break;

            case 16: // Pause
                if (this.audioService != null && this.playlist != null)
                {
                    // Pause, stop and clear-cache act only when the service plays this same list
                    // and the row is its current track. setAutoPlay(false) keeps the service
                    // from starting again on its own.
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos))
                    {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                }
                break;

            case 17: // Stop
                if (this.audioService != null && this.playlist != null)
                {
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos))
                    {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                }
                break;

            case 18: // Clear cache
                if (this.audioService != null && this.playlist != null)
                {
                    boolean result = false;
                    // For the current row of the list the service plays, playback stops before
                    // progress is reset to 0; other rows only get the reset, which needs the cache
                    // service. Rows are redrawn whenever either branch ran.
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos))
                    {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stopPlayback();

                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.setProgress(this.playlist.getUri(pos), 0);
                        }

                        result = true;
                    }
                    else if (this.audioCacheService != null)
                    {
                        this.audioCacheService.setProgress(this.playlist.getUri(pos), 0);
                        result = true;
                    }
                    if (result)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 6: // Track info
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    if (audioItem != null)
                    {
                        // trackInfoItem must be set before showDialog(3), because onPrepareDialog
                        // reads it to choose and start the lookup task.
                        this.trackInfoItem = audioItem;
                        this.showDialog(3);
                    }
                }
                break;

            // Groups 14 and 15 both play the row.
            case 14:
            case 15:
                playTrack(pos);
                logEvent = true;
                break;

            default:
                return super.onContextItemSelected(item);
        }

        if (logEvent)
        {
            eventName();
            getString(R.string.Shoutcastradio_1608865568_7764e2f82f_activity_title);
        }

        return true;
    }

    /**
     * Called when a track in the list is clicked.
     * @param position The position of the item in the list.
     */
    @Override
    public final void onTrackClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0)
        {
            return;
        }

        playTrack(position);

        eventName();
        getString(R.string.Shoutcastradio_1608865568_7764e2f82f_activity_title);
    }

    /**
     * Adds entries only for a valid row. The info entry needs an item at that row, the ringtone
     * entry also needs phone service, and each entry uses the row position as its item id, which
     * onContextItemSelected reads back.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int contextMenuPosition)
    {
        if (this.playlist == null)
        {
            return;
        }

        if (!this.playlist.isValidIndex(contextMenuPosition))
        {
            // Invalid position
            return;
        }

        AudioItem audioItem = this.playlist.getItem(contextMenuPosition);
        if (audioItem != null)
        {
            menu.setHeaderTitle(audioItem.title);
            menu.add(6, contextMenuPosition, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneAllowed && hasPhoneService())
        {
            menu.add(1, contextMenuPosition, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed)
        {
            menu.add(2, contextMenuPosition, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed)
        {
            menu.add(3, contextMenuPosition, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed)
        {
            menu.add(4, contextMenuPosition, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public final String[] getActivityClasses() { return this.getResources().getStringArray(R.array.activity_000_classes); }

    /**
     * A background of -1 leaves the controls unchanged; the foreground is passed on, where -1
     * means take it from the theme.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor)
    {
        if (backgroundColor != -1)
        {
            controlsBackground = backgroundColor;
            LinearLayout linearLayout = ((LinearLayout)this.findViewById(R.id.music_controls));
            if (linearLayout != null)
            {
                linearLayout.setBackgroundColor(controlsBackground);
            }
        }

        applyToolbarColor(foregroundColor);
    }

    @Override
    protected final String getActivityType()
    {
        return "Radio";
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    //endregion

    //region - Playlist handling

    private void savePlaylist()
    {
        // The manager receives the playlist through its static setter before the SAVE intent
        // starts it, so these two calls must stay in this order; the file name is the one load and
        // expand use too.
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865568_7764e2f82f_playlist.json");
        Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.setPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Asks the manager to build the list from the four resource arrays and save the result. The
     * playlist set on the manager carries path, modes and owner but no tracks added here; the
     * arrays travel as resource ids in the intent. The spinner runs until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608865568_7764e2f82f/radio_playlist_95";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.setPlaylist(expander.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608865568_7764e2f82f_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608865568_7764e2f82f_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608865568_7764e2f82f_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608865568_7764e2f82f_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865568_7764e2f82f_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);

        this.startProgress();
    }

    /**
     * Asks the manager to read the saved playlist file, passing maxAgeMilliSecs as the maximum-age
     * extra; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts
     * an expansion.
     */
    private void loadPlaylist(long maxAgeMilliSecs)
    {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865568_7764e2f82f_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        this.startService(intent);
    }

    /**
     * Shows the current playlist, restores the scroll and then handles a pending auto-play once
     * both list and service exist. The intent index wins over autoPlayPending and is cleared
     * either way; playback starts only when the service is stopped, or paused on a different list,
     * so a session of this list is not restarted. With neither request set, the method returns
     * early.
     */
    private void refreshList()
    {
        if (this.recyclerView == null)
        {
            return;
        }

        // The adapter is created once with this activity as click and context-menu listener; later
        // calls only swap the playlist in.
        if (this.recyclerView.getAdapter() == null)
        {
            this.recyclerView.setAdapter(new PlaylistAdapter(
                this,                       // activity
                this,                       // click listener
                this,                       // context menu listener
                this.playlist,              // playlist
                R.layout.audio_list_row_shoutcastradio_1608865568_7764e2f82f    // layout id
            ));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        this.restoreScroll();

        if (this.playlist != null && this.audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean playingSamePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playingSamePlaylist))
                {
                    this.playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending)
            {
                boolean playingSamePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playingSamePlaylist))
                {
                    this.playTrack(0);
                }
            }
            else
            {
                return;
            }
            autoPlayPending = false;
        }
    }

    private void restoreScroll()
    {
        // The stored position defaults to 0, the top of the list.
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null)
        {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Records the first fully visible row, turning NO_POSITION into 0, and with a playlist also
     * its playback state name and current index; commit writes synchronously.
     */
    private void saveScroll()
    {
        if (this.layoutManager != null)
        {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION)
            {
                index = 0;
            }
            SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", index);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Priority: the activity's playlist mode, then the service's, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null)
        {
            if (this.playlist != null)
            {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null)
            {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Applies the mode to the local and service playlists, which may be the same object, stores
     * its name under PLAYLIST_MODE in the shared audio preferences, and shows the toast when
     * toastText is non-empty.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText)
    {
        if (this.playlist != null)
        {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist audioPlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (audioPlaylist != null)
        {
            audioPlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Same pattern for repeat: the service is told through setRepeatMode, the local list field is
     * set, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText)
    {
        if (this.audioService != null)
        {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null)
        {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * One preferences file shared by name, unlike getPreferences used for the scroll, which is
     * private to this activity class.
     */
    private SharedPreferences getPrefs()
    {
        return this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the service's current track.
     */
    private void mergeWithPlaylist(Playlist newPlaylist)
    {
        // When the service's list is a different object from this activity's, the new list
        // replaces it only if it matches the service list, and then takes the service's current
        // index, or, if that index no longer points at the item playing, the position of that item
        // found by object and then by uri. The new list inherits the service's playback state and
        // is installed with player type 3; with no service list it is installed directly.
        if (this.audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(this.playlist))
                {
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service index is 4 but its current item sits at 6 in the new
                    // list; indexOf finds 6 and that becomes current. An index not valid in the
                    // new list is left unapplied.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Checks whether the cached file for a cache entry exists.
     */
    private boolean hasCachedFile(String filePath)
    {
        // False for a null or empty path, or when the cache service is not connected, so callers
        // can pass cacheItem.fileName unchecked.
        return this.audioCacheService != null && filePath != null && filePath.length() > 0
                && new File(this.audioCacheService.getPath(filePath)).exists();
    }

    /**
     * Background pass that reconciles cache entries with files on disk and with what the service
     * plays, returning whether any entry changed so onPostExecute redraws the list. It reaches the
     * playlist and both services through its activity field.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1608865568_7764e2f82f activity;

        @Override
        protected final Object doInBackground(Object[] objects)
        {
            boolean changed = false;

            // Nothing happens without both a playlist and a cache service, and the result is then
            // false.
            if (this.activity.playlist != null && this.activity.audioCacheService != null)
            {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                int size;

                if (this.activity.audioService != null)
                {
                    boolean playingSamePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                    // When the service plays a different list, each row is compared against
                    // AudioItem.empty() instead of a playing item.
                    AudioItem playingItem = playingSamePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();

                    size = this.activity.playlist.size();
                    // The loop checks isCancelled on each row, so a cancel from onStop ends it
                    // early.
                    for (int index = 0; index < size && !this.isCancelled(); index++)
                    {
                        AudioItem audioItem = this.activity.playlist.getItem(index);
                        if (audioItem != null)
                        {
                            String key = audioItem.uri;
                            boolean playingTrack = audioItem.isSameAs(playingItem);

                            // Has the file been downloaded or started streaming?
                            if (this.activity.audioCacheService.hasItem(key))
                            {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                                // A completed entry whose file is gone, or with caching disabled,
                                // is marked incomplete; a DOWNLOADED entry not yet complete is
                                // marked complete if its file exists, otherwise reset to NONE.
                                if (cacheItem.cached)
                                {
                                    // Is the cached file still there?
                                    if (!(cacheEnabled && this.activity.hasCachedFile(cacheItem.fileName)))
                                    {
                                        this.activity.audioCacheService.setComplete(key, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (cacheEnabled && this.activity.hasCachedFile(cacheItem.fileName))
                                    {
                                        this.activity.audioCacheService.setComplete(key, true);
                                    }
                                    else
                                    {
                                        this.activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued entries start downloading only when auto-download is on,
                                // and not for live streams or items that are not cacheable.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream())
                                    {
                                        this.activity.audioCacheService.download(audioItem.uri);
                                    }
                                }
                                else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                {
                                    // Check if the file is playing but is no longer the current item
                                    if (!playingSamePlaylist || !playingTrack)
                                    {
                                        // Rows still marked playing or streaming that are no
                                        // longer the service's current item are set to STOPPED.
                                        this.activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }

                            }

                            // Set the current item as playing/paused
                            if (playingSamePlaylist && playingTrack)
                            {
                                // The current row becomes STREAMING or PLAYING according to how
                                // the service plays it, or PAUSED; each marks the pass as changed
                                // so the row is redrawn.
                                if (this.activity.audioService.isPlaying())
                                {
                                    if (this.activity.audioService.isStreaming())
                                    {
                                        this.activity.audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        this.activity.audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else if (this.activity.audioService.isPaused())
                                {
                                    this.activity.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without the audio service only the file checks run and no row is treated as
                    // playing.
                    size = this.activity.playlist.size();
                    for (int idx = 0; idx < size && !this.isCancelled(); idx++)
                    {
                        AudioItem audioItem = this.activity.playlist.getItem(idx);
                        if (audioItem != null)
                        {
                            String key = audioItem.uri;

                            // Has the file been downloaded or started streaming?
                            if (this.activity.audioCacheService.hasItem(key))
                            {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                                if (cacheItem.cached)
                                {
                                    // Is the cached file still there?
                                    if (!(cacheEnabled && this.activity.hasCachedFile(cacheItem.fileName)))
                                    {
                                        this.activity.audioCacheService.setComplete(key, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (cacheEnabled && this.activity.hasCachedFile(cacheItem.fileName))
                                    {
                                        this.activity.audioCacheService.setComplete(key, true);
                                    }
                                    else
                                    {
                                        this.activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null)
            {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            // A cancelled task does not redraw, even if it changed entries before the cancel.
            if (!isCancelled() && changed)
            {
                if (this.activity.recyclerView != null)
                {
                    RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled()
        {
        }

    }

    //endregion

    //region - Audio service, audio cache service

    private BlinkTimer blinkController = new BlinkTimer(new Runnable()
    {
        // Each tick flips the time text between visible and invisible, so a paused time blinks;
        // the tick rate is BlinkTimer's.
        @Override
        public void run()
        {
            if (timeView != null)
            {
                timeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    private boolean blinkVisible = false;

    /**
     * Progress loop: shows the service position, or 0:00 when it is -1, and posts itself again
     * 1000 ms later only while the service is playing, so it ends by itself on pause or stop.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }

                }
                else
                {
                    // Without a seek bar only the time text is updated and the next run is posted
                    // on timeView.
                    isRadio();
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        timeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder holds a reference to the service; the result is stored even when null,
            // and later uses check for null.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            isRadio();
            refreshPlaybackUi();

            // A service already paused on this list starts the blink at once.
            if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                if (blinkController != null)
                {
                    blinkController.start();
                }
            }

            // Get the current playlist from the service. If there is a current playlist and it is
            // the same as the playlist created from resources, then use the service's list instead.
            if (Shoutcastradio_1608865568_7764e2f82f.this.playlist != null && Shoutcastradio_1608865568_7764e2f82f.this.audioService != null)
            {
                // A non-empty service list that matches this one replaces the activity's list, so
                // both share one object; an empty or missing service list receives this one; a
                // non-empty list that does not match is left alone.
                Playlist audioServicePlaylist = Shoutcastradio_1608865568_7764e2f82f.this.audioService.getPlaylist();
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0)
                {
                    // Check if the track files are the same as the service track files
                    if (Shoutcastradio_1608865568_7764e2f82f.this.playlist.matches(audioServicePlaylist))
                    {
                        // Use the service playlist
                        Shoutcastradio_1608865568_7764e2f82f.this.playlist = audioServicePlaylist;
                        int defaultPlayerType = 3;
                        audioService.playerType = defaultPlayerType;
                        audioService.setAutoPlay(isCacheSupported());
                        isCacheSupported();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                }
                else
                {
                    // Store the created playlist in the service
                    Shoutcastradio_1608865568_7764e2f82f.this.audioService.setPlaylist(Shoutcastradio_1608865568_7764e2f82f.this.playlist);
                    int defaultPlayerType = 3;
                    audioService.playerType = defaultPlayerType;
                    audioService.setAutoPlay(isCacheSupported());
                }
                isCacheSupported();

                // Auto-play from the intent plays only when the service is stopped or paused on
                // another list, then clears both requests; autoPlayPending alone plays track 0
                // without that check.
                if (autoPlayTrack >= 0)
                {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist())))
                    {
                        Shoutcastradio_1608865568_7764e2f82f.this.playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }

            }

        }

        // Only the flag is cleared; audioService keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            serviceBound = false;
        }
    };

    /**
     * On connect the cache service calls select with audio_cache.dat and then mergeFile with this
     * screen's cache file, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608865568_7764e2f82f_cache.dat");
            isCacheSupported();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            cacheBound = false;
            // Disconnecting also drops playlistLoader.
            playlistLoader = null;
            isCacheSupported();
        }
    };

    /**
     * Refreshes title, time, progress loop and play/pause buttons, but only while the service
     * plays this list. The title is written only when titleView is null, which is the case after
     * onStop or playTrack cleared it.
     */
    private void refreshPlaybackUi()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasTrack())
            {
                if (titleView == null)
                {
                    setTitleText(audioService.getNowPlayingText());
                }

                // Initialize the time
                int position = audioService.getPosition();
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    if (timeView != null)
                    {
                        timeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }

            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }

    }

    private void setTimeText(String timeText)
    {
        if (timeView == null)
        {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null)
        {
            timeView.setText(timeText);
        }
    }

    /**
     * Also records the text in statusText, which is saved across recreation and checked when
     * playback stops.
     */
    private void setTitleText(String titleText)
    {
        statusText = titleText;
        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(titleText);
        }
    }

    /**
     * Pause shows only when the service is playing and playing this list; otherwise play shows.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        isPlaying = isPlaying && this.isPlayingPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when both exist and this list matches the service's; most control updates are
     * gated on it.
     */
    private boolean isPlayingPlaylist()
    {
        return (audioService != null && playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Makes index current, then, if the adapter has an item there and the service exists, hands
     * over the playlist with auto-play off and sends the play intent. titleView is nulled so
     * refreshPlaybackUi writes the title again. If the service is not bound, the same intent is
     * reused to bind and the connection callback refreshes the controls.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (audioItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            int playerType = 3;
            audioService.playerType = playerType;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            this.startService(intent);

            titleView = null;

            if (!serviceBound)
            {
                bindRequested = true;
                this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }

    // Shows the refresh progress on the menu item, or once the item exists
    private void startProgress()
    {
        // When the refresh item does not exist yet the request is recorded in
        // startProgressWhenReady, which onCreateOptionsMenu checks.
        boolean startWhenReady;
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startWhenReady = false;
        }
        else
        {
            startWhenReady = true;
        }
        startProgressWhenReady = startWhenReady;
    }

    /**
     * Collapses the spinner if present and drops any deferred request.
     */
    private void stopProgress()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    //endregion

    //region - Ringtone Service

    private void requestRingtonePermission(int multiItemSound, int index)
    {
        // Save the details for when we get the permission
        this.pendingPermissionType = multiItemSound;
        // Stores the sound type and row, then asks for WRITE_EXTERNAL_STORAGE with the type as
        // request code, after a rationale dialog when Android suggests one, or, if already
        // granted, sets the sound at once and clears the pending pair. Types 1, 2 and 3 map to
        // ringtone, notification and alarm; other values set nothing.
        this.pendingTrackIndex = index;

        // Do we have permission to write to external storage?
        int permission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            // Should we provide an additional rationale to the user?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request the permission
                                ActivityCompat.requestPermissions(Shoutcastradio_1608865568_7764e2f82f.this,
                                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                };

                showConfirmDialog(message, dialogClickListener, dialogCancelListener);
            }
            else
            {
                // No explanation needed, just ask for the permission.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, multiItemSound);
            }

            // The request will return to onRequestPermissionsResult
        }
        else
        {
            // We have the permission, so start the set ringtone service
            switch (multiItemSound)
            {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks in order: storage mounted, playlist present, valid row, not a live stream, and phone
     * service for ringtones; each failure toasts and returns. Otherwise SetRingtoneService
     * receives the item, the playlist folder and the type.
     */
    private void setRingtone(int index, int ringtoneType)
    {
        if (!isExternalStorageMounted())
        {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (this.playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = null;
        if (this.playlist.isValidIndex(index))
        {
            audioItem = this.playlist.getItem(index);
        }
        if (audioItem == null)
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioItem.type.isLiveStream())
        {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
        {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        this.startService(intent);
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int nameResId;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(nameResId);
    }

    /**
     * Classifies the ringtone service's broadcast action as set or error.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean success = "com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action);

            if (!success)
            {
                success = "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    //endregion

    //region - Playlist controls

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        /**
         * Takes playlists produced by the manager. LOADED and EXPANDED both adopt the manager's
         * list with repeat from getRepeatMode and the current shuffle mode, merge it with the
         * service and redraw; LOADED also saves it, while EXPANDED stops the spinner even when no
         * list arrived. NOT_LOADED starts an expansion.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean storeInAudioService = false;

            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                if (audioService != null)
                {
                    // Decided before playlist is replaced: the new list goes into the service only
                    // if the service had no list or was playing the old one.
                    storeInAudioService = audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist);
                }
                // Shuffle is read before the swap, so it comes from the old list; repeat is fixed
                // at OFF by getRepeatMode.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist mediaList = Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.getPlaylist();
                if (mediaList != null)
                {
                    playlist = mediaList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergeWithPlaylist(playlist);
                    refreshList();
                    savePlaylist();

                    if (storeInAudioService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    isPodcast();
                    isRadio();
                    refreshPlaybackUi();

                    if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinkController != null)
                        {
                            blinkController.start();
                        }
                    }
                    isCacheSupported();
                }
            }

            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }

            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                if (audioService != null)
                {
                    storeInAudioService = audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist);
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // This local shadows the field, so the field is reached through the qualified this
                // below.
                Playlist playlist = Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.getPlaylist();
                if (playlist != null)
                {
                    Shoutcastradio_1608865568_7764e2f82f.this.playlist = playlist;
                    Shoutcastradio_1608865568_7764e2f82f.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608865568_7764e2f82f.this.playlist.shuffleMode = shuffleMode;
                    mergeWithPlaylist(Shoutcastradio_1608865568_7764e2f82f.this.playlist);
                    refreshList();

                    if (storeInAudioService)
                    {
                        audioService.setPlaylist(Shoutcastradio_1608865568_7764e2f82f.this.playlist);
                        audioService.playerType = 3;
                    }
                    isCacheSupported();
                }
                stopProgress();
            }

            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }

            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String playlistStatus = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (playlistStatus != null)
                {
                    // valueOf throws IllegalArgumentException if the status string names no
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            stopProgress();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver
    {
        /**
         * Keeps the controls in line with service broadcasts; each one is ignored unless the
         * service plays this list, so playback of another list leaves these controls alone.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingPlaylist())
            {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // State names map to PlaybackState constants, and each state change ends with a
                // list redraw so row indicators follow.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // Preparing counts as playing for the buttons, stops any blink and resets the
                    // position to 0:00.
                    case Preparing:
                        if (audioService != null)
                        {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkController != null && timeView != null)
                        {
                            blinkController.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    case Playing:
                        isPodcast();
                        isRadio();
                        // Playing runs refreshPlaybackUi again, which restarts the one-second
                        // progress loop.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkController != null && timeView != null)
                        {
                            blinkController.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null)
                        {
                            blinkController.start();
                        }
                        break;

                    case Stopped:
                        // The seek bar is looked up here and reset to 0, and the title is blanked
                        // unless it already shows no_track.
                        if (seekBar == null)
                        {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");

                        updatePlayPauseButtons(false);
                        if (blinkController != null && timeView != null)
                        {
                            blinkController.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTitleText("");
                        }
                        break;

                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }

            else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // The position from the broadcast, 0 if missing, drives the time text and,
                    // when present, the seek bar.
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    isRadio();
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            }

            else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                showsNowPlayingText();
                String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; while stopped, a title replacing a real one is
                // blanked instead, matching the Stopped branch.
                if (text == null || text.length() == 0)
                {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track)))
                {
                    // Playback has stopped, so the title stays blank
                    text = "";
                }
                setTitleText(text);
            }

            else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action))
            {
            }

            else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action))
            {
                String errMsg = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errMsg != null)
                {
                    setTitleText(errMsg);
                }
            }

        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            isCacheSupported();
        }
    }

    //endregion

    @Override
    public final void loadAds()
    {
        // Loads the content ad into the same layout onCreate uses.
        super.loadAds();

        // Set up the ad layout
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Null or empty messages are skipped; the toast is created once with empty text and reused.
     */
    private void showToast(String msg)
    {
        if (msg != null && msg.length() > 0)
        {
            if (this.toast == null)
            {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null)
            {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    private void requestWriteSettingsPermission(final int ringtoneType, int index)
    {
        // Save the details for when we get the permission
        this.pendingPermissionType = ringtoneType;
        // Stores the pending request and asks whether to open the system write-settings screen for
        // this package with request code 50; onActivityResult resumes from there. Declining or
        // cancelling clears the pending pair.
        this.pendingTrackIndex = index;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        {
                            Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            writeSettingsIntent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960" ));
                            startActivityForResult(writeSettingsIntent, 50);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        };

        this.showConfirmDialog(message, dialogClickListener, dialogCancelListener);
    }

    /**
     * Shows a confirmation dialog
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
            // One click listener serves both buttons and tells them apart by its which argument.
            new AlertDialog.Builder(Shoutcastradio_1608865568_7764e2f82f.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, clickListener)
                    .setNegativeButton(android.R.string.no, clickListener)
                    .setOnCancelListener(cancelListener)
                    .create().show();
    }
}
