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
 * The activity is its own click listener for the control buttons and its own track-click and
 * context-menu listener for the list adapter; refreshList passes it three times when it builds the
 * PlaylistAdapter.
 */
public class Shoutcastradio_1608869835_91f38a50eb extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * File name sent to the playlist manager in every LOAD, SAVE and EXPAND intent and in the load
     * intent built for download-then-play, so all of them read and write the same saved playlist.
     */
    private static final String DEFAULT_PLAYLIST_FILENAME = "Shoutcastradio_1608869835_91f38a50eb_playlist.json";
    /**
     * Used here only as the stem of the cache state file that the cache service merges when it
     * connects, giving the file name with "_cache.dat" appended.
     */
    private static final String DEFAULT_PLAYLIST_MANAGER = "Shoutcastradio_1608869835_91f38a50eb";

    /**
     * Largest age, in milliseconds, of a saved playlist that a normal load accepts: 1000 * 60 * 60
     * * 24 = 86,400,000. onCreate passes 0 instead when track info was showing or being fetched.
     */
    private static final long PLAYLIST_MIN_LOAD_MILLISECS = 1000 * 60 * 60 * 24; // 24 hours
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; each key must match in
     * both places or the value comes back as the getter's default.
     */
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_LAST_BAD_HTML = "LastBad7Html";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_STATUS_TEXT = "StatusText";
    /**
     * Keys in the shared preferences file from getAppPreferences; setPlaylistMode and
     * setRepeatMode store the enum's name() under them.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";


    /**
     * Ids for the activity's managed dialogs: showDialog builds a dialog once through
     * onCreateDialog and calls onPrepareDialog before each showing, and removeDialog drops the
     * instance so the next showDialog builds it again.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * The three tone request codes are used both as permission request codes and as the selector
     * of which tone type to set; REQUEST_WRITE_SETTINGS is the result code of the system
     * write-settings screen handled in onActivityResult.
     */
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_NOTIFICATION_SOUND = 2;
    private static final int PERMISSION_REQUEST_ALARM_SOUND = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Context menu group ids. onCreateTrackContextMenu puts the action in the group id and the
     * track index in the item id, and onContextItemSelected reads them back in that way; it also
     * handles groups 11 to 19 by number.
     */
    private static final int MENU_SET_RINGTONE = 1;
    private static final int MENU_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_SET_ALARM_SOUND = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;

    /**
     * -1 marks "use the theme's colour" in applyColors and applyThemeColor. As an int it
     * equals opaque white, so passing 0xFFFFFFFF is also read as the default.
     */
    private static final int DEFAULT_COLOR = -1;

    private static boolean initialState = true;
    /**
     * Static, so one instance serves every instance of this activity; shouldShowAds asks it
     * whether ads are on for the key "none".
     */
    private static AndromoActivity.AdHelper permissionHelper = new AndromoActivity.AdHelper();

    /**
     * -1 until onCreate fills it from ThemeHelper; the theme name for this index is the fallback
     * share text when no track text is available.
     */
    int themeIndex = -1;
    /**
     * Together with pendingTrackIndex, carries a set-tone request across the rationale dialog, the
     * system permission prompt and the write-settings screen; -1 means no request is pending, and
     * the two are set and cleared together.
     */
    private int permissionRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Set by applyColors and painted onto the music controls layout.
     */
    private int backgroundColor;
    /**
     * Starts as white with alpha 0xDF until applyThemeColor replaces it; it stays at this value if
     * no toolbar theme can be resolved.
     */
    private int toolbarColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation and compared with the no_track string to decide whether a stop should
     * blank the title.
     */
    private String statusText;

    /**
     * One Toast is reused, so each showToast call changes the text of the same toast instead of
     * making a new one.
     */
    private Toast toast = null;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop. audioService itself is
     * not cleared on disconnect; only onDestroy sets it to null.
     */
    private boolean serviceBound = false;
    private boolean cacheServiceBound;
    /**
     * Set when bindService is called and cleared in onStop, so onStart and playTrack do not bind a
     * second time while a connection is still pending.
     */
    private boolean bindRequested = false;
    /**
     * These three gate both the context menu entries and the handling of the matching selections;
     * as initialised here all three are false.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Whether the options menu keeps the share item; when false onCreateOptionsMenu removes it.
     */
    private boolean shareVisible = true;
    /**
     * Phase of the paused blink: the blink runnable shows the time view when this is true, hides
     * it when false, then flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Service instance taken from the binder in onServiceConnected; null until then and after
     * onDestroy, so every use checks for null.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * The three receivers are non-null only between onStart, which creates and registers them, and
     * onStop, which unregisters and clears them.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop so that a pass over the cache does not outlive the visible
     * screen.
     */
    private CacheSyncTask cacheTask;
    /**
     * View inside the track info dialog, inflated in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position from it.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the text shown by the track info dialog. They are filled by the
     * fetch callbacks, read by onPrepareDialog, and saved and restored so the dialog can be
     * rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; non-null from the menu selection until a result
     * arrives or the fetch is cancelled. It is saved in the bundle, and onCreate treats a restored
     * item as a fetch still in progress.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Background fetch in progress, if any; cancelled by the progress dialog's cancel listener and
     * by onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile so a value written on one thread is seen on another; hasNewHtml compares a stream
     * uri against it, and a match makes the track info path skip the network fetch.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is meant to be visible; set before showDialog and cleared
     * by its OK button or cancel.
     */
    boolean showingTrackInfo;
    /**
     * Bound to the thread that constructs the activity; callbacks post dialog and field changes
     * through it so they run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Whether the tracks come from an expandable source handled by the playlist manager; it
     * controls loading in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to be played once both playlist and service are ready; onServiceConnected
     * and refreshList consume it.
     */
    private boolean startPlayPending;
    /**
     * Set when the activity hands over state for a configuration change and reset in onPause.
     */
    private boolean retainedForConfigChange;
    /**
     * Refresh item of the options menu, or null when the menu does not exist yet or the item was
     * removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress made before the options menu existed;
     * onCreateOptionsMenu acts on it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. Whichever of
     * onServiceConnected or refreshList first has both a playlist and a service plays it and
     * resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * View references are looked up lazily and cached; onStop clears trackTitleView and seekBar so
     * they are looked up again after the screen returns.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    private PlaylistLoader cachePlaylistState;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * No code shown here looks up the seek bar except resetProgress, so most seek updates are
     * skipped while it is null.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Runs when the audio service binds: takes the service, refreshes the controls, then
     * reconciles this screen's playlist with the service's before acting on any pending play
     * request.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Get the service instance held by the binder.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            // refreshPlaybackState below only acts once isPlaylistActive holds, which needs
            // audioService set first.
            serviceBound = true;
            refreshPlaybackState();

            // A service paused on this screen's playlist is shown by blinking the elapsed time.
            if (audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Three cases: a service with no playlist or an empty one is given this screen's; a
            // service whose playlist matches is kept and its instance adopted here; a service
            // playing some other playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    boolean compatible = playlist.matches(audioPlaylist);
                    if (compatible) {
                        // After adoption the activity and the service share one Playlist object,
                        // so the list shows the service's current index and state, and later mode
                        // changes affect both.
                        playlist = audioPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                }
                // Autoplay only starts when the service is stopped or paused on another playlist;
                // a track already playing, or paused in this playlist, is not interrupted. For
                // example, autoPlayTrack 2 with the service paused on this playlist starts
                // nothing, and the request is still cleared.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startPlayPending = false;
                } else if (startPlayPending) {
                    playTrack(0);
                    startPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag changes; audioService keeps its last reference, so code that checks it
            // for null can still reach the old instance.
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service. When it connects, it selects the shared cache data file
     * and then merges this screen's own cache state file into it; the merge comes second so it
     * applies to the selected store.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Get the service instance held by the binder.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            // File names resolve against the cache service's own storage, as used by getPath in
            // cachedFileExists.
            audioCacheService.select("audio_cache.dat");
            String curState = DEFAULT_PLAYLIST_MANAGER + "_cache.dat";
            audioCacheService.mergeFile(curState);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            // On disconnect the saved cache playlist state is dropped along with the bound flag.
            cachePlaylistState = null;
        }
    };

    /**
     * Handles the playlist manager's broadcasts. A loaded or expanded playlist replaces this
     * screen's, a not-loaded reply starts an expansion, and an expansion error stops the refresh
     * progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced: true when the service has no
                // playlist or its playlist matches the current one, meaning the service was
                // following this screen and should take the new list.
                boolean switchPlayer = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                // Repeat mode resets to the default OFF on every load, while shuffle comes from
                // getPlaylistMode, which reads the playlist still in the field, so the shuffle
                // choice survives a reload.
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // The manager hands the loaded playlist over through a static getter; when it
                // returns null every step below is skipped and the old list stays.
                Playlist playlistMan = Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.getCurrentPlaylist();
                if (playlistMan != null) {
                    playlist = playlistMan;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The new playlist is synced before the list is redrawn so it already carries
                    // the service's current index and playback state.
                    syncAudioServicePlaylist(playlist);

                    refreshList();
                    // Saves the playlist right away so the saved copy has the modes just applied.
                    savePlaylist();
                    // syncAudioServicePlaylist may already have handed the playlist over; this
                    // repeats it only when the service was following this screen.
                    if (switchPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // Refresh and blink use isPlaylistActive, which now compares the service with
                    // the new playlist.
                    refreshPlaybackState();

                    if (audioService != null && isPlaylistActive()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved playlist to load, the tracks are expanded from the resource
                // arrays, which also shows refresh progress.
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the loaded case, except that no save is started here because the
                // expand request already asked the manager to save, and the refresh progress is
                // collapsed even when no playlist came back.
                boolean switchPlayer = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist playlistMan = Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.getCurrentPlaylist();
                if (playlistMan != null) {
                    playlist = playlistMan;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncAudioServicePlaylist(playlist);

                    refreshList();
                    if (switchPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                collapseRefreshAction();
            } else if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch, since it must equal ERROR; a
                // PLAYLIST_SAVED broadcast matches no branch and does nothing.
                String status = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            collapseRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Turns audio service broadcasts into screen updates. Everything is ignored unless the service
     * is playing this screen's playlist, so another playlist's progress never shows here.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isPlaylistActive needs the service reference, so broadcasts arriving before the
            // first connection are dropped.
            if (!isPlaylistActive()) {
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // The state extra must be an exact constant name; valueOf throws on an unknown
                // name and on null.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing: the new track's title is shown, the pause button replaces play,
                    // and time and seek restart from zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped: time and seek reset to zero and play is shown.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is blanked only when it isn't already the no-track text, so
                        // "no track" stays on screen once shown.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing: refreshPlaybackState restarts the once-a-second position loop,
                    // which ends itself when playback stops.
                    case Playing:
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused: the elapsed time blinks until a state other than Paused arrives.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn on every state change so the list shows the current track's
                // state; recyclerView is set in onCreate and assumed present.
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position is shown on the seek bar, when there is one, and as text; both
                // branches format the same value.
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text shows the no-track string. A real text is blanked when
                // the service is stopped and the title isn't already "no track", which matches the
                // Stopped case above.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // A broadcast error message is shown in place of the track title; one without a
                // message changes nothing.
                String error = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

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
     * Each tick flips the elapsed time between visible and invisible; BlinkTimer decides how often
     * the runnable runs. With blinkVisible false the first tick hides the view.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second for the position. It reschedules itself only while the
     * service reports playing, so the loop ends on its own after a pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    // A position of -1 shows "0:00"; the same -1 goes to the seek bar, which keeps
                    // progress within its range.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    // postDelayed on a view runs the runnable on the main thread after 1000 ms.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Without a seek bar the loop runs through the time view instead, updating
                    // only the text.
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Repeat mode applied to every playlist loaded or expanded here.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; null gives false. For example, with
     * lastBadHtml null any non-null uri gives true.
     */
    private boolean hasNewHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * True only when the service is bound, a playlist exists and the service's playlist matches
     * it; most playback display updates depend on this.
     */
    private boolean isPlaylistActive() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /*
     * Check whether a cached file exists for the given file name.
     */
    private boolean cachedFileExists(String fileName) {
        // False without a connected cache service or with a null or empty name; otherwise checks
        // that the path the cache service gives for the name exists on disk.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getPath(fileName)).exists();
    }

    /*
     * Start blinking the current time.
     */
    private void startBlinking() {
        // blinkHelper is assigned once at construction, so the null check only guards it.
        if (blinkHelper != null) {
            blinkHelper.start();
        }
    }

    /*
     * Stop blinking the current time and leave it visible.
     */
    private void stopBlinking() {
        // The time view is forced visible after stopping, so a blink that stopped during its
        // hidden phase does not leave the time hidden; with no time view nothing is stopped.
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar if it isn't cached, then zeroes seek and time text.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /*
     * Hand the loaded playlist to the audio service, keeping the current track.
     */
    private void syncAudioServicePlaylist(Playlist newPlaylist) {
        // Without a service or a playlist nothing happens. A service with no playlist simply
        // receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                // Called before the playlist comparisons that follow.
                Playlist.prepare();
                // isIdentical is checked against the playlist field, which both callers have
                // already set to newPlaylist. When it holds, the index search is skipped and only the
                // player state is copied over.
                if (!audioPlaylist.isIdentical(playlist)) {
                    // A service on an unrelated playlist keeps it: the method returns without
                    // handing over the new one.
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only if it points at the item the
                    // service is actually on. Otherwise the new playlist is searched for that
                    // item, first by item and then by uri; for example, with an index of -1 and
                    // the service on "b.mp3", an item with that uri at position 4 gives 4.
                    int index = audioPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Playback state is copied whenever the service had a playlist, whichever path
                // above was taken.
                newPlaylist.playbackState = audioService.getState();
            }
            // Reached unless the early return fired; the service then plays from the new playlist
            // object with player type 3.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Asks the playlist manager service to write the current playlist to the shared file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILENAME);
        // The intent carries only the file name, so the playlist itself is handed to the manager
        // through its static setter before the service starts.
        Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a "listening to" text for an item. For example, title "Song", artist "A" and year
     * "1999" give "Song (A, 1999)"; album only gives "Song (Alb)"; a remote item then gets a space
     * and its uri added.
     */
    private String buildNowPlayingText(AudioItem nowPlayingItem) {
        String nowPlayingText = "";
        if (nowPlayingItem != null) {
            String nowPlaying = nowPlayingItem.title;
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = nowPlayingItem.artist;
                String album = nowPlayingItem.album;
                String year = nowPlayingItem.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The part in brackets is added only when at least one of artist, album and year
                // is non-empty, and missing parts are left out without empty commas.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if (nowPlayingItem.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += nowPlayingItem.uri;
                }
                nowPlayingText = nowPlaying;
            } else {
                // With no title the uri stands in; with neither, the empty text is still passed
                // into the listening_to format.
                String trackFileName = nowPlayingItem.uri;
                if (trackFileName != null && trackFileName.length() > 0) {
                    nowPlayingText = nowPlayingItem.uri;
                }
            }
        }
        // The built text fills the listening_to format string, so callers get it wrapped in that
        // sentence.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Asks the playlist manager to load the saved playlist if it is no older than maxAge
     * milliseconds; the reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILENAME);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Called with the result of a stream info fetch. It clears the task and pending item first, so
     * a recreation after this point does not restart the fetch, then posts the dialog changes
     * through the handler.
     */
    void prepareTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        // handler is a final field set at construction, so this check always passes.
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcast = "";
                    // StreamInfo.empty() is compared by reference, so only that exact instance
                    // counts as "no data" here; any other non-null info is shown.
                    if (info != null && info != StreamInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        // With a song title, the dialog title is the item title, two line
                        // separators, then the song title; otherwise just the item title.
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newline + newline + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero status reads as online. Listener counts, peak, maximum and
                        // bitrate follow on separate lines in the stream section.
                        shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast += newline + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        shoutcast += newline + getString(R.string.metadata_peak_listeners, info.peakListeners);
                        shoutcast += newline + getString(R.string.metadata_max_listeners, info.maxListeners);
                        shoutcast += newline + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // Stream items carry no artist, album or year, so those sections are emptied
                    // and onPrepareDialog hides them.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to this screen's playlist and to the service's playlist (possibly
     * the same object), stores it in app preferences, and shows the message if one is given.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        // The service's playlist is changed too, so a service playing another playlist also
        // switches mode.
        Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                // commit writes the preference synchronously before returning.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat mode goes to the service through its setter and to this screen's playlist directly,
     * then is stored and optionally shown.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onOKListener,
                                   DialogInterface.OnCancelListener onCancelListener)
    {
        // Yes and No share one listener, which tells them apart by the button code it receives;
        // cancelling with back or an outside touch goes to the cancel listener instead.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, onOKListener)
                .setNegativeButton(android.R.string.no, onOKListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Exactly one of play and pause is shown. Playing also requires this screen's playlist to be
     * the service's, so another playlist playing in the service still shows play here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Buttons are looked up again when not cached, and a missing button is skipped.
        boolean playing = isPlaying && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts or completes a set-tone request. With storage permission already granted the tone is
     * set at once; otherwise the system prompt is shown, preceded by a confirm dialog when the
     * platform says a rationale is due. The prompt's answer arrives in onRequestPermissionsResult,
     * which reads the stored code and index.
     */
    private void requestStorageAndSetTone(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        // The check uses WRITE_EXTERNAL_STORAGE; setAsTone then separately requires external
        // storage to be mounted.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // True when the user has already denied the permission once without asking not to be
            // asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses the field rather than the parameter, which holds
                                        // the same value unless another request replaced it while
                                        // the dialog was open.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608869835_91f38a50eb.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // ignore
                                        permissionRequestCode = -1;
                                        // Declining or cancelling drops the pending request so a
                                        // later grant cannot act on it.
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // ignore
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // The result comes back to onRequestPermissionsResult with requestCode.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // With permission already granted the code picks the tone type directly; a code
            // outside the three sets nothing but still clears the pending request.
            switch (requestCode) {
                case PERMISSION_REQUEST_RINGTONE:
                    setAsTone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_REQUEST_NOTIFICATION_SOUND:
                    setAsTone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_REQUEST_ALARM_SOUND:
                    setAsTone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Cleared after a tone is set so the pending values never outlive the request.
            permissionRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the user to allow this app to change system settings, then opens the system screen for
     * that; the outcome is read in onActivityResult, which continues to the storage step if the
     * permission was given.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The intent's data names this app's package so the settings
                                // screen opens on its entry.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // ignore
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // ignore
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * From API 23 (M) on, changing system settings needs a per-app grant; earlier versions report
     * true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * The text is stored even when the view cannot be found, so it can be saved and shown later.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Looks up the time view when not cached; a missing view makes this a no-op.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Background pass that reconciles cache records for every playlist item with files on disk and
     * with the service's playback. Its result tells onPostExecute whether the list needs
     * redrawing.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Must be assigned before execute, since doInBackground reads the playlist and services
         * through it.
         */
        Shoutcastradio_1608869835_91f38a50eb activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The pass needs both a playlist and a connected cache service; otherwise it changes
            // nothing and returns false.
            Playlist currentPlaylist = activity.playlist;
            boolean changeFlag = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // The service's current item counts only when its playlist matches this one;
                    // otherwise an empty item stands in for comparisons.
                    boolean isCurList = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem nowPlaying = isCurList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurTrack = item.isSameAs(nowPlaying);
                            // Items without a cache record are skipped except for the
                            // current-track state written further down.
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem ci = activity.audioCacheService.getItem(uri);
                                // An item marked cached loses that mark when caching is off or its
                                // file is gone.
                                if (ci.cached) {
                                    if (!(cachingEnabled && activity.cachedFileExists(ci.fileName))) {
                                        activity.audioCacheService.setComplete(uri, false);
                                        changeFlag = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.cachedFileExists(ci.fileName)) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changeFlag = true;
                                }
                                CacheItem.CacheState cacheState = ci.state;
                                // With auto-download on, queued items are downloaded unless they
                                // are not cacheable or are live streams.
                                if (autoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isCurList || !isCurTrack)) {
                                    // A PLAYING or STREAMING record on any item other than the
                                    // service's current track is set to STOPPED, clearing a state
                                    // left by a track that is no longer playing.
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changeFlag = true;
                                }
                            }
                            // The current track's record is rewritten each pass: STREAMING or
                            // PLAYING while playing, PAUSED while paused. A stopped current track
                            // is skipped and keeps its record, for example one already set to
                            // STOPPED.
                            if (isCurList && isCurTrack) {
                                CacheItem.CacheState cacheState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        cacheState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        cacheState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setState(uri, cacheState);
                                changeFlag = true;
                            }
                        }
                    }
                } else {
                    // With no audio service, only the cached marks are reconciled against files on
                    // disk.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem ci = activity.audioCacheService.getItem(uri);
                                // A cached item whose file is present is left as is; otherwise it
                                // is unmarked and counted as a change.
                                if (ci.cached) {
                                    if (cachingEnabled && activity.cachedFileExists(ci.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setComplete(uri, false);
                                } else {
                                    // Uncached items are touched only in the DOWNLOADED state,
                                    // with the same rule as the service branch.
                                    if (ci.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.cachedFileExists(ci.fileName)) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changeFlag = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            // True when any record changed, which makes onPostExecute redraw the list.
            return changeFlag;
        }

        @Override
        protected void onPostExecute(Boolean changeFlag) {
            // onPostExecute runs on the main thread; a cancelled pass or one with no change leaves
            // the list as it is.
            if (!isCancelled() && changeFlag && activity.recyclerView != null) {
                // refresh list
                RecyclerView.Adapter listAdapter = activity.recyclerView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getToneTypeName(int type) {
        int resId = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and, for ringtones, a device with a phone. Each failure shows a long toast naming the
     * problem; success hands the item, its folder and the type to SetRingtoneService.
     */
    private void setAsTone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams have no fixed file to copy, so they are refused for every tone
                    // type.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getToneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!isCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Only the ringtone type needs a phone; notification and alarm sounds pass
                        // this check on any device.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The service reports back with RINGTONE_SET or ERROR broadcasts, which
                        // SetRingtoneReceiver listens for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getToneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /*
     * Play the track at the given track index.
     */
    private void playTrack(int position) {
        // Set the current playlist track.
        if (playlist != null) {
            // The current index is set before anything else, so the list marks the track even when
            // the service is missing and nothing plays.
            playlist.setCurrentIndex(position);
        }

        // Find the track.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item comes from the adapter, so a position the adapter cannot resolve plays nothing.
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        // Both an item and a service are needed; before the first connection this only moves the
        // current index.
        if (item != null && audioService != null) {
            // Start playing this item.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            // Starting the service as well as binding to it keeps it running after this screen
            // unbinds in onStop.
            Intent intent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1608869835_91f38a50eb.this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
            this.startService(intent);

            // Clearing the cached title view makes the next refreshPlaybackState look it up and
            // write the new now-playing text, which it does only when this field is null.
            trackTitleView = null;
            // When not yet bound, the same intent both starts playback and binds, and
            // onServiceConnected then refreshes the display.
            if (!serviceBound) {
                bindRequested = true;
                this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }

    /**
     * Returns "radio_event".
     */
    private static String getEventPrefix() {
        return "Radio".toLowerCase() + "_event";
    }

    /*
     * Show toast message.
     */
    private void showToast(String message) {
        // Null or empty messages are ignored so no blank toast appears.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Shoutcastradio_1608869835_91f38a50eb.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Asks the playlist manager to expand the playlist from the resource arrays and save the
     * result, and shows refresh progress until the EXPANDED or ERROR broadcast collapses it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.class);

        // The expander holds the playlist's settings (path, expand mode, modes, owner class)
        // without tracks; the manager service adds the tracks from the arrays named in the intent.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608869835_91f38a50eb/radio_playlist_125";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;

        expander.shuffleMode = getPlaylistMode();

        expander.repeatMode = Playlist.RepeatMode.OFF;

        expander.ownerClassName = getClass().getName();
        // Handed over through the manager's static setter before the service starts, as in
        // savePlaylist.
        Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.setCurrentPlaylist(expander.build());

        // Resource ids rather than contents travel in the intent; the four arrays must line up
        // index for index, one entry per track.
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869835_91f38a50eb_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869835_91f38a50eb_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869835_91f38a50eb_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869835_91f38a50eb_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILENAME);
        // With this flag the manager saves after expanding, which is why the EXPANDED handler does
        // not save.
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Shows progress at once if the menu exists, or marks it to be shown when the menu is
        // created.
        expandRefreshAction();
    }

    /**
     * Shows the current playlist in the list, restores the saved scroll position, then consumes a
     * pending autoplay or start-play request when a service is available; nothing happens without
     * a list view.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter; later calls swap its playlist, which keeps the
        // adapter and its listeners.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this, playlist,
                            R.layout.audio_list_row_shoutcastradio_1608869835_91f38a50eb));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The saved first-visible row is restored after each playlist swap.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Same rule as onServiceConnected: play only when the service is stopped, or paused on
            // another playlist.
            if (autoPlayTrack >= 0) {
                boolean plSame = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !plSame)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a pending start request there is nothing to play and the flag is already
                // false.
                if (!startPlayPending) {
                    return;
                }
                boolean plSame = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !plSame)) {
                    playTrack(0);
                }
            }
            startPlayPending = false;
        }
    }

    /**
     * App-wide preferences file shared by name, unlike getPreferences, which is private to this
     * activity and holds the list position.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Shuffle mode from this screen's playlist, else from the service, else SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, and with a playlist also its playback state name and
     * current index, in this activity's private preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, for example an empty list, and is stored as 0.
            if (firstVisibleIndex == -1) {
                firstVisibleIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when there is no telephony service or the device reports any phone type; only
     * PHONE_TYPE_NONE, as on a Wi-Fi-only tablet, gives false.
     */
    private boolean isCellularPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only in the MEDIA_MOUNTED state; read-only and other states count as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Brings the title, time, buttons and progress loop in line with the service, but only while
     * the service plays this screen's playlist.
     */
    private void refreshPlaybackState() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasTrack()) {
                // The title is rewritten only when the cached view was cleared, which onStop and
                // playTrack do; otherwise broadcasts keep it current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // A position of -1 shows "0:00"; any other value is formatted.
                int time = audioService.getPosition();
                if (time != -1) {
                    setCurrentTimeText(TimeFormatter.format(time));
                } else {
                    setCurrentTimeText("0:00");
                }

                // Starts the once-a-second position loop, which stops itself once playback ends.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            // Buttons follow the service's playing flag even when it has no track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Shows refresh progress by expanding the refresh item's action view; before the menu exists
     * the request is stored in startProgressWhenReady.
     */
    private void expandRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the progress view if the menu exists and always drops a stored request.
     */
    private void collapseRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /*
     * Handle track selection.
     */
    @Override
    public final void onTrackClick(int index) {
        // A negative index means no row, so nothing plays.
        if (index < 0) {
            return;
        }
        playTrack(index);

        String eventPrefix = getEventPrefix();
        String actionLabel = getString(R.string.Shoutcastradio_1608869835_91f38a50eb_activity_title);
    }

    /**
     * The toolbarColor parameter shadows the field. A value other than DEFAULT_COLOR colours only
     * the music controls' background; the secondary colour then tints the controls through
     * applyThemeColor.
     */
    @Override
    protected final void applyColors(int toolbarColor, int secondaryColor) {
        if (toolbarColor != DEFAULT_COLOR) {
            backgroundColor = toolbarColor;
            LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(backgroundColor);
            }
        }
        // Called even when the first colour was the default.
        applyThemeColor(secondaryColor);
    }

    /*
     * Handle list context menu creation.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        // The menu is built only for a valid index; each entry stores the index as its item id for
        // onContextItemSelected.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);

                // The track info entry needs an item; without one the header uses the generic
                // title and only the other allowed entries are added.
                menu.add(MENU_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a device with a phone, matching the check in
            // setAsTone.
            if (ringtoneAllowed && isCellularPhone()) {
                menu.add(MENU_SET_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(MENU_SET_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(MENU_SET_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_SHARE, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /*
     * Apply new theme color to activity UI.
     */
    private void applyThemeColor(int newColor) {
        // Use a contrasting color for the icons and title.
        if (newColor == DEFAULT_COLOR) {
            // The default colour means the toolbar theme's colour; with no toolbar theme
            // attribute, toolbarColor keeps its previous value, 0xDFFFFFFF at first.
            int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                toolbarColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, theme));
            }
        } else {
            toolbarColor = newColor;
        }
        accentColor = toolbarColor;
        // The theme attribute is resolved again even when newColor was given.
        int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        // With a toolbar theme, accentColor is that theme's accent, if it has one; otherwise it
        // equals toolbarColor.
        if (theme != 0) {
            accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, theme), toolbarColor);
        }

        // Play, pause and stop icons are tinted with SRC_IN, which keeps each icon's shape and
        // replaces its colour; the title and time text use the same colour, and missing views are
        // skipped.
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(toolbarColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(toolbarColor);
        }
        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Activity class names from a string array resource, returned to the base activity.
     */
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
        return getString(R.string.Shoutcastradio_1608869835_91f38a50eb_activity_title);
    }

    /**
     * Ads depend on the shared helper's answer for the key "none".
     */
    @Override
    protected final boolean shouldShowAds() {
        return permissionHelper.isEnabled(this, "none");
    }

    /**
     * Adds the content ad to this layout's ad container after the base class loads its ads.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The audio_main layout; onCreate then inflates the radio controls into its music_controls
     * stub.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * After the write-settings screen returns, the permission is checked directly rather than
     * trusting resultCode; if granted and a request is pending, the storage step runs next,
     * otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    // Both values must still be set, since a cancelled request clears them.
                    if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
                        requestStorageAndSetTone(permissionRequestCode, pendingTrackIndex);
                    }
                } else {
                    permissionRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        // The base class also receives every result, including this one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * Handle button clicks.
     */
    @Override
    public void onClick(View v) {
        // A null view is ignored; otherwise the view id picks the control.
        if (v != null) {
            int id = v.getId();
            // Play hands this playlist to the service, then starts it at the current index, or at
            // 0 without a playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    // The service provides the action string for each command, so these intents
                    // follow whatever actions it defines.
                    Intent intent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1608869835_91f38a50eb.this, audioService.getClass());
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    this.startService(intent);

                    String eventPrefix = getEventPrefix();
                    String actionLabel = getString(R.string.Shoutcastradio_1608869835_91f38a50eb_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1608869835_91f38a50eb.this, audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1608869835_91f38a50eb.this, audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                // With this playlist active, previous and next go to the service; otherwise only
                // the local current index moves and the list redraws, so nothing starts playing.
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Shoutcastradio_1608869835_91f38a50eb.this, audioService.getClass());
                    this.startService(intent);
                } else {
                    // Without a playlist the user sees the no-playlist toast.
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Shoutcastradio_1608869835_91f38a50eb.this, audioService.getClass());
                    this.startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL, each with a toast.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF. With no playlist the mode
                // counts as OFF, so a press sets ONE_TRACK on the service and in preferences.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
     * Handle list context menu item selection.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index set when the menu was built; -1 goes straight to the base
        // class.
        int index = item.getItemId();
        if (index != -1) {
            // A group handled here returns true; an unknown group goes to the base class.
            switch (item.getGroupId()) {
                case MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Only the item is stored here; showDialog then calls onPrepareDialog,
                            // which starts the fetch for it.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case MENU_SET_RINGTONE:
                    if (ringtoneAllowed) {
                        // Setting a tone needs the write-settings grant first and storage
                        // permission second; each step continues to the next once granted.
                        if (canWriteSettings()) {
                            requestStorageAndSetTone(PERMISSION_REQUEST_RINGTONE, index);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, index);
                        }
                    }
                    break;
                case MENU_SET_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStorageAndSetTone(PERMISSION_REQUEST_NOTIFICATION_SOUND, index);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION_SOUND, index);
                        }
                    }
                    break;
                case MENU_SET_ALARM_SOUND:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStorageAndSetTone(PERMISSION_REQUEST_ALARM_SOUND, index);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_REQUEST_ALARM_SOUND, index);
                        }
                    }
                    break;
                case MENU_SHARE:
                    if (shareAllowed) {
                        // Sharing uses the tapped item's text, with the theme name as fallback,
                        // and starts nothing when the item or playlist is missing.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(index);
                            if (shareItem != null) {
                                String shareMessage = buildNowPlayingText(shareItem);
                                // buildNowPlayingText wraps its text in the listening_to format,
                                // so this fallback applies only when that whole result is empty.
                                if (shareMessage.length() == 0) {
                                    shareMessage = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Download then play: builds a pending play intent for this index and asks the
                // cache to fire it when the download completes. Live streams and items that cannot
                // be cached are skipped.
                case 11: {
                    // Download the track and play it when the download is ready.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from RequestCodes.next,
                            // so the play and load pending intents are not merged with an existing
                            // matching one.
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                            // The playlist id, manager prefix and a pending load intent travel
                            // with the play request so the service can restore this playlist when
                            // the download fires it.
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.createLoadIntent(this,
                                    DEFAULT_PLAYLIST_FILENAME);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            // Flags 0 with a fresh request code makes a new pending intent for
                            // this play request.
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                // A connected cache service is called directly; otherwise the
                                // request is sent as a DOWNLOAD intent with the autoplay extras.
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(audioItem.uri, false, true, playPendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                            null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(downloadIntent);
                                }
                                getEventPrefix();
                                getString(R.string.Shoutcastradio_1608869835_91f38a50eb_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case 12:
                    // Download the track.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            // Download only: the same item checks as above, sent as an intent when
                            // the cache service is not connected, with autoplay off.
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.download(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel the track download.
                    if (playlist != null && audioCacheService != null) {
                        // Cancelling a download needs the connected cache service; without it this
                        // selection does nothing.
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    // Both play groups simply play the tapped track.
                    playTrack(index);

                    String eventPrefix = getEventPrefix();
                    String actionLabel = getString(R.string.Shoutcastradio_1608869835_91f38a50eb_activity_title);
                    break;
                case 16:
                    // Pause the current track.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        // Pause applies only when the tapped row is the service's current track in
                        // this playlist.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1608869835_91f38a50eb.this, audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 17:
                    // Stop the current track.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1608869835_91f38a50eb.this, audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 18:
                    // Reset the saved playback position of the track.
                    if (audioService != null && playlist != null) {
                        // Resetting the saved position: for the current track the service is
                        // stopped first and then its progress is zeroed; for any other track only
                        // the progress is zeroed, which needs the cache service.
                        boolean changeFlag = false;
                        // For example, resetting row 3 while row 3 plays stops playback and sets
                        // its progress to 0; resetting row 5 only sets row 5's progress to 0.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changeFlag = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            changeFlag = true;
                        }
                        if (changeFlag) {
                            RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete the downloaded track.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletion goes through a DELETE intent when the cache service is not
                            // connected, otherwise through a direct call.
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        // Also reached for an item id of -1, which has no track index.
        return super.onContextItemSelected(item);
    }

    /*
     * Load and initialize a saved playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, restores saved state, and then either loads, builds or waits for the
        // playlist depending on the playlist manager's state.
        super.onCreate(savedInstanceState);

        // The same LocalBroadcastManager registers and unregisters the receivers in onStart and
        // onStop.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608869835_91f38a50eb_activity_title);

        // The controls come from the radio_controls layout inflated into the stub; NO_ID keeps the
        // inflated root's own id.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Set up control buttons.
        if (playButton == null) {
            // Each control button is looked up once and given this activity as its click listener;
            // a missing button is skipped.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Set up playlist.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list view is assumed to be in the layout; the layout manager is kept for saving and
        // restoring the scroll position.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The theme index is looked up once per instance.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        boolean justCreated = false;
        if (savedInstanceState != null) {
            // Restores the track info dialog fields and status so an open dialog and the title
            // show the same content after recreation.
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
            // A restored pending item means a fetch was in progress; justCreated then forces a
            // fresh load.
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingTrackInfoItem != null) {
                justCreated = true;
            }
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            // The saved title is shown at once, before any service connects.
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Refresh progress and menu state are restored so onCreateOptionsMenu can show
            // progress that was running before recreation.
            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the launching intent has no AutoPlayTrack extra.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Start-play requests do not carry over a recreation.
        startPlayPending = false;
        // When the manager is idle, the playlist source is decided now; when it is loading or
        // expanding, its broadcast will deliver the playlist later.
        if (!Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608869835_91f38a50eb_track_types,
                    R.array.Shoutcastradio_1608869835_91f38a50eb_track_files);
            if (playlistExpandable) {
                // Try to load the existing playlist. The loader service
                // will post load/not found notifications.
                needRefreshAction = true;
                // For example, a normal start accepts a saved playlist up to 86,400,000 ms old,
                // while a start with track info showing or pending passes 0.
                long maxAge = (showingTrackInfo || justCreated) ? 0 : PLAYLIST_MIN_LOAD_MILLISECS;
                loadPlaylist(maxAge);
            } else {
                // Initialize and display the current playlist.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // A non-expandable playlist is built at once from the four resource arrays and
                // shown, with no service round trip.
                expander.path = "Shoutcastradio_1608869835_91f38a50eb/radio_playlist_125";
                expander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608869835_91f38a50eb_track_files,
                        R.array.Shoutcastradio_1608869835_91f38a50eb_track_titles,
                        R.array.Shoutcastradio_1608869835_91f38a50eb_track_descriptions,
                        R.array.Shoutcastradio_1608869835_91f38a50eb_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            // Expandability is worked out again only on a fresh start; after recreation the
            // restored values stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869835_91f38a50eb_track_types,
                        R.array.Shoutcastradio_1608869835_91f38a50eb_track_files);
                // The refresh item is kept only for expandable playlists.
                needRefreshAction = playlistExpandable;
            }
            // Playlist is already loading or expanding. If expanding,
            // display a progress indicator.
            if (Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.isExpanding(this)) {
                expandRefreshAction();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The rotation is recorded, followed by the theme's default colours for the controls.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // Apply default theme color.
        applyThemeColor(DEFAULT_COLOR);
    }

    /**
     * Builds the two managed dialogs: an indeterminate progress dialog while details are fetched,
     * and the details dialog whose content view is kept in trackInfoView.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and clears its state; with no
                // task running it only closes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            case DIALOG_TRACK_INFO:
                // A new view is inflated each time the dialog is built, replacing the previous
                // reference.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag so the dialog is not shown
                                // again after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu, pins share to the bar with its icon or removes it, and keeps the
     * refresh item only when needed, applying any progress request stored before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A progress request made before the menu existed is applied now that the refresh item
            // exists.
            if (startProgressWhenReady) {
                expandRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running fetch, stops blinking and drops the service reference; unbinding has
     * already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        blinkHelper.stop();
        audioService = null;
        super.onDestroy();
    }

    /*
     * Handle option menu selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // processed decides whether the base class also handles the item; the shuffle cases leave
        // it false.
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved before the playlist is rebuilt so it can be
                // restored afterwards.
                saveListPosition();
                expandPlaylist();
                String eventPrefix = getEventPrefix();
                String actionLabel = getString(R.string.Shoutcastradio_1608869835_91f38a50eb_activity_title);
                processed = true;
                break;
            // This item always shows the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            case R.id.share:
            {
                // Share text priority: the service's now-playing text plus a remote item's uri,
                // then the playlist's current item, then the theme name.
                String shareMessage = "";
                // The no-track text is not shared; a remote item still adds its uri.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 &&
                            !nowPlaying.equals(getString(R.string.no_track))) {
                        shareMessage = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareMessage.length() > 0) {
                            shareMessage += " ";
                        }
                        shareMessage += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1){
                    // Used when the service has no track but this playlist has a current index.
                    AudioItem currentItem = playlist.getCurrentItem();
                    shareMessage = buildNowPlayingText(currentItem);
                }
                // The theme name fallback keeps the message from being empty.
                if (shareMessage.length() == 0) {
                    shareMessage = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(shareIntent);
                processed = true;
                break;
            }
            // Shuffle items change the mode without a toast and report unhandled, so the base
            // class also sees them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                processed = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                processed = false;
                break;
            case R.id.repeat_mode_single:
                // Repeat items need a playlist; without one they fall through to the base class.
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            // Stop goes to the service when there is one; the item counts as handled either way.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1608869835_91f38a50eb.this, audioService.getClass());
                    this.startService(intent);
                }
                processed = true;
                break;
        }
        return processed || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainedForConfigChange = false;
    }

    /**
     * Fills the two managed dialogs before each showing: the details dialog from the stored
     * fields, and the progress dialog by starting the right fetch for the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Content is filled only while the dialog is meant to show and its view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or missing title shows the no-title text.
                        titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
                                getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, stream and description each have a heading, a rule and
                    // a text; all three appear only when the text is non-empty and are hidden
                    // otherwise.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new text is laid out;
                            // scrolling at once could be clamped to the old height.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Starts the fetch for the pending item and keeps the progress dialog up until a
            // callback replaces it with the details dialog.
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // Live streams get stream statistics; other items get title, artist, album and
                    // year from the file.
                    if (item.type.isLiveStream()) {
                        // A stream whose uri equals lastBadHtml skips the fetch and shows the
                        // dialog with empty stream info.
                        boolean newHtml = hasNewHtml(item.uri);
                        if (newHtml) {
                            // kick off metadata retrieval
                            pendingTrackInfoItem = item;
                            StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                                public void onStreamInfo(StreamInfo info) {
                                    prepareTrackInfo(item, info);
                                }
                            };
                            // The task is stored so the cancel listener and onDestroy can stop it.
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            trackInfoTask = streamTask;
                            streamTask.execute(item.uri);
                        } else {
                            prepareTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        // kick off track info retrieval
                        pendingTrackInfoItem = item;
                        // Clears the fetch state first, swaps the progress dialog for the details
                        // dialog, and fills the details from the result plus the item's
                        // description.
                        TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                            public void onTrackInfo(String title, String artist, String album, String year) {
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                trackInfoTitle = title;
                                trackInfoAlbum = album;
                                trackInfoArtist = artist;
                                trackInfoYear = year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_TRACK_INFO);
                                hasNewHtml(item.uri);
                            }
                        };
                        // Assets are read through a file descriptor opened here; other items are
                        // fetched by uri.
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;
                            try {
                                AssetFileDescriptor afd = null;
                                String trackPath = item.uri;
                                String audioFolder = playlist != null ? playlist.folder : null;
                                // A non-empty playlist folder is prefixed; for example folder
                                // "music" and uri "a.mp3" open "music/a.mp3".
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    trackPath = audioFolder + "/" + trackPath;
                                }
                                afd = getAssets().openFd(trackPath);
                                assetTask.execute(afd);
                            } catch (IOException e) {
                                // When the asset cannot be opened the fetch is dropped and the
                                // details dialog shows only the item title.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            trackInfoTitle = item.title;
                                            trackInfoAlbum = "";
                                            trackInfoArtist = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = "";
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Remote items are fetched by uri in the background.
                            RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(item.uri);
                        }
                    }
                } else {
                    // arrived here with null pending track info item!
                    if (handler != null) {
                        // Posted so the dialog is removed after this prepare call returns, then
                        // the error toast is shown.
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                showToast(getString(R.string.error_could_not_get_selected_item));
                            }
                        });
                    }
                }
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * After the storage prompt, a grant sets the stored track as the matching tone; a denial does
     * nothing; unknown codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_RINGTONE:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, so set track as ringtone.
                    setAsTone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_REQUEST_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, so set track as notification sound.
                    setAsTone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_REQUEST_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, so set track as alarm sound.
                    setAsTone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared in every case, so a later result cannot reuse it.
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When the screen comes back after being stopped, an expandable playlist is refreshed:
     * expanded again if the manager's status is EXPANDED, loaded with the 24-hour age limit if
     * SAVED, and left alone otherwise.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MIN_LOAD_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being replaced for a configuration change; onPause clears the
        // mark.
        retainedForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info dialog state, the fetch in progress, the refresh and menu flags and the
     * title text so onCreate can rebuild them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A pending item is written only while a fetch is running; its absence tells onCreate that
        // nothing was in progress.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // key is not written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // Refresh progress state is saved so a recreated screen can resume showing it.
        outState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Binds to the audio service once, registers the receivers that are not yet registered, then
     * refreshes the display in case a connection already exists.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type is read again on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // The bind is requested once; a pending or live connection is not bound again.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and player type 3; the display refresh
            // follows in onServiceConnected.
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, Shoutcastradio_1608869835_91f38a50eb.this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Audio service broadcasts: state, now-playing text, position, track change and error.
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

        // Tone results from SetRingtoneService: set or error.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Playlist manager broadcasts: loaded, not loaded, saved, expanded and error.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Works only if the service is already connected; otherwise onServiceConnected refreshes
        // later.
        refreshPlaybackState();
    }

    /**
     * Undoes onStart: saves an expandable playlist, cancels the cache pass, unbinds, unregisters
     * the receivers, clears cached views and collapses refresh progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        // A save is skipped while the manager is already saving or expanding, since an expansion
        // saves on its own.
        if (playlistExpandable) {
            if (!Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // The cache pass is cancelled before unbinding, since it reads both services.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding only when bound; bindRequested is reset with it so the next onStart binds
        // again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Each receiver is unregistered and cleared so onStart creates and registers a new one.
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
        // Cleared views are looked up again after restart, which also makes refreshPlaybackState
        // rewrite the title.
        trackTitleView = null;
        seekBar = null;
        // Refresh progress is collapsed; onRestart or a new broadcast shows it again if needed.
        collapseRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
        // ignore
    }

}
