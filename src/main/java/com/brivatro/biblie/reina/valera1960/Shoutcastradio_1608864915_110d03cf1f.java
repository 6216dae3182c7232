/*
 * Runs a radio screen that lists tracks and drives a bound audio service through intents. The
 * playlist is built at once from resource arrays or, when expandable, loaded, expanded and saved
 * by a playlist manager service that returns it through a static slot and local broadcasts. Once
 * bound, the two sides' playlists are reconciled, and service broadcasts, a one-second position
 * updater and a blink timer keep the buttons, title and time text current. onStart binds and
 * registers receivers; onStop saves, unbinds and unregisters. Context-menu actions show track info
 * dialogs, set ringtones after permission prompts, share tracks and manage cached downloads.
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

public class Shoutcastradio_1608864915_110d03cf1f extends AndromoActivity implements
    View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener  {

    // shared by instances
    private static boolean playbackAutoStart = true;

    /**
     * One helper held in a static field, so every instance of this activity shares it;
     * shouldShowAds asks it whether ads are enabled for the key "none".
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    // Saved data
    int themeIndex = -1;
    private boolean retainingInstance;

    // Controls
    private ImageButton playButton;
    /**
     * Play and pause are found lazily with findViewById when first needed. updatePlayPauseButtons
     * keeps exactly one of the two visible whenever both are present.
     */
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Track info
    private String trackTitleText;
    /**
     * Cached title view. playTrack and onStop set it to null so the next setTrackTitle looks up
     * the current view again. updateControls treats null as a sign that the view is new and fills
     * it with the service's now-playing text.
     */
    private TextView trackTitleView;

    // Track times
    private TextView timeCurrentView;
    /**
     * Looked up only in the Stopped branch of AudioServiceReceiver. While it is null, the progress
     * updater and position broadcasts update only the time text.
     */
    private SeekBar seekBar;

    /**
     * The playlist this screen shows. It is replaced by the service's playlist when the two match
     * on connect, and by the manager's result on PLAYLIST_LOADED or PLAYLIST_EXPANDED. Most
     * actions check it for null first.
     */
    private Playlist playlist;

    // Tasks
    private PlaylistLoader pendingAdapterRefresh;

    // Communication
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Obtained in onCreate. onStart registers all three receivers on it and onStop unregisters
     * them, so broadcasts are only handled while the activity is started.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioService audioService;
    /**
     * Set only by onServiceConnected and cleared by onServiceDisconnected and onStop. The
     * audioService field is not cleared on disconnect, so it can outlive this flag.
     */
    private boolean serviceBound;
    /**
     * Set before each bindService call so a second onStart does not bind again while the first
     * bind is still connecting. onStop resets it together with serviceBound.
     */
    private boolean serviceBindRequested = false;
    private AudioCacheService audioCacheService;
    /**
     * Tracks the cache service connection. When the cache service is absent, the context-menu
     * cache actions fall back to starting it with explicit intents.
     */
    private boolean audioCacheBound;

    /**
     * onStop cancels it and drops the reference, so a sync never runs past the visible lifetime of
     * the screen.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Inflated fresh each time onCreateDialog builds the track info dialog. onPrepareDialog fills
     * its rows and onSaveInstanceState reads the scroll position from it.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is saved in the bundle, reset to 0 for each new
     * info, and reapplied in onPrepareDialog after layout.
     */
    int trackInfoScrollY;
    /**
     * These hold the text of the last track info dialog. They are written by showTrackInfo and
     * saved and restored through the bundle, so a recreated activity can show the same dialog
     * without fetching again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. Non-null when the progress dialog is prepared means a
     * fetch must start. It is saved as a parcelable, so a recreated activity restarts the fetch.
     * showTrackInfo, the failure paths and a cancel clear it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch. The progress dialog's cancel listener and onDestroy cancel it;
     * success and failure paths set it to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewHtml compares a stream URL against this value. When they are equal, onPrepareDialog
     * skips the stream query and shows empty stream info instead. volatile makes a write from one
     * thread visible to the others.
     */
    volatile String lastBadHtml;
    /**
     * Decided in onCreate from the track type and file arrays, or restored from the bundle. When
     * true, the playlist goes through the manager service, onStop saves it and onRestart reloads
     * or re-expands it.
     */
    private boolean playlistIsExpandable;
    /**
     * Asks for track 0 to be played once a playlist and a bound service are both present. onCreate
     * sets it to false.
     */
    private boolean autoPlayPending;
    // Views
    protected RecyclerView recyclerView;
    /**
     * Used by saveListPosition and restoreListPosition to store and restore the first fully
     * visible row.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Held only while needRefreshAction is true. Expanding its action view shows refresh progress
     * and collapsing it hides that progress.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that progress was asked for before the options menu existed. onCreateOptionsMenu
     * starts the progress once the item is found, and the flag is kept across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Controls whether the refresh item stays in the options menu. onCreate sets it when the
     * playlist is expandable, and it is saved in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should show content. The dialog's OK and cancel listeners
     * clear it, and it is saved so the dialog can be restored.
     */
    boolean showingTrackInfo;

    /**
     * These are ids for the activity's showDialog mechanism. onCreateDialog builds each dialog
     * once, and onPrepareDialog fills or starts it on every show.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * These three codes serve both as permission request codes and as the ringtone kind passed
     * through the permission flow. requestRingtonePermission and onRequestPermissionsResult map 1,
     * 2 and 3 to ringtone, notification and alarm.
     */
    private static final int PERMISSIONS_REQUEST_RINGTONE = 1;
    private static final int PERMISSIONS_REQUEST_NOTIFICATION = 2;
    private static final int PERMISSIONS_REQUEST_ALARM = 3;
    /**
     * Request code for the system write-settings screen. onActivityResult matches it to resume the
     * pending ringtone request.
     */
    private static final int CHANGE_WRITE_SETTINGS_PERMISSION = 50;
    /**
     * These hold the pending ringtone kind and track while a dialog or system screen is open. -1
     * means nothing is pending. Every outcome of the permission flows resets both to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingRingtoneIndex = -1;

    /**
     * onStart refreshes this from PodcastPreferences on each start.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Created on first use and then reused, so a new message replaces the one showing instead of
     * queuing behind it.
     */
    private Toast toastMessage = null;

    /**
     * These start with a fixed default. applyToolbarColors overwrites them with the explicit color
     * or the toolbar theme's color, and keeps the default when neither resolves.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Set by applyColors only when a secondary color other than -1 is given, then applied to the
     * controls bar.
     */
    private int controlsBackgroundColor;
    
    /**
     * These switches control which actions appear. onCreateTrackContextMenu reads them to add
     * items and onContextItemSelected checks them again before acting, so a hidden action cannot
     * run. onCreateOptionsMenu reads the share-menu switch.
     */
    private boolean showRingtoneAction = false;
    private boolean showNotificationAction = false;
    private boolean showAlarmAction = false;
    private boolean showShareContextMenuItem = true;
    private boolean showShareMenuItem = true;
    /**
     * Flipped by each blink tick to alternate the time text between visible and invisible.
     */
    private boolean progressVisible = false;
    /**
     * Created while the activity is constructed, so it is tied to the main looper. Posts from
     * info-task callbacks therefore run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Captured in onCreate from the default display.
     */
    private int displayRotation = -1;
    /**
     * Track requested through the "AutoPlayTrack" extra, or -1. The first of onServiceConnected or
     * refreshPlaylistView that has both a playlist and a service consumes it and resets it to -1,
     * so the track is started at most once.
     */
    private int autoPlayTrackIndex = -1;
    
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Runs when the bind completes. It refreshes the controls, then either adopts the
        // service's playlist when it matches this one, or gives the service this playlist when the
        // service has none. Finally it handles any pending autoplay.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service object. The steps below check
            // audioService for null before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            updateControls();

            // A paused service should not blink the time text, so the blinker is stopped after
            // updateControls.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (progressBlinker != null) {
                    progressBlinker.stop();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service playlist that is non-null and non-empty but does not match is left
                // alone. The service then keeps playing its own list, and this screen's controls
                // stay unchanged.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        // Update from service.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter pa = (PlaylistAdapter)recyclerView.getAdapter();
                        if (pa != null) {
                            pa.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Service has no playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                if (autoPlayTrackIndex >= 0) {
                    // A track was requested, and we're now ready to start playing it.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. onStop's unbind check relies on it, and audioService is
            // kept.
            serviceBound = false;
        }
    };

    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            audioCacheBound = true;
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608864915_110d03cf1f_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clears the bound flag and drops any pending adapter refresh, because no refresh can
            // come from a missing service.
            audioCacheBound = false;
            pendingAdapterRefresh = null;
        }
    };

    // Toggles the visibility of the current time on each tick.
    private BlinkTimer progressBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                // Each tick applies the current flag and then flips it. Starting from false, ticks
                // give invisible, visible, invisible, and so on.
                timeCurrentView.setVisibility(progressVisible? View.VISIBLE : View.INVISIBLE);
                progressVisible = !progressVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and time text from the service and reposts itself every 1000 ms only
     * while the service reports playing. Once playback pauses or stops, the chain ends until
     * updateControls posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, so the time shows "0:00".
                    // Otherwise TimeFormatter renders the position.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // Same update without a seek bar. The repost then goes through the time view
                // instead.
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Syncs the title, time and buttons with the service, but only when the service's playlist
     * matches this screen's. When the service has no track, the time is reset to "0:00".
     */
    private void updateControls() {
        if (audioService != null) {
            if (isCurrentPlaylistPlaying()) {
                if (audioService.hasTrack()) {
                    if (trackTitleView == null) {
                        // The title view is new, so give it the title the service has.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    // This posts the first tick of progressUpdater, which then keeps itself going
                    // while playback lasts.
                    if (audioService.isPlaying() && timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    setTimeText("0:00");
                }
                // The play/pause pair is updated even when the service has no track, so the
                // buttons always reflect the service's playing flag.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist is put in the manager's static slot before the SAVE intent is sent, so the
     * manager finds it when handling the intent. The file name matches the one used to load and
     * expand.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608864915_110d03cf1f_playlist.json");
        Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds "title (artist, album, year)", leaving out missing parts: title "Song", artist "A",
     * year "1999" gives "Song (A, 1999)". A remote item adds a space and the URL. With no title the URL
     * alone is used, and the text always goes through R.string.listening_to.
     */
    private String describeTrack(AudioItem item) {
        // Starts empty, so a null item, or one with neither title nor URL, still yields the
        // formatted resource with an empty argument.
        String trackInfo = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                trackInfo = item.title;
                boolean hasArtist = item.artist != null && item.artist.length() > 0;
                boolean hasAlbum = item.album != null && item.album.length() > 0;
                boolean hasYear = item.year != null && item.year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    trackInfo += " (";
                    if (hasArtist) {
                        trackInfo += item.artist;
                        if (hasAlbum) {
                            trackInfo += ", " + item.album;
                        }
                        if (hasYear) {
                            trackInfo += ", " + item.year;
                        }
                    } else if (hasAlbum) {
                        // Without an artist, the album leads. Album "B" with year "2000" gives
                        // "(B, 2000)", and a year alone gives "(2000)".
                        trackInfo += item.album;
                        if (hasYear) {
                            trackInfo += ", " + item.year;
                        }
                    } else if (hasYear) {
                        trackInfo += item.year;
                    }
                    trackInfo += ")";
                }
                // Only a titled remote item gets its URL appended. An untitled item already fell
                // through to the URL-only branch below.
                if (item.isRemote()) {
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                trackInfo = item.uri;
            }
        }
        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Asks the manager to load the saved playlist file. The maximum age is passed as an extra:
     * onCreate and onRestart pass one day, 24*60*60*1000 = 86,400,000 ms, and onCreate passes 0
     * while track info is being restored. The manager answers with PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608864915_110d03cf1f_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Clears the task and the pending item first, so a later cancel of the progress dialog has
     * nothing to cancel. The UI work is posted because the task callbacks that call this may not
     * be on the UI thread. Tags are the file's, or null for a stream.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info, final TrackInfo tags) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is dropped before the info dialog is shown, so the two
                    // never appear together.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcastInfo = "";
                    // StreamInfo.empty() is compared by identity, as a shared placeholder. Both it
                    // and null mean there are no stream details, and the item title is used alone.
                    if (info == null || info == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                    } else {
                        String lineBreak = System.getProperty("line.separator");
                        // With a stream song title, the text becomes the item title, two line
                        // breaks, then the song. Item "Radio" and song "Tune" give "Radio", a
                        // blank line, "Tune".
                        trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineBreak + lineBreak + info.getSongTitle() : item.title;
                        // A status other than 0 counts as online. Each listener, peak, max and
                        // bitrate line is followed by a line break except the last.
                        shoutcastInfo += getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineBreak;
                        shoutcastInfo += getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)) + lineBreak;
                        shoutcastInfo += getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)) + lineBreak;
                        shoutcastInfo += getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)) + lineBreak;
                        shoutcastInfo += getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    // Without tags, artist, album and year are blanked so onPrepareDialog hides
                    // those rows for this dialog.
                    trackInfoArtist = tags != null ? tags.artist : "";
                    trackInfoAlbum = tags != null ? tags.album : "";
                    trackInfoYear = tags != null ? tags.year : "";
                    trackInfoDescription = item.description;
                    // A new info always opens scrolled to the top; onSaveInstanceState captures
                    // any later scrolling.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * The app-wide preferences file where setPlaylistMode and setRepeatMode store their modes as
     * enum names.
     */
    private SharedPreferences getPlaybackPreferences() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the shuffle mode to this screen's playlist and to the service's, which may be a
     * different object. The mode is then stored under "PLAYLIST_MODE", and the message is toasted
     * when non-empty. Menu callers pass null to stay silent.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Set current playlist, if any.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        // Set service's playlist, if any.
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = getPlaybackPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the value is on disk before the toast shows.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat mode reaches the service through its setter rather than by writing the playlist
     * field, and is stored under "REPEAT_MODE". onClick cycles through the modes by reading
     * playlist.repeatMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = getPlaybackPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Cache entries hold names relative to the cache service. getPath turns one into a file path
     * before the existence check. With no bound cache service, or an empty name, the result is
     * false.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getPath(path)).exists();
    }

    /**
     * A null URL is never new. Any other URL is new unless it equals lastBadHtml; while
     * lastBadHtml is null, every non-null URL is new.
     */
    private boolean isNewHtml(String urlText) {
        return urlText != null && !urlText.equals(lastBadHtml);
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the service's place in it.
     * Callers have already stored the loaded playlist in playlist. If the service's list differs
     * and does not match the loaded one, nothing is handed over.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(loadedPlaylist)) {
                        return;
                    }
                    // The service's own index is kept only when it still points at the item the
                    // service reports as current. Otherwise the loaded list is searched by item
                    // and then by URI, and -1 results when neither finds it.
                    int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                    if (servicePlaylistIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(servicePlaylistIndex), audioService.getCurrentItem())) {
                        // Find the service's current track in the loaded playlist.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            servicePlaylistIndex = loadedPlaylist.indexOf(currentItem);
                            if (servicePlaylistIndex == -1) {
                                servicePlaylistIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            servicePlaylistIndex = -1;
                        }
                    }
                    // An index that fails isValidIndex, such as -1, leaves the loaded playlist's
                    // current index as it was.
                    if (loadedPlaylist.isValidIndex(servicePlaylistIndex)) {
                        loadedPlaylist.setCurrentIndex(servicePlaylistIndex);
                    }
                }
                // The loaded playlist takes the service's playback state, so the list shows the
                // real state after the swap.
                loadedPlaylist.playbackState = audioService.getState();
            }
            // Reached when the service has no playlist or the lists are compatible. The service
            // then plays from the loaded instance.
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Yes and No share one listener that tells them apart by the which argument. Back or outside
     * taps go to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener,
                                                    DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.yes, onClickListener)
                .setNegativeButton(android.R.string.no, onClickListener)
                .setOnCancelListener(onCancelListener);

        // Create the AlertDialog
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Pause shows only when the service is playing and its playlist matches this screen's;
     * otherwise play shows. Example: the service playing another list still leaves play visible
     * here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingThis = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // After the superclass loads its ads, the content ad goes into the layout below the list.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final boolean shouldShowAds() {
        // Decided by the shared helper for the "none" key.
        return adHelper.isEnabled(this, "none");
    }

    private static String getEventName() {
        // Lower-cases the fixed type and appends "_event", giving "radio_event".
        return (("Radio".toLowerCase()) + "_event");
    }

    /**
     * Records the request first, because the rationale dialog and the system prompt finish later.
     * Without storage permission, it either explains and asks, or asks at once. The ringtone kind
     * doubles as the request code, so onRequestPermissionsResult can tell which kind to set. With
     * permission already held, it sets the sound at once.
     */
    private void requestRingtonePermission(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingRingtoneIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Don't have permission to use storage yet.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()  {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel/No
                                        pendingRingtoneType = -1;
                                        pendingRingtoneIndex = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is read from the pending field here,
                                        // because the dialog may answer after the method returned.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608864915_110d03cf1f.this,
                                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRingtoneType);
                                        break;
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingRingtoneIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingRingtoneIndex = -1;
                            }
                        }
                );
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            return;
        }
        // Already have permission to use storage.
        switch (ringtoneType) {
            case PERMISSIONS_REQUEST_RINGTONE:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case PERMISSIONS_REQUEST_NOTIFICATION:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case PERMISSIONS_REQUEST_ALARM:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRingtoneType = -1;
        pendingRingtoneIndex = -1;
    }

    /**
     * Null or empty text shows nothing. Otherwise the shared toast gets the new text and is shown
     * again.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toastMessage == null) {
                toastMessage = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toastMessage != null) {
                toastMessage.setText(toastText);
                toastMessage.show();
            }
        }
    }

    /**
     * -1 means no explicit color, so the toolbar theme attribute's color is tried and the current
     * primary is kept if the attribute is absent. The primary color then tints the play, pause and
     * stop icons and colors the title and time text.
     */
    private void applyToolbarColors(int primaryThemeColor) {
        if (primaryThemeColor != -1) {
            primaryColor = primaryThemeColor;
        } else {
            int themeRef = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            primaryColor = themeRef != 0? ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeRef)) : primaryColor;
        }

        // The secondary color defaults to the primary one and takes the toolbar theme's color when
        // that resolves.
        secondaryColor = primaryColor;
        int themeRef = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeRef != 0) {
            secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeRef), primaryColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Before API 23 the write-settings permission is granted at install, so only later versions
     * need the system check.
     */
    private boolean canWriteSettings() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Ringtones need the system write-settings right. This asks through a dialog and, on Yes,
     * opens the system screen for this package. The answer arrives in onActivityResult under
     * CHANGE_WRITE_SETTINGS_PERMISSION, which resumes the storage-permission step.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingRingtoneIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_NEGATIVE:
                                // No
                                pendingRingtoneType = -1;
                                pendingRingtoneIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                                startActivityForResult(intent, CHANGE_WRITE_SETTINGS_PERMISSION);
                                break;
                            default:
                                pendingRingtoneType = -1;
                                pendingRingtoneIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingRingtoneIndex = -1;
                    }
                }
        );
    }

    /**
     * The text is stored even when no view exists yet. It is saved in the bundle and compared by
     * the receiver's Stopped and text-change logic.
     */
    private void setTrackTitle(String titleText) {
        trackTitleText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Looks up the time view on first use. Calls made before the controls exist do nothing.
     */
    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Marks the track current, then takes the item through the adapter. The service gets this
     * playlist and a play intent with the index. If the service is not bound yet, it binds with
     * the same intent, and onServiceConnected refreshes the controls instead of updateControls
     * here.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter pa = (PlaylistAdapter)recyclerView.getAdapter();
        // Without an adapter or a service, the index change stays local and nothing is started.
        AudioItem item = pa != null? (AudioItem)pa.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);

            startService(intent);

            // The title view is dropped so the next setTrackTitle finds the view now on screen.
            trackTitleView = null;	// get current view in next call to setTrackTitle()

            // If not bound, bind now; the connection refreshes the controls once bound.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateControls();
        }
    }

    /**
     * Checks run in order: mounted external storage, a playlist, a valid index, not a live stream,
     * and telephony when the kind is a ringtone. The first failure shows a long toast. On success,
     * SetRingtoneService gets the item, the playlist folder and the kind, and reports back by
     * broadcast.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        String unableToSetStream = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, unableToSetStream, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // A device without telephony has no ringtone to set.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Calls service to set ringtone.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String unableToSet = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, unableToSet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException, so callers pass only the three types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int nameId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(nameId);
    }

    /**
     * Starts a background rebuild of the playlist from resource arrays. An empty playlist built
     * with the current shuffle mode and repeat OFF is put in the manager's static slot, then the
     * array ids and file name are sent with save-after-expand set. Refresh progress shows until
     * PLAYLIST_EXPANDED or an expand error arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608864915_110d03cf1f/radio_playlist_69";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608864915_110d03cf1f_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608864915_110d03cf1f_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608864915_110d03cf1f_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608864915_110d03cf1f_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608864915_110d03cf1f_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Creates the adapter on first call and only swaps the playlist afterwards, keeping the view's
     * adapter instance. The saved scroll row is restored, then any pending autoplay runs if a
     * playlist and a service are both present.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608864915_110d03cf1f));
        } else {
            PlaylistAdapter pa = (PlaylistAdapter) recyclerView.getAdapter();
            if (pa != null) {
                pa.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean matches = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||. A stopped service, or one paused on a non-matching
                // playlist, starts the track; paused on this same list does not.
                if (audioService.isStopped() || audioService.isPaused() && !matches) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else {
                // With no requested index and no pending autoplay, nothing else is done and
                // autoPlayPending is left unchanged.
                if (!autoPlayPending) {
                    return;
                }
                boolean matches = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !matches) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Prefers the screen's playlist, then the service's mode, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode;
        if (playlist != null) {
            shuffleMode = playlist.shuffleMode;
        } else if (audioService != null) {
            shuffleMode = audioService.getShuffleMode();
        } else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row saved in this activity's own preferences. Row 0 is used when nothing has
     * been saved yet.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, along with the
     * playlist's playback state and current index when there is a playlist. Called from onPause
     * and before a refresh.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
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
     * Before the menu exists, this only records the request. onCreateOptionsMenu calls it again
     * once refreshMenuItem is set.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // The menu item isn't ready yet; start once it is.
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    /**
     * Also clears any deferred request, so a later menu build does not restart the progress.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Only the playlist match is checked, not playback state. A paused or stopped service on this
     * list still counts.
     */
    private boolean isCurrentPlaylistPlaying() {
        // Is audioService's playlist the one being shown now?
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored. Any other position goes
     * straight to playTrack.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1608864915_110d03cf1f_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * A secondary color of -1 leaves the controls background untouched. The primary color is then
     * applied through applyToolbarColors.
     */
    @Override
    protected final void applyColors(int secondaryThemeColor, int primaryThemeColor) {
        if (secondaryThemeColor != -1) {
            controlsBackgroundColor = secondaryThemeColor;
            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyToolbarColors(primaryThemeColor);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608864915_110d03cf1f_activity_title);
    }

    /**
     * A missing telephony manager counts as having telephony. Only PHONE_TYPE_NONE reports that
     * there is none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE) ;
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * On return from the write-settings screen, a granted right resumes the storage-permission
     * step with the stored request, and a refused right clears it. Other request codes go to the
     * superclass only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHANGE_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                // Permission to write settings was granted.
                if (pendingRingtoneType != -1 && pendingRingtoneIndex != -1) {
                    requestRingtonePermission(pendingRingtoneType, pendingRingtoneIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingRingtoneIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play, pause and stop act only with a bound service. Previous and next use the service when
     * this screen's playlist is the playing one, and otherwise move the local current index and
     * redraw the list. The indicators toggle shuffle and cycle repeat modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play resumes at the playlist's current index, or index 0 when there is no
                    // playlist.
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventName();
                    getString(R.string.Shoutcastradio_1608864915_110d03cf1f_activity_title);
                    return;
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                    return;
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                    return;
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        // Moving locally only changes which row is current; nothing starts
                        // playing.
                        playlist.previous();
                        RecyclerView.Adapter pa = recyclerView.getAdapter();
                        if (pa != null) {
                            pa.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter pa = recyclerView.getAdapter();
                        if (pa != null) {
                            pa.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            } else if (id == R.id.indicator_shuffle) {
                // Click on shuffle image toggles between shuffle and sequential.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                return;
            } else if (id == R.id.indicator_repeat) {
                // Click on repeat image toggles between repeat modes.
                Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast each
                // time. No playlist reads as OFF, so the first click sets ONE_TRACK.
                switch (mode) {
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
                return;
            }
        }
    }

    /**
     * Set-up order matters here. Controls are inflated before their buttons are looked up, saved
     * state is read before the playlist decision, and the playlist is either loaded through the
     * manager or built synchronously. Display rotation and theme colors come last, after the views
     * exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608864915_110d03cf1f_activity_title);

        ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated root with its own layout id, rather than renaming it.
            controlStub.setInflatedId(View.NO_ID);
            // If inflation yields nothing, the stub is hidden so it takes no space.
            if (controlStub.inflate() == null) {
                controlStub.setVisibility(View.GONE);
            }
        }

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

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Fixed size lets the list skip relayout when adapter contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Remember the current theme
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }

        // True when the track info dialog or a pending fetch is being restored. The playlist load
        // then gets age 0 instead of one day.
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            restoringTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(INFO_ITEM);
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);

            // The last title text is restored and shown before the service reconnects.
            trackTitleText = savedInstanceState.getString(STATUS_TEXT);
            if (trackTitleText != null) {
                setTrackTitle(trackTitleText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no autoplay was requested.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // A load already under way in the manager is not started again. Only its progress
        // indication is restored below.
        boolean hasLoadedPlaylist = Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.isLoading(this);
        if (!hasLoadedPlaylist) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608864915_110d03cf1f_track_types,
                    R.array.Shoutcastradio_1608864915_110d03cf1f_track_files);

            // Expandable playlists go through the manager asynchronously; its broadcast later
            // fills the list. The refresh action is offered for them.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                long idleDurationMs = 24 * 60 * 60 * 1000;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? idleDurationMs : 0L);
            } else {
                // Create playlist from resources in the foreground.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608864915_110d03cf1f/radio_playlist_69";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608864915_110d03cf1f_track_files,
                        R.array.Shoutcastradio_1608864915_110d03cf1f_track_titles,
                        R.array.Shoutcastradio_1608864915_110d03cf1f_track_descriptions,
                        R.array.Shoutcastradio_1608864915_110d03cf1f_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = getPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = this.getClass().getName();
                playlist = resourceExpander.build();

                refreshPlaylistView();
            }
        } else {
            // With a saved bundle, the expandable and refresh flags were restored above. Without
            // one, they are recomputed from the resources here.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608864915_110d03cf1f_track_types,
                        R.array.Shoutcastradio_1608864915_110d03cf1f_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            boolean isExpanding = Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.isExpanding(this);
            if (isExpanding) {
                startRefreshProgress();
            }
        }

        // This allows hardware volume controls to work.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Ads
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Rotation
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation is recorded only when a default display is available.
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Theme colors
        applyToolbarColors(-1);
    }

    /**
     * The info dialog's OK and cancel both clear showingTrackInfo so it is not restored later. The
     * progress dialog is indeterminate, and cancelling it cancels the running fetch. Other ids go
     * to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Close
                                Shoutcastradio_1608864915_110d03cf1f.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // User cancelled
                                Shoutcastradio_1608864915_110d03cf1f.this.showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel the task
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            Shoutcastradio_1608864915_110d03cf1f.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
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
     * The share item is forced into the action bar when enabled and removed otherwise. The refresh
     * item is kept only when needRefreshAction is set, and a deferred progress request starts now
     * that it exists. The superclass gets the inflater and menu to finish the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareMenuItem) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info fetch and stops the blinker before the activity goes, and drops the service
     * reference.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        progressBlinker.stop();
        audioService = null;
        super.onDestroy();
    }

    /**
     * Refresh saves the scroll position before expanding. Share prefers the service's now-playing
     * text, adds the URL for a remote track, falls back to describing the playlist's current item,
     * and finally to the theme name. The shuffle cases leave handled false, so the superclass also
     * sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608864915_110d03cf1f_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share:
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    // The service's placeholder "no track" text is not shared as a title.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = describeTrack(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                // Stop audio service
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            default:
                break;
        }

        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is saved on every pause, so recreation and refresh return to the same
        // row.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For the info dialog, each section's heading, divider and text show only when the stored text
     * is non-empty. For the progress dialog, a pending item starts a fetch suited to its type.
     * Without a pending item, the dialog is removed again, as when a fetch finished before
     * recreation.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView infoTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (infoTextView != null) {
                        // A null or empty title shows the "no title" text instead.
                        infoTextView.setText(trackInfoTitle!= null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistHeadingLayout = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    infoTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingLayout != null) {
                            artistHeadingLayout.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoArtist);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingLayout != null) {
                            artistHeadingLayout.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingLayout = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    infoTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingLayout != null) {
                            albumHeadingLayout.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoAlbum);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingLayout != null) {
                            albumHeadingLayout.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingLayout = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    infoTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingLayout != null) {
                            yearHeadingLayout.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoYear);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingLayout != null) {
                            yearHeadingLayout.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingLayout = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    infoTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingLayout != null) {
                            shoutcastHeadingLayout.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoShoutcast);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingLayout != null) {
                            shoutcastHeadingLayout.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingLayout = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    infoTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingLayout != null) {
                            descriptionHeadingLayout.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoDescription);
                            infoTextView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the dialog lays out.
                                // Scrolling earlier would clamp to an empty range.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeadingLayout != null) {
                            descriptionHeadingLayout.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                if (pendingTrackInfoItem != null) {
                    final AudioItem item = pendingTrackInfoItem;
                    // Live streams are queried for stream details with StreamInfoTask. A URL equal
                    // to lastBadHtml skips the query and shows the item with empty stream info.
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            StreamInfoTask.Listener handler = new StreamInfoTask.Listener() {
                                @Override
                                public void onStreamInfo(final StreamInfo info) {
                                    // A null or placeholder result counts as failure. The fetch
                                    // state is cleared and the progress dialog is removed on the
                                    // UI thread, with no info dialog.
                                    if (info != null && info != StreamInfo.empty()) {
                                        showTrackInfo(item, info, null);
                                    } else {
                                        // Failed
                                        trackInfoTask = null;
                                        pendingTrackInfoItem = null;
                                        if (uiHandler != null) {
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                                }
                                            });
                                        }
                                    }
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(handler);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                            return;
                        }
                        showTrackInfo(item, StreamInfo.empty(), null);
                        return;
                    }
                    this.pendingTrackInfoItem = item;
                    InfoCallback handler = new InfoCallback() {
                        @Override
                        public void onTrackInfo(final TrackInfo trackInfo) {
                            // File tags come back through this callback from either the asset or
                            // the remote task. A null or TrackInfo.none() result closes the
                            // progress dialog without showing info.
                            if (trackInfo != null && trackInfo != TrackInfo.none()) {
                                showTrackInfo(item, StreamInfo.empty(), trackInfo);
                            } else {
                                // Failed
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(handler);
                        trackInfoTask = assetTask;
                        try {
                            String fileName = item.uri;
                            String assetFolder = playlist != null ? playlist.folder : null;
                            // The asset path joins folder and file name. Folder "music" and file
                            // "a.mp3" give "music/a.mp3"; a null or empty folder gives "a.mp3".
                            String assetPath = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + fileName : fileName;
                            // openFd throws IOException when the asset is missing or cannot be
                            // opened as a descriptor. That path clears the fetch state and closes
                            // the progress dialog.
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    // Items that are neither live streams nor assets are read remotely by URI.
                    RemoteInfoTask remoteTask = new RemoteInfoTask(handler);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{item.uri});
                    return;
                }
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the ringtone kind chosen in requestRingtonePermission. A cancelled
     * prompt gives empty results, so nothing is set. The pending request is cleared after every
     * result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSIONS_REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSIONS_REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingRingtoneIndex = -1;
    }

    /**
     * Only expandable playlists are refreshed on return. An EXPANDED status re-runs the expansion,
     * and a SAVED status reloads with a one-day age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                long idleDurationMs = 24 * 60 * 60 * 1000;
                loadPlaylist(idleDurationMs);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that state is being carried across a configuration change; onPause resets the
        // mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * These keys link onSaveInstanceState to onCreate. Renaming one loses that value on the next
     * recreation.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD_HTML = "LastBad7Html";
    private static final String INFO_ITEM = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private final static String STATUS_TEXT = "StatusText";

    /**
     * The pending item is stored only when present, so onCreate reads null otherwise. The dialog
     * scroll is read from the live view only while the dialog is showing; otherwise no scroll is
     * written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);

        if (pendingTrackInfoItem != null) {
            icicle.putParcelable(INFO_ITEM, pendingTrackInfoItem);
        }
        icicle.putString(LAST_BAD_HTML, lastBadHtml);

        icicle.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                icicle.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }
        icicle.putString(TRACK_INFO_TITLE, trackInfoTitle);
        icicle.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        icicle.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        icicle.putString(TRACK_INFO_YEAR, trackInfoYear);
        icicle.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        icicle.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        icicle.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);

        icicle.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        icicle.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);

        icicle.putString(STATUS_TEXT, trackTitleText);
    }

    /**
     * Binds once per start unless a bind is already under way, and registers each receiver only if
     * it is not registered. It then syncs the controls, which does nothing until the service is
     * bound.
     */
    @Override
    public void onStart() {
        super.onStart();

        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // The bind intent carries the START action and a player type. bindService uses it only
            // to reach AudioService.
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null,
                    this, AudioService.class);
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
            IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateControls();
    }

    /**
     * Saves an expandable playlist unless a save is already running, and cancels any cache sync.
     * It then unbinds and unregisters all receivers, so no broadcast reaches a stopped screen.
     * Cached view references are dropped and refresh progress is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistIsExpandable && !Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Close connection to service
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
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {

    }

    /**
     * Each item's group id selects the action and its item id carries the track position. Info
     * needs a non-null item, and ringtone also needs telephony. Invalid positions or a missing
     * playlist add nothing.
     */
    @Override
    public void onCreateTrackContextMenu(final ContextMenu menu, final int position)
    {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneAction && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationAction) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmAction) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareContextMenuItem) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on group id, with the track position in the item id. Group 1 maps to ringtone, 2
     * to notification and 3 to alarm, each asking for the write-settings right first if needed. 4
     * shares, 6 shows info, 11 and 12 download, 13 cancels a download, 14 to 17 control playback,
     * 18 stops a download and 19 removes a cached file.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if (item.getItemId() != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: {
                    // Ringtone
                    if (showRingtoneAction) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(PERMISSIONS_REQUEST_RINGTONE, item.getItemId());
                        } else {
                            requestWriteSettingsPermission(PERMISSIONS_REQUEST_RINGTONE, item.getItemId());
                        }
                    }
                    break;
                }
                case 2: {
                    // Notification sound
                    if (showNotificationAction) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(PERMISSIONS_REQUEST_NOTIFICATION, item.getItemId());
                        } else {
                            requestWriteSettingsPermission(PERMISSIONS_REQUEST_NOTIFICATION, item.getItemId());
                        }
                    }
                    break;
                }
                case 3: {
                    // Alarm sound
                    if (showAlarmAction) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(PERMISSIONS_REQUEST_ALARM, item.getItemId());
                        } else {
                            requestWriteSettingsPermission(PERMISSIONS_REQUEST_ALARM, item.getItemId());
                        }
                    }
                    break;
                }
                case 4: {
                    // Share
                    if (showShareContextMenuItem) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(item.getItemId());
                            if (audioItem != null) {
                                String shareText = describeTrack(audioItem);
                                // When the description comes out empty, the theme name is used as
                                // the shared text.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }

                case 6:
                    // Track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(item.getItemId());
                        if (audioItem != null) {
                            // Setting the pending item before showDialog makes onPrepareDialog
                            // start the fetch.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case 11:
                    // Play with cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(item.getItemId());
                        // Only downloadable, non-live items are downloaded. Once complete, a
                        // PendingIntent plays the track, so playback waits for the file.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh request code. Otherwise the system
                            // could hand back an earlier intent that differs only in extras.
                            int requestCode = RequestCodes.next();
                            Playlist p = playlist;
                            String name = audioItem.title;
                            Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null,
                                    this, AudioService.class);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", item.getItemId());
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                            if (p != null) {
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", p.id);
                            }
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.getActionPrefix());
                            if (name != null && !name.isEmpty()) {
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", name);
                            }
                            // A pending load intent lets the service reload this playlist file, if
                            // needed, before it plays.
                            Intent loadPlaylistIntent = Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1608864915_110d03cf1f_playlist.json");
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    // Without a bound cache service, the download is started
                                    // through an explicit intent with autoplay set.
                                    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getString(R.string.Shoutcastradio_1608864915_110d03cf1f_activity_title);
                                break;
                            }
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case 12:
                    // Download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(item.getItemId());
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(item.getItemId());
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                case 14:
                case 15:
                    // Play
                    playTrack(item.getItemId());
                    getEventName();
                    getString(R.string.Shoutcastradio_1608864915_110d03cf1f_activity_title);
                    break;

                case 16:
                    // Pause playback of track
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(item.getItemId())) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 17:
                    // Stop playback of track
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(item.getItemId())) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 18:
                    // Stop download
                    if (audioService != null && playlist != null) {
                        boolean needsUpdate = false;
                        // For the playing list, playback stops and the cache progress resets to 0.
                        // For any other list, only the progress resets. The list is redrawn only
                        // when something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(item.getItemId())) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(item.getItemId()), 0);
                            }
                            needsUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(item.getItemId()), 0);
                            needsUpdate = true;
                        }
                        if (needsUpdate) {
                            RecyclerView.Adapter pa = recyclerView.getAdapter();
                            if (pa != null) {
                                pa.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // Remove from cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(item.getItemId());
                        if (audioItem != null) {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // starts the service.
                            if (audioCacheService != null) {
                                audioCacheService.delete(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts. Read-only or absent storage makes setAsRingtone report that
        // it cannot set the sound.
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Set successfully.
            } else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
                // Error
            }
        }
    }

    /**
     * Handles the manager's results. A loaded or expanded playlist replaces the screen's own, and
     * a missing saved playlist triggers an expansion. Expand errors stop refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Playlist loaded from cache
                boolean attachToService = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    // Swap in loaded playlist. Do not auto play it.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    savePlaylist();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updateControls();

                    // As on connect, a paused service must not leave the time text blinking.
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (progressBlinker != null) {
                            progressBlinker.stop();
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // There was no loaded playlist. Start expanding resources.
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expanded resources into playlist.
                boolean attachToService = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // Progress stops even when the slot held no playlist, so the refresh indicator
                // cannot spin forever.
                stopRefreshProgress();

            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusError = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusError != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING stops the refresh progress.
                    PlaylistStatus ps = PlaylistStatus.valueOf(statusError);
                    switch (ps) {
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
     * Mirrors service broadcasts onto the controls. STATE_CHANGED sets buttons, blinker and time,
     * POSITION_CHANGED moves the time, NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
     * Broadcasts about another playlist are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only react when the activity's playlist is the one the service is using.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows pause, resets the time to "0:00" and blinks the time text
                    // while the track loads.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (progressBlinker != null && timeCurrentView != null) {
                            progressBlinker.start();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (progressBlinker != null && timeCurrentView != null) {
                            progressBlinker.start();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Stopping clears a real title but leaves the "no track" text in place.
                        if (trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updateControls();
                        updatePlayPauseButtons(true);
                        if (progressBlinker != null && timeCurrentView != null) {
                            progressBlinker.start();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Paused stops the blinker but does not force the time text visible, so it
                        // stays as the last tick left it.
                        updatePlayPauseButtons(false);
                        if (progressBlinker != null) {
                            progressBlinker.stop();
                        }
                        break;

                    default:
                        break;
                }
                // Every state change redraws the list so row indicators follow the service.
                RecyclerView.Adapter pa = recyclerView.getAdapter();
                if (pa != null) {
                    pa.notifyDataSetChanged();
                }
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra reads as 0 and shows "0:00".
                    int trackPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(trackPosition);
                    String positionAsText = TimeFormatter.format(trackPosition);
                    setTimeText(positionAsText);
                } else {
                    int trackPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    String positionAsText = TimeFormatter.format(trackPosition);
                    setTimeText(positionAsText);
                }
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows "no track". While the service is stopped, new text
                // blanks a real title instead of showing it.
                if (title != null && title.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                        title = "";
                    }
                } else {
                    // Track has no text to show
                    title = getString(R.string.no_track);
                }
                setTrackTitle(title);
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String trackErrorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (trackErrorMessage != null) {
                    setTrackTitle(trackErrorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reconciles the cache service's per-track state with files on disk and the service's playback
     * in the background. It returns whether anything changed, so the list is redrawn only then.
     * Its activity field must be set before execute, because doInBackground reads through it.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1608864915_110d03cf1f activity;

        @Override
        protected Object doInBackground(final Object... params)
        {
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean keepFiles = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isPlaylistMatched = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the playlists differ, an empty item stands in for the current one, so
                    // no track here is treated as current.
                    AudioItem serviceCurrentItem = isPlaylistMatched ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int n = activity.playlist.size();
                    // The loop checks isCancelled before each item, so onStop's cancel ends it
                    // early.
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        boolean isItemCurrent = item.isSameAs(serviceCurrentItem);

                        // Check and adjust "keep" values in cache
                        if (activity.audioCacheService.hasItem(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.cached) {
                                // A cached entry whose file is gone, or whose caching is turned
                                // off, is marked incomplete.
                                if (!(keepFiles && activity.cachedFileExists(cacheItem.fileName))) {
                                    // Cache file doesn't exist, so item is no longer "kept".
                                    activity.audioCacheService.setComplete(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (keepFiles && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued entries are downloaded only when auto-download is on and the
                            // item is a downloadable non-live track. Entries that still claim
                            // PLAYING or STREAMING but are not the service's current track become
                            // STOPPED.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!isPlaylistMatched || !isItemCurrent)) {
                                // An item outside the service's playlist can't be playing.
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        if (isPlaylistMatched && isItemCurrent) {
                            // Update state of the current item in cache.
                            CacheItem.CacheState newState;
                            // The current track's cache state follows the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused. A stopped service leaves
                            // it unchanged.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    newState = CacheItem.CacheState.STREAMING;
                                } else {
                                    newState = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!activity.audioService.isPaused()) {
                                    continue;
                                }
                                newState = CacheItem.CacheState.PAUSED;
                            }
                            activity.audioCacheService.setState(uri, newState);
                            changed = true;
                        }
                    }
                } else {
                    // Without a service, only the kept and complete flags are reconciled. Playback
                    // states are left as they are.
                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;

                        // Check and adjust "keep" values in cache
                        if (activity.audioCacheService.hasItem(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.cached) {
                                if (keepFiles && activity.cachedFileExists(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setComplete(uri, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (keepFiles && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(final Object result)
        {
            Boolean resultBool = (Boolean)result;
            // The list is redrawn only when the sync was not cancelled, reported a change, and the
            // list still exists.
            if (!isCancelled() && resultBool && activity.recyclerView != null) {
                RecyclerView.Adapter pa = activity.recyclerView.getAdapter();
                if (pa != null) {
                    pa.notifyDataSetChanged();
                }
            }
        }
    }
}
