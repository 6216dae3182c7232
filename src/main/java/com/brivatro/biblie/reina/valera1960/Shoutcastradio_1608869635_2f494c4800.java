/*
 * Shows a radio playlist in a RecyclerView and drives playback through a bound AudioService, while
 * AudioCacheService tracks downloaded copies of tracks. The playlist is either built at once from
 * resource arrays or, when it is expandable, loaded or expanded by the PlaylistManager service,
 * whose results come back as local broadcasts to PlaylistManagerReceiver. The `playlist` field is
 * the shared state: the service connection, the broadcast receivers, the adapter and the buttons
 * all read it, and several of them swap it for the service's instance when the two match. onStart
 * binds the service and registers the receivers, and onStop saves, unbinds and unregisters them,
 * so every callback that touches `audioService` has to allow for it being null. Per-track
 * context-menu actions cover track-info dialogs, cache downloads and setting a track as ringtone,
 * notification or alarm sound, behind a write-settings then storage permission chain.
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

public class Shoutcastradio_1608869635_2f494c4800 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
     * onActivityResult matches on it to resume the pending ringtone action.
     */
    static final int REQUEST_CODE_CHANGE_SETTINGS = 50;
    /**
     * Ids used with showDialog, onCreateDialog and onPrepareDialog: one is the track-info dialog,
     * the other the indeterminate progress dialog shown while the info is fetched.
     */
    static final int DIALOG_AUDIO_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Menu group ids. The group picks the action in onContextItemSelected and the item id carries
     * the track index. The three sound groups below also serve as permission request codes, so
     * onRequestPermissionsResult can switch on them.
     */
    static final int CONTEXT_GROUP_TRACK_INFO = 6;
    static final int CONTEXT_GROUP_SET_RINGTONE = 1;
    static final int CONTEXT_GROUP_SET_NOTIFICATION_SOUND = 2;
    static final int CONTEXT_GROUP_SET_ALARM = 3;
    static final int CONTEXT_GROUP_SHARE = 4;
    static final int CONTEXT_GROUP_DOWNLOAD = 11;
    static final int CONTEXT_GROUP_QUEUE_AND_DOWNLOAD = 12;
    static final int CONTEXT_GROUP_STOP_DOWNLOAD = 13;
    static final int CONTEXT_GROUP_PLAY_CACHED = 14;
    static final int CONTEXT_GROUP_PLAY = 15;
    static final int CONTEXT_GROUP_PAUSE = 16;
    static final int CONTEXT_GROUP_STOP = 17;
    static final int CONTEXT_GROUP_REMOVE_FROM_CACHE = 18;
    static final int CONTEXT_GROUP_DELETE = 19;

    private static boolean sessionStarted = true;
    /**
     * Shared by every instance of the activity; shouldShowAds asks it whether ads are enabled.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
    private int backgroundColor;
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    private PlaylistCacheTask cacheTask;
    private View trackInfoView;
    /**
     * Text for the track-info dialog. It is filled by setTrackInfo or by the TrackInfoTask
     * listener, read by onPrepareDialog, and saved and restored through the instance state so the
     * dialog survives a configuration change.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; it is non-null while the progress dialog is meant to be
     * up. It is stored as a parcelable so a fetch in progress can be resumed after recreation.
     */
    AudioItem gettingTrackInfo;
    /**
     * Fetch in flight. It is cancelled when the progress dialog is cancelled and in onDestroy, and
     * cleared as soon as a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose info lookup returned null. isNewBadHtml compares against
     * it so that stream is not queried again. It is volatile so a write from a task callback is
     * seen by other threads.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist resources must be expanded by PlaylistManager before use. It decides
     * whether onRestart reloads and onStop saves the playlist.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    /**
     * Set while the activity hands over a non-configuration instance and reset in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records that refresh progress was requested before the options menu existed;
     * onCreateOptionsMenu replays it once refreshMenuItem is available.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh menu item is kept. It is true for expandable playlists and saved across
     * recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open or being prepared; cleared by the dialog's OK and
     * cancel handlers.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not yet resolved; onCreate replaces it with ThemeHelper.getThemeId. The share
     * actions use it as a fallback name.
     */
    int themeColor = -1;
    /**
     * Remember which context action (a CONTEXT_GROUP value) and which track are waiting on
     * permissions across the dialog, settings-screen and permission-result callbacks. -1 means
     * nothing is pending, and every path that ends the chain resets both fields.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Reused by showToast so a new message replaces the text of the one already showing instead of
     * queueing another toast.
     */
    private Toast toast = null;
    /**
     * Placeholder tint until applyThemeColors resolves the theme colors in onCreate and
     * applyColors.
     */
    private int accentColor = 0xDfffffff;
    private int highlightColor = 0xDfffffff;
    /**
     * bindRequested blocks a second bindService from onStart or playTrack while a bind is still
     * connecting. onStop clears both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches checked both when the context menu is built and again when an entry is
     * handled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * Visibility to apply on the next blink tick, flipped by progressHider on every run.
     */
    private boolean blinkVisible = false;
    /**
     * Created when the activity is constructed, so posted runnables run on the main thread.
     * showTrackInfo relies on this to touch dialogs from task callbacks.
     */
    private final Handler handler = new Handler();
    private int initialRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. It is consumed
     * by whichever comes last, the service connection or setupPlaylistAdapter, once both the
     * playlist and the service exist.
     */
    private int autoPlayTrack = -1;

    /**
     * When bound, adopts the AudioService and reconciles which playlist object the activity and
     * the service share, then runs any auto-play request that was waiting for the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is expected to be a ServiceBinder whose serviceRef yields the
            // AudioService. The checks below still test audioService for null before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // Update the playback UI.
            updatePlaybackUi();

            // If we're paused, make the elapsed time blink.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                // audioService may already be playing a playlist.  If so, ref
                // the existing playlist instead of ref'ing the one currently
                // restored.
                Playlist playlistRef = audioService.getPlaylist();
                // A service with no playlist, or an empty one, is given this activity's playlist
                // without starting playback, because auto-play is switched off.
                if (playlistRef == null || playlistRef.size() == 0) {
                    // The service doesn't have a playlist ref.  Add the one
                    // derived from the values in the resources (or restored
                    // during an orientation change).
                    audioService.setPlaylist(playlist);
                    // The value 3 is written to playerType everywhere this activity hands the
                    // service a playlist, and it is also sent as the PLAYER_TYPE extra.
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // Compare the ref'd playlist with the one that has been
                    // restored.
                    if (playlist.matches(
                            playlistRef)) {
                        playlist = playlistRef;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(playlistRef);
                        }
                    }
                }

                // The auto-play request only starts playback when it would not interrupt anything:
                // the service is stopped, or paused on a different playlist. Either way the
                // request is used up. For example, AutoPlayTrack=2 with the service paused on this
                // same playlist plays nothing and resets autoPlayTrack to -1.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the audioService reference stays until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };

    /**
     * When the cache service connects, it is pointed at the shared cache index, and then this
     * activity's own cache file is merged into it. Both calls are made in that order.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile(
                    "Shoutcastradio_1608869635_2f494c4800_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
        }
    };

    /**
     * Makes the elapsed-time label blink while playback is paused. Each run flips the label's
     * visibility. startBlinking starts the timer, and stopBlinking stops it and forces the label
     * visible again so it is never left hidden.
     */
    private BlinkTimer progressHider = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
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
     * Refreshes the seek bar and elapsed time from the service and reposts itself every 1000 ms
     * only while the service reports playing, so the chain ends by itself on pause or stop. A
     * position of -1 means the service has no position, and the time then reads "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        /**
         * Update progress display on UI thread.
         */
        @Override
        public final void run() {
            if (audioService != null) {
                // Only update the seek bar if we have a reference to it.
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        String currentText = TimeFormatter.format(currentPosition);
                        setTimeText(currentText);
                    } else {
                        // The -1 position is passed to the seek bar as is while the label is reset
                        // to zero.
                        seekBar.setProgress(currentPosition);
                        setTimeText("0:00");
                    }

                    // If running, delay the posting of another update.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        String currentText = TimeFormatter.format(currentPosition);
                        setTimeText(currentText);
                    } else {
                        setTimeText("0:00");
                    }

                    // If running, delay the posting of another update.
                    if (audioService.isPlaying()) {
                        // Without a seek bar the repost goes through the time view instead, so
                        // updates continue whenever the time label exists.
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Brings title, elapsed time and play/pause buttons in line with the service, but only when
     * the service is playing this activity's playlist. A foreign playlist leaves the controls
     * untouched.
     */
    private void updatePlaybackUi() {
        // Update the playback controls to reflect the state of the service.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is written only while the view reference is uncached. playTrack and
                // onStop clear trackTitleView, so the next update rewrites the title from the
                // service's now-playing text.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition = audioService.getPosition();
                setTimeText(currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");

                // If playing, the elapsed time should be updated.
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Starts the once-a-second progressUpdater chain when playback is already
                    // running.
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            // If the audio player is playing, then the play button should be
            // hidden.  Otherwise the play button should be visible.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the playlist object to the manager through its static setter before starting the SAVE
     * request, so the service finds it when the intent arrives. Completion is reported by a
     * PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        // Save the current playlist.
        Intent svc = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608869635_2f494c4800_PlaylistManager.class);
        svc.putExtra(
                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869635_2f494c4800_playlist.json");

        Shoutcastradio_1608869635_2f494c4800_PlaylistManager.setPlaylist(playlist);

        startService(svc);
    }

    /**
     * Builds the share sentence for one track. Artist, album and year are appended in parentheses,
     * each only if non-empty, and a remote item also gets its uri. For example, title "Song",
     * artist "A", no album and year "1999" gives "Song (A, 1999)", then "Song (A, 1999) <uri>" if
     * remote. With no title, only the uri is used. The result is always passed through the
     * listening_to format string.
     */
    private String buildShareText(AudioItem audioItem) {
        String shareText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    String albumArtistYear = title + " (";
                    if (hasArtist) {
                        albumArtistYear += artist;
                        if (hasAlbum) {
                            albumArtistYear += ", " + album;
                        }
                        if (hasYear) {
                            albumArtistYear += ", " + year;
                        }
                    } else if (hasAlbum) {
                        albumArtistYear += album;
                        if (hasYear) {
                            albumArtistYear += ", " + year;
                        }
                    } else if (hasYear) {
                        albumArtistYear += year;
                    }

                    title = albumArtistYear + ")";
                }

                if (audioItem.isRemote()) {
                    // Title is non-empty on this branch, so the uri follows a single separating
                    // space.
                    shareText = (title.length() > 0 ? title + " " : title) + audioItem.uri;
                } else {
                    shareText = title;
                }
            } else {
                String location = audioItem.uri;
                if (location != null && location.length() > 0) {
                    shareText = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, shareText);
    }

    /**
     * Asks PlaylistManager to load the saved playlist file only if it is no older than
     * maxAgeInMillisecs; 86400000 ms, one day, is passed from onCreate and onRestart. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the receiver expand
     * the playlist from resources instead.
     */
    private void loadPlaylist(long maxAgeInMillisecs) {
        // Load the current playlist.
        Intent svc = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608869635_2f494c4800_PlaylistManager.class);
        svc.putExtra(
                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869635_2f494c4800_playlist.json");
        svc.putExtra(
                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);

        startService(svc);
    }

    /**
     * Background pass that reconciles the cache service's records for each playlist track with the
     * files on disk and with the service's playback state. It returns whether any record changed,
     * so onPostExecute only refreshes the list when needed. The activity field must be set before
     * execute, and the loop stops early once the task is cancelled.
     */
    final class PlaylistCacheTask extends AsyncTask<Object, Void, Boolean> {
        Shoutcastradio_1608869635_2f494c4800 activity;

        @Override
        protected final Boolean doInBackground(Object... params) {
            Playlist currentPlaylist = this.activity.playlist;
            boolean changed = false;

            // Nothing is reconciled without both a playlist and a bound cache service, and the
            // task then reports no change.
            if (currentPlaylist != null && this.activity.audioCacheService != null) {
                boolean useCache = CacheSettings.isCacheEnabled();
                boolean autoQueue = CacheSettings.isAutoDownloadEnabled();

                if (this.activity.audioService != null) {
                    boolean hasPlaylist = this.activity.playlist.matches(
                            this.activity.audioService.getPlaylist());
                    // Only when the service is playing this playlist does its current item count
                    // as the track in progress. Otherwise an empty placeholder item is compared
                    // instead.
                    AudioItem mediaItem = hasPlaylist
                            ? this.activity.audioService.getCurrentItem()
                            : AudioItem.empty();

                    int size = this.activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String location = item.uri;
                            boolean itemIsCurrentItem = item.isSameAs(mediaItem);

                            if (this.activity.audioCacheService.hasItem(location)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(location);
                                // A record flagged as cached whose file is gone, or whose cache
                                // use is turned off, loses its cached flag.
                                if (cacheItem.cached) {
                                    // A saved item that is no longer in the cache
                                    // loses its saved state.
                                    if (!(useCache && this.activity.isInCache(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setComplete(location, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useCache && this.activity.isInCache(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setComplete(location, true);
                                    } else {
                                        this.activity.audioCacheService.setState(location, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued tracks start downloading now,
                                // except items that are not cacheable and live streams.
                                if (autoQueue && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!hasPlaylist || !itemIsCurrentItem)) {
                                    this.activity.audioCacheService.setState(location, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's record mirrors the service: playing and
                            // streaming gives STREAMING, playing from a file gives PLAYING, paused
                            // gives PAUSED. Any other state, such as stopped, skips the update.
                            if (hasPlaylist && itemIsCurrentItem) {
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                this.activity.audioCacheService.setState(location, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file-presence rules run, with no playback
                    // states set.
                    int size = this.activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String location = item.uri;
                            if (this.activity.audioCacheService.hasItem(location)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(location);
                                if (cacheItem.cached) {
                                    if (useCache && this.activity.isInCache(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setComplete(location, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (useCache && this.activity.isInCache(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setComplete(location, true);
                                    } else {
                                        this.activity.audioCacheService.setState(location, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(final Boolean changed) {
            // The adapter is refreshed only for a completed run that changed something, and only
            // while the list view still exists.
            if (! isCancelled() && changed && this.activity.playlistView != null) {
                RecyclerView.Adapter adapter = this.activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Receives fetched info, possibly from a task callback. It clears the fetch references at
     * once, then posts to the main thread the work that swaps the progress dialog for the filled
     * track-info dialog with its scroll position reset.
     */
    void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        trackInfoTask = null;
        gettingTrackInfo = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(audioItem, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_AUDIO_TRACK_INFO);
                    isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a stream. With real stream info, the song title goes under the
     * item title after a blank line, for example "Radio X", an empty line, then "Tune". A
     * statistics block is also built with status, current and unique listeners, peak and max
     * listeners, and bitrate, one per line. Artist, album and year are blanked so onPrepareDialog
     * hides those sections.
     */
    private void setTrackInfo(AudioItem audioItem, StreamInfo streamInfo) {
        String shoutcastString;
        // This is an identity comparison with the shared empty StreamInfo, which the failure paths
        // pass in.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = streamInfo.getSongTitle().length() > 0
                    ? (audioItem.title + lineSeparator + lineSeparator + streamInfo.getSongTitle())
                    : audioItem.title;
            shoutcastString = getString(
                    (streamInfo.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + lineSeparator + getString(
                    R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners)
                    + lineSeparator + getString(
                    R.string.metadata_peak_listeners, streamInfo.peakListeners)
                    + lineSeparator + getString(
                    R.string.metadata_max_listeners, streamInfo.maxListeners)
                    + lineSeparator + getString(
                    R.string.metadata_bitrate, streamInfo.bitrate);
        } else {
            trackInfoTitle = audioItem.title;
            shoutcastString = "";
        }

        trackInfoShoutcast = shoutcastString;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, which may
     * be the same object. It persists the mode name under PLAYLIST_MODE in the shared audio
     * preferences and shows a toast only when text is non-empty; menu callers pass null to stay
     * silent.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String text) {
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

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes the preference synchronously, so the saved mode is on disk before
                // the toast appears.
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Same pattern as setPlaylistMode for the repeat mode. The service is told through
     * setRepeatMode, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping the track it is
     * playing. If the service's playlist is identical to the activity's, no index carry-over is
     * done. If it does not even match the new one, the method returns and the service keeps its
     * own playlist. A service with no playlist simply receives the new one.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Carry the track the service is playing over to the new playlist.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index that was not found, or is out of range, leaves the new playlist's
                    // own current index alone.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The playback state is copied so rows and controls driven by the new playlist
                // show the service's real state.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Yes/no prompt. One listener serves both buttons and tells them apart by `which`, while the
     * cancel listener handles back or an outside tap.
     */
    private void showChoiceDialog(String message, DialogInterface.OnClickListener listener,
                          DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Dispatches a track context-menu choice. The menu item's id is the track index, set in
     * onCreateTrackContextMenu, and its group id is the action. Recognized groups return true. An
     * id of -1, or an unknown group, goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id != -1) {
            int groupId = menuItem.getGroupId();
            switch (groupId) {
                // Only records the item and opens the progress dialog; onPrepareDialog starts the
                // actual fetch.
                case CONTEXT_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            gettingTrackInfo = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Sound actions first need permission to write system settings on Android 6 and
                // later, then storage permission. requestWriteSettingsPermission continues the
                // chain through onActivityResult, and requestStoragePermission finishes it.
                case CONTEXT_GROUP_SET_RINGTONE:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(CONTEXT_GROUP_SET_RINGTONE, id);
                        } else {
                            requestWriteSettingsPermission(CONTEXT_GROUP_SET_RINGTONE, id);
                        }
                    }
                    break;
                case CONTEXT_GROUP_SET_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(CONTEXT_GROUP_SET_NOTIFICATION_SOUND, id);
                        } else {
                            requestWriteSettingsPermission(CONTEXT_GROUP_SET_NOTIFICATION_SOUND, id);
                        }
                    }
                    break;
                case CONTEXT_GROUP_SET_ALARM:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(CONTEXT_GROUP_SET_ALARM, id);
                        } else {
                            requestWriteSettingsPermission(CONTEXT_GROUP_SET_ALARM, id);
                        }
                    }
                    break;
                case CONTEXT_GROUP_SHARE:
                    // Text comes from buildShareText for the chosen row, and the chooser of the
                    // receiving app is left to the system. A missing item or playlist shows a
                    // toast instead.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(id);
                            if (audioItem != null) {
                                String shareText = buildShareText(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ThemeHelper.getThemeName(this, themeColor));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                int messageId = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            // Start an activity so that the user can choose the
                            // app that will handle the content.
                            startActivity(intent);
                        }
                    }
                    break;
                // Downloads a track and plays it once the download finishes. A PLAY intent naming
                // the track, playlist id, manager prefix and title is wrapped in a PendingIntent.
                // A second PendingIntent that reloads the saved playlist file rides along, so the
                // service can restore the playlist when it fires.
                case CONTEXT_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        // Do not cache live streams.
                        if (audioItem != null && audioItem.isCacheable() && ! audioItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next(), so the load intent and the autoplay intent do
                            // not replace one another.
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", id);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1608869635_2f494c4800_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1608869635_2f494c4800_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1608869635_2f494c4800_playlist.json");
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            // Play the track once it has been downloaded.
                            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoplayIntent != null) {
                                // A bound cache service takes the request directly. Otherwise a
                                // DOWNLOAD intent with the same uri and autoplay extras starts the
                                // service.
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(audioItem.uri,
                                            false, true, autoplayIntent);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra(
                                            "com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                            audioItem.uri);
                                    cacheIntent.putExtra(
                                            "com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra(
                                            "com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoplayIntent);

                                    startService(cacheIntent);
                                }

                                // Event category and action.
                                getEventName();
                                getString(R.string.Shoutcastradio_1608869635_2f494c4800_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Queues a download without autoplay, through the bound service when available and
                // otherwise by intent.
                case CONTEXT_GROUP_QUEUE_AND_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        // Do not cache live streams.
                        if (audioItem != null && audioItem.isCacheable() && ! audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent cacheIntent = new Intent(
                                        "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra(
                                        "com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                        audioItem.uri);
                                cacheIntent.putExtra(
                                        "com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);

                                startService(cacheIntent);
                            } else {
                                audioCacheService.download(audioItem.uri);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the choice does nothing.
                case CONTEXT_GROUP_STOP_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Playing a cached copy and playing normally both go through playTrack, which lets
                // the service choose the source.
                case CONTEXT_GROUP_PLAY_CACHED:
                case CONTEXT_GROUP_PLAY:
                    playTrack(id);

                    // Event category and action.
                    getEventName();
                    getString(R.string.Shoutcastradio_1608869635_2f494c4800_activity_title);
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing, so another row's menu cannot stop unrelated playback.
                case CONTEXT_GROUP_PAUSE:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent svc = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(svc);
                    }
                    break;
                case CONTEXT_GROUP_STOP:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent svc = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(svc);
                    }
                    break;
                // Clearing a track from the cache resets its download progress to 0. If the track
                // is currently playing from this playlist, playback is stopped first. The list is
                // refreshed only when something was reset.
                case CONTEXT_GROUP_REMOVE_FROM_CACHE:
                    if (audioService != null && playlist != null) {
                        boolean set = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(id), 0);
                            }

                            set = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);

                            set = true;
                        }

                        if (set) {
                            RecyclerView.Adapter adapter = playlistView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy, through the bound cache service when available and
                // otherwise by a DELETE intent.
                case CONTEXT_GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent cacheIntent = new Intent(
                                        "com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra(
                                        "com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                        audioItem.uri);

                                startService(cacheIntent);
                            } else {
                                audioCacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }

            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    /**
     * Shows either the play or the pause button, never both. Pause is shown only when playing is
     * true and the service is on this playlist. The buttons are looked up lazily because onStop
     * does not keep them.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();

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
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the file exists at the
     * path the service resolves for it.
     */
    private boolean isInCache(String filename) {
        return audioCacheService != null && filename != null && filename.length() > 0
                && new File(audioCacheService.getPath(filename)).exists();
    }

    /**
     * True for any non-null uri other than the last one whose stream lookup failed. While
     * lastBadHtml is null, every non-null uri counts as new.
     */
    private boolean isNewBadHtml(String location) {
        return (location != null) && (! location.equals(lastBadHtml));
    }

    /**
     * Last step of the sound-action chain. It records the pending action. If storage permission is
     * missing, it shows the rationale prompt when the system asks for one and otherwise requests
     * permission at once, with the context group as the request code. If permission is already
     * granted, it sets the sound immediately and clears the pending state.
     */
    private void requestStoragePermission(int contextGroup, int pendingTrackIndex) {
        this.pendingPermissionRequest = contextGroup;
        this.pendingTrackIndex = pendingTrackIndex;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showChoiceDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the recorded context group, which
                                // onRequestPermissionsResult maps back to a sound type.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608869635_2f494c4800.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingPermissionRequest);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining or dismissing the rationale drops the pending action
                                // so a later result cannot act on it.
                                Shoutcastradio_1608869635_2f494c4800.this.pendingPermissionRequest = -1;
                                Shoutcastradio_1608869635_2f494c4800.this.pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1608869635_2f494c4800.this.pendingPermissionRequest = -1;
                        Shoutcastradio_1608869635_2f494c4800.this.pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(Shoutcastradio_1608869635_2f494c4800.this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        contextGroup);
            }
        } else {
            // Set the ringtone now that permission has been granted.
            switch (contextGroup) {
                case CONTEXT_GROUP_SET_RINGTONE:
                    setAsRingtoneOrAlarm(pendingTrackIndex, 1);
                    break;
                case CONTEXT_GROUP_SET_NOTIFICATION_SOUND:
                    setAsRingtoneOrAlarm(pendingTrackIndex, 2);
                    break;
                case CONTEXT_GROUP_SET_ALARM:
                    setAsRingtoneOrAlarm(pendingTrackIndex, 4);
                    break;
                default:
                    break;
            }

            this.pendingPermissionRequest = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Empty or null text is ignored. The single Toast is created once and then only retargeted.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The runtime write-settings check exists from Android 6 (M); earlier versions always report
     * true here.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Asks the user to grant write-settings access. Yes opens the system screen for this package
     * with REQUEST_CODE_CHANGE_SETTINGS, and no or cancel clear the pending action.
     */
    private void requestWriteSettingsPermission(final int contextGroup, final int pendingTrackIndex) {
        this.pendingPermissionRequest = contextGroup;
        this.pendingTrackIndex = pendingTrackIndex;

        showChoiceDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(intent, REQUEST_CODE_CHANGE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        Shoutcastradio_1608869635_2f494c4800.this.pendingPermissionRequest = -1;
                        Shoutcastradio_1608869635_2f494c4800.this.pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1608869635_2f494c4800.this.pendingPermissionRequest = -1;
                Shoutcastradio_1608869635_2f494c4800.this.pendingTrackIndex = -1;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored and the permission is checked again directly. If it is now
        // granted and an action is still pending, the chain moves on to storage permission.
        // Otherwise the pending action is dropped.
        if (requestCode == REQUEST_CODE_CHANGE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingPermissionRequest, pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code equals the context group, so each case maps to its sound type. The action
     * runs only when the first result is granted. The pending state is cleared after any result,
     * including codes handled by the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_GROUP_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrAlarm(pendingTrackIndex, 1);
                }
                break;
            case CONTEXT_GROUP_SET_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrAlarm(pendingTrackIndex, 2);
                }
                break;
            case CONTEXT_GROUP_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrAlarm(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Tints the playback controls. A themeColor of -1 means the color is taken from the toolbar
     * theme attribute when one resolves, and otherwise the current accent stays. Play, pause and
     * stop icons get an SRC_IN color filter, so only their shapes take the accent, and the title
     * and time text use it too. highlightColor is resolved from the toolbar theme, falling back to
     * the accent.
     */
    private void applyThemeColors(int themeColor) {
        if (themeColor == -1) {
            int toolbarThemeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                themeColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarThemeResId));
                accentColor = themeColor;
            }
        } else {
            accentColor = themeColor;
        }

        highlightColor = accentColor;

        int toolbarThemeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            highlightColor = ThemeUtils.getColorOrDefault(
                    ThemeUtils.getThemedContext(this, toolbarThemeResId), accentColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(accentColor);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(accentColor);
        }
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Caches the time label on first use, since onCreate does not look it up; missing views are
     * ignored.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Starts a given track. It moves the playlist's current index, gives the playlist to the
     * service with auto-play off, and sends a PLAY intent with TRACK_INDEX. startService keeps
     * playback independent of the binding. Nothing is sent when the adapter has no item at that
     * index or the service is not bound yet.
     */
    private void playTrack(int trackIndex) {
        // Set the current track.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        AudioItem audioItem = (adapter != null) ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent svc = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            svc.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);

            startService(svc);

            // Clearing the cached title view makes updatePlaybackUi rewrite the title for the new
            // track.
            trackTitleView = null;
            // Binding is requested only when not already bound. The connection callback then
            // refreshes the UI, so it is updated directly only when already bound.
            if (! serviceBound) {
                bindRequested = true;
                bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Sends one playlist track to SetRingtoneService as a ringtone (1), notification (2) or alarm
     * (4). Checks run in order: external storage mounted, a playlist, a valid index, not a live
     * stream, and telephony for ringtones only. Each failure shows its own toast. The result comes
     * back to SetRingtoneReceiver.
     */
    private void setAsRingtoneOrAlarm(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (! audioItem.type.isLiveStream()) {
                        // A ringtone can only be set on a device with telephony.
                        if (hasTelephony() || type != 1) {
                            Intent svc = new Intent(this, SetRingtoneService.class);
                            svc.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
                            svc.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            svc.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(svc);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the text in statusText even when the view is missing, so it can be saved and restored
     * and compared by the broadcast handlers.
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
     * Maps a sound type to its display name for the failure toasts. Only 1, 2 and 4 are accepted;
     * any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resId = R.string.ringtone;
        switch (type) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(resId);
    }

    // Event categories.
    private static String getEventName() {
        return
                "Radio".toLowerCase()
                        + "_event";
    }

    /**
     * Stops the blink and leaves the time visible, but only when the time view exists.
     */
    private void stopBlinking() {
        if (progressHider != null && currentTimeView != null) {
            progressHider.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (progressHider != null) {
            progressHider.start();
        }
    }

    /**
     * Zeroes the seek bar and time label, looking the seek bar up if onStop dropped it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Rebuilds the playlist from resources through PlaylistManager. A playlist with the path,
     * automatic expansion, the current shuffle mode and repeat off is set on the manager first.
     * Then the EXPAND request carries the resource ids of the track files, titles, descriptions
     * and types and asks for a save afterwards. Refresh progress is shown until the
     * PLAYLIST_EXPANDED broadcast, or an ERROR_EXPANDING status, hides it.
     */
    private void expandPlaylist() {
        // Expand the playlist.
        Intent svc = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608869635_2f494c4800_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.path = "Shoutcastradio_1608869635_2f494c4800/radio_playlist_116";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        // The shuffle mode is read from the old playlist before it is replaced, so a refresh keeps
        // the user's choice.
        playlistExpander.shuffleMode = getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = getClass().getName();

        Shoutcastradio_1608869635_2f494c4800_PlaylistManager.setPlaylist(
                playlistExpander.build());

        svc.putExtra(
                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608869635_2f494c4800_track_files);
        svc.putExtra(
                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608869635_2f494c4800_track_titles);
        svc.putExtra(
                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608869635_2f494c4800_track_descriptions);
        svc.putExtra(
                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608869635_2f494c4800_track_types);
        svc.putExtra(
                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869635_2f494c4800_playlist.json");
        svc.putExtra(
                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(svc);

        showRefreshProgress();
    }

    /**
     * Attaches the playlist to the list. The adapter is created once, with this activity as its
     * click and context-menu listener, and later only retargeted to the new playlist. The saved
     * scroll position is then restored, and a pending auto-play request runs here if the service
     * is already bound, using the same stopped-or-paused-elsewhere rule as the service connection.
     */
    private void setupPlaylistAdapter() {
        if (playlistView == null) {
            return;
        }

        if (playlistView.getAdapter() == null) {
            PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608869635_2f494c4800);
            playlistView.setAdapter(playlistAdapter);
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) playlistView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        // Check to see if the caller originally called startActivity with an
        // auto-play option.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isPlaylistSame = playlist.matches(
                        audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && ! isPlaylistSame)) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isPlaylistSame = playlist.matches(
                        audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && ! isPlaylistSame)) {
                    playTrack(0);
                }

                autoPlayPending = false;
            }
        }
    }

    /**
     * Preference file shared by name with other audio screens; it holds the PLAYLIST_MODE and
     * REPEAT_MODE values written by the mode setters.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences(
                "com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Shuffle mode precedence: the activity's playlist, then the service, then SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.shuffleMode;
            } else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            } else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Scrolls back to the first fully visible row saved under "listIndex" in this activity's own
     * preferences, defaulting to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstCompleteVisibleItem = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstCompleteVisibleItem);
            }
        }
    }

    /**
     * Saves the first fully visible row under "listIndex", using 0 when none is fully visible.
     * With a playlist it also saves the playback state name and current track index. Nothing is
     * saved before the layout manager exists.
     */
    private void savePlaybackPosition() {
        if (layoutManager != null) {
            int firstCompleteVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompleteVisibleItem == RecyclerView.NO_POSITION) {
                firstCompleteVisibleItem = 0;
            }
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstCompleteVisibleItem);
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
     * True when the bound service holds a playlist that matches this one by Playlist.matches,
     * which need not be the same object.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing telephony manager counts as having telephony, so only a device reporting
     * PHONE_TYPE_NONE is treated as unable to set a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Expands the refresh item's action view as a busy indicator. Before the menu exists,
     * startProgressWhenReady is set so onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        boolean startWhenReady;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startWhenReady = false;
        } else {
            // The menu isn't ready yet; show the progress once it is.
            startWhenReady = true;
        }
        startProgressWhenReady = startWhenReady;
    }

    /**
     * Collapses the indicator and clears the deferred request, so a menu created later does not
     * bring it back.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public final void onTrackClick(int trackIndex) {
        // Negative indexes, such as a row with no adapter position, are ignored.
        if (trackIndex < 0) {
            return;
        }

        playTrack(trackIndex);

        // Event category and action.
        getEventName();
        getString(R.string.Shoutcastradio_1608869635_2f494c4800_activity_title);
    }

    /**
     * Builds the long-press menu for one row. Every entry uses the track index as its item id, so
     * onContextItemSelected knows which track was chosen. The ringtone entry also needs telephony,
     * and each sound or share entry is gated by its feature switch.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(CONTEXT_GROUP_TRACK_INFO, trackIndex, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(CONTEXT_GROUP_SET_RINGTONE, trackIndex, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_GROUP_SET_NOTIFICATION_SOUND, trackIndex, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_GROUP_SET_ALARM, trackIndex, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_GROUP_SHARE, trackIndex, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handles the playback buttons. Play gives the service this playlist and starts its current
     * track, or 0 without a playlist. Pause and stop forward to the service. Previous and next go
     * through the service only when it is playing this playlist. Otherwise they just move the
     * local current index and refresh the list. Without a playlist they show a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int vId = view.getId();
            Intent svc;
            if (vId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    svc = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    svc.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    svc.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);

                    startService(svc);

                    // Event category and action.
                    getEventName();
                    getString(R.string.Shoutcastradio_1608869635_2f494c4800_activity_title);
                }
            } else if (vId == R.id.pause) {
                if (audioService != null) {
                    svc = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(svc);
                }
            } else if (vId == R.id.stop) {
                if (audioService != null) {
                    svc = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(svc);
                }
            } else if (vId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    svc = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    int messageId = R.string.error_no_playlist;
                    Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                }
            } else if (vId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    svc = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (vId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the mode
                // getPlaylistMode reports.
                Playlist.ShuffleMode currentMode = getPlaylistMode();
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    String statusText = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, statusText);
                } else {
                    String statusText = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, statusText);
                }
            } else if (vId == R.id.indicator_repeat) {
                Playlist.RepeatMode currentMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast naming the new mode.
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
            }
        }
    }

    @Override
    protected final void applyColors(int backgroundColor, int iconColor) {
        // A background of -1 keeps the current one. The icon color is always passed on, where -1
        // means it is resolved from the theme.
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout musicControlsContainer = (LinearLayout) findViewById(
                    R.id.music_controls);
            if (musicControlsContainer != null) {
                musicControlsContainer.setBackgroundColor(this.backgroundColor);
            }
        }
        applyThemeColors(iconColor);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(
                R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(
                R.string.Shoutcastradio_1608869635_2f494c4800_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Asks the shared AdHelper whether ads are enabled, passing "none" as its second argument.
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the scroll position and playback state.
        savePlaybackPosition();

        retainingConfig = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back from the stopped state re-syncs an expandable playlist. An EXPANDED status
        // triggers a fresh expansion and returns, and a SAVED status reloads the saved file if it
        // is no more than a day old.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608869635_2f494c4800_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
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

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingConfig = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the screen. It inflates the radio controls into the stub and wires the buttons, then
     * sets up the list. It restores the dialog, title and refresh state from the bundle, reads the
     * auto-play extra, and gets the playlist: from the manager when it is idle and the playlist is
     * expandable, built at once from resources when it is not expandable, or left to arrive by
     * broadcast when the manager is busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608869635_2f494c4800_activity_title);

        // Setup the listeners for the playback control buttons.
        ViewStub inflated = (ViewStub) findViewById(R.id.music_controls);
        if (inflated != null) {
            // Replaces the stub with the radio_controls layout. NO_ID keeps the inflated layout's
            // own id, and the stub area is hidden if inflation gives nothing.
            inflated.setLayoutResource(R.layout.radio_controls);
            inflated.setInflatedId(View.NO_ID);
            if (inflated.inflate() == null) {
                inflated.setVisibility(View.GONE);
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

        // Use a linear layout manager.
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout of itself when rows change.
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = ThemeHelper.getThemeId(this);
        }

        // Local flag that is also true when a fetch was in progress, in which case
        // gettingTrackInfo was restored. It chooses a max age of 0 below so the current playlist
        // is loaded rather than refreshed.
        boolean showingTrackInfo;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                showingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showingTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, an expandable playlist is loaded from its saved file. A
        // non-expandable playlist is built at once from the track resource arrays and attached to
        // the list.
        if (! Shoutcastradio_1608869635_2f494c4800_PlaylistManager.isBusy(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608869635_2f494c4800_track_types, R.array.Shoutcastradio_1608869635_2f494c4800_track_files);
            if (playlistExpandable) {
                // Need to expand before this is functional.  Because of
                // this, a refresh action will need to be displayed.
                needRefreshAction = true;

                long maxAgeInMillisecs = 86400000L;
                if (this.showingTrackInfo || showingTrackInfo) {
                    // Track info is being shown, so just load the current
                    // playlist instead of refreshing it.
                    maxAgeInMillisecs = 0;
                }
                loadPlaylist(maxAgeInMillisecs);
            } else {
                Playlist.PlaylistExpander playlistLoader =
                        new Playlist.PlaylistExpander(this);
                playlistLoader.path = "Shoutcastradio_1608869635_2f494c4800/radio_playlist_116";

                Playlist.PlaylistExpander tracksLoader = playlistLoader.addTracks(this,
                        R.array.Shoutcastradio_1608869635_2f494c4800_track_files,
                        R.array.Shoutcastradio_1608869635_2f494c4800_track_titles,
                        R.array.Shoutcastradio_1608869635_2f494c4800_track_descriptions,
                        R.array.Shoutcastradio_1608869635_2f494c4800_track_types);
                tracksLoader.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracksLoader.shuffleMode = getPlaylistMode();
                tracksLoader.repeatMode = Playlist.RepeatMode.OFF;
                tracksLoader.ownerClassName = getClass().getName();

                playlist = tracksLoader.build();

                setupPlaylistAdapter();
            }
        } else {
            // On a fresh start the manager is busy, so only expandability is computed, and the
            // playlist will arrive by broadcast. After recreation the restored flags are kept as
            // they were.
            if (savedInstanceState == null) {
                // Check to see if this activity can refresh its playlist.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869635_2f494c4800_track_types, R.array.Shoutcastradio_1608869635_2f494c4800_track_files);
            }

            // If the playlist is still being expanded, show the progress.
            if (Shoutcastradio_1608869635_2f494c4800_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the volume keys adjust music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)
            findViewById(R.id.contentAdLayout));
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Records the display rotation at creation.
            initialRotation = display.getRotation();
        }

        applyThemeColors(-1);
    }

    /**
     * Creates the two dialogs. The track-info view is kept in trackInfoView so onPrepareDialog can
     * fill it and onSaveInstanceState can read its scroll offset. Closing it by OK or cancel
     * clears showingTrackInfo. Cancelling the progress dialog cancels the running fetch and
     * removes the dialog so it is rebuilt next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_AUDIO_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                    .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                    .create();
            case DIALOG_GETTING_TRACK_INFO:
                {
                    ProgressDialog dialog = new ProgressDialog(this);
                    dialog.setMessage(getString(R.string.getting_track_info));
                    dialog.setIndeterminate(true);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            if (trackInfoTask != null) {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                                gettingTrackInfo = null;

                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                    });
                    return dialog;
                }
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Inflates the options menu. The share item is pinned to the action bar or removed, depending
     * on shareMenuVisible. refreshMenuItem is only kept when a refresh action is needed, and
     * progress deferred by showRefreshProgress is started now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels any fetch and stops the blink timer so no callback touches the destroyed
        // activity's views, then drops the service reference.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        progressHider.stop();
        audioService = null;

        super.onDestroy();
    }

    /**
     * Handles options items. Shuffle items are applied but leave handled false, so the base class
     * also receives them. The repeat items are handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the playlist is rebuilt, so it can be
                // restored afterwards.
                savePlaybackPosition();
                expandPlaylist();

                // Event category and action.
                getEventName();
                getString(R.string.Shoutcastradio_1608869635_2f494c4800_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                {
                    // Share text prefers the service's now-playing text, skipping the no-track
                    // placeholder, followed by the current item's uri when it is remote. Without a
                    // track in the service, the playlist's current item is described by
                    // buildShareText. If both give nothing, the theme name is used.
                    String shareText = "";
                    if (audioService != null && audioService.hasTrack()) {
                        String nowPlaying = audioService.getNowPlayingText();
                        if (nowPlaying != null && nowPlaying.length() > 0
                                && !nowPlaying.equals(getString(R.string.no_track))) {
                            shareText = getString(R.string.listening_to, nowPlaying);
                        }
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null && currentItem.isRemote()) {
                            if (shareText.length() > 0) {
                                shareText = shareText + " ";
                            }
                            shareText = shareText + currentItem.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        shareText = buildShareText(playlist.getCurrentItem());
                    }
                    if (shareText.length() == 0) {
                        shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeColor));
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(intent);
                    handled = true;
                    break;
                }
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Fills a dialog each time it is shown. For track info, each section (artist, album, year,
     * stream statistics, description) shows its heading, divider and text only when its text is
     * non-empty, and hides all three otherwise. For the progress dialog, it starts the fetch
     * suited to the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_AUDIO_TRACK_INFO:
                if (this.showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView)trackInfoView.findViewById(
                        R.id.title_text);
                    if (titleView != null) {
                        CharSequence title;
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        } else {
                            // An empty or missing title shows the no-title string instead of a
                            // blank line.
                            title = getString(R.string.track_has_no_title);
                        }
                        titleView.setText(title);
                    }
                    
                    View heading = trackInfoView.findViewById(
                        R.id.artist_heading);
                    View line = trackInfoView.findViewById(
                        R.id.artist_line);
                    TextView infoView = (TextView)trackInfoView.findViewById(
                        R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoArtist);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(
                        R.id.album_heading);
                    line = trackInfoView.findViewById(
                        R.id.album_line);
                    infoView = (TextView)trackInfoView.findViewById(
                        R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoAlbum);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(
                        R.id.year_heading);
                    line = trackInfoView.findViewById(
                        R.id.year_line);
                    infoView = (TextView)trackInfoView.findViewById(
                        R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoYear);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(
                        R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(
                        R.id.shoutcast_line);
                    infoView = (TextView)trackInfoView.findViewById(
                        R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoShoutcast);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(
                        R.id.description_heading);
                    line = trackInfoView.findViewById(
                        R.id.description_line);
                    infoView = (TextView)trackInfoView.findViewById(
                        R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoDescription);
                            infoView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
                                    R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll offset is applied in a posted runnable, after layout,
                                // so the restored position is not lost when the text is measured.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Chooses the fetch by item type. Live streams query stream info unless the same
                // uri failed last time, in which case empty info is shown at once. Assets are read
                // from the APK, and everything else is fetched remotely. All three report back
                // through showTrackInfo or the TrackInfoTask listener.
                final AudioItem audioItem = gettingTrackInfo;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        if (isNewBadHtml(audioItem.uri)) {
                            gettingTrackInfo = audioItem;
                            StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                                @Override
                                public void onStreamInfo(StreamInfo info) {
                                    // A null result remembers the uri as failed and falls back to
                                    // the empty info, so the dialog still opens.
                                    StreamInfo result = info;
                                    if (result == null) {
                                        // Remember the stream so it isn't queried again.
                                        lastBadHtml = audioItem.uri;
                                        result = StreamInfo.empty();
                                    }
                                    showTrackInfo(audioItem, result);
                                }
                            });
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[] { audioItem.uri });
                        } else {
                            showTrackInfo(audioItem, StreamInfo.empty());
                        }
                    } else {
                        gettingTrackInfo = audioItem;
                        TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfo(String title, String artist, String album, String year) {
                                trackInfoTask = null;
                                gettingTrackInfo = null;
                                removeDialog(DIALOG_GETTING_TRACK_INFO);

                                // A tag the file hasn't is taken from the playlist item's field.
                                // The description always comes from the playlist item.
                                AudioItem info = audioItem;
                                trackInfoTitle = title != null ? title : info.title;
                                trackInfoArtist = artist != null ? artist : info.artist;
                                trackInfoAlbum = album != null ? album : info.album;
                                trackInfoYear = year != null ? year : info.year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = audioItem.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_AUDIO_TRACK_INFO);
                            }
                        };

                        if (audioItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            trackInfoTask = assetInfoTask;
                            try {
                                String filename = audioItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // The asset path joins the playlist folder and file name: folder
                                // "music" and file "a.mp3" give "music/a.mp3", while a null or
                                // empty folder gives just "a.mp3".
                                String path = (folder != null && ! "".equals(folder))
                                        ? folder + "/" + filename : filename;
                                assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) } );
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfo = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            showTrackInfo(audioItem, StreamInfo.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                            trackInfoTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[] { audioItem.uri } );
                        }
                    }
                } else {
                    // With no item to fetch, the progress dialog is removed in a posted runnable,
                    // after the current preparation has returned.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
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
     * Saves the dialog and refresh state that onCreate reads back. The track-info scroll offset is
     * taken from the live view, only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type preference and binds to AudioService once, unless a bind is already
     * pending or done. It registers the three local receivers only if they are not already
     * registered; onStop unregisters and nulls them. It then updates the controls from whatever
     * service state is known.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent svc = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this,
                    AudioService.class);
            svc.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Audio service broadcasts for state, now-playing text, position, track change and
            // errors, all handled by AudioServiceReceiver.
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // PlaylistManager results for this playlist: loaded, not loaded, saved, expanded and
            // error.
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache pass,
     * unbinds and unregisters the receivers. It drops the cached title view and seek bar so they
     * are looked up again, and hides refresh progress, since the menu item may be gone after
     * restart.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1608869635_2f494c4800_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
    }

    /**
     * Registered in onStart for the ringtone service's success and error broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles PlaylistManager results. A loaded or expanded playlist replaces the activity's one,
     * with repeat off and the current shuffle mode kept. It is synced into the service, attached
     * to the list, and given to the service when that does not clash with another playlist. A
     * playlist that could not be loaded triggers an expansion, and an expansion error hides the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean attachToService = true;
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // `&&` binds tighter than `||`: the new playlist is not attached when no service
                // is bound, or when the service holds a non-null playlist that does not match this
                // one.
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    attachToService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the playlist field is replaced, so the shuffle mode carries over
                // from the previous playlist.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608869635_2f494c4800_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    // A loaded playlist is saved again right away through the manager.
                    savePlaylist();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // Restores the blink if the service turns out to be paused on this playlist.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    attachToService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608869635_2f494c4800_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Expansion finished, so the refresh indicator is collapsed even when no playlist
                // came back.
                hideRefreshProgress();
                return;
            }
            if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                // changes the UI.
                String status = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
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
     * Updates the controls from AudioService broadcasts, but only while the service is playing
     * this activity's playlist, so events from another playlist leave this screen alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // The state extra must be the name of a PlaybackState constant. Preparing and
                // Playing show the pause button and stop the blink. Stopped resets the progress,
                // and Paused shows play and starts the blink. Every state change then refreshes
                // the list rows.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // After a stop, the title is blanked unless it already shows the no-track
                        // text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Position updates in milliseconds move the seek bar when it exists and always
                    // update the time label.
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track string. Non-empty text is suppressed while the
                // service is stopped and the title shows something other than no-track, so a
                // stopped player does not show a stale title.
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // An error message from the service replaces the track title; a missing message
                // leaves the title as it is.
                String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }
}
