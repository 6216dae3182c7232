/*
 * Shows a radio playlist in a RecyclerView and drives a bound AudioService through play, pause,
 * stop, previous and next intents, with an AudioCacheService for downloads. When the playlist is
 * expandable, onCreate asks the playlist manager service for a saved copy, and its PLAYLIST_LOADED
 * or PLAYLIST_EXPANDED broadcasts replace the playlist field, pass it to the audio service through
 * syncServicePlaylist and rebuild the list. Otherwise the playlist is built straight from resource
 * arrays. onStart binds the audio service and registers three local receivers; onStop saves,
 * unregisters and unbinds, so the fields audioService, playlist and the cached views are only live
 * between those two calls. Track details are fetched behind dialog 3 and shown in dialog 2, with
 * their text kept in fields that survive rotation through the saved state bundle.
 */
package com.brivatro.biblie.reina.valera1960;

import android.Manifest;
import android.app.Activity;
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

public class Shoutcastradio_1608869486_981e0f5c63 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Background pass over the playlist that brings each track's cache entry in line with the
     * files on disk and, when a service is bound, with the playback state. The activity field must
     * be assigned before execute, because doInBackground reads it with no null check. The result
     * is a Boolean that is true when any entry changed.
     */
    @SuppressWarnings("WeakerAccess")
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608869486_981e0f5c63 activity;

        /**
         * There is nothing to undo on cancellation. The loops check isCancelled on each track, and
         * AsyncTask does not call onPostExecute once the task is cancelled.
         */
        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs one of two loops over the same tracks. With an audio service, the loop also checks
         * queued downloads and the playing, paused or stopped state of the current track. Without
         * one, it only checks downloaded files. Any change sets updated so that the list is
         * redrawn afterwards.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;

            // Both the playlist and the cache service are needed. If either one is null, nothing
            // is checked and false is returned.
            if (activity.playlist != null && activity.cacheService != null) {
                // storageReady and autoDownload are read once before the loop, so a settings
                // change during the pass takes effect only on the next run.
                boolean storageReady = CacheSettings.canDownload();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // isActive is true only when the service holds this activity's playlist. If it
                    // holds another playlist, the empty item is compared instead, and the isActive
                    // checks below keep every track of this list from being marked as current.
                    boolean isActive = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem playingItem = isActive ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        // The task stops between tracks once it is cancelled, for example by
                        // onStop, instead of finishing the whole list.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isPlaying = item.isSameAs(playingItem);
                            if (activity.cacheService.hasItem(url)) {
                                CacheItem ci = activity.cacheService.getItem(url);
                                if (ci.cached) {
                                    // An entry marked cached loses that mark when storage cannot
                                    // be used or its file is gone. For example, a removed card
                                    // makes storageReady false, and every cached entry is set
                                    // incomplete.
                                    if (!(storageReady && activity.isCachedFileAvailable(ci.fileName))) {
                                        activity.cacheService.setComplete(url, false);
                                        updated = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReady && activity.isCachedFileAvailable(ci.fileName)) {
                                        activity.cacheService.setComplete(url, true);
                                    } else {
                                        activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState state = ci.state;
                                // Queued entries are downloaded only when auto download is on.
                                // Live streams and items that are not downloadable are left
                                // queued.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!isActive || !isPlaying) {
                                        activity.cacheService.setState(url, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The current track's cache state follows the service. It becomes
                            // STREAMING or PLAYING while playing and PAUSED when paused. In any
                            // other service state, continue skips the updated flag, so that track
                            // alone does not cause a redraw.
                            if (isActive && isPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(url, CacheItem.CacheState.PLAYING);
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(url, CacheItem.CacheState.PAUSED);
                                } else {
                                    continue;
                                }
                                updated = true;
                            }
                        }
                    }
                } else {
                    // With no audio service bound, only the file checks run. Playback marks are
                    // left as they are, because there is no service state to compare them with.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (activity.cacheService.hasItem(url)) {
                                CacheItem ci = activity.cacheService.getItem(url);
                                if (ci.cached) {
                                    if (!(storageReady && activity.isCachedFileAvailable(ci.fileName))) {
                                        activity.cacheService.setComplete(url, false);
                                        updated = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReady && activity.isCachedFileAvailable(ci.fileName)) {
                                        activity.cacheService.setComplete(url, true);
                                    } else {
                                        activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return updated;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The cast and unboxing cannot fail, because doInBackground always returns a non-null
            // boolean.
            Boolean updated = (Boolean) result;
            // The whole adapter is redrawn, not single rows, since any number of entries may have
            // changed in one pass.
            if (!isCancelled() && updated) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private static boolean firstRun = true;
    /**
     * Held statically, so every instance of this activity shares one helper for the ad check in
     * shouldShowAds.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    private int backgroundColor;
    /**
     * Holds the last text written to the title view. It is saved in the bundle, and the Stopped
     * and now playing handlers compare it with the no_track string.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and cleared in onStop so that a pass never outlives the visible activity.
     */
    private CacheSyncTask cacheTask;

    private View trackInfoView;
    /**
     * These track info fields are the contents of dialog 2. They are filled by prepareTrackInfo or
     * by the track info callback, read in onPrepareDialog, and saved in onSaveInstanceState so
     * that the dialog can be rebuilt after rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist;
    String trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Holds the item whose details are being fetched while dialog 3 is up. It is null otherwise,
     * and onCreate treats a restored non-null value as a pending request.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running info task, kept so that cancelling dialog 3 or onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared against item URIs by isNewHtml to decide whether a live stream's details are
     * fetched again. It is saved and restored with the instance state.
     */
    volatile String lastBad7Html;

    /**
     * True when the track resource arrays describe a playlist that the playlist manager must
     * expand. It decides whether onCreate loads a saved file and whether onStop and onRestart save
     * or reload it.
     */
    private boolean playlistIsExpandable;
    /**
     * When set, the first track is played once both the service and the list are ready. It is
     * cleared after one use.
     */
    private boolean playFirstOnConnect;
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Set when startProgress runs before the options menu exists. onCreateOptionsMenu then shows
     * the progress.
     */
    private boolean startProgressWhenReady;

    /**
     * Keeps the refresh item in the options menu. It is true only for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;

    /**
     * The value -1 means not yet resolved. onCreate then reads the theme id from ThemeHelper.
     */
    int themeId = -1;
    /**
     * The value -1 means that no sound request is pending. Otherwise it holds the type, 1 to 3,
     * also used as the permission request code, and the track index that is waiting for
     * permissions.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    private Playlist playlist;
    private PlaylistLoader pendingLoader;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Both colors start as an opaque white and are replaced by applyThemeColors.
     */
    private int accentColor = 0xDFFFFFFF, secondaryColor = 0xDFFFFFFF;

    /**
     * serviceBound is set by the connection callback. bindRequested is set as soon as bindService
     * is called, so onStart and playTrack do not bind twice while a connection is still pending.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    private boolean showShareAction = true;

    /**
     * Flips on every blinker tick so that the time view alternates between visible and invisible
     * while paused.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    /**
     * A track index taken from the AutoPlayTrack intent extra, or -1 when there is none. It is
     * consumed by whichever of setupList and the service connection sees both the playlist and the
     * service first.
     */
    private int autoPlayTrack = -1;

    /**
     * Receives the bound AudioService, then reconciles the two playlists. The service's instance
     * is adopted when it already plays a matching list; otherwise this list is given to the
     * service. Any queued auto play is then started.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            // The binder gives the service through a reference whose get may return null. That is
            // why every later use checks audioService.
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;
            // The UI is updated before the playlists are reconciled. It does nothing unless the
            // service already plays this playlist.
            updatePlaybackUi();
            if (audioService != null) {
                if (isPlaylistActive()) {
                    AudioService.PlaybackState state = audioService.getState();
                    // A paused service restores the blinking time display that the Paused
                    // broadcast would otherwise have started.
                    if (state == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist playingPlaylist = audioService.getPlaylist();
                    if (playingPlaylist != null && playingPlaylist.size() != 0) {
                        // On a match, this activity takes the service's own Playlist object, so
                        // the current index and modes seen here are the ones the service plays
                        // with.
                        if (playlist.matches(playingPlaylist)) {
                            playlist = playingPlaylist;
                            // Every play path in this activity sets the player type to 3 and turns
                            // auto play off before handing over a playlist.
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter)
                                    recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(playingPlaylist);
                            }
                        }
                    } else {
                        // A service with no playlist, or an empty one, is given this activity's
                        // playlist, so the list and the service start out shared.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    if (autoPlayTrack >= 0) {
                        // The auto play track starts only if the service is idle, or paused on a
                        // different list. For example, with the service paused in this same
                        // playlist, the request is dropped and the pause is kept.
                        if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        playFirstOnConnect = false;
                    } else if (playFirstOnConnect) {
                        playTrack(0);
                        playFirstOnConnect = false;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Brings the time text and the play and pause buttons in line with the service. It does
     * nothing unless the service plays this playlist. While playing, it starts the one second
     * progressUpdater loop.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            if (isPlaylistActive()) {
                if (audioService.hasTrack()) {
                    // trackTitleView is cleared by playTrack and onStop, so a null here means that
                    // the title must be read again from the service.
                    if (trackTitleView == null) {
                        setTrackStatus(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    // A position of -1 means that the service has none, so the time display shows
                    // 0:00.
                    setTimeText(pos != -1 ?
                            TimeFormatter.format(pos) : "0:00");
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            currentTimeView.postDelayed(progressUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
        }
    }

    /**
     * Receives the cache service and points it at the shared cache file, then merges this
     * activity's own cache file into it. select must come first so the merge lands in the selected
     * store.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            cacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;
            cacheService.select("audio_cache.dat");
            cacheService.mergeFile("Shoutcastradio_1608869486_981e0f5c63_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The pending loader is dropped with the connection, since it cannot be served without
            // the cache service.
            pendingLoader = null;
        }
    };

    /**
     * Applies playback broadcasts from the audio service to this screen. Every broadcast is
     * ignored unless the service plays this activity's playlist, so another list's playback never
     * changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistActive()) {
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // valueOf needs an exact constant name. A missing or unknown state extra makes it
                // throw instead of falling to the default branch.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is starting: the title is refreshed, the pause button is shown
                    // early, the blinking stops, and the seek bar and time are reset to zero.
                    case Preparing:
                        if (audioService != null) {
                            Shoutcastradio_1608869486_981e0f5c63.this.setTrackStatus(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // updatePlaybackUi restarts the one second progress loop, which stops by
                    // itself whenever the service is not playing.
                    case Playing:
                        Shoutcastradio_1608869486_981e0f5c63.this.updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused shows the play button and starts blinking the time display. Playing,
                    // Preparing and Stopped stop the blinking again.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Stopped:
                        // The seek bar is found again here because onStop clears the cached
                        // reference.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The status line is cleared on stop unless it already shows the no_track
                        // text, which stays up as the idle message.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackStatus("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws all rows so that each row's playing indicator follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // The same position goes to the seek bar and, formatted by TimeFormatter, to the
                // time text. Without a seek bar only the text is updated.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // An empty or missing title shows the no_track string. When the service is stopped
                // and the status shows anything else, the new title is replaced by an empty
                // string, so a stopped player does not keep showing a track name.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                }
                setTrackStatus(title);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                // A missing message leaves the current status text unchanged.
                if (error != null) {
                    setTrackStatus(error);
                }
            }
        }
    }

    /**
     * Registered in onStart for the two ringtone service actions. Both actions are matched, and
     * neither changes the UI.
     */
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
     * Handles the playlist manager's results: a loaded or expanded list replaces the current one,
     * a missing saved list starts an expansion, and an expansion error ends the progress display.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean needUpdate;
                // needUpdate is computed before the playlist field is replaced. The service gets
                // the new list only if it had none or was holding the old one, so a service
                // playing another list is left alone.
                needUpdate = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                // Repeat is always reset to OFF on load. Shuffle is read from the old playlist or
                // the service before the field is replaced, so the user's choice carries over.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist savedPlaylist = Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // After the list is shown, it is saved again through savePlaylist.
                    syncServicePlaylist(playlist);
                    setupList();
                    savePlaylist();

                    if (needUpdate) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    // As in the service connection callback, the UI is refreshed and a paused
                    // service gets its blinking time display back.
                    updatePlaybackUi();
                    if (audioService != null) {
                        if (isPlaylistActive()) {
                            AudioService.PlaybackState state = audioService.getState();
                            if (state == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy exists, so the playlist is built again from the resource arrays by
                // the manager.
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Follows the same steps as PLAYLIST_LOADED without saving here, since the expand
                // request already asked the manager to save after expanding.
                boolean needUpdate;
                needUpdate = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist savedPlaylist = Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupList();

                    if (needUpdate) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The progress ends even if the manager returned no playlist.
                stopProgress();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusExtra = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusExtra != null) {
                    // Only ERROR_EXPANDING is acted on; other statuses leave the progress running.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
                    switch (status) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the track
     * that is currently playing selected in it.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist playingPlaylist = audioService.getPlaylist();
            if (playingPlaylist != null) {
                Playlist.prepare();
                // When the service already holds this activity's current playlist, as judged by
                // isIdentical, the index recovery is skipped and only the playback state is carried
                // over.
                if (!playingPlaylist.isIdentical(playlist)) {
                    // A service playing some other playlist is left alone: nothing is handed over
                    // and playerType is not touched.
                    if (!playingPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only if it still points at the item the
                    // service is playing. Otherwise the item is searched for in the new list,
                    // first with indexOf and then by URI. For example, if a refresh moved the
                    // playing track from index 2 to 5, indexOf finds 5.
                    int newCurrentIndex = playingPlaylist.getCurrentIndex();
                    if (newCurrentIndex == -1
                            || !AudioItem.areSame(playingPlaylist.getItem(newCurrentIndex), audioService.getCurrentItem())) {
                        AudioItem playedItem = audioService.getCurrentItem();
                        if (playedItem != null) {
                            newCurrentIndex = newPlaylist.indexOf(playedItem);
                            if (newCurrentIndex == -1) {
                                newCurrentIndex = newPlaylist.indexOfUri(playedItem.uri);
                            }
                        } else {
                            newCurrentIndex = -1;
                        }
                    }
                    // An index that stays -1 or falls outside the new list is not applied, and the
                    // new playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(newCurrentIndex)) {
                        newPlaylist.setCurrentIndex(newCurrentIndex);
                    }
                }
                // The new list takes the service's playback state, so saved state and row
                // indicators match what is playing.
                newPlaylist.playbackState = audioService.getState();
            }
            // The service is handed the new list even when it had no playlist before.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private boolean isCachedFileAvailable(String filename) {
        // Returns false with no cache service or an empty or null name. Otherwise it checks that
        // the file exists under the cache service's path for that name.
        return cacheService != null && filename != null && filename.length() > 0
                && new File(cacheService.getPath(filename)).exists();
    }

    /**
     * Asks the playlist manager service to read the saved playlist JSON. The maximum age, in
     * milliseconds, travels with the request. Results come back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.action.LOAD", null, this,
                Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869486_981e0f5c63_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Each tick shows or hides the time view and flips blinkVisible. The Paused state starts it,
     * and the Playing, Preparing and Stopped states stop it.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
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
     * Reposts itself one second later for as long as the service reports playing, and the chain
     * ends on the first tick after playback stops. It is posted on the seek bar when there is one,
     * and on the time view otherwise.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        // A position of -1 is passed straight to the seek bar, which clamps it to
                        // its minimum, while the text shows 0:00.
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds the text for dialog 2 from a live stream's details, then swaps the progress dialog
     * for the info dialog. The task fields are cleared first, so a late cancel of dialog 3 finds
     * no task to cancel.
     */
    private void prepareTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String sh = "";
                    // StreamInfo.empty() is compared by identity, so only that exact object, or
                    // null, counts as having no details, and the title is then the item's own
                    // title.
                    if (info == null || info == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                    } else {
                        String sep = System.getProperty("line.separator");
                        // A non-empty song title goes under the item title after a blank line. For
                        // example, an item title and a song title become the item title, two line
                        // separators, then the song title.
                        trackInfoTitle = info.getSongTitle().length() > 0 ?
                                (item.title + sep + sep + info.getSongTitle()) : item.title;
                        // A nonzero status is shown as online, zero as offline; the
                        // listener, peak, max and bitrate lines follow, one per line.
                        String status = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        sh = status + sep;
                        sh += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        sh += sep;
                        sh += getString(R.string.metadata_peak_listeners, info.peakListeners);
                        sh += sep;
                        sh += getString(R.string.metadata_max_listeners, info.maxListeners);
                        sh += sep;
                        sh += getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    trackInfoShoutcast = sh;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Records the sound type and track index, then checks write access to external storage.
     * Without it, it asks directly or after a rationale dialog, using the type as the request
     * code. With it, setTrackAs runs at once, with type 3 mapped to sound type 4.
     */
    private void requestStoragePermission(final int type, final int index) {
        pendingPermissionRequest = type;
        pendingPermissionIndex = index;
        int permission = ContextCompat.checkSelfPermission(Shoutcastradio_1608869486_981e0f5c63.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingPermissionIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the pending type, which lets
                                // onRequestPermissionsResult map the answer back to a sound type.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608869486_981e0f5c63.this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingPermissionRequest);
                                break;
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    }
                },
                        new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        pendingPermissionRequest);
            }
        } else {
            // Sound types are 1 for ringtone, 2 for notification and 4 for alarm, so menu type 3
            // becomes 4. Any other pending value does nothing.
            switch (pendingPermissionRequest) {
                case 1:
                    setTrackAs(index, 1);
                    break;
                case 2:
                    setTrackAs(index, 2);
                    break;
                case 3:
                    setTrackAs(index, 4);
                    break;
                default:
                    break;
            }
            // Cleared on every outcome, so a later permission result cannot reuse this index.
            pendingPermissionRequest = -1;
            pendingPermissionIndex = -1;
        }
    }

    private boolean canWriteSettings() {
        boolean canWrite;

        // From Android 6.0, changing system sounds needs the separate write settings grant.
        // Earlier versions need only the manifest permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Explains the need for write settings access and, on yes, opens the system screen for this
     * package with request code 50. onActivityResult then continues with the storage check using
     * the saved type and index.
     */
    private void requestWriteSettingsPermission(final int type, final int index) {
        pendingPermissionRequest = type;
        pendingPermissionIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionRequest = -1;
                        pendingPermissionIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        grantIntent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(grantIntent, 50);
                        break;
                    default:
                        pendingPermissionRequest = -1;
                        pendingPermissionIndex = -1;
                        break;
                }
            }
        },
                new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingPermissionIndex = -1;
            }
        });
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart by the which argument. A back
        // press goes to the cancel listener instead.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Rebuilds the playlist from the resource arrays through the playlist manager service. A bare
     * playlist with the path, modes and owner class is set as the manager's current one, and the
     * intent carries the resource ids and asks the manager to save after expanding. The result
     * arrives as PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Shoutcastradio_1608869486_981e0f5c63.this);
        expander.path = "Shoutcastradio_1608869486_981e0f5c63/radio_playlist_110";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Playlist compatPlaylist = expander.build();
        Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.setCurrentPlaylist(compatPlaylist);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869486_981e0f5c63_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869486_981e0f5c63_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869486_981e0f5c63_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869486_981e0f5c63_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869486_981e0f5c63_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The progress is shown at once if the menu exists, or deferred until it is created.
        startProgress();
    }

    /**
     * The refresh item's expanded action view shows the progress. Before the menu exists, the
     * request is remembered in startProgressWhenReady.
     */
    private void startProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, for example when one
     * tall row fills the screen. The playback state and current track are also stored, but
     * restoreListPosition reads back only the row.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == -1) {
                pos = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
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
     * Scrolls to the row saved by saveListPosition, or to row 0 on first use.
     */
    private void restoreListPosition() {
        int track = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            track = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(track);
            }
        }
    }

    /**
     * Prefers the activity's playlist, then the service's shuffle mode, and falls back to
     * SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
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
     * Shuffle and repeat choices go to this named preferences file, apart from the per-activity
     * preferences used for the list position.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Creates the adapter on the first call and swaps its playlist on later calls, then restores
     * the scroll position. Auto play is tried here too, because the service may have connected
     * before the playlist arrived.
     */
    private void setupList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_shoutcastradio_1608869486_981e0f5c63);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)
                    recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null) {
            if (audioService != null) {
                if (autoPlayTrack >= 0) {
                    Playlist playingPlaylist = audioService.getPlaylist();
                    boolean playlistPlaying = playlist.matches(playingPlaylist);
                    // The same rule as in the service connection applies: play only if the service
                    // is stopped, or paused on another list. In every case the request is
                    // consumed.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistPlaying)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFirstOnConnect = false;
                } else if (playFirstOnConnect) {
                    Playlist playingPlaylist = audioService.getPlaylist();
                    boolean playlistPlaying = playlist.matches(playingPlaylist);
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistPlaying)) {
                        playTrack(0);
                    }
                    playFirstOnConnect = false;
                }
            }
        }
    }

    private static String getEventKey() {
        // Returns "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Makes the given index current, hands this playlist to the service and sends the play action
     * with that index. The item is looked up through the adapter, so recyclerView must be set and
     * the index must be valid there, or nothing is played.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                startService(intent);
                // The title view reference is dropped so the next updatePlaybackUi reads the now
                // playing text from the service again.
                trackTitleView = null;
                // If the service is not bound yet, the same intent is used to bind it, and the
                // connection callback refreshes the UI once it arrives.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * True only when a service is bound, a playlist exists and the service holds the same
     * playlist, by matches.
     */
    private boolean isPlaylistActive() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Looks up the time view on first use, since onCreate may run before the control layout is
     * ready. The text is skipped if the layout has no such view.
     */
    private void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Chooses the accent color: -1 means the color is read from the toolbar theme attribute, and
     * any other value is used as given. The secondary color is then taken from the same theme,
     * defaulting to the accent. The play, pause and stop icons and the two text views are tinted
     * with the accent.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int textStyle = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            // If the theme attribute cannot be resolved, the accent color keeps its previous
            // value, which is opaque white on the first call.
            if (textStyle != 0) {
                Context textTheme = ThemeUtils.getThemedContext(this, textStyle);
                color = ThemeUtils.getColor(textTheme);
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        secondaryColor = accentColor;
        int textStyle = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (textStyle != 0) {
            Context textTheme = ThemeUtils.getThemedContext(this, textStyle);
            secondaryColor = ThemeUtils.getColorOrDefault(textTheme, accentColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only while playing this activity's own playlist. Playback of
        // another list shows the play button here.
        boolean togglePause = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (togglePause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (togglePause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps sound types 1, 2 and 4 to display names. Any other value, including menu type 3,
     * throws, so callers must map 3 to 4 first.
     */
    private String getSoundTypeName(int type) {
        int stringId;
        switch (type) {
            case 1:
                stringId = R.string.ringtone;
                break;
            case 2:
                stringId = R.string.notification_sound;
                break;
            case 4:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(stringId);
    }

    private boolean hasTelephony() {
        // If no telephony manager is returned, the device counts as having telephony. It counts as
        // not having it only when the phone type is PHONE_TYPE_NONE.
        boolean is3gNetwork = true;
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            is3gNetwork = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return is3gNetwork;
    }

    private boolean isNewHtml(String html) {
        // True for any non-null value that differs from lastBad7Html. While lastBad7Html is null,
        // every non-null URI counts as new.
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Applies the mode to both this playlist and the service's playlist, which may be the same
     * object, and stores its name under PLAYLIST_MODE. A toast appears only for a non-empty
     * message, so menu changes pass null and stay silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist playingPlaylist = audioService != null ?
                audioService.getPlaylist() : null;
        if (playingPlaylist != null) {
            playingPlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0){
            showToast(message);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // Repeat goes through the service's setter, while shuffle is written straight onto its
        // playlist. The name is stored under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0){
            showToast(message);
        }
    }

    private static boolean isExternalStorageMounted() {
        return (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()));
    }

    /**
     * Checks each condition in order: mounted storage, a playlist, a valid index, not a live
     * stream, and telephony when the type is 1. Only then does it start SetRingtoneService with
     * the item, the playlist folder and the sound type. Each failed check shows its own toast.
     */
    private void setTrackAs(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                item = playlist.isValidIndex(index) ?
                        playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            int resId = R.string.unable_to_set_no_external_storage;
            String typeName = getSoundTypeName(type);
            Toast.makeText(this, getString(resId, typeName), Toast.LENGTH_LONG).show();
        }
    }

    private void setTrackStatus(String trackStatus) {
        // The text is kept even when the view is missing, so it can be saved and shown later.
        statusText = trackStatus;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackStatus);
        }
    }

    /**
     * Builds the sharing line for a track. With a title, extra fields go in brackets: a title,
     * album and year give "title (album, year)", and a title with only a year gives "title
     * (year)". Remote items add a space and the URI. With no title, the URI alone is used. The
     * result is wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        final String sep = ", ";
        final String sp = " ";

        String trackDesc = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    trackDesc = title + " (";
                    if (hasAlbum) {
                        trackDesc += album;
                        if (hasArtist) {
                            trackDesc += sep + artist;
                        }
                        if (hasYear) {
                            trackDesc += sep + year;
                        }
                    } else if (hasArtist) {
                        trackDesc += artist;
                        if (hasYear) {
                            trackDesc += sep + year;
                        }
                    } else if (hasYear) {
                        trackDesc += year;
                    }
                    trackDesc += ")";
                } else {
                    trackDesc = title;
                }
                if (item.isRemote()) {
                    if (trackDesc.length() > 0) {
                        trackDesc += sp;
                    }
                    trackDesc += item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0){
                    trackDesc = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackDesc);
    }

    /**
     * Reuses one Toast object, so quick taps on shuffle or repeat replace the shown message
     * instead of queueing new ones.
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

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608869486_981e0f5c63_activity_title);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final boolean shouldShowAds() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected final void applyColors(int listColor, int themeId) {
        // A list color of -1 leaves the control bar background alone. The theme id is passed on to
        // applyThemeColors, where -1 means the color comes from the theme.
        if (listColor != -1) {
            backgroundColor = listColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(themeId);
    }

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as an adapter's no position value, are ignored.
        if (position < 0 ) {
            return;
        }
        playTrack(position);
        getEventKey();
        getString(R.string.Shoutcastradio_1608869486_981e0f5c63_activity_title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control bar buttons. Previous and next go to the service only when it plays this
     * list; otherwise they move this playlist's current index and redraw the rows. Repeat cycles
     * OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands over this playlist and starts at its current index, or at 0 when
                    // there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventKey();
                    getString(R.string.Shoutcastradio_1608869486_981e0f5c63_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode = getPlaylistMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
            }
        }
    }

    /**
     * Builds the long press menu for a row. The group id names the action (6 for info; 1, 2 and 3
     * for ringtone, notification and alarm; 4 for share) and the item id carries the row position,
     * which onContextItemSelected reads back. The ringtone entry also needs telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    contextMenu.setHeaderTitle(item.title);
                    contextMenu.add(6, position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (canSetRingtone) {
                    if (hasTelephony()) {
                        contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (canSetNotificationSound) {
                    contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (canSetAlarmSound) {
                    contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (canShare) {
                    contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dispatches on the group id, with the item id as the track index. Groups 1 to 3 go through
     * the write settings and storage permission chain. Group 4 shares and group 6 opens track
     * info. Groups 11 to 19 download, cancel, play, pause, stop, reset progress or delete cache
     * entries. Unknown groups, or an index of -1, go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        boolean handled = true;
        if (index != -1) {
            index = item.getItemId();
            switch (item.getGroupId()) {
                case 1:
                    if (canSetRingtone) {
                        // Write settings access is checked first. Without it, the system settings
                        // screen comes before the storage permission request.
                        if (canWriteSettings()) {
                            requestStoragePermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2:
                    if (canSetNotificationSound) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3:
                    if (canSetAlarmSound) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                case 4:
                    if (canShare) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(index);
                            if (selectedItem != null) {
                                String trackDesc = describeTrack(selectedItem);
                                if (trackDesc.length() == 0) {
                                    String appTitle = ThemeHelper.getThemeName(this, this.themeId);
                                    trackDesc = getString(R.string.listening_to, appTitle);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackDesc);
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
                case 6:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        if (selectedItem != null) {
                            gettingTrackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Separate request codes keep the play and load pending intents
                                // from replacing each other.
                                int rc = RequestCodes.next();
                                Playlist playlist = this.playlist;
                                String title = audioItem.title;
                                Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                                if (playlist != null) {
                                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
                                            playlist.id);
                                }
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.getPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                                }
                                Intent loadIntent = Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1608869486_981e0f5c63_playlist.json");
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent playTrackIntent = PendingIntent.getService(this, rc, playIntent, 0);
                                if (playTrackIntent != null) {
                                    // Without a bound cache service, the download is asked for
                                    // with an intent that carries the play pending intent. With
                                    // one, the same request is made directly. Either way, playback
                                    // starts once the download completes.
                                    if (cacheService == null) {
                                        Intent cacheIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                        cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playTrackIntent);
                                        startService(cacheIntent);
                                    } else {
                                        cacheService.requestDownload(audioItem.uri, false, true, playTrackIntent);
                                    }
                                    getEventKey();
                                    getString(R.string.Shoutcastradio_1608869486_981e0f5c63_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                Intent intent;
                                if (cacheService == null) {
                                    intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                    startService(intent);
                                } else {
                                    cacheService.download(audioItem.uri);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (this.playlist != null) {
                        if (cacheService != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                // Group 14 has no body and falls through to 15, so both play the chosen track.
                case 14:

                case 15:
                    playTrack(index);
                    getEventKey();
                    getString(R.string.Shoutcastradio_1608869486_981e0f5c63_activity_title);
                    break;
                case 16:
                    if (audioService != null) {
                        if (this.playlist != null) {
                            boolean playlistPlaying, pauseCurrent;
                            playlistPlaying = this.playlist.matches(audioService.getPlaylist());
                            // Pause, and stop in group 17, act only when the chosen row is the
                            // current track of the list the service plays. Otherwise the selection
                            // does nothing.
                            pauseCurrent = playlistPlaying && this.playlist.isCurrentIndex(index);
                            if (pauseCurrent) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                                break;
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (this.playlist != null) {
                            boolean playlistPlaying, stopCurrent;
                            playlistPlaying = this.playlist.matches(audioService.getPlaylist());
                            stopCurrent = playlistPlaying && this.playlist.isCurrentIndex(index);
                            if (stopCurrent) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                                break;
                            }
                        }
                    }
                    break;
                case 18:
                    if (audioService != null) {
                        if (this.playlist != null) {
                            boolean playlistPlaying, updatePlaylist;
                            playlistPlaying = this.playlist.matches(audioService.getPlaylist());
                            // When the chosen row is playing in this list, playback stops before
                            // its cached progress is reset to 0. Other rows only have their
                            // progress reset, and only if the cache service is bound.
                            updatePlaylist = playlistPlaying && this.playlist.isCurrentIndex(index);
                            if (updatePlaylist) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.stopPlayback();
                                if (cacheService != null) {
                                    cacheService.setProgress(this.playlist.getUri(index), 0);
                                }
                                updatePlaylist = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress(this.playlist.getUri(index), 0);
                                updatePlaylist = true;
                            } else {
                                updatePlaylist = false;
                            }
                            if (updatePlaylist) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            // Like the download groups, deleting falls back to a service intent
                            // when the cache service is not bound.
                            if (cacheService == null) {
                                Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                cacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the views, restores saved state and obtains a playlist. A playlist that is already
     * loading or expanding is left to the manager's broadcasts. An expandable one is loaded from
     * its saved file. Any other is built from resources right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608869486_981e0f5c63_activity_title);

        // The radio control layout is inflated into the stub. If inflation yields no view, the
        // stub is hidden and the button lookups below find nothing.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID makes the inflated controls keep the ids from their own
            // layout, so the findViewById calls for play, pause and stop below find them.
            musicControls.setInflatedId(View.NO_ID);
            View controls = musicControls.inflate();
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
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

        // The recycler view must exist in the layout, since it is used here and in later methods
        // with no null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        boolean trackInfoPending;

        // A restored bundle brings back the track info dialog's state and the progress and refresh
        // flags. A saved item still being fetched also counts as pending track info.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                trackInfoPending = true;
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
                setTrackStatus(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack is read on each creation. It stays -1 unless the launching intent
            // asked for a track.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstOnConnect = false;

        if (!Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608869486_981e0f5c63_track_types,
                    R.array.Shoutcastradio_1608869486_981e0f5c63_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                long maxAge;
                // A maximum age of 0 is passed when track info was showing or pending.
                if (showingTrackInfo || trackInfoPending) {
                    maxAge = 0;
                } else {
                    // one day
                    maxAge = 86400000L;
                }
                loadPlaylist(maxAge);
            } else {
                // A playlist that is not expandable is built in place from the four resource
                // arrays, with the stored shuffle mode and repeat OFF. It is then shown at once,
                // with no broadcast round trip.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Shoutcastradio_1608869486_981e0f5c63.this);
                expander.path = "Shoutcastradio_1608869486_981e0f5c63/radio_playlist_110";
                expander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608869486_981e0f5c63_track_files,
                        R.array.Shoutcastradio_1608869486_981e0f5c63_track_titles,
                        R.array.Shoutcastradio_1608869486_981e0f5c63_track_descriptions,
                        R.array.Shoutcastradio_1608869486_981e0f5c63_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                setupList();
            }
        } else {
            // On a fresh start while the manager is busy, expandability is still worked out so the
            // refresh item appears. After rotation, the restored flags are used instead.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869486_981e0f5c63_track_types,
                        R.array.Shoutcastradio_1608869486_981e0f5c63_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
        // The display rotation is recorded at creation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 makes applyThemeColors take the accent color from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity returns from the background, an expanded but unsaved playlist is
        // expanded again, and a saved one is reloaded, taking a copy up to a day old.
        if (playlistIsExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.getStatus(this);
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is saved on every pause, so it is in place for restoreListPosition
        // when the list is rebuilt.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change. onPause clears
        // the flag again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the info dialog is showing. Otherwise the value
        // restored in onCreate is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Dialog 2 shows track details from a view inflated here and filled in onPrepareDialog. Dialog
     * 3 is the indeterminate wait shown while they are fetched. Closing either one clears its own
     * state.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
               }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the wait also cancels the running task and drops the
                        // requested item. The dialog is removed, so the next request builds a
                        // fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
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
     * For dialog 2, each section's heading, line and text are shown only when that field is
     * non-empty. For dialog 3, it starts the fetch suited to the item: stream details for live
     * streams, asset metadata for bundled files, and remote metadata otherwise. Each path ends by
     * removing dialog 3.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View split;
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title is shown with the track_has_no_title string instead.
                        String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                        trackInfoTitle : getString(R.string.track_has_no_title);
                        textView.setText(title);
                    }
                    split = trackInfoView.findViewById(R.id.artist_heading);
                    View prefix = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (split != null) {
                            split.setVisibility(View.VISIBLE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (split != null) {
                            split.setVisibility(View.GONE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    split = trackInfoView.findViewById(R.id.album_heading);
                    prefix = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (split != null) {
                            split.setVisibility(View.VISIBLE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (split != null) {
                            split.setVisibility(View.GONE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    split = trackInfoView.findViewById(R.id.year_heading);
                    prefix = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (split != null) {
                            split.setVisibility(View.VISIBLE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (split != null) {
                            split.setVisibility(View.GONE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    split = trackInfoView.findViewById(R.id.shoutcast_heading);
                    prefix = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (split != null) {
                            split.setVisibility(View.VISIBLE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (split != null) {
                            split.setVisibility(View.GONE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    split = trackInfoView.findViewById(R.id.description_heading);
                    prefix = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (split != null) {
                            split.setVisibility(View.VISIBLE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the dialog is laid out.
                                // Scrolling earlier would have no content height to scroll within.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (split != null) {
                            split.setVisibility(View.GONE);
                        }
                        if (prefix != null) {
                            prefix.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                final AudioItem item = gettingTrackInfoItem;
                if (item != null) {
                    // A live stream is fetched only when isNewHtml accepts its URI. Otherwise the
                    // dialog is filled at once from the empty StreamInfo, which shows only the
                    // item's own title and description.
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            gettingTrackInfoItem = item;
                            StreamInfoTask.TrackListener trackInfoListener = new StreamInfoTask.TrackListener() {
                                @Override
                                public void onStreamInfo(final StreamInfo info) {
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Callbacks may arrive off the main thread, so
                                                // results are posted to the handler before any
                                                // dialog or field is touched.
                                                prepareTrackInfo(item, info);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // On a fetch error the dialog closes and no info dialog is
                                    // shown.
                                    trackInfoTask = null;
                                    gettingTrackInfoItem = null;
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3);
                                            }
                                        });
                                    }
                                }
                            };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoListener);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        } else {
                            prepareTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        gettingTrackInfoItem = item;
                        InfoCallback trackInfoListener = new InfoCallback() {
                            @Override
                            public void onTrackInfo(final TrackInfo info) {
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            if (info != null) {
                                                String sep = System.getProperty("line.separator");
                                                // The fetched title goes below the item title after
                                                // a blank line. A missing artist falls back to the
                                                // item title, and a missing album or year becomes
                                                // empty so its section is hidden.
                                                trackInfoTitle = info.title != null && info.title.length() > 0 ? (item.title + sep + sep + info.title) : item.title;
                                                trackInfoArtist = info.artist != null && info.artist.length() > 0 ?
                                                        info.artist : item.title;
                                                trackInfoAlbum = info.album != null && info.album.length() > 0 ? info.album : "";
                                                trackInfoYear = info.year != null && info.year.length() > 0 ?
                                                        info.year : "";
                                                trackInfoDescription = item.description;
                                                trackInfoScrollY = 0;
                                            } else {
                                                trackInfoArtist = item.title;
                                                trackInfoAlbum = "";
                                                trackInfoYear = "";
                                                trackInfoDescription = item.description;
                                                trackInfoScrollY = 0;
                                            }
                                            // Non-stream items have no stream section, so its text
                                            // is cleared.
                                            trackInfoShoutcast = "";
                                            showingTrackInfo = true;
                                            showDialog(2);
                                            isNewHtml(item.uri);
                                        }
                                    });
                                }
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(trackInfoListener);
                            trackInfoTask = task;
                            try {
                                String source = item.uri;
                                // Asset paths are relative to the playlist folder when one is set.
                                // For example, a folder of radio with a uri of a.mp3 opens
                                // radio/a.mp3.
                                String diskPath = playlist != null ? playlist.folder : null;
                                if (diskPath != null && !"".equals(diskPath)) {
                                    source = diskPath + "/" + source;
                                }
                                AssetFileDescriptor afd = this.getAssets().openFd(source);
                                task.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(trackInfoListener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no item to fetch, the dialog is removed as soon as it is shown.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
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
     * Inflates the list options. The share item is always shown as an action, or removed when
     * sharing is off. The refresh item is kept only for expandable playlists, and its reference is
     * stored for startProgress. Progress requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        MenuItem shareItem = null;
        if (showShareAction) {
            shareItem = menu.findItem(R.id.share);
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
                startProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Handles the options menu. The shuffle items return false, so the base class also sees them
     * after the mode is set. The result is handled or whatever the base class returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The list position is saved before the refresh, so the rebuilt list can scroll back
            // to it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventKey();
                getString(R.string.Shoutcastradio_1608869486_981e0f5c63_activity_title);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
            }
                handled = false;
                break;
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
            }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode mode =
                            Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode mode =
                            Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode mode =
                            Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.share:
                // Prefers the service's now playing text and, for remote tracks, its URI.
                // Otherwise it describes this playlist's current track, and it falls back to a
                // line naming the app theme when nothing else is available.
                String addTrack = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackDesc = audioService.getNowPlayingText();
                    if (trackDesc != null && trackDesc.length() > 0 && !trackDesc.equals(getString(R.string.no_track))) {
                        addTrack = getString(R.string.listening_to, trackDesc);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (addTrack.length() > 0) {
                            addTrack += " ";
                        }
                        addTrack += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    addTrack = describeTrack(playlist.getCurrentItem());
                }
                if (addTrack.length() == 0) {
                    String appTitle = ThemeHelper.getThemeName(this, this.themeId);
                    addTrack = getString(R.string.listening_to, appTitle);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, addTrack);
                startActivity(shareIntent);
                break;
            default:
                handled = false;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The request code is the sound type recorded by requestStoragePermission, and code 3 is
     * mapped to sound type 4. The pending fields are cleared whether or not the permission was
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingPermissionIndex,
                            1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingPermissionIndex,
                            2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingPermissionIndex,
                            4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * Request 50 returns from the write settings screen. If access was granted, the pending
     * request continues to the storage permission step; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingPermissionRequest != -1 && pendingPermissionIndex != -1) {
                        requestStoragePermission(pendingPermissionRequest, pendingPermissionIndex);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingPermissionIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the player type preference, binds the audio service once and registers the three local
     * receivers. bindRequested and the null checks stop repeat calls from binding or registering
     * twice. The final UI refresh covers the case where the service is already bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistIsExpandable) {
            if (!Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding resets both flags, so the next onStart binds again. The receivers are
        // unregistered and nulled for the same reason.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached title view and seek bar are dropped, so they are looked up again after the
        // activity restarts.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    /**
     * The playlist is set as the manager's current playlist before the service is started, since
     * the save request carries only the file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.class);
        saveIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869486_981e0f5c63_playlist.json");
        Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    public void onDestroy() {
        // A running info task is cancelled and the blinker stopped, so neither touches this
        // activity after it is destroyed.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        blinker.stop();
        audioService = null;
        super.onDestroy();
    }
}
