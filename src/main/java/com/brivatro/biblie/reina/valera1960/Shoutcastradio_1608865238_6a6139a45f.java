/*
 * Shows a playlist of radio streams and tracks, plays them through a bound AudioService, and
 * reflects that service's state in the play, pause, stop, title and time controls. The playlist
 * comes from one of two sources. It is either built straight from resource arrays in onCreate, or
 * requested from the playlist manager service, which loads, expands or saves a JSON file and
 * answers with local broadcasts handled by PlaylistManagerReceiver. The `playlist` field is then
 * reconciled with the service's playlist in onServiceConnected or attachPlaylistToService.
 * Context-menu actions (set as sound, share, track info, cache download, pause, stop, restart,
 * delete) carry their state across permission prompts, dialogs and recreation in fields that are
 * saved to the Bundle. onStart binds the service and registers three receivers, and onStop saves
 * the playlist, unbinds and unregisters them, so these two calls must stay paired.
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

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons, and also the track click and
 * context menu listener handed to PlaylistAdapter in refreshPlaylistView, so row taps and long
 * presses come back to onTrackClick and onCreateTrackContextMenu.
 */
public class Shoutcastradio_1608865238_6a6139a45f extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; 2 is the finished info
     * dialog and 3 the progress dialog shown while the info is fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_IN_PROGRESS = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult only reacts to this
     * value and resumes the pending set-as-sound request from there.
     */
    private static final int OPERATION_MODIFY_SETTINGS = 50;

    /**
     * The load, save and expand intents all pass this same name, so the manager reads and writes
     * one file for this playlist.
     */
    private static final String PLAYLIST_MANAGER_FILENAME =
            "Shoutcastradio_1608865238_6a6139a45f_playlist.json";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; a key renamed in one
     * place and not the other silently restores a default.
     */
    private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_ITEM_KEY = "GettingTrackInfo";
    private static final String START_PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String ITEMS_ARE_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";

    private static boolean firstLaunch = true;
    /**
     * Static, so every instance of this activity asks the same helper whether ads are on (see
     * shouldShowAds).
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    private int controlsBackgroundColor;
    private String statusText;
    /**
     * Set when the binder connects and cleared only in onDestroy, so it can still be non-null
     * after onServiceDisconnected; every use below checks it for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set and cleared by cacheServiceConnection; audioCacheService is the reference the context
     * menu actions actually test.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and dropped in onStop so a sync task does not outlive the visible activity.
     */
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * Track info dialog state: filled by fillStreamTrackInfo or by the TrackInfoTask listener,
     * read by onPrepareDialog, and saved to the Bundle so the dialog can be rebuilt after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Non-null while an info fetch is pending for this item; it is cleared when the result arrives
     * or the progress dialog is cancelled, and a non-null value restored in onCreate counts as a
     * dialog being restored.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared against a live stream's uri in differsFromLastBad; when they are equal the stream
     * query is skipped and an empty info dialog is shown. Declared volatile, so a write from
     * another thread is visible to the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource tracks need expanding through the playlist manager; onRestart and
     * onStop act only when it is set, and it is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is started once both the playlist and the service are available; each
     * path that acts on it clears it.
     */
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Null until onCreateOptionsMenu keeps the refresh item; startRefreshProgress and
     * stopRefreshProgress only touch the action view when it is present.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh-progress request made before the menu existed, so onCreateOptionsMenu
     * can replay it; it is also saved across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private PlaylistLoader serviceHolder;

    // The seek bar and current time controls
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 means unset; onCreate replaces it with the theme id from ThemeHelper.
     */
    int themeId = -1;
    /**
     * The set-as-sound request waiting on a permission dialog or the settings screen: type 1
     * ringtone, 2 notification, 3 alarm, plus the track index. -1 means nothing is pending, and
     * every outcome resets both back to -1.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Created once and reused, so a new message replaces the text of the toast on screen instead
     * of stacking new toasts.
     */
    private Toast toast = null;
    /**
     * Starting value only; updateControlColors overwrites it from the theme or from applyColors
     * before any view is tinted.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound turns true when the connection arrives; bindRequested turns true as soon as
     * bindService is called, so onStart does not bind a second time while a connection is still
     * pending. onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches read by onCreateTrackContextMenu and onContextItemSelected; a disabled
     * action is neither offered nor carried out.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareTrackEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Flipped on each blink tick; false at start, so the first tick hides the time view.
     */
    private boolean timeVisible = false;
    /**
     * Created on the thread that builds the activity, so runnables posted by showTrackInfo and
     * onPrepareDialog run there, whatever thread calls them.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent; it is
     * consumed once, by the service connection or by refreshPlaylistView, whichever runs with both
     * a playlist and a service first.
     */
    private int autoPlayTrack = -1;

    /**
     * Used both by onStart and by playTrack when it has to bind; the callbacks run on the main
     * thread.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is expected to be a ServiceBinder whose serviceRef yields the running
            // service; the result can be null, so the steps below recheck audioService.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Refreshes the controls straight away, before the playlists are reconciled, so
            // buttons and time reflect what the service is already doing.
            updatePlaybackUi();

            // A paused service on this playlist is shown by the blinking time display.
            if (audioService != null && isPlaybackOfThisPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Reconciles the two playlists. If the service holds a non-empty playlist that matches
            // ours, that instance is adopted so both share one object and one current index. If it
            // holds a non-empty playlist that does not match, nothing is changed. If it holds
            // none, or an empty one, ours is handed over.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        // Our playlist matches the service playlist: share it
                        playlist = servicePlaylist;
                        // Adopting the shared instance also means the adapter must be given it,
                        // otherwise the rows would keep drawing the old object.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Service has no playlist loaded yet: transfer ours
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // An explicit auto-play track takes precedence: it plays only when the service is
                // stopped, or paused on another playlist, so a track already running from this
                // playlist is not restarted. Both auto-play requests are then cleared. Example:
                // launched with AutoPlayTrack=2 while the service is paused on another playlist,
                // track 2 is played.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                // Unlike refreshPlaylistView, this path starts track 0 without checking what the
                // service is currently doing.
                if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {
            // The cached service is obtained through the same ServiceBinder pattern as the audio
            // service.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // Selects the shared cache file first and then merges this playlist's own cache file
            // into it; the merge depends on a selection already being made.
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608865238_6a6139a45f_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Drops serviceHolder together with the cache binding.
            serviceHolder = null;
        }
    };

    // Toggles the current time view to make it blink
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            // Each tick alternates the time view between visible and invisible; without a time
            // view the tick does nothing and the flag is not flipped.
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            // Reads the position from the service once per tick. The seek bar branch and the
            // time-only branch below both reschedule only while the service reports playing, so
            // the chain ends by itself on pause or stop.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 means the service has no position; the time then shows "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Re-posting on the seek bar's view queues the next tick on the UI thread
                        // one second later.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar, only the current time is shown
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Acts only when the service is playing this playlist; otherwise the controls are left as they
     * are.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlaybackOfThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is refreshed only when the cached title view was dropped, which
                // playTrack and onStop do; setTrackTitle caches the view again, so later calls
                // leave the title alone.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // Example: position -1 shows "0:00"; any other value is formatted by
                // TimeFormatter.
                setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                // Starts the one-second progress chain; progressUpdater keeps it alive only while
                // playing.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the action and the file name, so the playlist itself is handed over
     * through the manager's static setter before the service is started.
     */
    private void savePlaylist() {
        Intent managerIntent = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.class);
        managerIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                PLAYLIST_MANAGER_FILENAME);

        // Must come before startService, otherwise the manager would save whatever playlist it
        // held last.
        Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.setLoadedPlaylist(playlist);
        startService(managerIntent);
    }

    /**
     * Builds the share text for an item: its title, then a parenthesised list of the non-empty
     * album, artist and year, then the uri for remote items. Without a title the uri alone is
     * used. The result is always wrapped in the listening_to string, and a null item gives that
     * string formatted with "".
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean showAlbum =
                        (album != null && album.length() > 0);
                boolean showArtist =
                        (artist != null && artist.length() > 0);
                boolean showYear =
                        (year != null && year.length() > 0);

                // The parentheses appear only when at least one part exists, joined by ", ".
                // Example: album empty, artist "A", year "1999" turns title "Song" into "Song (A,
                // 1999)".
                if (showAlbum || showArtist || showYear) {
                    title += " (";
                    if (showAlbum) {
                        title += album;
                        if (showArtist) {
                            title += ", " + artist;
                        }
                        if (showYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (showArtist) {
                            title += artist;
                            if (showYear) {
                                title += ", " + year;
                            }
                        } else if (showYear) {
                            title += year;
                        }
                    }
                    title += ")";
                }

                // Remote items get their uri after a space, so the shared text also carries the
                // stream address.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }

                description = title;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    description = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Asks the playlist manager to load the saved file. The age limit is only passed on; onCreate
     * uses 86,400,000 ms (24 hours) normally and 0 while a track info dialog is being restored,
     * and onRestart uses the 24-hour value.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent managerIntent = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.class);
        managerIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                PLAYLIST_MANAGER_FILENAME);
        managerIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);    // how long to keep the saved playlist

        // The reply arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
        // PlaylistManagerReceiver.
        startService(managerIntent);
    }

    private void showTrackInfo(final AudioItem item,
                               final StreamInfo streamInfo) {
        // Clear the current item so future taps on the menu item will work
        trackInfoTask = null;
        // Clearing the task and item before posting lets a new Track info tap start a fresh fetch
        // while this result is still being displayed.
        trackInfoItem = null;

        // Show the Track Info dialog
        if (handler != null) {
            // The dialog work is posted to the handler, so it runs on the activity's thread even
            // when the info listener is called from elsewhere.
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
                    fillStreamTrackInfo(item, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    // Called for its side effect on nothing; its boolean result is not used here.
                    differsFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to the local playlist and to the service's playlist (often the same
     * object after sharing), stores it under "PLAYLIST_MODE", and shows the toast only when text
     * is given; the options menu passes null, so it stays silent.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode,
                                 String toastText) {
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
        // commit writes the preference synchronously before the toast is shown.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: the service is told through setRepeatMode, and
     * the mode is stored under "REPEAT_MODE".
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode,
                               String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Fills the info fields for streams and for fetches that fell back. Artist, album and year are
     * set to "", so onPrepareDialog hides those sections; only the title, the stream status block
     * and the item's description can show.
     */
    private void fillStreamTrackInfo(AudioItem item, StreamInfo streamInfo) {
        String info;
        // Compared by reference, so only the exact instance returned by StreamInfo.empty() counts
        // as "no data"; null is treated the same way.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Radio" and song "Tune" give "Radio", a blank line, then "Tune";
            // an empty song title leaves just "Radio".
            trackInfoTitle = streamInfo.getSongTitle().length() > 0 ?
                    item.title + lineSeparator + lineSeparator + streamInfo.getSongTitle() :
                    item.title;
            // Five lines joined by the platform line separator: online or offline (status 0 means
            // offline), current and unique listeners, peak, maximum, and bitrate.
            info = getString(
                    streamInfo.status != 0 ?
                            R.string.metadata_status_online :
                            R.string.metadata_status_offline) +
                    lineSeparator +
                    getString(R.string.metadata_current_listeners,
                            streamInfo.currentListeners,
                            streamInfo.uniqueListeners) +
                    lineSeparator +
                    getString(R.string.metadata_peak_listeners,
                            streamInfo.peakListeners) +
                    lineSeparator +
                    getString(R.string.metadata_max_listeners,
                            streamInfo.maxListeners) +
                    lineSeparator +
                    getString(R.string.metadata_bitrate,
                            streamInfo.bitrate);
        } else {
            // Without stream data the status block is "", so its section is hidden.
            trackInfoTitle = item.title;
            info = "";
        }
        trackInfoShoutcast = info;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Yes and No share one listener, which tells them apart by the which argument; the back key or
     * a tap outside goes to cancelListener instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows exactly one of play and pause: pause only while playing this playlist. Both buttons
     * are looked up lazily and cached in their fields.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaybackOfThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                // Returns early so the pause button is not hidden again right after being shown.
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False when the cache service is not connected or the name is null or empty; otherwise checks
     * for the file at the path the cache service resolves.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getPath(fileName)).exists();
    }

    /**
     * A null url yields false, so a live stream without a uri goes straight to the empty info
     * dialog in onPrepareDialog.
     */
    private boolean differsFromLastBad(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Entry point for setting a track as a sound once write-settings access is settled. It records
     * the request, then needs external storage write permission. If the system wants a rationale,
     * a yes/no dialog comes first; otherwise the permission is requested directly. Either way the
     * answer arrives in onRequestPermissionsResult with the type as request code. With the
     * permission already granted, the type maps straight to a RingtoneManager type. Example: group
     * 2 on track 4 calls setAsSound(4, TYPE_NOTIFICATION).
     */
    private void applySetAsSound(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        // May need to request write permission to external storage
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Rationale case: the request is only made once the user agrees in the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener dialogListener =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog,
                                              int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Result will be received in onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(
                                        Shoutcastradio_1608865238_6a6139a45f.this,
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestType);
                                // The request code is read from pendingRequestType when the button
                                // is tapped, so it still holds the type stored on entry.
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Reset pending action
                                pendingRequestType = -1;
                                // Declining resets the pending request, so a later grant cannot
                                // act on it.
                                pendingTrackIndex = -1;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Reset pending action
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                // The dialog is modal to the flow: nothing else happens until one of its listeners
                // fires.
                showConfirmDialog(getString(
                        R.string.file_save_permission_request),
                        dialogListener, cancelListener);
                // Returning without a reset keeps the pending values for the permission callback.
                return;
            }
            // Result will be received in onRequestPermissionsResult()
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestType);
            // Same: the pending type and index stay set until onRequestPermissionsResult clears
            // them.
            return;
        }
        // 1, 2 and 3 match the context-menu groups; any other type is skipped but still reset
        // below.
        switch (requestType) {
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Reset pending action
        pendingRequestType = -1;
        // The request was carried out or ignored, so nothing stays pending.
        pendingTrackIndex = -1;
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the service's current track
     * selected. Call sites assign `playlist` first, so the `playlist` tested here is the same
     * object as newPlaylist. If the service playlist is neither identical to it nor matching it,
     * the method returns and the service keeps its own list. With no service playlist, the new one
     * is set without copying the playback state.
     */
    private void attachPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // An identical service playlist needs no index carried over, only the state copy
                // below.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keep the track the service is playing selected
                    int index = servicePlaylist.getCurrentIndex();
                    // The service playlist's own index is trusted only when it still points at the
                    // item the service is playing; otherwise newPlaylist is searched, first for
                    // the item and then for its uri.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Example: service item found at 5 in newPlaylist selects 5; not found by item
                    // or uri gives -1, which fails isValidIndex, and the current index is left
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so the rows draw playing or paused
                // correctly.
                newPlaylist.playbackState = audioService.getState();
            }
            // Reached both after a carried-over index and when the service had no playlist at all.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Built with empty text once; later messages are set on the same toast object.
            if (toast == null) {
                toast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Tints the five playback controls. Input -1 means "take the color from the toolbar theme"; if
     * that attribute does not resolve (0), primaryColor keeps its previous value. onCreate passes
     * -1, and applyColors passes its foreground color.
     */
    private void updateControlColors(int color) {
        // -1 is the same "unset" marker applyColors uses for the background.
        if (color == -1) {
            int themeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeAttr));
                primaryColor = color;
            }
        } else {
            primaryColor = color;
        }
        // secondaryColor starts as primaryColor and is replaced by the themed color when the
        // attribute resolves.
        secondaryColor = primaryColor;
        int themeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeAttr != 0) {
            secondaryColor = ThemeUtils.getColorOrDefault(
                    ThemeUtils.getThemedContext(this, themeAttr), primaryColor);
        }
        // Each control is found fresh by id and skipped when the layout lacks it; SRC_IN replaces
        // the icon's color while keeping its shape.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(primaryColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Used on API 23 and later when this app may not modify system settings. It stores the
     * request, asks for confirmation, and on Yes opens the system screen for this package. The
     * answer returns to onActivityResult with request code 50, which checks again and resumes
     * applySetAsSound.
     */
    private void requestWriteSettings(int requestType,
                                      int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        // May need to request Settings modification permission
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog,
                                              int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The package uri limits the system screen to this app's own
                                // entry.
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package name is fixed in the uri; it has to match the
                                // application id for the settings screen to open on this app.
                                intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                                startActivityForResult(intent,
                                        OPERATION_MODIFY_SETTINGS);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Reset pending action
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Reset pending action
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Looks the time view up lazily; when the layout has none the text is dropped silently.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Starts playback of a track through the service. The local playlist's index is set first, so
     * the playlist pushed to the service already points at the track. Nothing else happens unless
     * the adapter has an item at that index and the service is known.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            // Runs even when playback does not start, so the selection still moves.
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null) != null
                && audioService != null) {
            // Start playback service
            audioService.setPlaylist(playlist);
            // The playlist is pushed before the play intent is started, so the service plays from
            // this list.
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // The play action and service class both come from the bound service, and the index
            // travels as an extra.
            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);

            // Dropping the cached title view makes updatePlaybackUi write the new track's title.
            trackTitleView = null;
            // If not yet bound, it binds with the same intent and leaves the UI refresh to
            // onServiceConnected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Checks run in order, and each failure shows a long toast and stops: external storage
     * mounted, playlist present, valid item, not a live stream, and a cellular radio for
     * ringtones. It then starts SetRingtoneService with the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setAsSound(int trackIndex, int sound) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(sound)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem selectedAudio = (playlist.isValidIndex(trackIndex) ?
                playlist.getItem(trackIndex) : null);
        if (selectedAudio == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // A live stream has no finite file to copy, so it cannot become a sound.
        if (selectedAudio.type.isLiveStream()) {
            Toast.makeText(this, getString(
                    R.string.unable_to_set_live_stream,
                    getSoundTypeName(sound)), Toast.LENGTH_LONG).show();
            return;
        }
        // Mirrors the context menu, which offers Ringtone only on devices with a radio.
        if (!hasCellularRadio() && sound == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The service's replies are RINGTONE_SET or ERROR broadcasts, which SetRingtoneReceiver
        // listens for.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", selectedAudio);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER",
                playlist.folder);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", sound);
        startService(intent);
    }

    /**
     * Also keeps the text in statusText, which is saved to the Bundle and compared with the
     * no_track string by AudioServiceReceiver.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names for toasts.
     */
    private String getSoundTypeName(int which) {
        int resID;
        switch (which) {
            case RingtoneManager.TYPE_RINGTONE:
                resID = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resID = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resID = R.string.alarm_sound;
                break;
            default:
                // Any other type throws, so callers must pass one of the three types above.
                throw new IllegalArgumentException("Invalid type: " +
                        String.valueOf(which));
        }
        return getString(resID);
    }

    /**
     * Stops the blinker and forces the time view visible, so it is not left hidden halfway through
     * a cycle; with no time view yet, nothing is stopped.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Zeroes the seek bar (looked up lazily) and the time text, used when playback stops.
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

    /**
     * Yields "radio_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager. A seed playlist (path,
     * automatic expansion, current shuffle mode, repeat off, owner class) goes in through the
     * static setter. The intent carries the four resource array ids, the file name and
     * SAVE_AFTER_EXPANDING. Refresh progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.class);
        // Shuffle mode is read before the seed replaces anything, so the user's choice carries
        // into the expanded list.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608865238_6a6139a45f/radio_playlist_77";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();

        // Set before startService, since the manager takes the seed from this static slot and not
        // from the intent.
        Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608865238_6a6139a45f_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608865238_6a6139a45f_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608865238_6a6139a45f_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608865238_6a6139a45f_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                PLAYLIST_MANAGER_FILENAME);
        // Lets the expanded list be written straight to the file, which is why the EXPANDED
        // handler does not call savePlaylist.
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        // If the menu is not created yet, this only sets startProgressWhenReady.
        startRefreshProgress();
    }

    /**
     * Creates the adapter on the first call and later only swaps its playlist, then restores the
     * saved scroll index. With both a playlist and a service, it handles the pending auto-play. An
     * explicit track comes first, else track 0 when autoPlayPending is set, and each plays only if
     * the service is stopped or paused on another playlist.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        // Create the adapter and attach it to the view
        if (recyclerView.getAdapter() == null) {
            // The activity is passed as the context and as both adapter listeners.
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608865238_6a6139a45f));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restore the scroll position
        restoreListPosition();

        // Without a playlist or a service the auto-play values are kept for onServiceConnected.
        if (playlist != null && audioService != null) {
            // Example: autoPlayTrack 3 while the service already plays this playlist: nothing
            // plays, but the request is still cleared.
            if (autoPlayTrack >= 0) {
                boolean isBoundPlaylist =
                        playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isBoundPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Nothing pending: return without touching autoPlayPending.
                if (!autoPlayPending) {
                    return;
                }
                boolean isBoundPlaylist =
                        playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isBoundPlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * A named, app-private preferences file shared by anything that opens the same name; it holds
     * the shuffle and repeat modes. It is separate from getPreferences, which is private to this
     * activity and holds the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Fallback order: the local playlist's mode, then the service's mode, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode =
                null;
        // mode starts as null, so the fallback chain below decides every time.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Scrolls to the "listIndex" saved by saveListPosition, or to 0 on first use.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleItem = prefs.getInt("listIndex", 0);

            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(firstVisibleItem);
            }
        }
    }

    /**
     * Stores the first fully visible row, the playback state and the current track index in the
     * activity's private preferences. It is called from onPause and before a refresh, and does
     * nothing without a layout manager.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisibleItem =
                    this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION occurs when no row is fully drawn, for example with an empty list.
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                // No item has been completely drawn, so start with the first item
                firstVisibleItem = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    // Save the scroll position
                    prefsEditor.putInt("listIndex", firstVisibleItem);

                    // Save the playback state
                    if (playlist != null) {
                        // Written only when a playlist exists; the scroll index is written either
                        // way.
                        prefsEditor.putString("playerState",
                                playlist.playbackState.name());
                        prefsEditor.putInt("currentTrack",
                                playlist.getCurrentIndex());
                    }

                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Gate for every UI change driven by the service: true only when both exist and the service's
     * playlist matches ours.
     */
    private boolean isPlaybackOfThisPlaylist() {
        return (audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Before API 23 apps need no runtime grant to write settings, so this reports true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE counts as no
     * radio, so Wi-Fi-only devices lose the ringtone option.
     */
    private boolean hasCellularRadio() {
        TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * With the menu item present, expanding its action view shows the progress indicator;
     * otherwise the flag makes onCreateOptionsMenu do it later.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the indicator if shown and clears any deferred request, so a later menu creation
     * does not show it again.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public final void onTrackClick(int index) {
        // A negative index comes from a tap that maps to no row and is ignored.
        if (index < 0) {
            return;
        }

        playTrack(index);
        getAnalyticsEventName();
        getString(R.string.Shoutcastradio_1608865238_6a6139a45f_activity_title);
    }

    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        // -1 background means "keep the layout's color"; the foreground is always passed on, where
        // -1 means the theme color.
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout musicControls =
                    (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        updateControlColors(foregroundColor);
    }

    /**
     * Builds the long-press menu for a row. The group id selects the action (6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share) and the item id carries the row position, both read back in
     * onContextItemSelected. An invalid position leaves the menu empty.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // Track info is offered only when the row has an item; the header then shows its
                // title.
                menu.add(6, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Uses the same radio test as setAsSound, so an unusable option is not offered.
            if (ringtoneEnabled && hasCellularRadio()) {
                // Setting the ringtone requires a cellular radio
                menu.add(1, position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareTrackEnabled) {
                menu.add(4, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        // The class list comes from a resource array.
        return getResources().getStringArray(
                R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608865238_6a6139a45f_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Delegates to the static helper with the id "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        // Runs the base loading first, then fills the content ad slot in this layout.
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only the write-settings return is handled here; everything goes on to super.
        if (requestCode == OPERATION_MODIFY_SETTINGS) {
            if (canWriteSettings()) {
                // Resumes only if both pending values survived; if access is still missing, the
                // request is dropped.
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    applySetAsSound(pendingRequestType, pendingTrackIndex);
                }
            } else {
                // Reset pending action
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play pushes this playlist and starts the service at its current
     * index (0 without a playlist). Prev and Next go through the service only while it plays this
     * playlist; otherwise they just move the local selection and redraw the list. Shuffle toggles
     * between two modes, and Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        Intent intent;
        switch (v.getId()) {
            // Pause and stop below also need the service; with no service bound these taps do
            // nothing.
            case R.id.play:
                if (audioService != null) {
                    // Start or resume playback service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // The player type travels as an extra here as well as being set on the
                    // service.
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    getAnalyticsEventName();
                    getString(R.string.Shoutcastradio_1608865238_6a6139a45f_activity_title);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Prev and next need an active playback of this list to go through the service;
            // otherwise only the selection moves.
            case R.id.prev:
                if (isPlaybackOfThisPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Without service playback, only the list's selection moves;
                    // notifyDataSetChanged redraws the highlight.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlaybackOfThisPlaylist()) {
                    intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;
            // Any mode other than SEQUENTIAL counts as on, so a tap turns shuffle off.
            case R.id.indicator_shuffle:
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(
                            Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            // Example: repeat currently ONE_TRACK becomes ALL_TRACKS with the "repeating all
            // songs" toast; without a playlist the cycle starts from OFF.
            case R.id.indicator_repeat:
                Playlist.RepeatMode currentMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position written by onCreateTrackContextMenu; -1 marks items that
        // are not ours and go to super.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent;
        // Each group returns true below even when a guard skips the action; unknown groups go to
        // super.
        switch (item.getGroupId()) {
            // Set-as-sound groups 1 to 3 need their feature flag, then write-settings access,
            // which on API 23 and later may need the settings screen first.
            case 1:
                if (ringtoneEnabled) {
                    // Settings access comes first; storage permission is handled afterwards inside
                    // applySetAsSound.
                    if (canWriteSettings()) {
                        applySetAsSound(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        applySetAsSound(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        applySetAsSound(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            // Shares describeTrack's text as plain text; the theme name is the fallback for an
            // empty text.
            case 4:
                if (shareTrackEnabled) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String text = describeTrack(selectedItem);
                            // Example: with a valid item the text is "listening to" plus its
                            // description; the theme name is used only when that comes out empty.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        ThemeHelper.getThemeName(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Only records the item and opens the progress dialog; the fetch itself starts in
            // onPrepareDialog.
            case 6:
                if (playlist != null) {
                    AudioItem selectedAudio = playlist.getItem(position);
                    if (selectedAudio != null) {
                        // The track info is fetched when the progress dialog is prepared
                        trackInfoItem = selectedAudio;
                        // showDialog calls onPrepareDialog every time, so each tap starts a new
                        // fetch.
                        showDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
                    }
                }
                break;
            // Downloads a remote, non-live track and plays it once done. A PendingIntent to
            // AudioService PLAY carries the index, player type, playlist id, manager key prefix,
            // title, and a nested PendingIntent that reloads the playlist from file. A bound cache
            // service gets it through requestDownload; otherwise the cache service is started with
            // DOWNLOAD and the autoplay extras.
            case 11:
                // Download the track, then play it
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isRemote() &&
                            !selectedItem.type.isLiveStream()) {
                        // A fresh request code per PendingIntent keeps them distinct, since
                        // PendingIntents with the same code and equal intent would be reused.
                        int requestCode = RequestCodes.next();
                        Playlist playlist = this.playlist;
                        String title = selectedItem.title;
                        Intent playbackIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                                null, this, AudioService.class);
                        playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
                                position);
                        playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE",
                                3);
                        if (playlist != null) {
                            playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
                                    playlist.id);
                        }
                        playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.getKeyPrefix());
                        if (title != null && !title.isEmpty()) {
                            playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE",
                                    title);
                        }
                        // The load intent lets the playback side reload this playlist from the
                        // same file when it fires.
                        Intent loadIntent = Shoutcastradio_1608865238_6a6139a45f_PlaylistManager
                                .createLoadIntent(this, PLAYLIST_MANAGER_FILENAME);
                        playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent contentIntent = PendingIntent.getService(
                                this, requestCode, playbackIntent, 0);
                        // If no PendingIntent comes back, the user is told the service could not
                        // start.
                        if (contentIntent != null) {
                            // A bound cache service takes the request directly; otherwise the same
                            // request goes out as a start intent.
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(
                                        selectedItem.uri, false, true,
                                        contentIntent);
                            } else {
                                // Cache service isn't available yet; start it with an
                                // intent to download the item and play it upon completion
                                intent = new Intent(
                                        "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                        selectedItem.uri);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY",
                                        true);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT",
                                        contentIntent);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getString(R.string.Shoutcastradio_1608865238_6a6139a45f_activity_title);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Queues a download without autoplay; with no bound cache service a DOWNLOAD start
            // intent is used instead.
            case 12:
                // Queue the track for download
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isRemote() &&
                            !selectedItem.type.isLiveStream()) {
                        // Break here skips the direct download call after the intent route.
                        if (audioCacheService == null) {
                            intent = new Intent(
                                    "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                    selectedItem.uri);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                            break;
                        }
                        audioCacheService.download(selectedItem.uri);
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Both groups play the row through playTrack.
            case 14:
            case 15:
                playTrack(position);
                getAnalyticsEventName();
                getString(R.string.Shoutcastradio_1608865238_6a6139a45f_activity_title);
                break;
            // Pauses only when the service is on this playlist and the row is valid; the intent
            // carries no index, so it pauses whatever the service is playing.
            case 16:
                if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist()) &&
                        playlist.isValidIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist()) &&
                        playlist.isValidIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Restarts a track by zeroing its stored progress: when this playlist is bound,
            // playback is also stopped first. Without a bound cache service on an unbound playlist
            // nothing changes and the list is not redrawn.
            case 18:
                // Restart the track from the beginning
                if (audioService != null && playlist != null) {
                    boolean refresh = false;
                    // Playback stops only when the service is on this playlist; the stored
                    // progress is reset either way when the cache service is bound.
                    if (playlist.matches(audioService.getPlaylist()) &&
                            playlist.isValidIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        refresh = true;
                    } else if (audioCacheService != null) {
                        // Zeroes the stored progress for the row's uri without touching playback.
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        refresh = true;
                    }
                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, through the bound service or with a DELETE start intent.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                    audioItem.uri);
                            startService(intent);
                            break;
                        }
                        audioCacheService.delete(audioItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Consumed, so super does not see items of the handled groups.
        return true;
    }

    /**
     * Builds the screen in a fixed order: the base setup and content layout through super, then
     * control inflation and button wiring, the list, the theme, restored state, the launch intent,
     * then the playlist source, volume keys, ads, display rotation and control colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart, which registers the receivers through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608865238_6a6139a45f_activity_title);

        // load ViewStubs
        ViewStub audioControlsView =
                (ViewStub) findViewById(R.id.music_controls);
        // The controls are a ViewStub inflated with the radio layout; a failed inflate hides the
        // stub.
        if (audioControlsView != null) {
            audioControlsView.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated root keeps the id from its own layout file.
            audioControlsView.setInflatedId(View.NO_ID);
            // When inflation yields no view, the stub is hidden so it takes no space.
            if (audioControlsView.inflate() == null) {
                audioControlsView.setVisibility(View.GONE);
            }
        }

        // Initialize the playback control buttons
        if (playButton == null) {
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

        // The list view is required: later calls use it without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The field starts at -1, so the theme id is looked up once here.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        boolean restoringTrackInfo;
        // A pending fetch (trackInfoItem restored) counts as restoring too, even if the dialog
        // itself was not showing.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO_ITEM_KEY);
            // A restored pending item means the progress dialog was up; it is rebuilt and its
            // onPrepareDialog starts the fetch again.
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // Restores the title line before the service reports anything.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(ITEMS_ARE_EXPANDABLE_KEY);
        } else {
            restoringTrackInfo = false;
        }

        Intent startIntent = getIntent();
        if (startIntent != null) {
            // -1 when the extra is missing.
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play of track 0 starts switched off for each new instance.
        autoPlayPending = false;

        // Load the playlist from the Playlist Manager if it will be needed
        if (!Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.isLoadingOrExpanding(this)) {
            // The manager is idle here, so the playlist source is chosen now; when it is busy, its
            // result will arrive as a broadcast instead.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608865238_6a6139a45f_track_types,
                    R.array.Shoutcastradio_1608865238_6a6139a45f_track_files);

            if (playlistExpandable) {
                // An expandable list needs the refresh menu item and is loaded from the saved
                // file.
                needRefreshAction = true;
                // Don't refresh the list while restoring a track info dialog
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Load the items defined in the resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Non-expandable: the tracks come straight from the resource arrays and are shown
                // at once, with no manager involved.
                expander.path = "Shoutcastradio_1608865238_6a6139a45f/radio_playlist_77";
                // The four arrays give, per track, the file, title, description and type.
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608865238_6a6139a45f_track_files,
                        R.array.Shoutcastradio_1608865238_6a6139a45f_track_titles,
                        R.array.Shoutcastradio_1608865238_6a6139a45f_track_descriptions,
                        R.array.Shoutcastradio_1608865238_6a6139a45f_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = getPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                // The playlist is ready synchronously, so the view is filled right away.
                this.playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            // Only a fresh start recomputes the flags; a recreated instance keeps the restored
            // values.
            if (savedInstanceState == null) {
                // One chained assignment sets both flags to the same result.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608865238_6a6139a45f_track_types,
                        R.array.Shoutcastradio_1608865238_6a6139a45f_track_files);
            }

            // Busy expanding: show progress now, and PLAYLIST_EXPANDED will hide it.
            if (Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.isExpanding(this)) {
                // Show the refresh progress indicator
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the current display rotation.
        Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).
                        getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 picks up the theme's toolbar color.
        updateControlColors(-1);
    }

    /**
     * Creates the two dialogs once; the system keeps them until removeDialog drops them. The info
     * dialog's view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Inflated with no parent; the dialog supplies the window.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog,
                                                      int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_TRACK_INFO_IN_PROGRESS:
                // The spinner shows while the fetch runs, and cancelling it stops the fetch.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // The progress dialog is indeterminate and cancelable.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Only a live task is cancelled and the dialog removed; without a task,
                        // cancelling just dismisses it.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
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
     * Inflates the radio menu. Share becomes an always-visible action with an icon, or is removed.
     * Refresh stays only when needRefreshAction is set, and its item is kept for the progress
     * indicator. The result comes from the base class's createOptionsMenu helper.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Setting the flag twice has the same effect as once.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            // Remove the Share menu item
            menu.removeItem(R.id.share);
        }

        // Replays a progress request made before the menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class's helper finishes the menu and decides what to return.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        // Stops the blink timer so it no longer touches the time view; unbinding already happened
        // in onStop.
        blinker.stop();
        audioService = null;

        super.onDestroy();
    }

    /**
     * Returns handled or, if not handled, whatever super returns. The shuffle items report
     * unhandled, so super sees them after the mode is set. The repeat items count as handled only
     * with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        boolean handled;

        switch (item.getItemId()) {
            // Only shows a "no current track" toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // Save the current position and expand the playlist again
                saveListPosition();
                // The position is saved first so restoreListPosition can return to it when the
                // expanded list arrives.
                expandPlaylist();
                getAnalyticsEventName();
                getString(R.string.Shoutcastradio_1608865238_6a6139a45f_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Shares the service's now-playing text unless it is empty or the no_track string,
            // with the uri appended for remote items. Otherwise the playlist's current item, and
            // finally the theme name. Example: now playing "X" on a remote item gives
            // listening_to("X"), a space, then its uri.
            case R.id.share:
                String shareText = "";
                // The service's current track takes precedence over the list's own selection.
                if (audioService != null && audioService.hasTrack()) {
                    // Share the current track
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    // The uri is appended even when no title text was produced.
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null &&
                        playlist.getCurrentIndex() != -1) {
                    // Share the item that will be selected by default
                    shareText = describeTrack(playlist.getCurrentItem());
                }
                // Fallback when neither the service nor the playlist gave any text.
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            ThemeHelper.getThemeName(this, themeId));
                }
                Intent shareAudioItemIntent =
                        new Intent(Intent.ACTION_SEND);
                shareAudioItemIntent.setType("text/plain");
                shareAudioItemIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareAudioItemIntent);
                handled = true;
                break;
            // The shuffle items set handled to false, so super also receives them.
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistMode(shuffleMode, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistMode(shuffleMode, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save stopped/playing status and the list scroll position
        saveListPosition();

        // Cleared on every pause; set again only during a configuration change.
        retainingInstance = false;
    }

    /**
     * For the info dialog, fills the title (falling back to track_has_no_title) and shows each of
     * the artist, album, year, Shoutcast and description sections, heading and line included, only
     * when its text is non-empty. For the progress dialog, starts the right fetch for
     * trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Runs on every showDialog, including the automatic re-show after recreation.
        if (id == DIALOG_TRACK_INFO) {
            // Filled only when showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView =
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty or missing title shows a placeholder rather than a blank line.
                    titleTextView.setText((trackInfoTitle == null || trackInfoTitle.length() == 0 ?
                            getString(R.string.track_has_no_title) : trackInfoTitle));
                }

                View artistHeading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                        trackInfoView.findViewById(R.id.artist_line);
                TextView artistText =
                        (TextView) trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, Shoutcast and description sections below follow one
                // pattern: heading, divider and text are shown or hidden together.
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

                View albumHeading =
                        trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText =
                        (TextView) trackInfoView.findViewById(R.id.album_text);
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

                View yearHeading =
                        trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText =
                        (TextView) trackInfoView.findViewById(R.id.year_text);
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

                View shoutcastHeading =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                // The status block from fillStreamTrackInfo; it is "" for non-stream tracks, so
                // the section is hidden.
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

                View descriptionHeading =
                        trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                        trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                        (TextView) trackInfoView.findViewById(R.id.description_text);
                // The scroll position is restored only inside this branch, so a dialog without a
                // description starts at the top.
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

                        // Restore the scroll position of the dialog
                        final ScrollView scroll =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted so the scroll happens after layout, when the content height is
                        // known.
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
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
        } else if (id == DIALOG_TRACK_INFO_IN_PROGRESS) {
            // Copied into a final local so the listeners keep the item even after the field is
            // cleared.
            final AudioItem selectedAudio = trackInfoItem;
            if (selectedAudio != null) {
                // Live streams query the stream's own status; other tracks read tags from an asset
                // or a remote file.
                if (selectedAudio.type.isLiveStream()) {
                    // Example: a stream whose uri equals lastBadHtml, or a null uri, skips the
                    // query and shows the dialog at once with StreamInfo.empty(), so only the
                    // title and description can appear.
                    if (differsFromLastBad(selectedAudio.uri)) {
                        // Keep track of the item currently being viewed
                        trackInfoItem = selectedAudio;
                        StreamInfoTask.Listener streamListener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamInfo streamInfo) {
                                showTrackInfo(selectedAudio, streamInfo);
                            }
                        };
                        // The listener hands the result to showTrackInfo, which posts the dialog
                        // to the handler.
                        StreamInfoTask infoTask = new StreamInfoTask(streamListener);
                        // Assigning a StreamInfoTask to this field requires it to be a
                        // TrackInfoTask, which lets the progress dialog's cancel listener stop
                        // either kind.
                        trackInfoTask = infoTask;
                        infoTask.execute(selectedAudio.uri);
                        return;
                    }
                    // Skips the network query and shows the dialog with empty stream data.
                    showTrackInfo(selectedAudio, StreamInfo.empty());
                    return;
                }
                // Keep track of the item currently being viewed
                trackInfoItem = selectedAudio;

                // Shared by the asset and remote tasks below.
                TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(String title, String artist, String album, String year) {
                        trackInfoTask = null;
                        trackInfoItem = null;
                        removeDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
                        // A tag the file hasn't falls back to the item's own field. The Shoutcast section
                        // is blanked so it stays hidden for non-stream tracks.
                        AudioItem source = selectedAudio;
                        // Each tag falls back to the item's own field when the task returns null.
                        trackInfoTitle = title != null ? title : source.title;
                        trackInfoAlbum = album != null ? album : source.album;
                        trackInfoArtist = artist != null ? artist : source.artist;
                        trackInfoYear = year != null ? year : source.year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = source.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                };

                // Assets are read from inside the APK through a file descriptor.
                if (selectedAudio.isAsset()) {
                    AssetInfoTask infoTask = new AssetInfoTask(infoListener);
                    trackInfoTask = infoTask;
                    try {
                        // Assets may be in a subdirectory of the root directory
                        String fileUrl = selectedAudio.uri;
                        // Example: folder "radio" and uri "a.mp3" open "radio/a.mp3"; an empty or
                        // missing folder opens the uri as is.
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ?
                                folder + "/" + fileUrl : fileUrl;
                        // openFd throws IOException when the asset cannot be opened as a file
                        // descriptor.
                        infoTask.execute(getAssets().openFd(path));
                        return;
                    } catch (IOException e) {
                        // On failure the dialog still appears, filled by fillStreamTrackInfo with
                        // null stream data, so only the title and description show.
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    showTrackInfo(selectedAudio, null);
                                }
                            });
                        }
                        return;
                    }
                }
                // Anything that is neither a stream nor an asset is fetched by uri.
                RemoteInfoTask infoTask = new RemoteInfoTask(infoListener);
                trackInfoTask = infoTask;
                infoTask.execute(selectedAudio.uri);
                return;
            }
            // Nothing to show: dismiss the dialog
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the set-as-sound types passed by applySetAsSound. grantResults is
     * empty when the request was interrupted, which counts as not granted. Other codes go to
     * super, and the pending request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Uses the stored track index, since the permission callback receives only the
                // request code.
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
            // Codes other than 1 to 3 belong to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Reset pending action
        pendingRequestType = -1;
        // Cleared in all cases so a later, unrelated grant cannot set a stale track.
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Acts only for expandable playlists; the manager status decides what happens next.
        if (playlistExpandable) {
            AdManager.refresh();

            // Check the playlist status
            PlaylistStatus status = Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.getStatus(this);
            // EXPANDED: expand from the resources again. SAVED: reload the file with the 24-hour
            // limit. Any other status changes nothing.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            // A saved file is reloaded rather than expanded again.
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes everything onCreate restores. The pending item is stored only when non-null, and the
     * scroll offset only while the info dialog shows; otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Skipped when null, so onCreate gets null back and does not treat the dialog as being
        // restored.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(TRACK_INFO_ITEM_KEY,
                    trackInfoItem);
        }
        savedInstanceState.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);

        // Save the track info dialog box state if it is open
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO_KEY,
                showingTrackInfo);
        // The live scroll offset is read from the dialog view so rotation keeps the reading
        // position.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_KEY,
                        trackInfoScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE_KEY,
                trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM_KEY,
                trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST_KEY,
                trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR_KEY,
                trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST_KEY,
                trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION_KEY,
                trackInfoDescription);

        savedInstanceState.putBoolean(START_PROGRESS_WHEN_READY_KEY,
                startProgressWhenReady);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION_KEY,
                needRefreshAction);
        savedInstanceState.putBoolean(ITEMS_ARE_EXPANDABLE_KEY,
                playlistExpandable);

        savedInstanceState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Binds the audio service unless a binding exists or is pending, and registers the three local
     * receivers. Each receiver is created only when its field is null, and onStop nulls them, so
     * none is registered twice. It then refreshes the controls.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Reread on every start.
        playerMode = PodcastPreferences.getPlayerType(this);

        // Start the service and bind to it
        if (!serviceBound && !bindRequested) {
            // Marked before bindService so a second onStart before the connection arrives does not
            // bind again.
            bindRequested = true;
            Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if it is not running; the START action intent
            // is used only to bind.
            bindService(startIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Broadcasts from AudioService
        if (audioServiceReceiver == null) {
            // Covers state, now-playing text, position, track change and error broadcasts from the
            // audio service.
            IntentFilter intentFilter = new IntentFilter(
                    "com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver,
                        intentFilter);
            }
        }

        // Broadcasts from SetRingtoneService
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver,
                        intentFilter);
            }
        }

        // Broadcasts from the playlist manager
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver,
                        intentFilter);
            }
        }

        // Uses the service from an earlier binding if it is still known; a fresh binding refreshes
        // again on connect.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save the playlist
        if (playlistExpandable &&
                !Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.isSavingOrExpanding(this)) {
            // Skipped while the manager is already saving or expanding, which would write the file
            // itself.
            savePlaylist();
        }

        // Cancel any pending cache sync
        if (cacheTask != null) {
            // A running sync is cancelled so it stops between items.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Both flags are reset so the next onStart binds again.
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

        // Views are looked up again after restart; dropping the title view also makes the next
        // updatePlaybackUi rewrite the title.
        trackTitleView = null;
        seekBar = null;

        // Collapses the indicator and clears any deferred request.
        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Listens for RINGTONE_SET and ERROR from SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are matched, and neither branch does anything.
            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reacts to the manager's replies. LOADED installs the loaded playlist, attaches it to the
     * service, shows it, saves it and updates the controls. NOT_LOADED falls back to expanding
     * from resources. EXPANDED installs the list and ends the refresh progress. ERROR ends the
     * progress when the status is ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The loaded playlist is taken from the manager's static slot, not from the intent.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the playlist field is replaced: push only if the service has no
                // playlist or holds one matching the old list.
                boolean pushToService =
                        audioService != null &&
                                (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode =
                        Playlist.RepeatMode.OFF;
                // Read while `playlist` is still the old list, so the user's shuffle choice
                // survives the reload; example: old mode SHUFFLE gives the loaded list SHUFFLE.
                Playlist.ShuffleMode shuffleMode =
                        getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Attaches before the adapter redraw so the rows show the service's current
                    // track.
                    attachPlaylistToService(playlist);
                    refreshPlaylistView();
                    // Starts a save of the just-loaded list, now carrying the repeat and shuffle
                    // modes set above.
                    savePlaylist();
                    if (pushToService) {
                        // Push the new playlist to the service
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();

                    if (audioService != null && isPlaybackOfThisPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            // No usable saved file: rebuild the list from the resource arrays instead.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            // Mirrors the LOADED path without a save, since the expand request already asked the
            // manager to save.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean pushToService =
                        audioService != null &&
                                (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode =
                        Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode =
                        getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshPlaylistView();
                    // Same rule as for LOADED, decided before the list was replaced.
                    if (pushToService) {
                        // Push the new playlist to the service
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Hides the progress whether or not a playlist came back.
                stopRefreshProgress();
                return;
            }
            // PLAYLIST_SAVED is received but does nothing; only ERROR reaches the status check.
            if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName = intent.getStringExtra(
                        "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Has an empty onReceive, so any broadcast it gets is dropped.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Updates the controls from the audio service's broadcasts, but only while the service plays
     * this playlist; everything else is dropped first.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignore broadcasts for other playlists
            String action = intent.getAction();
            // Broadcasts about other playlists are ignored.
            if (!isPlaybackOfThisPlaylist()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);

                // The STATE extra must name a PlaybackState constant, since Enum.valueOf throws
                // for anything else, null included.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the title and the pause button early, and zeroes the
                    // progress.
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
                    // Stopped resets progress and shows play; a real title is cleared, while the
                    // no_track text is left as is.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // A title is cleared only if one is shown and it is not the no_track text.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused shows play and starts the blink.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so row indicators follow playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The position defaults to 0 when the extra is missing.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra(
                        "com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                setCurrentTimeText(TimeFormatter.format(position));
                return;
            }
            // Empty text shows no_track. When the service is stopped and a real title is already
            // shown, the text is replaced with "". Example: stopped, statusText "Song", incoming
            // "Song" gives "".
            if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String displayName =
                        intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no_track string.
                if (displayName == null || displayName.length() == 0) {
                    displayName = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    displayName = "";
                }
                setTrackTitle(displayName);
                return;
            }
            // Only ERROR with a message changes the title; TRACK_CHANGED falls through with no
            // effect.
            if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                        "com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of the playlist items in line with the files and playback
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        /**
         * Everything is read through this field, so it must be set before execute.
         */
        Shoutcastradio_1608865238_6a6139a45f activity;

        /**
         * Walks the playlist and brings each item's cache entry in line with the files on disk and
         * with playback. The per-item checks also stop once the task is cancelled. The result is
         * true when a change needs the list redrawn.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean needsRefresh = false;
            // Without a playlist or a bound cache service nothing is checked, and the result is
            // false.
            if (playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoQueue = CacheSettings.isAutoDownloadEnabled();
                // With a service, cache entries are also matched against the track it plays;
                // without one, only the file checks in the second loop run.
                if (activity.audioService != null) {
                    boolean isBoundPlaylist =
                            activity.playlist.matches(
                                    activity.audioService.getPlaylist());
                    // The empty item stands in when the service is on another playlist, so
                    // isSameAs has something to compare.
                    AudioItem currentItem = isBoundPlaylist ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();

                    int itemCount = activity.playlist.size();
                    // The cancellation check sits in the loop condition, so a cancel stops it
                    // between items.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String url = audioItem.uri;
                        boolean currentTrack = audioItem.isSameAs(currentItem);
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem =
                                    activity.audioCacheService.getItem(url);
                            // A cached entry whose file is gone, or with caching off, is marked
                            // not complete.
                            if (cacheItem.cached) {
                                // Check for a deleted file
                                if (!(cacheEnabled && activity.cacheFileExists(cacheItem.fileName))) {
                                    activity.audioCacheService.setComplete(url, false);
                                    needsRefresh = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // Check for a deleted file
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                    // The file exists, so the downloaded entry becomes complete;
                                    // otherwise it is reset to NONE.
                                    activity.audioCacheService.setComplete(url, true);
                                } else {
                                    activity.audioCacheService.setState(url,
                                            CacheItem.CacheState.NONE);
                                }
                                needsRefresh = true;
                            }

                            // state is read from the cache item fetched above, before any setState
                            // in this iteration.
                            CacheItem.CacheState state = cacheItem.state;
                            // With auto-download on, queued remote non-live items are downloaded;
                            // this does not set needsRefresh.
                            if (autoQueue && state == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isRemote() &&
                                        !audioItem.type.isLiveStream()) {
                                    activity.audioCacheService.download(audioItem.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING ||
                                    state == CacheItem.CacheState.STREAMING) &&
                                    (!isBoundPlaylist || !currentTrack)) {
                                // A playing or streaming mark on any item other than the current
                                // track is turned into STOPPED.
                                activity.audioCacheService.setState(url,
                                        CacheItem.CacheState.STOPPED);
                                needsRefresh = true;
                            }
                        }

                        // The current track gets STREAMING, PLAYING or PAUSED from the service; a
                        // stopped service leaves its entry unchanged.
                        if (isBoundPlaylist && currentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(url,
                                            CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(url,
                                            CacheItem.CacheState.PLAYING);
                                }
                                needsRefresh = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(url,
                                        CacheItem.CacheState.PAUSED);
                                needsRefresh = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run, and the playback marks are left
                    // as they are.
                    int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String url = audioItem.uri;
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            // A cached item whose file still exists needs no change; otherwise it
                            // is marked not complete.
                            if (cacheItem.cached) {
                                // Check for a deleted file
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setComplete(url, false);
                            } else {
                                // Only DOWNLOADED entries are re-checked here; other states are
                                // left as they are.
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                // Check for a deleted file
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(url, true);
                                } else {
                                    activity.audioCacheService.setState(url,
                                            CacheItem.CacheState.NONE);
                                }
                            }
                            needsRefresh = true;
                        }
                    }
                }
            }

            // Boxed to Boolean for onPostExecute.
            return needsRefresh;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the UI thread; redraws only when the task was not cancelled and something
         * changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // Unboxed from the value doInBackground returned.
            Boolean needsUpdate = (Boolean) result;
            // Redraws only if the task finished uncancelled, reported changes, and the list still
            // exists.
            if (!isCancelled() && needsUpdate && activity.recyclerView != null) {
                // Update the download indicators
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
