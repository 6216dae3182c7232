/*
 * Runs a playlist-based audio player screen: it shows a playlist in a RecyclerView and drives a
 * bound AudioService by sending it start intents, while an AudioCacheService handles downloads.
 * onCreate either builds the playlist at once from resource arrays or asks the playlist manager
 * service to load or expand it; those results come back as local broadcasts to
 * PlaylistManagerReceiver. onStart binds the player and registers the receivers, and onStop saves,
 * unbinds and unregisters them, so audioService may be null outside that window. Sound requests
 * pass through a write-settings check and a storage permission request before setAsSound, carried
 * in pendingSoundType and pendingTrackIndex.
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

/** Internet radio player. */
public class Shoutcastradio_1608869854_1fd06655bc extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener,
        PlaylistAdapter.ContextMenuListener {

    private static boolean defaultFlag = true;
    /**
     * Shared by every instance of this activity. shouldShowAds asks it whether ads are enabled,
     * using the key "none".
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * Set by cacheServiceConnection when the cache service delivers its binder, and cleared when
     * that connection drops.
     */
    private boolean cacheServiceBound;

    /**
     * These three flags gate the ringtone, notification and alarm entries.
     * onCreateTrackContextMenu adds an entry only when its flag is true, and onContextItemSelected
     * checks the flag again before acting on it.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /** Preferred playback mode; read in onStart(). */
    private PlayerType playbackMode = PlayerType.STREAM;

    /** Service for playback, media buttons, and notification area controls. */
    private AudioService audioService;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop. playTrack
     * binds again when it is false.
     */
    private boolean serviceBound = false;
    // Guard to prevent future calls if we already called bindService.
    private boolean bindRequested = false;

    /**
     * Non-null exactly while registered: onStart creates and registers it when it is null, and
     * onStop unregisters it and sets it back to null. setRingtoneReceiver and
     * playlistManagerReceiver follow the same rule.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Null until the cache connection delivers the service. Each download or delete action falls
     * back to sending a start intent to AudioCacheService while this is null.
     */
    private AudioCacheService audioCacheService;
    private PlaylistLoader cacheObserver;

    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Obtained in onCreate, before onStart registers receivers through it. Every receiver in this
     * class listens only through this manager, so only broadcasts sent within the app's process
     * reach them.
     */
    private LocalBroadcastManager localBroadcastManager;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The list shown and played. It is null until it is built or loaded. It can be replaced by the
     * service's matching copy in onServiceConnected, or by the manager's list in
     * PlaylistManagerReceiver, so other code must not keep its own reference to it.
     */
    private Playlist playlist;

    /**
     * shareAllowed gates the Share entry of the track context menu. shareMenuVisible decides in
     * onCreateOptionsMenu whether the Share options item is pinned to the action bar or removed.
     */
    private boolean shareAllowed = true, shareMenuVisible = true;

    /**
     * Stays -1 unless onCreate can read the default display's rotation.
     */
    private int rotation = -1;

    /**
     * Managed-dialog ids passed to showDialog and removeDialog and matched in onCreateDialog and
     * onPrepareDialog.
     */
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int DOWNLOAD_MESSAGE_DIALOG_ID = 3;

    /**
     * Starting values only. applyThemeColors replaces textColor when the toolbar theme attribute
     * resolves, then sets secondaryTextColor from it.
     */
    private int textColor = -536870913;
    private int secondaryTextColor = -536870913;

    /**
     * The control views are looked up lazily by id and may stay null when the layout lacks them.
     * onStop clears trackTitleView and seekBar, so they are looked up again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * Set in onCreateOptionsMenu only when needRefreshAction is true, otherwise null.
     * startProgress and stopProgress expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * The last text passed to setTrackTitle. It is kept even when the title view is missing, so
     * onSaveInstanceState can save it and onCreate can restore it.
     */
    private String statusText;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the current one instead
     * of stacking another.
     */
    private Toast toast = null;

    /**
     * -1 means not resolved yet. onCreate fills it through ThemeHelper.getThemeId, and the share
     * text passes it to ThemeHelper.getThemeName.
     */
    int appNameResId = -1;

    /**
     * pendingSoundType (1 ringtone, 2 notification, 3 alarm) and pendingTrackIndex hold one sound
     * request while permission dialogs and system screens are open. -1 in both means nothing is
     * pending, and each path that ends a request resets them.
     */
    private int pendingSoundType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Adopts the bound player service, then reconciles playlists. If the service already holds a
     * non-empty list that matches this one, the activity switches to the service's object.
     * Otherwise it gives the service its own list. It then handles any auto-play request from the
     * launching intent.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder, and the service is read through
            // serviceRef.get(). That result may be null, so the steps below check audioService
            // before using it.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // This runs before the playlist checks below, so the title, time and buttons reflect
            // whatever the service is already doing.
            refreshPlaybackState();
            // When the service is paused on this same list, the current time starts blinking, as
            // it does when a Paused broadcast arrives.
            if (audioService != null && isPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopt the service's copy of this playlist
                    if (playlist.matches(servicePlaylist)) {
                        // Taking the service's object means index and state changes the service
                        // makes are visible here, and the adapter is pointed at that same
                        // instance.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // An empty or missing service list is replaced by the activity's list.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // autoPlayTrack comes from the AutoPlayTrack intent extra. The track is started
                // only when the service is stopped, or paused on a different list, so a session on
                // this list is not restarted. For example, with extra 2 and a stopped service,
                // playTrack(2) runs. The return skips the autoPlayPending branch.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                // Starts the first track when a start was requested without a specific index.
                // Unlike the branch above, the service state is not checked here.
                if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy sets
            // it to null.
            serviceBound = false;
        }
    };

    /**
     * Tracks the cache service's lifetime. The binder is unwrapped the same way as the player's,
     * and cacheServiceBound mirrors the connection state.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            // The shared cache file is selected first, then a cache file specific to this activity
            // is merged into it. Both calls run on every connect.
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608869854_1fd06655bc_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // cacheObserver is dropped along with the connection.
            cacheObserver = null;
        }
    };

    /**
     * Second step of setting a sound. It records the request, then either asks for
     * external-storage write permission or, if that is already granted, calls setAsSound at once.
     * The sound type (1, 2 or 3) doubles as the permission request code, so
     * onRequestPermissionsResult can tell which sound to set.
     */
    private void requestSoundPermission(int soundType, int trackIndex) {
        pendingSoundType = soundType;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, a yes/no dialog explains the
            // request. Yes asks for the permission using the pendingSoundType value current at
            // click time. No, or any other button, drops the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Shoutcastradio_1608869854_1fd06655bc.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingSoundType);
                            break;
                        // BUTTON_NEGATIVE has no body of its own and falls through into default,
                        // so No and any unknown button both clear the pending request.
                        case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingSoundType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            };
        // Dismissing the dialog with Back or a tap outside also drops the request.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingSoundType = -1;
                pendingTrackIndex = -1;
            }
        };
        showAlertDialog(
            getString(com.brivatro.biblie.reina.valera1960.R.string.file_save_permission_request), listener, cancelListener);
        } else {
            // No rationale is needed, so the system permission prompt is shown directly. The
            // answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingSoundType);
        }
        } else {
            // Permission has already been granted
            switch (pendingSoundType) {
            case 1:
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            // Cleared after dispatch so a later permission result cannot replay this request.
            pendingSoundType = -1;
            pendingTrackIndex = -1;
        }
    }

    /** Ask the user to let the app modify system settings before saving a sound. */
    private void requestWriteSettingsPermission(final int soundType, final int trackIndex) {
        pendingSoundType = soundType;
        pendingTrackIndex = trackIndex;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package: URI opens the settings page for this app instead of the list of
                    // all apps.
                    intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                    // 50 is the request code that onActivityResult matches to continue the sound
                    // request.
                    startActivityForResult(intent, 50);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    // As in requestSoundPermission, No and any other button fall through here and
                    // drop the pending request.
                    pendingSoundType = -1;
                    pendingTrackIndex = -1;
                    break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingSoundType = -1;
                pendingTrackIndex = -1;
            }
        };
        showAlertDialog(
            getString(com.brivatro.biblie.reina.valera1960.R.string.write_settings_permission_request), listener, cancelListener);
    }

    // Callback for the result from requesting permissions.
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // The request code is the sound type sent by requestSoundPermission. Only the first grant
        // result is checked, because a single permission was requested. A denial or an empty
        // result (as when the prompt is interrupted) sets nothing.
        switch (requestCode) {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            // Codes other than 1 to 3 belong to other requests and go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        // Reset for every request code, including codes handed to the base class.
        pendingSoundType = -1;
        pendingTrackIndex = -1;
    }

    // Callback for the result from the system screen that grants the write settings permission.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used. Whether the user granted the permission is read again from
        // Settings.System.canWrite via canWriteSettings.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Continues with the storage permission step only if a request is still pending,
                // since Back or No on the earlier dialog clears it.
                if (pendingSoundType != -1 && pendingTrackIndex != -1) {
                    requestSoundPermission(pendingSoundType, pendingTrackIndex);
                }
            } else {
                pendingSoundType = -1;
                pendingTrackIndex = -1;
            }
        }
        // Called for every request code, including 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, restores saved state, then picks how to obtain the playlist: load
        // it through the playlist manager, build it at once from resource arrays, or wait for an
        // expansion that is already running. Binding to the player happens later, in onStart.
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers all receivers through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(com.brivatro.biblie.reina.valera1960.R.string.Shoutcastradio_1608869854_1fd06655bc_activity_title);
        // Inflate the radio controls into the stub
        ViewStub stub = (ViewStub) findViewById(com.brivatro.biblie.reina.valera1960.R.id.music_controls);
        // The stub may be missing from the content layout. In that case no radio controls are
        // inflated, and the button lookups below return null.
        if (stub != null) {
            stub.setLayoutResource(com.brivatro.biblie.reina.valera1960.R.layout.radio_controls);
            // View.NO_ID keeps the id that the inflated layout defines instead of replacing
            // it.
            stub.setInflatedId(View.NO_ID);
            // inflate returns the new view. A null result hides the stub.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Set click listeners on controls, if any
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.brivatro.biblie.reina.valera1960.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.brivatro.biblie.reina.valera1960.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(com.brivatro.biblie.reina.valera1960.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.recycler);
        // Row size does not change with content, so the RecyclerView can skip re-measuring itself
        // when items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = ThemeHelper.getThemeId(this);
        }

        // Set when a track-info fetch was in progress before recreation. Together with
        // showingTrackInfo it makes the load below ignore saved copies of any age.
        boolean gettingTrackInfo = false;

        // Restores only what onSaveInstanceState wrote. Keys that were absent read back as null,
        // false, or the default scroll of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);

            // If we have a saved track info item, we're loading track info.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            if (pendingTrackItem != null) {
                gettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // Puts the restored title back into the track title view, if the layout has one.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // These three flags come back from the saved state. In the branch where the manager is
            // active and saved state exists, they are not recomputed below.
            progressRunning = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        // Auto-play a track specified in the Intent.
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no track was requested. Otherwise the index is played once the service
            // connects, or when refreshPlaylistView runs with a bound service.
            autoPlayTrack = intent.getIntExtra(AUTO_PLAY_KEY, -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the playlist manager is not active, this screen decides the playlist itself.
        // Expandable lists are loaded from the saved JSON by the manager, and the answer arrives
        // through PlaylistManagerReceiver. Lists that are not expandable are built here from the
        // four resource arrays.
        if (!Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.isActive(this)) {
            playlistExpandable = Playlist.isExpandable(this, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_types, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist up to a day old is accepted. With a max age of 0 while track
                // info is showing or being fetched, a saved copy of any age is rejected.
                long maxAge = MS_IN_A_DAY;
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Just use everything in the XML
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = PLAYLIST_KEY;
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                    com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_files,
                    com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_titles,
                    com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_descriptions,
                    com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_types);
                tracks.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracks.shuffleMode = getPlaylistMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                // The owner class name is stored in the list, using the runtime class of this
                // activity.
                tracks.ownerClassName = this.getClass().getName();
                playlist = tracks.build();
                refreshPlaylistView();
            }
        } else {
            // The manager is already working on this list. Only a fresh launch recomputes the
            // expandable flags. If the manager is expanding now, the progress indicator starts or
            // is deferred until the menu exists.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_types, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_files);
            }
            if (Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Make the device's Music volume controls control this app's volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.brivatro.biblie.reina.valera1960.R.id.contentAdLayout));

        // Remember the display rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 asks applyThemeColors to derive the text color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * autoPlayTrack is the index requested by the launching intent and is -1 once it has been
     * handled. autoPlayPending asks for track 0 instead. Both are cleared only when a bound
     * service can act on them.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    AudioItem pendingTrackItem;     // item whose track info is being loaded
    private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
    /**
     * The value last reported by StreamInfoTask's onError. isNewBadHtml compares a stream URI with
     * it, and an equal URI skips the network query. It is saved across recreation under
     * LAST_BAD_HTML_KEY.
     */
    volatile String lastBadHtml;
    /**
     * The task fetching track info, if one is running. The progress dialog's cancel listener and
     * onDestroy cancel it, and showTrackInfoDialog clears it when a result arrives.
     */
    TrackInfoTask trackInfoLoader;
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    /**
     * Filled by setTrackInfo and read by onPrepareDialog. A null or empty artist, album, year,
     * stream block or description hides that row of the dialog.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll of the info dialog. It is saved only while the dialog is showing, reset to 0
     * for each new result, and applied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Inflated in onCreateDialog and reused each time the dialog is prepared. It stays null until
     * the info dialog is first created.
     */
    private View trackInfoView;
    /**
     * True from showTrackInfoDialog until OK or cancel on the info dialog. onSaveInstanceState
     * uses it to save the scroll position.
     */
    boolean showingTrackInfo;

    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    /**
     * Set when progress was requested before the refresh menu item existed. onCreateOptionsMenu
     * then starts the progress and clears the flag.
     */
    private boolean progressRunning;
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    /**
     * Whether the options menu keeps its refresh item. It is true only for expandable playlists.
     */
    private boolean needRefreshAction;
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    /**
     * Whether the playlist comes from manager expansion rather than straight from the resource
     * arrays. onRestart and onStop reload, rebuild or save the list only when it is true.
     */
    private boolean playlistExpandable;

    /**
     * Path given to every PlaylistExpander this activity builds.
     */
    private static final String PLAYLIST_KEY = "Shoutcastradio_1608869854_1fd06655bc/radio_playlist_126";

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String AUTO_PLAY_KEY = "AutoPlayTrack";
    /**
     * statusText is updated even when there is no title view, so the text still survives
     * recreation. The view is looked up only once and then reused until onStop clears it.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The track whose info was being fetched is saved only when a fetch is pending. onCreate
        // treats its presence as a fetch in progress.
        if (pendingTrackItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
        }

        outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);

        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the dialog is showing.
        // Otherwise the key is not written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

        // progressRunning records a deferred progress start, so the indicator comes back when the
        // menu is recreated.
        outState.putBoolean(START_PROGRESS_KEY, progressRunning);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);

        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes to this activity's own preferences file: the first fully visible row (0 when no row
     * is fully visible), the list's playback state name and its current index.
     * restoreScrollPosition reads back only the row. commit writes synchronously, before onPause
     * returns.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            // Save first visible row in playlist
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor ed = pref.edit();
                if (ed != null) {
                    ed.putInt(LIST_INDEX_KEY, listIndex);
                    // and current player state and row
                    if (playlist != null) {
                        ed.putString(PLAYER_STATE_KEY, playlist.playbackState.name());
                        ed.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * Scrolls to the saved row, or to row 0 when nothing was saved. If the saved row is past the
     * end of the current list, the layout manager handles the out-of-range position.
     */
    private void restoreScrollPosition() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            int listIndex = pref.getInt(LIST_INDEX_KEY, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    // Customize dialogs here
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        // Track info
        case TRACK_INFO_DIALOG_ID:
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title text instead of a blank
                    // line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        String noTitle = getString(com.brivatro.biblie.reina.valera1960.R.string.track_has_no_title);
                        titleText.setText(noTitle);
                    }
                }

                View artistHeading = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.artist_text);
                // Each optional field controls three views together: heading, divider line and
                // text. A non-empty value shows all three and sets the text. Otherwise all three
                // are GONE. Album, year, stream block and description use the same rule.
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
                View albumHeading = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.album_heading);
                View albumLine = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.album_text);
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
                View yearHeading = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.year_heading);
                View yearLine = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.year_text);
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
                View shoutcastHeading = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.shoutcast_text);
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
                View descriptionHeading = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.description_text);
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
                        // The saved scroll offset is applied in a posted Runnable, which runs
                        // after the newly set text has been laid out. Scrolling earlier could be
                        // limited by the old content height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.brivatro.biblie.reina.valera1960.R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the scroll position once the content has been laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        // Leaves onPrepareDialog the same way the break below does. The scroll
                        // restore is set up only when a description is shown.
                        return;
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
        // Starts the fetch for the item chosen in the context menu. The item is copied to a final
        // local so the callbacks keep it after pendingTrackItem is cleared.
        case DOWNLOAD_MESSAGE_DIALOG_ID:
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A stream is queried only when isNewBadHtml allows it. Otherwise the info
                    // dialog opens at once with StreamInfo.empty().
                    if (isNewBadHtml(item.uri)) {
                        pendingTrackItem = item;
                        // On success the stream info goes to the dialog. On error the reported
                        // value is stored in lastBadHtml, so the next request for that URI skips
                        // the query, and the dialog opens with empty stream info.
                        StreamInfoTask.TrackListener listener = new StreamInfoTask.TrackListener() {
                        @Override
                        public void onStreamInfo(StreamInfo streamInfo) {
                            showTrackInfoDialog(item, streamInfo, null);
                        }
                        @Override
                        public void onError(String html, int code) {
                            lastBadHtml = html;
                            showTrackInfoDialog(item, StreamInfo.empty(), null);
                        }
                    };
                    // Stored in trackInfoLoader before execute, so cancelling the progress dialog
                    // can stop it.
                    StreamInfoTask task = new StreamInfoTask(listener);
                    trackInfoLoader = task;
                    task.execute(item.uri);
                    } else {
                        showTrackInfoDialog(item, StreamInfo.empty(), null);
                    }
                } else {
                    // Files get tag info instead of stream info. The callback passes the tags as
                    // the third argument of showTrackInfoDialog.
                    pendingTrackItem = item;
                    InfoCallback listener = new InfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo trackInfo) {
                        showTrackInfoDialog(item, null, trackInfo);
                    }
                };
                // Bundled assets are opened from the playlist's folder. For example, folder
                // "music" and uri "a.mp3" open "music/a.mp3". A null or empty folder opens
                // "a.mp3".
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoLoader = task;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String assetName = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoLoader = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DOWNLOAD_MESSAGE_DIALOG_ID);
                                Toast.makeText(Shoutcastradio_1608869854_1fd06655bc.this, com.brivatro.biblie.reina.valera1960.R.string.unable_to_get_track_info, Toast.LENGTH_SHORT).show();
                            }
                        });
                        }
                    }
                } else {
                    // Any item that is neither a live stream nor an asset is treated as remote,
                    // and its uri is given to RemoteInfoTask.
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    trackInfoLoader = task;
                    task.execute(item.uri);
                }
                }
            } else if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DOWNLOAD_MESSAGE_DIALOG_ID);
                        removeDialog(TRACK_INFO_DIALOG_ID);
                        Toast.makeText(Shoutcastradio_1608869854_1fd06655bc.this, com.brivatro.biblie.reina.valera1960.R.string.unable_to_get_track_info, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            break;
        }
    }

    /**
     * Returns true when the URI is non-null and differs from lastBadHtml. With lastBadHtml "x",
     * uri "x" gives false and uri "y" gives true. A null uri gives false, so the dialog opens at
     * once with empty stream info.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        // Track info
        case TRACK_INFO_DIALOG_ID:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView, so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view.
            trackInfoView = inflater.inflate(com.brivatro.biblie.reina.valera1960.R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
               .setTitle(com.brivatro.biblie.reina.valera1960.R.string.audio_context_menu_track_info)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // OK and cancel both end the showing state, so a later save stops recording
                    // the scroll offset.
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
        case DOWNLOAD_MESSAGE_DIALOG_ID:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(com.brivatro.biblie.reina.valera1960.R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog stops the fetch task and forgets the item. If no
            // loader is running, as after a result arrived, the dialog is only dismissed and stays
            // cached.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (trackInfoLoader != null) {
                        trackInfoLoader.cancel(true);
                        trackInfoLoader = null;
                        pendingTrackItem = null;
                        removeDialog(DOWNLOAD_MESSAGE_DIALOG_ID);
                    }
                }
            });
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Last step of setting a sound. It checks external storage, the playlist, the index and the
     * item type, and shows a toast naming the reason if any check fails. On success it starts
     * SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int index, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                // isValidIndex guards getItem, so a stale index from a pending request gives the
                // could-not-get-item toast instead of a lookup.
                AudioItem item = (playlist.isValidIndex(index))? playlist.getItem(index) : null;
                if (item != null) {
                    // Can't set a sound from a live stream
                    if (!item.type.isLiveStream()) {
                        // Can't set ringtone on a device without telephony.
                        if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, com.brivatro.biblie.reina.valera1960.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    } else {
                        // The sound type name is inserted into the message, for example the
                        // notification text for TYPE_NOTIFICATION.
                        Toast.makeText(this, getString(com.brivatro.biblie.reina.valera1960.R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, com.brivatro.biblie.reina.valera1960.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, com.brivatro.biblie.reina.valera1960.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(com.brivatro.biblie.reina.valera1960.R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their localized names. Any other value throws
     * IllegalArgumentException. Every setAsSound call in this class passes one of the three.
     */
    private String getSoundTypeName(int soundType) {
        String soundTypeName = null;
        switch (soundType) {
        case RingtoneManager.TYPE_RINGTONE:
            soundTypeName = getString(com.brivatro.biblie.reina.valera1960.R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            soundTypeName = getString(com.brivatro.biblie.reina.valera1960.R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            soundTypeName = getString(com.brivatro.biblie.reina.valera1960.R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Handler for control clicks.
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == com.brivatro.biblie.reina.valera1960.R.id.play) {
                if (audioService != null) {
                    // The service is given this list before the play action, so the index in the
                    // intent refers to it.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                    // Without a playlist, index 0 is sent.
                    int index = (playlist != null)? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    getAnalyticsEventName();
                    getString(com.brivatro.biblie.reina.valera1960.R.string.Shoutcastradio_1608869854_1fd06655bc_activity_title);
                }
            } else if (id == com.brivatro.biblie.reina.valera1960.R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == com.brivatro.biblie.reina.valera1960.R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == com.brivatro.biblie.reina.valera1960.R.id.prev) {
                // With the service on this list, the service changes track and reports back
                // through broadcasts. Otherwise only the local cursor moves, and the list is
                // redrawn to show the new current row.
                if (isPlaylistPlaying()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.brivatro.biblie.reina.valera1960.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.brivatro.biblie.reina.valera1960.R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.brivatro.biblie.reina.valera1960.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.brivatro.biblie.reina.valera1960.R.id.indicator_shuffle) {
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(com.brivatro.biblie.reina.valera1960.R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.brivatro.biblie.reina.valera1960.R.string.audio_shuffle_is_off));
                }
            } else if (id == com.brivatro.biblie.reina.valera1960.R.id.indicator_repeat) {
                // A missing playlist counts as OFF, so the first tap asks for ONE_TRACK.
                switch ((playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.brivatro.biblie.reina.valera1960.R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.brivatro.biblie.reina.valera1960.R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(com.brivatro.biblie.reina.valera1960.R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Lower-cases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track Info is offered only when the row's item exists. A null item gets the
                // generic menu title instead.
                menu.add(TRACK_INFO_GROUP_ID, position, 0, com.brivatro.biblie.reina.valera1960.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.brivatro.biblie.reina.valera1960.R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a telephony radio, the same check setAsSound makes.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(RINGTONE_GROUP_ID, position, 0, com.brivatro.biblie.reina.valera1960.R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(NOTIFICATION_GROUP_ID, position, 0, com.brivatro.biblie.reina.valera1960.R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(ALARM_GROUP_ID, position, 0, com.brivatro.biblie.reina.valera1960.R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(SHARE_GROUP_ID, position, 0, com.brivatro.biblie.reina.valera1960.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case -1:
                return super.onContextItemSelected(item);
            default:
                break;
        }
        int id = item.getItemId();
        switch (item.getGroupId()) {
        case TRACK_INFO_GROUP_ID:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(id);
                if (audioItem != null) {
                    // The item is stored before showDialog, because onPrepareDialog for the
                    // progress dialog reads pendingTrackItem to start the fetch.
                    pendingTrackItem = audioItem;
                    showDialog(Shoutcastradio_1608869854_1fd06655bc.DOWNLOAD_MESSAGE_DIALOG_ID);
                }
            }
            break;
        case RINGTONE_GROUP_ID:
            // Without write-settings permission the system settings screen comes first. The sound
            // code (1 ringtone, 2 notification, 3 alarm) then follows the request through both
            // permission steps.
            if (ringtoneAllowed) {
                if (canWriteSettings()) {
                    requestSoundPermission(1, id);
                } else {
                    requestWriteSettingsPermission(1, id);
                }
            }
            break;

        case NOTIFICATION_GROUP_ID:
            if (notificationAllowed) {
                if (canWriteSettings()) {
                    requestSoundPermission(2, id);
                } else {
                    requestWriteSettingsPermission(2, id);
                }
            }
            break;

        case ALARM_GROUP_ID:
            if (alarmAllowed) {
                if (canWriteSettings()) {
                    requestSoundPermission(3, id);
                } else {
                    requestWriteSettingsPermission(3, id);
                }
            }
            break;

        case SHARE_GROUP_ID:
            if (shareAllowed) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        String text = describeItem(audioItem);
                        // Empty item text falls back to the listening_to message with the app's
                        // theme name.
                        if (text.length() == 0) {
                            text = getString(com.brivatro.biblie.reina.valera1960.R.string.listening_to,
                                ThemeHelper.getThemeName(this, appNameResId));
                        }
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    } else {
                        intent = null;
                        Toast.makeText(this, com.brivatro.biblie.reina.valera1960.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    intent = null;
                    Toast.makeText(this, com.brivatro.biblie.reina.valera1960.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;

        case PLAY_GROUP_ID:
        case PLAY_PAUSE_GROUP_ID:
            playTrack(id);
            getAnalyticsEventName();
            getString(com.brivatro.biblie.reina.valera1960.R.string.Shoutcastradio_1608869854_1fd06655bc_activity_title);
            break;

        // Pause, stop and reset act on the service only when it holds this list and the chosen row
        // is its current track. For example, with the service on row 3, choosing Pause on row 5
        // does nothing.
        case PAUSE_GROUP_ID:
            if (audioService != null && playlist != null) {
                boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                if (isCurrentTrack) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            break;
        case STOP_GROUP_ID:
            if (audioService != null && playlist != null) {
                boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                if (isCurrentTrack) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            break;
        // Reset stops the current track, and sets the stored cache progress of the row's uri to 0
        // whether or not that row is current. Nothing changes without the cache service.
        case RESET_GROUP_ID:
            if (audioService != null && playlist != null) {
                boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                boolean needToNotify = false;
                if (isCurrentTrack) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.stopPlayback();
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(id), 0);
                    }
                    needToNotify = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setProgress(playlist.getUri(id), 0);
                    needToNotify = true;
                }
                if (needToNotify) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;

        // Download and play: the cache service gets a pending intent that later starts
        // AudioService on this track. That intent carries the index, player type, playlist id,
        // manager prefix, an optional title, and another pending intent that reloads the saved
        // playlist JSON.
        case DOWNLOAD_GROUP_ID:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(id);
                // Live items can't be downloaded
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                    // Each pending intent takes its own code from RequestCodes.next.
                    // PendingIntents with equal intents and equal request codes are the same
                    // object, so unique codes keep the two separate.
                    int requestCode = RequestCodes.next();
                    Playlist list = playlist;
                    String playTitle = audioItem.title;
                    // Intent that plays the track once it has been cached
                    Intent playOnCacheIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                    playOnCacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", id);
                    playOnCacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    if (list != null) {
                        playOnCacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", list.id);
                    }
                    playOnCacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.getPrefix());
                    if (playTitle != null && !playTitle.isEmpty()) {
                        playOnCacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", playTitle);
                    }
                    Intent loadListIntent = Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608869854_1fd06655bc_playlist.json");
                    playOnCacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadListIntent, 0));
                    PendingIntent playOnCachePendingIntent = PendingIntent.getService(this, requestCode, playOnCacheIntent, 0);
                    if (playOnCachePendingIntent != null) {
                        // A bound cache service is called directly. Otherwise the same
                        // download-then-play request is sent as a DOWNLOAD start intent, with the
                        // uri and the play intent as extras.
                        if (audioCacheService != null) {
                            audioCacheService.requestDownload(audioItem.uri, false, true, playOnCachePendingIntent);
                        } else {
                            intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playOnCachePendingIntent);
                            startService(intent);
                        }
                        getAnalyticsEventName();
                        getString(com.brivatro.biblie.reina.valera1960.R.string.Shoutcastradio_1608869854_1fd06655bc_activity_title);
                    } else {
                        Toast.makeText(this, com.brivatro.biblie.reina.valera1960.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

        case DOWNLOAD_ONLY_GROUP_ID:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(id);
                // Download-only accepts the same items as download-and-play: downloadable and not
                // a live stream.
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                    if (audioCacheService == null) {
                        intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                        startService(intent);
                    } else {
                        audioCacheService.download(audioItem.uri);
                    }
                }
            }
            break;

        case CANCEL_GROUP_ID:
            // Cancel needs the bound cache service. There is no intent fallback here.
            if (playlist != null && audioCacheService != null) {
                AudioItem audioItem = playlist.getItem(id);
                if (audioItem != null) {
                    audioCacheService.cancelDownload(audioItem.uri);
                }
            }
            break;

        case DELETE_GROUP_ID:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(id);
                if (audioItem != null) {
                    if (audioCacheService != null) {
                        audioCacheService.delete(audioItem.uri);
                    } else {
                        intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                        startService(intent);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }
        // True means the group was handled here. Unknown groups return through the base class at
        // the default case.
        return true;
    }

    /**
     * Moves the local cursor to the index, takes the item from the adapter, and sends a play
     * intent for that index. Nothing is sent unless both the item and the service exist.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            startService(playIntent);

            // refreshPlaybackState sets the title only while trackTitleView is null, so clearing
            // it makes the next refresh show the new track's text.
            trackTitleView = null;

            // If the service is not bound, it is bound with the play intent. onServiceConnected
            // then refreshes the screen, so there is no refresh here.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackState();
        }
    }

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);

        getAnalyticsEventName();
        getString(com.brivatro.biblie.reina.valera1960.R.string.Shoutcastradio_1608869854_1fd06655bc_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(com.brivatro.biblie.reina.valera1960.R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.brivatro.biblie.reina.valera1960.R.string.Shoutcastradio_1608869854_1fd06655bc_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(com.brivatro.biblie.reina.valera1960.R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.brivatro.biblie.reina.valera1960.R.id.contentAdLayout));
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument. The cancel
     * listener covers Back and touches outside the dialog.
     */
    private void showAlertDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
           .setMessage(message)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, listener)
            .setOnCancelListener(cancelListener).create().show();
    }

    // Return true if the app has write_settings permission.
    private boolean canWriteSettings() {
        // The per-app write-settings permission exists only from API 23 (M). On earlier versions
        // it counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    // Return true if the device is a phone, false if it has no telephony.
    private boolean hasTelephony() {
        // Counts as a phone when the telephony service is missing. Otherwise any phone type other
        // than PHONE_TYPE_NONE counts.
        boolean hasPhone = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasPhone = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasPhone;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Receive playback status change broadcasts from the playback service.
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts from any other playlist.
            if (!isPlaylistPlaying()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // The state extra must be a PlaybackState constant name. Enum.valueOf throws for
                // null or unknown text.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                // Preparing shows the Pause button, takes the title from the service, and zeroes
                // the seek bar and time. Stopped resets progress, shows Play, and blanks the title
                // unless it is the no_track text. Playing refreshes the state, which restarts the
                // one-second updater. Paused starts the blinking.
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updatePlayPauseButtons(true);
                    stopBlink();
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText("0:00");
                    break;
                case Stopped:
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopBlink();
                    if (statusText != null && !statusText.equals(getString(com.brivatro.biblie.reina.valera1960.R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                case Playing:
                    refreshPlaybackState();
                    updatePlayPauseButtons(true);
                    stopBlink();
                    break;
                case Paused:
                    updatePlayPauseButtons(false);
                    startBlink();
                    break;
                default:
                    break;
                }
                // The list is redrawn after every state change, so its rows can show the new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text is updated even when no seek bar was found.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // An empty title becomes the no_track text. A real title that arrives while the
                // service is stopped is blanked unless the title is currently the no_track text.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = getString(com.brivatro.biblie.reina.valera1960.R.string.no_track);
                } else {
                    // Don't show the stream's text while stopped.
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(com.brivatro.biblie.reina.valera1960.R.string.no_track))) {
                                trackTitle = "";
                            }
                        }
                    }
                }
                setTrackTitle(trackTitle);
            } else if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        // Receive status change broadcasts from the playlist manager.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Replaces the list with the one the manager loaded. needToUpdateList is computed
            // first, against the old list. getPlaylistMode is also read before the swap, so the
            // new list keeps the old list's shuffle mode, and its repeat mode is reset to OFF.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // If the service is playing this list, update it too.
                boolean needToUpdateList = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.matches(playlist)) {
                        needToUpdateList = true;
                    }
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist list = Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.getPlaylist();
                if (list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncPlaylist keeps the service's current track. The list is then shown,
                    // saved again through the manager, and handed to the service when the service
                    // had no list or a matching one.
                    syncPlaylist(playlist);
                    refreshPlaylistView();
                    savePlaylistFile();
                    if (needToUpdateList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();

                    // A service paused on this list starts the blinking, as in onServiceConnected.
                    if (audioService != null && isPlaylistPlaying() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist; build it from the XML data.
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // If the service is playing this list, update it too.
                boolean needToUpdateList = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.matches(playlist)) {
                        needToUpdateList = true;
                    }
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist list = Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.getPlaylist();
                if (list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshPlaylistView();
                    if (needToUpdateList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopProgress();
            } else if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.ERROR".equals(action)) {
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
     * Picks the control color and applies it to play, pause and stop as a SRC_IN tint, and to the
     * title and time text. -1 means read the color from the toolbar_theme attribute. If that
     * attribute does not resolve, textColor keeps its current value.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttr(this, com.brivatro.biblie.reina.valera1960.R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeResId));
                textColor = color;
            }
        } else {
            textColor = color;
        }
        // secondaryTextColor defaults to textColor. When the theme resolves, it is replaced by the
        // theme color, falling back to textColor.
        secondaryTextColor = textColor;
        int themeResId = ThemeUtils.resolveThemeAttr(this, com.brivatro.biblie.reina.valera1960.R.attr.toolbar_theme);
        if (themeResId != 0) {
            secondaryTextColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeResId), textColor);
        }
        ImageView playImage = (ImageView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    	TextView text = (TextView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.track_title);
        if (text != null) {
            text.setTextColor(textColor);
        }
        TextView timeText = (TextView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(textColor);
        }
        ImageView stopImage = (ImageView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected final void applyColors(int buttonColor, int toolbarTextColor) {
        if (buttonColor != -1) {
            toolbarColor = buttonColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(com.brivatro.biblie.reina.valera1960.R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(toolbarTextColor);
    }
    private int toolbarColor;

    /**
     * Toggled by the blinker on each tick. Despite the name, it controls the current-time view.
     */
    private boolean titleVisible = false;
    /**
     * Created with the no-argument Handler constructor during activity construction, so posted
     * Runnables run on the main thread's Looper.
     */
    private final Handler handler = new Handler();

    // Blinks the current time while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    // Return true if the audio service is playing this playlist.
    private boolean isPlaylistPlaying() {
        // True whenever the service holds a playlist matching this one, whether it is playing,
        // paused or stopped.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private void startBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void stopBlink() {
        // Stopping needs the time view, so it is visible again afterwards and not left hidden
        // mid-blink.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Handler for progress updates.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Repeat in 1 second
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Repeat in 1 second
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    // Update title, time and buttons from the service's state.
    private void refreshPlaybackState() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // For example, a position of 75000 is shown in the format TimeFormatter.format
                // produces. -1 shows "0:00".
                setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /** Show either the Play or the Pause button depending on whether a track is playing. */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.brivatro.biblie.reina.valera1960.R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.brivatro.biblie.reina.valera1960.R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Expands the refresh item's action view. Before the menu exists, it only records the request
     * in progressRunning, and onCreateOptionsMenu calls this again.
     */
    private void startProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressRunning = false;
        } else {
            // Start progress when the menu item is created
            progressRunning = true;
        }
    }
    /**
     * Also clears any deferred request, so a menu created later does not start the progress.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(com.brivatro.biblie.reina.valera1960.R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Sets the shuffle mode on the local list and on the service's list (these may be the same
     * object), then stores its name under PLAYLIST_MODE in the shared app preferences.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sends the repeat mode to the service through setRepeatMode rather than setting the field on
     * the service's list, sets it on the local list, and stores it under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /** Connect the playlist to the service, keeping the service's current track. */
    private void syncPlaylist(Playlist list) {
        if (audioService != null && list != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If both lists are the same, nothing is recomputed. If they do not match, the
                // method returns and the service keeps its own list and state.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(list)) {
                        return;
                    }
                    // Keeps the service's index when that row still holds the service's current
                    // item. Otherwise it searches the new list, first by item equality and then by
                    // uri. For example, index -1 and a current item with uri "u" at row 4 of the
                    // new list gives index 4.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Look up the service's current item in the new list
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = list.indexOf(currentItem);
                            if (index == -1) {
                                index = list.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // If no valid index is found, the new list's own current index is left as it
                    // is.
                    if (list.isValidIndex(index)) {
                        list.setCurrentIndex(index);
                    }
                }
                list.playbackState = audioService.getState();
            }
            // Reached even when the service had no list, so the service always ends up holding
            // this list.
            audioService.setPlaylist(list);
            audioService.playerType = 3;
        }
    }

    // Return true if the cached file for the given path exists.
    private boolean isCached(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getPath(path)).exists();
    }

    // Ask the playlist manager to load the saved playlist.
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.class);
        loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869854_1fd06655bc_playlist.json");
        loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    // Save the playlist in a file.
    private void savePlaylistFile() {
        Intent saveIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.class);
        saveIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869854_1fd06655bc_playlist.json");
        // The list is handed to the manager's static setter before the SAVE intent is sent. The
        // intent itself carries only the file name.
        Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    // Ask the playlist manager to expand the XML data and save the result.
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = PLAYLIST_KEY;
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.setPlaylist(expander.build());
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_files);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_titles);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_descriptions);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869854_1fd06655bc_track_types);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869854_1fd06655bc_playlist.json");
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startProgress();
    }

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, the default maximum age of a saved playlist.
     */
    private static final long MS_IN_A_DAY = 1000 * 60 * 60 * 24;
    /**
     * Creates the adapter once and afterwards only swaps its list, then restores the saved scroll
     * row. It handles pending auto-play with the same rule as onServiceConnected. Without a bound
     * service, the auto-play fields stay set so the connection callback can act on them.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, com.brivatro.biblie.reina.valera1960.R.layout.audio_list_row_shoutcastradio_1608869854_1fd06655bc));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        // Auto-play the requested track if the player is ready, or paused on another list.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isSameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSameList)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Prefers the local list's mode, then the service's, then SEQUENTIAL.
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
     * A named preferences file, shared by any code that opens this name. The scroll position
     * instead goes to getPreferences, which is private to this activity.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(com.brivatro.biblie.reina.valera1960.R.menu.radio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(com.brivatro.biblie.reina.valera1960.R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.brivatro.biblie.reina.valera1960.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.brivatro.biblie.reina.valera1960.R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.brivatro.biblie.reina.valera1960.R.id.refresh);
            if (progressRunning) {
                startProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.brivatro.biblie.reina.valera1960.R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case com.brivatro.biblie.reina.valera1960.R.id.goto_current_track:
                // Always shows the no_current_track message.
                Toast.makeText(this, com.brivatro.biblie.reina.valera1960.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case com.brivatro.biblie.reina.valera1960.R.id.refresh:
                // The scroll row is saved before expansion, so refreshPlaylistView can return to
                // it when the rebuilt list arrives.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getString(com.brivatro.biblie.reina.valera1960.R.string.Shoutcastradio_1608869854_1fd06655bc_activity_title);
                handled = true;
                break;
            case com.brivatro.biblie.reina.valera1960.R.id.repeat_mode_all:
                // Repeat items are handled only with a playlist. Without one they return false and
                // go to the base class.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case com.brivatro.biblie.reina.valera1960.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case com.brivatro.biblie.reina.valera1960.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case com.brivatro.biblie.reina.valera1960.R.id.share:
                {
                    String message = "";
                    if (audioService != null && audioService.hasTrack()) {
                        String trackTitle = audioService.getNowPlayingText();
                        if (trackTitle != null && trackTitle.length() > 0
                                && !trackTitle.equals(getString(com.brivatro.biblie.reina.valera1960.R.string.no_track))) {
                            message = getString(com.brivatro.biblie.reina.valera1960.R.string.listening_to, trackTitle);
                        }
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null && currentItem.isRemote()) {
                            if (message.length() > 0) {
                                message = message + " ";
                            }
                            message = message + currentItem.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        message = describeItem(playlist.getCurrentItem());
                    }
                    String text = message.length() == 0
                            ? getString(com.brivatro.biblie.reina.valera1960.R.string.listening_to,
                            ThemeHelper.getThemeName(this, appNameResId)) : message;
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    startActivity(intent);
                    handled = true;
                    break;
                }
            case com.brivatro.biblie.reina.valera1960.R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case com.brivatro.biblie.reina.valera1960.R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case com.brivatro.biblie.reina.valera1960.R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Items not handled here go to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    // Reload or rebuild the playlist when the activity restarts.
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MS_IN_A_DAY);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);
        // Both flags must be false. A bind that is still pending keeps bindRequested true, so a
        // repeat onStart does not bind a second time.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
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
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // If the service is already bound, the controls catch up at once. Otherwise
        // onServiceConnected does it.
        refreshPlaybackState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance =  true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds only when a connection was made, and resets both flags so the next onStart binds
        // again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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
        seekBar = null;
        stopProgress();
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * The running cache sync task, if any. onStop cancels it and sets this to null.
     */
    private PlaylistCacheSyncTask cacheSyncTask;

    /**
     * Synchronize the cache with the playlist:
     * 1. Check that pinned and downloaded items still have their cached files.
     * 2. Download queued items when auto-download is on.
     * 3. Sync the cache state of the currently playing item with the player.
     */
    final class PlaylistCacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The activity to work on. It must be set before execute, because doInBackground reads it
         * without a null check.
         */
        Shoutcastradio_1608869854_1fd06655bc activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            Playlist list = activity.playlist;
            boolean changed = false;
            if (list != null && activity.audioCacheService != null) {
                // With caching off, every item marked cached or downloaded is reset, because
                // keepCachedFiles makes every file check fail.
                boolean keepCachedFiles = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isSameList = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the service holds another list, AudioItem.empty() is the comparison
                    // item for isSameAs.
                    AudioItem nowPlayingItem = isSameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int nItems = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < nItems && !isCancelled(); i++) {
                        AudioItem a = activity.playlist.getItem(i);
                        if (a != null) {
                            String uri = a.uri;
                            boolean isNowPlaying = a.isSameAs(nowPlayingItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // An item marked cached but without a kept file is marked
                                // incomplete. A DOWNLOADED item not yet marked cached becomes
                                // complete when its file is present, and NONE otherwise.
                                if (cacheItem.cached) {
                                    if (!(keepCachedFiles && activity.isCached(cacheItem.fileName))) {
                                        activity.audioCacheService.setComplete(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCachedFiles && activity.isCached(cacheItem.fileName)) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState itemState = cacheItem.state;
                                // Queued downloadable items start downloading when auto-download
                                // is on. An item still marked PLAYING or STREAMING that is not the
                                // service's current track is set to STOPPED.
                                if (autoDownload && itemState == CacheItem.CacheState.QUEUED) {
                                    if (a.isDownloadable() && !a.type.isLiveStream()) {
                                        activity.audioCacheService.download(a.uri);
                                    }
                                } else if ((itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING)
                                        && (!isSameList || !isNowPlaying)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item copies the service's state: STREAMING or PLAYING
                            // while playing, and PAUSED while paused. In any other state, for
                            // example stopped, its cache state is left unchanged.
                            if (isSameList && isNowPlaying) {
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
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the player, only the cached-file check from step 1 runs. The
                    // continue statements skip changed = true for items that need no update.
                    int nItems = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < nItems && !isCancelled(); i++) {
                        AudioItem a = activity.playlist.getItem(i);
                        if (a != null) {
                            String uri = a.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (keepCachedFiles && activity.isCached(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setComplete(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepCachedFiles && activity.isCached(cacheItem.fileName)) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // True when any cache entry was changed, so onPostExecute knows whether to redraw.
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed && activity.recyclerView != null) {
                // Update the list after a cache state changed.
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {}
    }

    // Context menu group ids.
    private static final int TRACK_INFO_GROUP_ID = 6;
    private static final int RINGTONE_GROUP_ID = 1;
    private static final int NOTIFICATION_GROUP_ID = 2;
    private static final int ALARM_GROUP_ID = 3;
    private static final int SHARE_GROUP_ID = 4;
    private static final int PLAY_GROUP_ID = 15;
    private static final int PLAY_PAUSE_GROUP_ID = 14;
    private static final int PAUSE_GROUP_ID = 16;
    private static final int STOP_GROUP_ID = 17;
    private static final int RESET_GROUP_ID = 18;
    private static final int DOWNLOAD_GROUP_ID = 11;
    private static final int DOWNLOAD_ONLY_GROUP_ID = 12;
    private static final int CANCEL_GROUP_ID = 13;
    private static final int DELETE_GROUP_ID = 19;

    // Build the "listening to" text for an item: title (artist, album, year) and maybe its URL.
    private String describeItem(AudioItem item) {
        String message = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The parentheses are added only when at least one of artist, album or year is
                // non-empty, so a title alone stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    String albumInfo = title + " (";
                    if (hasArtist) {
                        albumInfo += artist;
                        if (hasAlbum) {
                            albumInfo += ", " + album;
                        }
                        if (hasYear) {
                            albumInfo += ", " + year;
                        }
                    } else if (hasAlbum) {
                        albumInfo += album;
                        if (hasYear) {
                            albumInfo += ", " + year;
                        }
                    } else if (hasYear) {
                        albumInfo += year;
                    }
                    title = albumInfo + ")";
                }
                if (item.isRemote()) {
                    message = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    message = title;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    message = item.uri;
                }
            }
        }
        return getString(com.brivatro.biblie.reina.valera1960.R.string.listening_to, message);
    }

    // Fill in the track info fields from the item, its stream information and a file's tags.
    private void setTrackInfo(AudioItem item, StreamInfo info, TrackInfo tags) {
        String shoutcast;
        // StreamInfo.empty() is compared by identity. That value and null both give the item title
        // only and an empty stream block.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title from the stream is added below the item title, separated by a
            // blank line.
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            // The stream block has five lines: online or offline status (any non-zero status
            // counts as online), current and unique listeners, peak listeners, maximum listeners
            // and bitrate. Each line is a formatted string resource.
            shoutcast = new StringBuilder()
                    .append(getString(info.status != 0
                    ? com.brivatro.biblie.reina.valera1960.R.string.metadata_status_online
                    : com.brivatro.biblie.reina.valera1960.R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(com.brivatro.biblie.reina.valera1960.R.string.metadata_current_listeners,
                    Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
                    .append(getString(com.brivatro.biblie.reina.valera1960.R.string.metadata_peak_listeners,
                    Integer.valueOf(info.peakListeners))).append(lineSeparator)
                    .append(getString(com.brivatro.biblie.reina.valera1960.R.string.metadata_max_listeners,
                    Integer.valueOf(info.maxListeners))).append(lineSeparator)
                    .append(getString(com.brivatro.biblie.reina.valera1960.R.string.metadata_bitrate,
                    Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Without tags, artist, album and year are blanked so onPrepareDialog hides their rows.
        trackInfoArtist = tags != null ? tags.artist : "";
        trackInfoAlbum = tags != null ? tags.album : "";
        trackInfoYear = tags != null ? tags.year : "";
        // The description always comes from the item, so it can show even when there are no stream
        // or tag details.
        trackInfoDescription = item.description;
    }

    /**
     * Called by the fetch callbacks. It clears the loader and pending item at once, so cancelling
     * the progress dialog no longer affects a finished fetch. The dialog work is posted to the
     * main-thread handler, which swaps the progress dialog for the info dialog and resets its
     * scroll to the top.
     */
    private void showTrackInfoDialog(final AudioItem item, final StreamInfo stream, final TrackInfo tags) {
        trackInfoLoader = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DOWNLOAD_MESSAGE_DIALOG_ID);
                    setTrackInfo(item, stream, tags);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        blinker.stop();
        audioService = null;
        super.onDestroy();
    }
}
