/*
 * Runs a radio screen that lists audio tracks and live streams, drives playback through a bound
 * AudioService, and offers per-track actions: track info, sharing, downloads, and setting a track
 * as ringtone, notification or alarm sound. The playlist is either built directly from resource
 * arrays or loaded, expanded and saved as a JSON file by a manager service. The manager answers
 * with local broadcasts, which PlaylistManagerReceiver turns into a new playlist, a service sync
 * and a refreshed adapter. onStart binds the audio service and registers three local receivers;
 * onStop saves the playlist, unbinds and unregisters them, so service-driven updates only happen
 * between those calls. Track info is fetched by async tasks started from onPrepareDialog and shown
 * in a managed dialog, with its fields saved in the instance state so a rotation can reopen it.
 */
package com.brivatro.biblie.reina.valera1960;

import android.Manifest;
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

import com.brivatro.biblie.reina.valera1960.AudioService.PlaybackState;
import com.brivatro.biblie.reina.valera1960.CacheItem.CacheState;
import com.brivatro.biblie.reina.valera1960.Playlist.RepeatMode;
import com.brivatro.biblie.reina.valera1960.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the player buttons and as the adapter's track-click and
 * context-menu listener, so every UI callback lands in this one object and shares its fields.
 */
public class Shoutcastradio_1608864948_bbac8085ea extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener,
PlaylistAdapter.ContextMenuListener {
    /**
     * Keys for values written in onSaveInstanceState and read back in onCreate; both sides must
     * use the same key for a value to survive recreation.
     */
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String IS_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PROGRESS_PENDING = "StartProgressWhenActionReady";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Managed dialog ids for showDialog and removeDialog: DIALOG_GETTING_TRACK_INFO is a progress
     * dialog whose onPrepareDialog starts the fetch, and DIALOG_GET_TRACK_INFO shows the result.
     */
    private static final int DIALOG_GET_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches on it to resume
     * a pending ringtone action.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Static, so one helper is shared by every instance of this activity and outlives recreation.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
    /**
     * showingTrackInfo and the trackInfo fields below hold the content of the track-info dialog.
     * They are filled before showDialog and saved in the instance state, so the dialog's text and
     * scroll offset survive recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Task currently fetching track info, or null. It is kept so the progress dialog's cancel
     * listener and onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Track whose info is being fetched; non-null means a fetch is pending. It is parcelled into
     * the saved state, and onCreate then treats the dialog as one to restore.
     */
    AudioItem pendingTrackItem;
    /**
     * URL of the last live stream whose status lookup returned nothing; onPrepareDialog skips a
     * new lookup for that same URL. Declared volatile so that a write made on one thread is
     * visible on another.
     */
    volatile String lastBad7Html;
    /**
     * Root view of the track-info dialog, inflated in onCreateDialog and read by onPrepareDialog
     * and onSaveInstanceState.
     */
    private View trackInfoView;
    private static boolean firstLaunch = true;
    /**
     * Last background color applied to the controls bar by applyColors.
     */
    private int controlsBackgroundColor;
    /**
     * Theme id read lazily in onCreate, where -1 means not read yet. It names the theme in
     * fallback share messages.
     */
    int themeId = -1;
    /**
     * Text last put in the title line by setTrackTitle. It is saved with the instance state and
     * compared against R.string.no_track when playback stops.
     */
    private String statusText;
    /**
     * When true, setupAdapter and the service connection start track 0 once both a playlist and a
     * service exist; onCreate sets it to false.
     */
    private boolean pendingAutoLoad;
    /**
     * Used as the expander path for every playlist built here, both in onCreate and in
     * expandPlaylist.
     */
    private static final String PLAYLIST_ID = "Shoutcastradio_1608864948_bbac8085ea/radio_playlist_71";
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * needRefreshAction keeps the refresh menu item and is true when the track list can be
     * expanded; both flags are saved in the instance state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Refresh item found in onCreateOptionsMenu. It is null until the menu exists or when the item
     * was removed, which is why startProgress may only record progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when startProgress runs before the menu exists, so that onCreateOptionsMenu can replay
     * it; it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Each constant is used both as a context menu group id and as a permission request code, so
     * onRequestPermissionsResult maps the request code straight back to the action.
     */
    private static final int ACTION_SET_RINGTONE = 1;
    private static final int ACTION_SET_NOTIFICATION_SOUND = 2;
    private static final int ACTION_SET_ALARM_SOUND = 3;
    private static final int ACTION_SHARE_AUDIO_ITEM = 4;
    private static final int ACTION_SHOW_TRACK_INFO = 6;
    /**
     * Action and track index carried across the asynchronous permission steps, where -1 means
     * nothing is pending. Every path that finishes or abandons the flow resets both.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Playlist shown by the adapter. It may be replaced by the audio service's own instance when
     * the two match, after which both sides change one object.
     */
    private Playlist playlist;
    private PlaylistLoader playlistLoader;
    private AudioService audioService;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    /**
     * Local receivers registered in onStart and unregistered and nulled in onStop. The null check
     * in onStart keeps a second copy from being registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private SeekBar progressBar;
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String LIST_INDEX = "listIndex";
    private LocalBroadcastManager localBroadcastManager;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Background cache sync task; onStop cancels it and drops the reference.
     */
    private CacheSyncTask saveTask;
    /**
     * Single Toast reused by showToast, so that repeated messages go through one toast object.
     */
    private Toast toast = null;
    /**
     * Tint for the play, pause and stop images and the title and time text; applyThemeColor
     * overwrites it from the theme or from the caller.
     */
    private int controlColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound turns true only in onServiceConnected. serviceBindRequested is set when
     * bindService is called, so onStart does not bind again while a connection is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Switches for the track context menu. Of these four, only shareAllowed starts true, so the
     * ringtone, notification and alarm entries stay off unless these fields change.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When true, the share menu item is shown as an always-visible action with its own icon; when
     * false, it is removed.
     */
    private boolean showShareAction = true;
    /**
     * Visibility flag that the blink timer flips on each tick.
     */
    private boolean timeVisible = false;
    /**
     * Handler created with the activity; fetch callbacks post through it before touching dialogs
     * and fields.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate, -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, where -1 means none.
     * setupAdapter or the service connection consumes it and resets it to -1, whichever runs first
     * with both a playlist and a service.
     */
    private int autoPlayTrack = -1;

    /**
     * Refreshes the time label and the play/pause buttons from the service, but only while the
     * service holds this activity's playlist. The title is set only when the cached title view is
     * null: setTrackTitle looks the view up and caches it, so this happens once after each reset
     * in onStop or playTrack. A position of -1 shows 0:00, and while playing, the progress updater
     * is posted to run one second later.
     */
    private void updateNowPlaying() {
        if ((audioService != null) && isPlaylistActive()) {
            String trackTitle;
            if (audioService.hasTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int currentTime = audioService.getPosition();
                if (currentTime != -1) {
                    trackTitle = TimeFormatter.format(currentTime);
                } else {
                    trackTitle = "0:00";
                }
                setTimeText(trackTitle);
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else
                setTimeText("0:00");
            boolean playing = audioService.isPlaying();
            updatePlayControls(playing);
        }
    }

    /**
     * Asks the playlist manager service to read the saved JSON playlist, passing the maximum age
     * in milliseconds that the saved copy may have. The outcome comes back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the receiver answers the latter by calling expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.class);
        loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608864948_bbac8085ea_playlist.json");
        loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Rebuilds the playlist from the track resource arrays in the manager service. An expander
     * playlist with no tracks added, carrying the current shuffle mode, repeat OFF and this class
     * name, is handed over first. The intent then names the four resource arrays and asks the
     * service to save after expanding. startProgress marks the refresh item as busy until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = PLAYLIST_ID;
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        ShuffleMode shuffleMode = getShuffleMode();
        expander.shuffleMode = shuffleMode;
        expander.repeatMode = RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Playlist expansion = expander.build();
        // The playlist passes through a static slot in the manager class rather than through the
        // intent, so it must be set before startService.
        Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.setPlaylist(expansion);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608864948_bbac8085ea_track_files);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608864948_bbac8085ea_track_titles);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608864948_bbac8085ea_track_descriptions);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608864948_bbac8085ea_track_types);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608864948_bbac8085ea_playlist.json");
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startProgress();
    }

    /**
     * Hands the current playlist to the manager through the same static slot and asks it to write
     * the JSON file. The PLAYLIST_SAVED broadcast that follows needs no handling in the receiver.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.class);
        saveIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608864948_bbac8085ea_playlist.json");
        Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Builds the share text for a track. The title comes first, followed by whichever of album,
     * artist and year are non-empty, in parentheses; remote items then get their URI, and the
     * whole is wrapped in the listening_to string. For example, title Song, no album, artist Band
     * and year 1999 gives Song (Band, 1999), and a remote item adds a space and its URI. With no
     * title the URI alone is used, and a null item formats an empty string.
     */
    private String getTrackLabel(AudioItem item) {
        String labelText = "";
        if (item != null) {
            labelText = item.title;
            if ((labelText != null) && (labelText.length() > 0)) {
                boolean hasAlbum;
                boolean hasArtist;
                boolean hasYear;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                if ((album != null) && (album.length() > 0))
                    hasAlbum = true;
                else
                    hasAlbum = false;
                if ((artist != null) && (artist.length() > 0))
                    hasArtist = true;
                else
                    hasArtist = false;
                if ((year != null) && (year.length() > 0))
                    hasYear = true;
                else
                    hasYear = false;
                // The order is album, artist, year with comma separators; the branches avoid a
                // leading comma when album or artist is missing.
                if (hasAlbum || hasArtist || hasYear) {
                    String title;
                    title = labelText + " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist)
                            title += ", " + artist;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasYear)
                        title += year;
                    title += ")";
                    labelText = title;
                }
                if (item.isRemote()) {
                    if (labelText.length() > 0)
                        labelText += " ";
                    labelText += item.uri;
                }
            } else {
                labelText = item.uri;
                if ((labelText == null) || (labelText.length() <= 0))
                    labelText = "";
            }
        }
        labelText = getString(R.string.listening_to, labelText);
        return labelText;
    }


    /**
     * Called when a live stream's status lookup finishes, or directly with StreamInfo.empty() when
     * no lookup is made. It clears the pending fetch at once. Then, on the handler's thread, it
     * removes the progress dialog, fills the dialog fields and shows DIALOG_GET_TRACK_INFO.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String metadataText;
                    String text;
                    // StreamInfo.empty() is compared by reference, so only that exact instance or
                    // null counts as no data. Otherwise the title gets the current song as a
                    // separate paragraph. The metadata text is five lines: status, current and
                    // unique listeners, peak, maximum, and bitrate.
                    if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
                        String newLine = System.getProperty("line.separator");
                        if (streamInfo.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + newLine + newLine + streamInfo.getSongTitle();
                        else
                            trackInfoTitle = item.title;

                        // A status of 0 reads as offline; any other value reads as online.
                        metadataText = getString(streamInfo.status != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline);
                        metadataText += newLine;
                        text = metadataText;
                        metadataText = getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners);
                        metadataText = text + metadataText + newLine;
                        text = metadataText;
                        metadataText = getString(R.string.metadata_peak_listeners, streamInfo.peakListeners);
                        metadataText = text + metadataText + newLine;
                        text = metadataText;
                        metadataText = getString(R.string.metadata_max_listeners, streamInfo.maxListeners);
                        metadataText = text + metadataText + newLine;
                        text = metadataText;
                        metadataText = getString(R.string.metadata_bitrate, streamInfo.bitrate);
                        metadataText = text + metadataText;
                    } else {
                        trackInfoTitle = item.title;
                        metadataText = "";
                    }
                    trackInfoShoutcast = metadataText;
                    // Artist, album and year are blank for streams, so onPrepareDialog hides those
                    // sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_GET_TRACK_INFO);
                    isDifferentFromLastBad(item.uri);

                }
            });
        }
    }

    /**
     * Sets the control tint and applies it to the play, pause and stop images and to the title and
     * time text. A value of -1 means take the color from the toolbar theme; if the theme defines
     * no toolbar style, the previous controlColor is kept. accentColor starts equal to
     * controlColor and is replaced by the toolbar theme's color when one resolves, with
     * controlColor as the fallback.
     */
    private void applyThemeColor(int newColor) {
        if (newColor == -1) {
            int toolbarStyle = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarStyle != 0) {
                Context toolbarTheme = ThemeUtils.getThemedContext(this, toolbarStyle);
                controlColor = ThemeUtils.getColor(toolbarTheme);
            }
        } else
            controlColor = newColor;
        accentColor = controlColor;
        int toolbarStyle = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            Context toolbarTheme = ThemeUtils.getThemedContext(this, toolbarStyle);
            accentColor = ThemeUtils.getColorOrDefault(toolbarTheme, controlColor);
        }
        // Each view may be absent from the inflated controls layout, hence the null checks.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null)
            play.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        TextView track = (TextView) findViewById(R.id.track_title);
        if (track != null)
            track.setTextColor(controlColor);
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null)
            time.setTextColor(controlColor);
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null)
            stop.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608864948_bbac8085ea_activity_title);
    }

    /**
     * Ads are shown only if the shared helper enables them for this activity with the argument
     * none.
     */
    @Override
    protected final boolean shouldShowAds() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Loads the base ads first, then the content ad into contentAdLayout; onCreate also loads that
     * content ad.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final void applyColors(int backgroundColor, int controlColor) {
        // backgroundColor is applied directly as a background color; -1 leaves the controls'
        // background untouched.
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(controlsBackgroundColor);
        }
        // Passing -1 makes applyThemeColor take the tint from the toolbar theme.
        applyThemeColor(controlColor);
    }

    /**
     * Builds the UI, restores saved track-info and progress state, and decides where the playlist
     * comes from. If the manager service is idle and the track list is expandable, the saved
     * playlist is requested and arrives later by broadcast. If the list is not expandable, the
     * playlist is built here from the resource arrays and the adapter is set at once. If the
     * manager is already busy, only the flags are set, and progress resumes when it is expanding.
     * Service binding and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608864948_bbac8085ea_activity_title);
        boolean loadScreen = false;
        // Swaps the radio controls layout into the stub at runtime. setInflatedId(View.NO_ID)
        // leaves the inflated root with the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View musicControlsView = stub.inflate();
            if (musicControlsView == null)
                stub.setVisibility(View.GONE);
        }
        // Buttons are looked up once and reused; updatePlayControls also looks them up lazily if
        // they are still null.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        // Use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // -1 marks the theme id as not yet read.
        if (themeId == -1)
            themeId = ThemeHelper.getThemeId(this);
        boolean restoreTrackInfo = false;
        // When restoring, a pending fetch item alone is enough to treat the track-info dialog as
        // one to reopen, even if it was not yet showing.
        if (savedInstanceState != null) {
            restoreTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = restoreTrackInfo;
            lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML);
            pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingTrackItem != null)
                restoreTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // A saved status text is shown immediately, so the title line does not go blank after
            // rotation.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(IS_PLAYLIST_EXPANDABLE);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Stays -1 when the extra is absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoLoad = false;
        // The manager is checked first, so a load or expansion that is already running is not
        // started twice.
        if (!Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.isActive(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608864948_bbac8085ea_track_types,
                    R.array.Shoutcastradio_1608864948_bbac8085ea_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // When track info is being restored, the load uses a maximum age of 0 ms;
                // otherwise it uses 86400000 ms, which is one day.
                loadScreen = showingTrackInfo || restoreTrackInfo;
                loadPlaylist(loadScreen ? 0L : 86400000L);

            } else {
                // Non-expandable lists need no round trip through the manager: the expander adds
                // tracks straight from the four resource arrays and the result is shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = PLAYLIST_ID;
                expander = expander.addTracks(this, R.array.Shoutcastradio_1608864948_bbac8085ea_track_files,
                        R.array.Shoutcastradio_1608864948_bbac8085ea_track_titles, R.array.Shoutcastradio_1608864948_bbac8085ea_track_descriptions,
                        R.array.Shoutcastradio_1608864948_bbac8085ea_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                ShuffleMode shuffleMode = getShuffleMode();
                expander.shuffleMode = shuffleMode;
                expander.repeatMode = RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                setupAdapter();
            }
        } else {
            // The expandable and refresh flags are recomputed only on a fresh start; on recreation
            // they came from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608864948_bbac8085ea_track_types,
                        R.array.Shoutcastradio_1608864948_bbac8085ea_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.isExpanding(this))
                startProgress();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The current rotation is stored in displayRotation; a missing display leaves it at -1.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks applyThemeColor for the toolbar theme tint.
        applyThemeColor(-1);
    }

    /**
     * Marks that the activity is being recreated with a retained instance; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Share is either promoted to an always-shown action with an icon or removed. Refresh is kept
     * only when needRefreshAction is set, and holding a reference to it lets a progress request
     * made before the menu existed be replayed now. When refresh is removed, refreshMenuItem is
     * nulled, so startProgress falls back to recording progressPending.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
            menu.removeItem(R.id.share);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                startProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles toolbar items, and anything not marked handled here also goes to the base class. The
     * shuffle items change the mode without setting handled, so they reach the base class
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        ShuffleMode shuffleMode;
        switch (item.getItemId()) {
            case R.id.refresh:
                // Saves the list scroll position first, because expansion replaces the adapter's
                // playlist and setupAdapter restores the saved position.
                saveScrollPosition();
                expandPlaylist();
                handled = true;
                getEventPrefix();
                getString(R.string.Shoutcastradio_1608864948_bbac8085ea_activity_title);
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            // Repeat changes need a playlist; without one, the item passes to the base class.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Share text priority: first the service's now-playing text, unless it is the no_track
            // placeholder, plus the URI of a remote current item. Next comes the label of the
            // playlist's current track. Last comes listening_to with the theme name.
            case R.id.share:
                String message = "";
                if ((audioService != null) && (audioService.hasTrack())) {
                    String track = audioService.getNowPlayingText();
                    if ((track != null) && (track.length() > 0) && (!track.equals(getString(R.string.no_track))))
                        message = getString(R.string.listening_to, track);
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if ((currentTrack != null) && (currentTrack.isRemote())) {
                        if (message.length() > 0)
                            message += " ";
                        message += currentTrack.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
                    message = getTrackLabel(playlist.getCurrentItem());
                if (message.length() == 0)
                    message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);
                handled = true;
                break;
            // Stop is sent as a service intent, the same way as the stop button.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        if (!handled)
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onUserLeaveHint() {

    }

    /**
     * Persists the scroll position on every pause, so a later setupAdapter can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Writes the track-info dialog content, its scroll offset, the progress and refresh flags and
     * the title text; onCreate reads the same keys. The scroll offset is written only while the
     * dialog is showing with a scroll view, so otherwise onCreate reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (pendingTrackItem != null) {
            state.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
        }
        state.putString(LAST_BAD7_HTML, lastBad7Html);
        state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean(PROGRESS_PENDING, progressPending);
        state.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        state.putBoolean(IS_PLAYLIST_EXPANDABLE, playlistExpandable);
        state.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * When the activity returns from the stopped state, an expandable playlist is refreshed
     * according to the manager's status. EXPANDED triggers a new expansion, and SAVED triggers a
     * reload that accepts a copy up to one day old; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    /**
     * Binds the audio service with a START intent and registers the three local receivers. Each
     * receiver is created only when its field is null, and onStop nulls them, so matching
     * start/stop pairs never register twice. updateNowPlaying runs at the end and does nothing
     * while audioService is still null.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // serviceBindRequested blocks a second bindService while the first connection is still
        // pending.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateNowPlaying();
    }


    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache task, unbinds the audio service and unregisters all three receivers. The
     * cached title and progress views are dropped so they are looked up again, and refresh
     * progress stops. audioService itself is not cleared here; onDestroy does that.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        progressBar = null;
        stopProgress();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancels any running track-info fetch and stops the blink timer before the activity goes
     * away.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        blinkTimer.stop();
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Completes a storage permission request. The ringtone, notification and alarm request codes
     * map to their RingtoneManager types, and setAsRingtone runs with the stored track index only
     * when the first result is granted. Pending state is cleared afterwards in every case,
     * including denial and unknown codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ACTION_SET_RINGTONE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case ACTION_SET_NOTIFICATION_SOUND:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case ACTION_SET_ALARM_SOUND:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The group id selects the action and the item id carries the track index, as set by
     * onCreateTrackContextMenu. For the ringtone-type actions, the flow first passes the
     * write-settings check, then the storage permission, before setAsRingtone runs. An item id of
     * -1 goes straight to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int index = item.getItemId();
        boolean consumed = true;
        if (index != -1) {
            switch (item.getGroupId()) {
                case ACTION_SET_RINGTONE:
                    if (ringtoneAllowed) {
                        if (canWriteSettings())
                            requestRingtonePermission(ACTION_SET_RINGTONE, index);
                        else
                            requestWriteSettingsPermission(ACTION_SET_RINGTONE, index);
                    }
                    break;
                case ACTION_SET_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        if (canWriteSettings())
                            requestRingtonePermission(ACTION_SET_NOTIFICATION_SOUND, index);
                        else
                            requestWriteSettingsPermission(ACTION_SET_NOTIFICATION_SOUND, index);
                    }
                    break;
                case ACTION_SET_ALARM_SOUND:
                    if (alarmAllowed) {
                        if (canWriteSettings())
                            requestRingtonePermission(ACTION_SET_ALARM_SOUND, index);
                        else
                            requestWriteSettingsPermission(ACTION_SET_ALARM_SOUND, index);
                    }
                    break;
                // Sharing falls back to listening_to with the theme name only if the label is
                // empty; a missing playlist or item shows a toast instead.
                case ACTION_SHARE_AUDIO_ITEM:
                    if (shareAllowed) {
                        int errorCode = R.string.error_no_playlist;
                        Intent shareIntent = null;
                        if (playlist != null) {
                            String message = "";
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                message = getTrackLabel(audioItem);
                                if (message.length() == 0)
                                    message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                errorCode = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, errorCode, Toast.LENGTH_LONG).show();
                            }
                        } else
                            Toast.makeText(this, errorCode, Toast.LENGTH_LONG).show();
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                // Stores the item and shows the progress dialog; the fetch itself starts in
                // onPrepareDialog for DIALOG_GETTING_TRACK_INFO.
                case ACTION_SHOW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    // download the track and play it when the download is ready
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable, non-live items qualify; live streams are skipped.
                        if ((audioItem != null) && audioItem.isDownloadable() && (!audioItem.type.isLiveStream())) {
                            // The play request for this index is packaged as a PendingIntent and
                            // given to the cache service, together with a second PendingIntent
                            // that reloads the saved playlist.
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this,
                                    AudioService.class);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null)
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.getPrefix());
                            if ((title != null) && !title.isEmpty())
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                            Intent playlistLoadIntent = Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1608864948_bbac8085ea_playlist.json");
                            // Each PendingIntent gets its own request code from
                            // RequestCodes. Android treats PendingIntents with equal
                            // intents and equal request codes as the same one. With flags 0 it
                            // returns the existing one with its old extras, so a shared code could
                            // replay an earlier track index or playlist.
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                // Without a connected cache service, the same request goes out as
                                // a DOWNLOAD intent with AUTOPLAY set.
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(audioItem.uri, false, true, playPendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(cacheIntent);
                                }
                                getEventPrefix();
                                getString(R.string.Shoutcastradio_1608864948_bbac8085ea_activity_title);
                            } else
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 12:
                    // download the track
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if ((audioItem != null) && audioItem.isDownloadable() && (!audioItem.type.isLiveStream())) {
                            if (audioCacheService == null) {
                                Intent cacheIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            } else
                                audioCacheService.download(audioItem.uri);
                        }
                    }
                    break;
                case 13:
                    // cancel the download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                            audioCacheService.cancelDownload(audioItem.uri);
                    }
                    break;
                case 14:
                case 15:
                    playTrack(index);
                    getEventPrefix();
                    getString(R.string.Shoutcastradio_1608864948_bbac8085ea_activity_title);
                    break;
                case 16:
                    // pause the current track
                    if ((audioService != null) && (playlist != null)) {
                        boolean isCurrentTrack = playlist.matches(audioService.getPlaylist());
                        boolean isCurrentItem = isCurrentTrack && playlist.isCurrentIndex(index);
                        if (isCurrentTrack && isCurrentItem) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent touchIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(touchIntent);
                        }
                    }
                    break;
                case 17:
                    // stop the current track
                    if ((audioService != null) && (playlist != null)) {
                        boolean isCurrentTrack = playlist.matches(audioService.getPlaylist());
                        boolean isCurrentItem = isCurrentTrack && playlist.isCurrentIndex(index);
                        if (isCurrentTrack && isCurrentItem) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent touchIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(touchIntent);
                        }
                    }
                    break;
                case 18:
                    // remove the track from the cache
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed = false;
                        boolean isCurrentTrack = playlist.matches(audioService.getPlaylist());
                        boolean isCurrentItem = isCurrentTrack && playlist.isCurrentIndex(index);
                        if (isCurrentTrack && isCurrentItem) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    // delete the downloaded file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent cacheIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                startService(cacheIntent);
                            } else
                                audioCacheService.delete(audioItem.uri);
                        }
                    }
                    break;
                default:
                    consumed = super.onContextItemSelected(item);
                    break;
            }
        } else
            consumed = super.onContextItemSelected(item);
        return consumed;
    }

    /**
     * Builds the long-press menu for a valid index. The menu holds track info when the item
     * exists, then ringtone (only on devices with telephony), notification, alarm and share
     * entries as their flags allow. Each entry uses its action as group id and the track index as
     * item id, which onContextItemSelected reads back.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(ACTION_SHOW_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (ringtoneAllowed && isPhoneDevice())
                menu.add(ACTION_SET_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(ACTION_SET_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(ACTION_SET_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                menu.add(ACTION_SHARE_AUDIO_ITEM, index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog. The progress dialog
     * is always removed rather than dismissed, so each showDialog builds it again and
     * onPrepareDialog starts a new fetch. Both ways of closing the info dialog clear
     * showingTrackInfo, so it is not reopened after rotation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_GET_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                       }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch task, drops the pending item
                // and removes the dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface d) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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
     * Runs on every showDialog. For the info dialog it sets the title, falling back to
     * track_has_no_title. It then fills the artist, album, year, stream status and description
     * sections, hiding each one with its heading and divider when its string is null or empty. For
     * the progress dialog it starts the fetch that matches the pending item's kind, or removes
     * itself when nothing is pending.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_GET_TRACK_INFO:
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        String titleText = (trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
                        titleView.setText(titleText);
                    }
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView dataView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (dataView != null) {
                            dataView.setText(trackInfoArtist);
                            dataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (dataView != null) {
                            dataView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    dataView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (dataView != null) {
                            dataView.setText(trackInfoAlbum);
                            dataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (dataView != null)
                            dataView.setVisibility(View.GONE);
                    }
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    dataView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (dataView != null) {
                            dataView.setText(trackInfoYear);
                            dataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (dataView != null)
                            dataView.setVisibility(View.GONE);
                    }
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    dataView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (dataView != null) {
                            dataView.setText(trackInfoShoutcast);
                            dataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (dataView != null)
                            dataView.setVisibility(View.GONE);
                    }
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    dataView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (dataView != null) {
                            dataView.setText(trackInfoDescription);
                            dataView.setVisibility(View.VISIBLE);
                            // Posted so that scrollTo runs after the dialog's views are laid out,
                            // putting the reader back at the saved offset.
                            final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null)
                                scroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (dataView != null)
                            dataView.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                if (pendingTrackItem != null) {
                    final AudioItem item = pendingTrackItem;
                    // Live streams use a status lookup, which is skipped when the URL equals
                    // lastBad7Html. For example, a first failure on a stream URL stores it, and a
                    // second request for the same URL shows the dialog at once with empty stream
                    // data.
                    if (item.type.isLiveStream()) {
                        final String url = item.uri;
                        if (isDifferentFromLastBad(url)) {
                            pendingTrackItem = item;
                            StreamInfoTask.Listener callbacks = new StreamInfoTask.Listener() {
                                @Override
                                public void onStreamInfo(StreamInfo streamInfo) {
                                    // remember a stream whose status page could not be read
                                    if ((streamInfo == null) || (streamInfo == StreamInfo.empty()))
                                        lastBad7Html = url;
                                    showTrackInfo(item, streamInfo);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(callbacks);
                            trackInfoTask = task;
                            task.execute(new String[]{url});
                        } else
                            showTrackInfo(item, StreamInfo.empty());
                    } else {
                        pendingTrackItem = item;
                        TrackInfoTask.Listener callbacks = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfo(final String title, final String artist, final String album, final String year) {
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null)
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            trackInfoTitle = (title != null) && (title.length() > 0) ? title : item.title;
                                            trackInfoArtist = artist;
                                            trackInfoAlbum = album;
                                            trackInfoYear = year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_GET_TRACK_INFO);
                                        }
                                    });
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callbacks);
                            trackInfoTask = assetTask;
                            try {
                                String uri = item.uri;
                                // Asset paths are relative to the playlist folder when one is set:
                                // folder radio and URI a.mp3 give radio/a.mp3.
                                String folder = playlist != null ? playlist.folder : null;
                                if ((folder != null) && !"".equals(folder))
                                    uri = folder + "/" + uri;
                                AssetFileDescriptor afd = getAssets().openFd(uri);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null)
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            showTrackInfo(item, StreamInfo.empty());
                                        }
                                    });
                            }
                        } else {
                            RemoteInfoTask urlTask = new RemoteInfoTask(callbacks);
                            trackInfoTask = urlTask;
                            urlTask.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                break;
        }
    }


    /**
     * Dispatches the player buttons. Play hands the activity's playlist to the service and starts
     * at the playlist's current index, so a prior prev or next selection is honoured. Prev and
     * next go to the service while it holds this playlist; otherwise they only move the local
     * selection and redraw the list. Shuffle toggles between its two modes, and repeat cycles
     * through its modes, each with a toast.
     */
    @Override
    public void onClick(View v) {
        Intent startIntent;
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int startingTrack = 0;
                    if (playlist != null) {
                        startingTrack = playlist.getCurrentIndex();
                    }
                    startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", startingTrack);
                    startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                    getEventPrefix();
                    getString(R.string.Shoutcastradio_1608864948_bbac8085ea_activity_title);

                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(startIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(startIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL)
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // A missing playlist counts as OFF, so the cycle goes OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF.
                RepeatMode currentMode = (playlist != null) ? playlist.repeatMode : RepeatMode.OFF;
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Negative indexes are ignored; any other index starts playing that track.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0)
            return;
        playTrack(trackIndex);
        getEventPrefix();
        getString(R.string.Shoutcastradio_1608864948_bbac8085ea_activity_title);
    }

    /**
     * Applies the mode to both the activity's and the service's playlist objects, which may be the
     * same instance. The mode name is stored under PLAYLIST_MODE with commit, which writes
     * synchronously. A toast appears only for a non-empty message; the menu items pass null.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null)
            playlist.shuffleMode = mode;
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = mode;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Goes through the service's setter, sets the field on the activity's playlist and stores the
     * mode name under REPEAT_MODE. Each playlist arriving from the manager is reset to OFF by
     * PlaylistManagerReceiver.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Returns the activity playlist's mode if there is a playlist, else the service's mode, else
     * SEQUENTIAL. Expanders and the manager receiver use it to carry the current mode into new
     * playlists.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Yes and No both go to the same listener, which tells them apart by its which argument; a
     * back press goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener dialogClickListener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, dialogClickListener).setNegativeButton(android.R.string.no, dialogClickListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows pause only when playing is true and the service holds this activity's playlist; in
     * every other case play is shown. The stop button is left as it is.
     */
    private void updatePlayControls(boolean playing) {
        boolean activeTrack = false;
        if (playing) {
            if (isPlaylistActive())
                activeTrack = true;
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (activeTrack) {
                playButton.setVisibility(View.GONE);
            } else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (activeTrack) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for a non-null value that differs from lastBad7Html. Null gives false, so a null
     * URL never starts a lookup, while any non-null URL passes as long as lastBad7Html is null.
     */
    private boolean isDifferentFromLastBad(String html) {
        boolean isDifferent = false;
        if ((html != null) && !html.equals(lastBad7Html))
            isDifferent = true;
        return isDifferent;
    }

    /**
     * Shared preference file for the shuffle and repeat modes, separate from the per-activity file
     * that holds the scroll position.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Stores the action and track, then checks the external storage write permission. If it is
     * granted, the action is mapped to a RingtoneManager type, setAsRingtone runs and the pending
     * state is cleared. If not, the permission is requested, after a yes/no explanation when the
     * system says a rationale should be shown; the answer arrives in onRequestPermissionsResult
     * with the action as request code.
     */
    private void requestRingtonePermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                ActivityCompat.requestPermissions(Shoutcastradio_1608864948_bbac8085ea.this, permissions,
                                        pendingRequestCode);
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(message, clickListener, cancelListener);
            } else {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, pendingRequestCode);
            }
        } else {
            // Unknown request codes only clear the pending state.
            int ringtoneType = 0;
            switch (requestCode) {
                case ACTION_SET_RINGTONE:
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setAsRingtone(trackIndex, ringtoneType);
                    break;
                case ACTION_SET_NOTIFICATION_SOUND:
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsRingtone(trackIndex, ringtoneType);
                    break;
                case ACTION_SET_ALARM_SOUND:
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setAsRingtone(trackIndex, ringtoneType);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Sends the user to the system screen that grants this package WRITE_SETTINGS. The result
     * arrives in onActivityResult under REQUEST_WRITE_SETTINGS, where the stored action and
     * track resume the flow.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        // Stored before the dialog so that onActivityResult can resume once the user returns; No
        // or a cancel clears them again.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI points the settings screen at this app's own entry.
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;

                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(message, clickListener, cancelListener);
    }

    /**
     * After the settings screen, continues with the storage permission step only if writing
     * settings is now allowed and both pending values are set; otherwise the pending action is
     * dropped. Other request codes go straight to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1))
                    requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignores null or empty messages.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Looks up the time view on first use and caches it; onStop keeps this cache, unlike the title
     * and progress views.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * True only when a cache service is connected, the name is non-empty and the path the service
     * maps it to exists on disk.
     */
    private boolean isCachedFilePresent(String path) {
        return (audioCacheService != null) && (path != null) && (path.length() > 0)
                && new File(audioCacheService.getPath(path)).exists();
    }

    /**
     * Background pass that reconciles the cache service's records for every playlist track with
     * the cache setting and the files on disk, and mirrors the service's playback state into them.
     * owner must be set before execute, because doInBackground reads the playlist and both
     * services through it. The Boolean result says whether any record changed, and onPostExecute
     * then redraws the list unless the task was cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608864948_bbac8085ea owner;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            boolean changed = false;
            if ((owner.playlist != null) && (owner.audioCacheService != null)) {
                boolean isCachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (owner.audioService != null) {
                    boolean isCurrentPlaylist = owner.playlist.matches(owner.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = owner.playlist.size();
                    // The loop checks isCancelled on each track, so onStop's cancel(true) ends the
                    // pass early.
                    for (int i = 0; (i < trackCount) && (!isCancelled()); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (owner.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(uri);
                                // A cached record is marked incomplete when caching is off or its
                                // file is gone.
                                if (cacheItem.cached) {
                                    boolean deleteCacheData = !isCachingEnabled;
                                    if (!deleteCacheData)
                                        deleteCacheData = !owner.isCachedFilePresent(cacheItem.fileName);
                                    if (deleteCacheData) {
                                        owner.audioCacheService.setComplete(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    boolean isCached = isCachingEnabled;
                                    if (isCached)
                                        isCached = owner.isCachedFilePresent(cacheItem.fileName);
                                    if (isCached) {
                                        owner.audioCacheService.setComplete(uri, true);
                                    } else {
                                        owner.audioCacheService.setState(uri, CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheState cacheState = cacheItem.state;
                                // With auto-download on, QUEUED items start downloading, live
                                // streams excepted. PLAYING or STREAMING records for any track
                                // other than the service's current one are set to STOPPED.
                                if (autoDownload && (cacheState == CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isLiveStream())
                                        owner.audioCacheService.download(item.uri);
                                } else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                                    if ((!isCurrentPlaylist) || (!isCurrentItem)) {
                                        owner.audioCacheService.setState(uri, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // For the current track, the state becomes STREAMING or PLAYING while
                            // playing and PAUSED while paused. In any other service state the loop
                            // moves on without marking a change.
                            if (isCurrentPlaylist && isCurrentItem) {
                                CacheState cacheState;
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming())
                                        cacheState = CacheState.STREAMING;
                                    else
                                        cacheState = CacheState.PLAYING;
                                    owner.audioCacheService.setState(uri, cacheState);
                                } else if (owner.audioService.isPaused()) {
                                    cacheState = CacheState.PAUSED;
                                    owner.audioCacheService.setState(uri, cacheState);
                                } else
                                    continue;
                                changed = true;
                            }
                        }
                    }
                } else {
                    int trackCount = owner.playlist.size();
                    for (int i = 0; (i < trackCount) && (!isCancelled()); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (owner.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    boolean deleteCacheData = !isCachingEnabled;
                                    if (!deleteCacheData)
                                        deleteCacheData = !owner.isCachedFilePresent(cacheItem.fileName);
                                    if (deleteCacheData) {
                                        owner.audioCacheService.setComplete(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    boolean isCached = isCachingEnabled;
                                    if (isCached)
                                        isCached = owner.isCachedFilePresent(cacheItem.fileName);
                                    if (isCached) {
                                        owner.audioCacheService.setComplete(uri, true);
                                    } else {
                                        owner.audioCacheService.setState(uri, CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {

            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // The Object result is unboxed as the Boolean that doInBackground returns.
            if ((!isCancelled()) && (changed) && (owner.recyclerView != null)) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Records the text in statusText even when no title view exists, so it is saved and restored
     * with the instance state.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Selects the track in the playlist. Then, if the adapter has an item at that position and the
     * service is known, it gives the service this playlist with auto-play off and sends PLAY with
     * the index. The title view cache is dropped, so the next updateNowPlaying sets the title
     * again. If the service is not bound, the PLAY intent is also used to bind; otherwise the
     * display refreshes at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
            startService(startIntent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else
                updateNowPlaying();
        }
    }

    /**
     * True when the service's playlist matches this activity's, as Playlist.matches decides, and
     * false while either is null. Most UI updates coming from the service are gated on it.
     */
    private boolean isPlaylistActive() {
        boolean isActive = false;
        if ((audioService != null) && (playlist != null)) {
            isActive = playlist.matches(audioService.getPlaylist());
        }
        return isActive;
    }

    /**
     * Creates the list adapter, or gives the existing one the new playlist, then restores the
     * saved scroll position. Once both a playlist and a service exist, it handles one start
     * request. An AutoPlayTrack index plays if the service is stopped, or paused on a different
     * playlist, and is then cleared; pendingAutoLoad does the same with track 0. With neither
     * request it returns early.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608864948_bbac8085ea);
            recyclerView.setAdapter(adapter);
        } else
            ((PlaylistAdapter) adapter).setPlaylist(playlist);
        restoreScrollPosition();
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean isActive = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(autoPlayTrack);
                } else if (audioService.isPaused()) {
                    if (!isActive)
                        playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoLoad) {
                boolean isActive = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (!isActive)
                        playTrack(0);
                }
            } else
                return;
            pendingAutoLoad = false;
        }
    }

    /**
     * Scrolls to the row saved by saveScrollPosition, or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first completely visible row, or 0 when none is (NO_POSITION), plus the
     * playlist's playback state name and current index, in this activity's own preference file.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX, index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track selected
    private void syncWithService(Playlist newPlaylist) {
        // Nothing happens until both the service and the new playlist exist. If the service's
        // playlist is neither identical to the activity's nor a match for the new one, the method
        // returns without handing anything over. When it matches, the service's current index is
        // kept if it still points at the current item. Otherwise that item is searched in the new
        // playlist by item and then by URI, so a reordered list finds it at its new index. The
        // service's playback state is copied onto the new playlist.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.prepare();
                if (!audioServicePlaylist.isIdentical(playlist)) {
                    if (!audioServicePlaylist.matches(newPlaylist))
                        return;
                    int trackIndex = audioServicePlaylist.getCurrentIndex();
                    if ((trackIndex == -1)
                            || !AudioItem.areSame(audioServicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrackItem = audioService.getCurrentItem();
                        if (currentTrackItem != null) {
                            trackIndex = newPlaylist.indexOf(currentTrackItem);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(currentTrackItem.uri);
                        } else
                            trackIndex = -1;
                    }
                    if (newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Stops the timer and forces the time label visible, since blinking may have left it hidden.
     * Does nothing while the time view is not yet cached.
     */
    private void stopBlinking() {
        if ((blinkTimer != null) && (timeCurrentView != null)) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    /**
     * Zeroes the seek bar and the time label; the Stopped state uses it.
     */
    private void resetProgress() {
        if (progressBar == null)
            progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Defines callbacks for service binding, passed to bindService
     */

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Takes the service from the binder, refreshes the display and starts blinking if this
        // playlist is paused. A missing or empty service playlist receives the activity's. A
        // matching one replaces the activity's playlist, so both share one instance and the
        // adapter shows the service's copy. Then any AutoPlayTrack index or pendingAutoLoad
        // request is served once and cleared.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updateNowPlaying();
            if (audioService != null) {
                if (isPlaylistActive()) {
                    boolean isPaused = audioService.getState() == PlaybackState.Paused;
                    if (isPaused)
                        startBlinking();
                }
            }
            if ((playlist != null) && (audioService != null)) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if ((audioServicePlaylist == null) || (audioServicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.matches(audioServicePlaylist)) {
                    playlist = audioServicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(audioServicePlaylist);
                }
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingAutoLoad = false;
                } else if (pendingAutoLoad) {
                    playTrack(0);
                    pendingAutoLoad = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag changes; audioService stays set until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * On connect, selects the shared cache data file and then calls mergeFile with this activity's
     * own cache file name; on disconnect, the bound flag and playlistLoader are cleared.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608864948_bbac8085ea_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            playlistLoader = null;
        }
    };

    /**
     * Each tick flips the time label between visible and invisible, tracked by timeVisible;
     * BlinkTimer sets the tick rate.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (timeVisible)
                    timeCurrentView.setVisibility(View.VISIBLE);
                else
                    timeCurrentView.setVisibility(View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * While the service plays, updates the seek bar and time from the service position and reposts
     * itself every 1000 ms; it stops reposting once playback stops. A position of -1 shows 0:00.
     * Without a seek bar, it updates only the time text and posts on the time view instead.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                int currentTime = 0;
                if (progressBar != null) {
                    currentTime = audioService.getPosition();
                    if (currentTime != -1) {
                        progressBar.setProgress(currentTime);
                        setTimeText(TimeFormatter.format(currentTime));
                    } else {
                        progressBar.setProgress(currentTime);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        progressBar.postDelayed(progressUpdater, 1000L);
                } else {
                    currentTime = audioService.getPosition();
                    if (currentTime != -1)
                        setTimeText(TimeFormatter.format(currentTime));
                    else
                        setTimeText("0:00");
                    if (audioService.isPlaying())
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reflects service broadcasts in the UI, but only while the service holds this activity's
     * playlist, so playback from another screen leaves these controls alone. The STATE extra must
     * be an exact PlaybackState constant name, since Enum.valueOf rejects anything else with an
     * exception.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistActive())
                return;
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                PlaybackState playerState = PlaybackState.valueOf(playerStateString);
                // Preparing shows the title and the pause button and resets the time. Playing
                // refreshes everything. Paused shows play and starts blinking. Stopped resets
                // progress and blanks the title unless it already shows no_track. Every state
                // change also redraws the list.
                switch (playerState) {
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayControls(true);
                        stopBlinking();
                        if (progressBar != null)
                            progressBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    case Playing:
                        updateNowPlaying();
                        updatePlayControls(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayControls(false);
                        startBlinking();
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayControls(false);
                        stopBlinking();
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // A seek position sets the bar when it exists and always sets the time label.
                if (progressBar != null) {
                    int seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(seekPos);
                    setTimeText(TimeFormatter.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. Non-empty text is blanked while the service is
                // stopped, unless the title already shows no_track.
                String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else if (audioService != null) {
                    PlaybackState playbackState = audioService.getState();
                    if (playbackState == PlaybackState.Stopped) {
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // An error message replaces the title line.
                String error = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (error != null)
                    setTrackTitle(error);
            }
        }
    }

    /**
     * Applies manager results. For LOADED and EXPANDED, isActive is computed against the old
     * playlist before it is replaced, so a service that held it, or had none, is switched to the
     * new one. The new playlist always gets repeat OFF and the current shuffle mode. LOADED also
     * saves and refreshes the display. NOT_LOADED falls back to expanding from resources, and both
     * EXPANDED and ERROR_EXPANDING end the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isActive = false;
                if (audioService != null) {
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    if ((audioServicePlaylist == null) || audioServicePlaylist.matches(playlist))
                        isActive = true;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = getShuffleMode();
                // The result is read from the manager's static slot, not from the broadcast.
                Playlist newPlaylist = Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    setupAdapter();
                    savePlaylist();
                    if (isActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    if (audioService != null) {
                        if (isPlaylistActive()) {
                            boolean isPaused = audioService.getState() == PlaybackState.Paused;
                            if (isPaused)
                                startBlinking();
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isActive = false;
                if (audioService != null) {
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    if ((audioServicePlaylist == null) || audioServicePlaylist.matches(playlist))
                        isActive = true;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    setupAdapter();
                    if (isActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopProgress();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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

    /**
     * Lowercases the activity type and appends _event, giving radio_event.
     */
    private static String getEventPrefix() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Below API 23 (M), writing settings needs no runtime grant, so this returns true; from M on,
     * it asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else
            return true;
    }

    /**
     * A device counts as a phone unless its TelephonyManager reports PHONE_TYPE_NONE, and a
     * missing manager also counts as a phone. The result hides the ringtone entry and refuses
     * ringtones on devices without telephony.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telManager == null) || (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other type throws
     * IllegalArgumentException, so callers must pass only those three.
     */
    private String getRingtoneLabel(int ringtoneType) {
        String label = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return label;
    }

    /**
     * Checks, in order: mounted external storage, a playlist, a valid index with an item, not a
     * live stream, and, for ringtones, a phone device. A toast names the first check that fails.
     * When all pass, SetRingtoneService receives the item, the playlist folder and the type, and
     * reports back by local broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                boolean isValidIndex = playlist.isValidIndex(position);
                if (isValidIndex)
                    audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        String error = getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType));
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            String error = getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType));
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it records
     * progressPending so onCreateOptionsMenu starts it later.
     */
    private void startProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Collapses the refresh action view if present and always clears progressPending, so a stop
     * that comes before the menu exists cancels a recorded start.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }
}
