/*
 * Shows a radio playlist as a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and plays it through a bound AudioService. The UI follows the service's local
 * broadcasts. The playlist is built straight from resource arrays, or, when expandable, loaded,
 * expanded and saved by the companion PlaylistManager service, whose reply broadcasts replace
 * mPlaylist and hand it to the audio service. Controls and context-menu actions send intents to
 * AudioService or call AudioCacheService. Track info is fetched by background tasks behind managed
 * dialogs 3 and 2. The service binding and the three receivers are set up in onStart and released
 * in onStop.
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
 * Serves as click listener for the control buttons wired in onCreate and as the PlaylistAdapter's
 * track-click and context-menu listener, so row taps end in playTrack and long presses in
 * onCreateTrackContextMenu and onContextItemSelected. State is kept in fields shared by the
 * lifecycle callbacks, the receivers, the service connection callbacks and CacheSyncTask.
 * Receivers registered with LocalBroadcastManager and ServiceConnection callbacks are delivered on
 * the main thread; only CacheSyncTask.doInBackground reads these fields from a worker thread.
 */
public class Shoutcastradio_1608869674_99232839ab extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
        }
    }

    /**
     * Mirrors the audio service's local broadcasts into the title, time, seek bar, play/pause
     * buttons and list rows. It is registered in onStart for STATE_CHANGED,
     * NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR, and unregistered in
     * onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is dropped unless the service's playlist matches mPlaylist, so audio
            // started from another playlist never moves these controls; until the service connects
            // mAudioService is null and every broadcast is dropped as well.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            String statusMessage;
            // A state change updates the buttons, the blink and the time display for the new
            // state, then redraws every row at the end of this branch.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
                // throws for any other string and for null.
                switch (AudioService.PlaybackState.valueOf(stringExtra)) {
                    case Stopped:
                        // onStop nulls mSeekBar, so it is looked up again here; a layout without a
                        // seek bar leaves it null and only the time text is reset.
                        if (mSeekBar == null) {
                            mSeekBar = (SeekBar) Shoutcastradio_1608869674_99232839ab.this.findViewById(com.brivatro.biblie.reina.valera1960.R.id.seekbar);
                        }
                        if (mSeekBar != null) {
                            mSeekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        // The blink timer may have stopped on its invisible phase, so the time
                        // view is forced visible whenever playback leaves the paused state.
                        if (mBlinkHelper != null && mCurrentTime != null) {
                            mBlinkHelper.stop();
                            mCurrentTime.setVisibility(View.VISIBLE);
                        }
                        // On stop the title is blanked unless it already reads the no-track
                        // message, which is kept instead of being replaced by an empty string.
                        if (Shoutcastradio_1608869674_99232839ab.this.mStatusText != null && !Shoutcastradio_1608869674_99232839ab.this.mStatusText.equals(Shoutcastradio_1608869674_99232839ab.this.getString(com.brivatro.biblie.reina.valera1960.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (Shoutcastradio_1608869674_99232839ab.this.mAudioService != null) {
                            // Preparing shows the service's now-playing text and the pause button
                            // at once, before any audio arrives, and resets the position display
                            // to 0:00 for the new track.
                            setTrackTitle(Shoutcastradio_1608869674_99232839ab.this.mAudioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (mBlinkHelper != null && mCurrentTime != null) {
                            mBlinkHelper.stop();
                            mCurrentTime.setVisibility(View.VISIBLE);
                        }
                        if (mSeekBar != null) {
                            mSeekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi refreshes the time from the service and, since the
                        // service now reports playing, schedules mProgressUpdater to tick every
                        // second.
                        Shoutcastradio_1608869674_99232839ab.this.updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (mBlinkHelper != null && mCurrentTime != null) {
                            mBlinkHelper.stop();
                            mCurrentTime.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Pausing brings back the play button and starts the blink timer, which
                        // alternates the time view between invisible and visible until another
                        // state stops it.
                        updatePlayPauseButtons(false);
                        if (mBlinkHelper != null) {
                            mBlinkHelper.start();
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // Each state change redraws all rows so the per-row indicators catch up;
                // recyclerView is assigned in onCreate and used here without a check.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts move the seek bar when the layout has one; either way the
                // SEEK_POSITION value, default 0, is formatted for the time text.
                if (mSeekBar != null) {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    mSeekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                    return;
                }
                setCurrentTime(TimeFormatter.format(intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0)));
                return;
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty or null text shows the no-track message. Other text is shown unless the
                // service is Stopped and the title holds something other than no-track, in which
                // case the title is blanked. For example, while Stopped with title "Song A", new
                // text "Song B" gives "", but while Playing it gives "Song B". With no service or
                // no stored title the text is always shown.
                if (stringExtra == null || stringExtra.length() == 0) {
                    statusMessage = Shoutcastradio_1608869674_99232839ab.this.getString(com.brivatro.biblie.reina.valera1960.R.string.no_track);
                } else if (mAudioService == null || mAudioService.getState() != AudioService.PlaybackState.Stopped || mStatusText == null || mStatusText.equals(Shoutcastradio_1608869674_99232839ab.this.getString(com.brivatro.biblie.reina.valera1960.R.string.no_track))) {
                    statusMessage = stringExtra;
                } else {
                    statusMessage = "";
                }
                setTrackTitle(statusMessage);
                return;
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // A non-null ERROR_MESSAGE replaces the title; a broadcast without one leaves the
                // title as it was.
                statusMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (statusMessage != null) {
                    setTrackTitle(statusMessage);
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Reconciles the cache service's per-URI entries with the files on disk and with what the
     * audio service is playing, on a worker thread, and reports whether any entry changed. The
     * activity field must be set before execute, since doInBackground reads the playlist and both
     * services through it; onStop cancels the instance held in mCacheSyncTask.
     */
    final class CacheSyncTask extends AsyncTask<Void, String, Boolean> {

        Shoutcastradio_1608869674_99232839ab activity;

        @Override
        protected final void onPostExecute(Boolean aBoolean) {
            // The list is redrawn only when the task finished uncancelled and at least one entry
            // was rewritten, so a pass that changes nothing causes no rebind.
            if (!isCancelled() && aBoolean) {
                if (this.activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final Boolean doInBackground(Void... unused) {
            // Set whenever a cache entry is rewritten; it becomes the result that onPostExecute
            // uses to decide whether to redraw the list.
            boolean dataSetChanged = false;
            Playlist radioPlaylist = activity.mPlaylist;
            // Without a playlist or a bound cache service there is nothing to reconcile and the
            // task returns false.
            if (radioPlaylist != null && activity.mAudioCacheService != null) {
                boolean cacheStayDownloaded = CacheSettings.isCacheEnabled();
                boolean autodownload = CacheSettings.isAutoDownloadEnabled();
                AudioItem currentTrack;
                if (activity.mAudioService != null) {
                    // Only when the service plays this playlist can an item here be its current
                    // item; when it does not, the PLAYING/STREAMING check further down resets
                    // every such entry regardless of currentTrack.
                    boolean isPlayingThisPlaylist = activity.mPlaylist.matches(activity.mAudioService.getPlaylist());
                    if (isPlayingThisPlaylist) {
                        currentTrack = activity.mAudioService.getCurrentItem();
                    } else {
                        currentTrack = AudioItem.empty();
                    }
                    int count = activity.mPlaylist.size();
                    // isCancelled is checked on every pass, so a cancel from onStop ends the scan
                    // after the item being processed.
                    for (int i = 0; i < count && !isCancelled(); i = i + 1) {
                        AudioItem item = activity.mPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentTrack);
                            if (activity.mAudioCacheService.hasItem(uri)) {
                                boolean fileExists;
                                CacheItem entry = activity.mAudioCacheService.getItem(uri);
                                // An entry marked cached keeps that mark only while the cache is
                                // enabled and its file still exists; for example, an empty
                                // fileName or a deleted file gives fileExists false, so
                                // setComplete(uri, false) runs and a change is flagged.
                                if (entry.cached) {
                                    if (cacheStayDownloaded && activity.mAudioCacheService != null && entry.fileName != null && entry.fileName.length() > 0 && new File(activity.mAudioCacheService.getPath(entry.fileName)).exists()) {
                                        fileExists = true;
                                    } else {
                                        fileExists = false;
                                    }
                                    if (!fileExists) {
                                        activity.mAudioCacheService.setComplete(uri, false);
                                        dataSetChanged = true;
                                    }
                                } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheStayDownloaded && activity.mAudioCacheService != null && entry.fileName != null && entry.fileName.length() > 0 && new File(activity.mAudioCacheService.getPath(entry.fileName)).exists()) {
                                        fileExists = true;
                                    } else {
                                        fileExists = false;
                                    }
                                    if (fileExists) {
                                        activity.mAudioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.mAudioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    dataSetChanged = true;
                                }
                                CacheItem.CacheState entryState = entry.state;
                                // With auto-download on, a QUEUED entry starts downloading, but
                                // only for items that are downloadable and not live streams.
                                if (autodownload && entryState == CacheItem.CacheState.QUEUED && item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.mAudioCacheService.download(item.uri);
                                } else {
                                    // A row still marked PLAYING or STREAMING that is not the
                                    // service's current item of this playlist is reset to STOPPED,
                                    // clearing indicators left from earlier playback.
                                    if (entryState == CacheItem.CacheState.PLAYING || entryState == CacheItem.CacheState.STREAMING) {
                                        if (!isPlayingThisPlaylist || !isCurrentItem) {
                                            activity.mAudioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                            dataSetChanged = true;
                                        }
                                    }
                                }
                            }
                            // The current item's entry mirrors the service: STREAMING or PLAYING
                            // while playing, chosen by isStreaming, and PAUSED while paused; any
                            // other service state leaves the entry as it is.
                            if (isPlayingThisPlaylist && isCurrentItem) {
                                if (activity.mAudioService.isPlaying()) {
                                    if (activity.mAudioService.isStreaming()) {
                                        activity.mAudioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.mAudioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    dataSetChanged = true;
                                } else if (activity.mAudioService.isPaused()) {
                                    activity.mAudioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    dataSetChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no audio service only the file checks run; no entry is moved into or
                    // out of a playing state.
                    int count = activity.mPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i = i + 1) {
                        AudioItem item = activity.mPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.mAudioCacheService.hasItem(uri)) {
                                CacheItem entry = activity.mAudioCacheService.getItem(uri);
                                if (entry.cached) {
                                    boolean fileExists;
                                    if (cacheStayDownloaded && activity.mAudioCacheService != null && entry.fileName != null && entry.fileName.length() > 0 && new File(activity.mAudioCacheService.getPath(entry.fileName)).exists()) {
                                        fileExists = true;
                                    } else {
                                        fileExists = false;
                                    }
                                    if (!fileExists) {
                                        activity.mAudioCacheService.setComplete(uri, false);
                                        dataSetChanged = true;
                                    }
                                } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists;
                                    if (cacheStayDownloaded && activity.mAudioCacheService != null && entry.fileName != null && entry.fileName.length() > 0 && new File(activity.mAudioCacheService.getPath(entry.fileName)).exists()) {
                                        fileExists = true;
                                    } else {
                                        fileExists = false;
                                    }
                                    if (fileExists) {
                                        activity.mAudioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.mAudioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    dataSetChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            return dataSetChanged;
        }
    }

    /**
     * Handles the playlist manager's replies, registered in onStart: LOADED and EXPANDED install
     * the manager's playlist, NOT_LOADED starts an expansion, and an expansion error stops the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean bPlayWhenLoaded;
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The service is pointed at the new playlist object only when it has none or
                // already holds a matching one, so another playlist in progress is left untouched.
                if (mAudioService != null && (mAudioService.getPlaylist() == null || mAudioService.getPlaylist().matches(mPlaylist))) {
                    bPlayWhenLoaded = true;
                } else {
                    bPlayWhenLoaded = false;
                }
                // Repeat and shuffle are computed before mPlaylist is replaced, so getPlaylistMode
                // still reads the old playlist's shuffle mode and carries it over; repeat is
                // always reset to OFF.
                Playlist.RepeatMode repeatMode = Shoutcastradio_1608869674_99232839ab.getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608869674_99232839ab.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608869674_99232839ab_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    mPlaylist = loadedPlaylist;
                    mPlaylist.repeatMode = repeatMode;
                    mPlaylist.shuffleMode = shuffleMode;
                    // Order: hand the playlist to the service while keeping its current track,
                    // rebind the list, then write the playlist through the manager to the same
                    // JSON file.
                    Shoutcastradio_1608869674_99232839ab.this.updateServicePlaylist(mPlaylist);
                    Shoutcastradio_1608869674_99232839ab.this.setupAdapter();
                    Shoutcastradio_1608869674_99232839ab.this.savePlaylist();
                    if (bPlayWhenLoaded) {
                        mAudioService.setPlaylist(mPlaylist);
                        mAudioService.playerType = 3;
                    }
                    // After the swap the controls are refreshed, and the blink restarts when the
                    // service is paused on this playlist, so the paused time keeps flashing on the
                    // new list.
                    Shoutcastradio_1608869674_99232839ab.this.updatePlaybackUi();
                    if (mAudioService != null && Shoutcastradio_1608869674_99232839ab.this.isPlayingCurrentPlaylist() && mAudioService.getState() == AudioService.PlaybackState.Paused && mBlinkHelper != null) {
                        mBlinkHelper.start();
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file came back, so the tracks are expanded from the resource
                // arrays; the manager replies with PLAYLIST_EXPANDED or ERROR.
                Shoutcastradio_1608869674_99232839ab.this.expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Installed the same way as on LOADED, except that savePlaylist is not called and
                // the blink is not restarted; expandPlaylist already sends SAVE_AFTER_EXPANDING
                // with its request.
                if (mAudioService != null && (mAudioService.getPlaylist() == null || mAudioService.getPlaylist().matches(mPlaylist))) {
                    bPlayWhenLoaded = true;
                } else {
                    bPlayWhenLoaded = false;
                }
                Playlist.RepeatMode repeatMode = Shoutcastradio_1608869674_99232839ab.getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608869674_99232839ab.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608869674_99232839ab_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    mPlaylist = loadedPlaylist;
                    mPlaylist.repeatMode = repeatMode;
                    mPlaylist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608869674_99232839ab.this.updateServicePlaylist(mPlaylist);
                    Shoutcastradio_1608869674_99232839ab.this.setupAdapter();
                    if (bPlayWhenLoaded) {
                        mAudioService.setPlaylist(mPlaylist);
                        mAudioService.playerType = 3;
                    }
                }
                // Refresh progress stops whether or not a playlist came back.
                Shoutcastradio_1608869674_99232839ab.this.hideRefreshButton();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
                // an effect here, hiding the progress started by expandPlaylist.
                String statusString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    switch (PlaylistStatus.valueOf(statusString)) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1608869674_99232839ab.this.hideRefreshButton();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }
            "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
        }
    }

    /**
     * Returned as the activity type and, lower-cased, used by getAnalyticsEvent: "Radio" becomes
     * "radio_event".
     */
    private static final String ANALYTICS_CATEGORY = "Radio";
    private static boolean sEnabled = true;
    /**
     * Gate consulted by shouldShowAds with the key "none".
     */
    private static AdHelper sStartupGate = new AdHelper();

    /**
     * The running cache reconciliation, if any; onStop cancels it and clears the field.
     */
    private CacheSyncTask mCacheSyncTask;

    /**
     * -1 until onCreate resolves the theme id through ThemeHelper; both share actions use that
     * theme's name as fallback text.
     */
    int listTheme = -1;
    /**
     * Codes 1 to 3 double as pendingPermissionType values and as runtime permission request codes,
     * so onRequestPermissionsResult and requestRingtonePermission can map an answer back to a
     * ringtone type; 50 marks the write-settings screen result in onActivityResult.
     */
    private static final int REQUEST_SAVE_RINGTONE_PERMISSION = 1;
    private static final int REQUEST_SAVE_NOTIFICATION_PERMISSION = 2;
    private static final int REQUEST_SAVE_ALARM_PERMISSION = 3;
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;
    /**
     * -1 in both fields means no ringtone request is waiting; every end of the permission flow,
     * granted, refused or dismissed, sets both back to -1.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    /**
     * Overwritten by applyThemeColors; accentColor tints the controls, and toolbarColor is taken
     * from the toolbar theme or falls back to the accent.
     */
    private int accentColor = -536870913;
    private int toolbarColor = -536870913;
    /**
     * Last status-bar color passed to applyColors, used as the music-controls background.
     */
    private int musicControlsColor;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Playlist shown in the list. It is replaced by the service's matching copy on connect, or by
     * the manager's playlist on LOADED and EXPANDED, so code must not hold on to an earlier
     * instance.
     */
    private Playlist mPlaylist;
    /**
     * True when the resource arrays describe tracks that need expanding; it chooses load versus
     * direct build in onCreate, gates the save in onStop and the re-sync in onRestart, and
     * survives recreation through the saved state.
     */
    private boolean mPlaylistIsExpandable;

    /**
     * mServiceBound is set on connect; bindRequested blocks a second bindService while one is
     * pending. onStop clears both after unbinding so the next start binds again.
     */
    private boolean mServiceBound = false;
    private boolean bindRequested = false;
    /**
     * Each flag gates both adding the matching context menu entry and acting on it in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /**
     * shareAllowed gates the per-track share entry; shareMenuVisible decides whether the toolbar
     * share item is kept or removed.
     */
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;

    /**
     * setRingtone checks this first and shows a toast naming the ringtone type when storage is not
     * mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * A null TelephonyManager counts as a phone, so only a device reporting PHONE_TYPE_NONE is
     * refused the ringtone type in setRingtone and in the context menu.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private boolean canWriteSettings() {
        // WRITE_SETTINGS permission is needed to write ringtone
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 writing system settings needs Settings.System.canWrite to be true, which
            // the user grants on a settings screen; on older versions this method returns true.
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /*
       Service data
     */
    private AudioService mAudioService;
    /**
     * Set by cacheServiceConnection and null until it connects; the download and delete menu
     * actions then fall back to starting AudioCacheService with intents.
     */
    private AudioCacheService mAudioCacheService;
    /**
     * Each receiver is created and registered in onStart only while its field is null and
     * unregistered and nulled in onStop, so each is registered once per start.
     */
    private AudioServiceReceiver mAudioServiceReceiver;
    private SetRingtoneReceiver mSetRingtoneReceiver;
    private PlaylistManagerReceiver mPlaylistManagerReceiver;
    private LocalBroadcastManager mBroadcastManager;

    /**
     * mStatusText keeps the last title text so receivers can compare it against the no-track
     * message and onSaveInstanceState can save it; mBlinkVisible is the blink phase toggled on
     * each tick.
     */
    private boolean mCacheServiceBound;
    private String mStatusText;
    private boolean mBlinkVisible = false;

    // blinks the current time while playback is paused
    private BlinkTimer mBlinkHelper = new BlinkTimer(new Runnable() {
        // Each tick applies the current phase, then flips it; starting from false the time view
        // goes invisible, visible, invisible, and so on. Callers that stop the timer set the view
        // visible themselves.
        @Override
        public final void run() {
            if (mCurrentTime != null) {
                if (mBlinkVisible) {
                    mCurrentTime.setVisibility(View.VISIBLE);
                } else {
                    mCurrentTime.setVisibility(View.INVISIBLE);
                }
                mBlinkVisible = !mBlinkVisible;
            }
        }
    });

    /**
     * Brings title, time and play/pause buttons in line with the service, but only when it plays
     * this playlist. While playing it posts mProgressUpdater one second out, and that runnable
     * keeps rescheduling itself. A position of -1 shows 0:00, and a service without a track shows
     * 0:00 with the play button.
     */
    private void updatePlaybackUi() {
        // only update if our playlist is playing
        if (mAudioService == null || !isPlayingCurrentPlaylist()) {
            return;
        }

        if (mAudioService.hasTrack()) {
            // The title is pulled from the service only while trackTitleView is still unresolved;
            // onStop and playTrack null it so the next refresh reloads the text, and broadcasts
            // keep it current otherwise.
            if (trackTitleView == null) {
                String trackTitle = mAudioService.getNowPlayingText();
                setTrackTitle(trackTitle);
            }
            int currentPosition = mAudioService.getPosition();
            if (currentPosition != -1) {
                String timeString = TimeFormatter.format(currentPosition);
                setCurrentTime(timeString);
            } else {
                setCurrentTime("0:00");
            }
            if (mAudioService.isPlaying() && mCurrentTime != null) {
                mCurrentTime.postDelayed(mProgressUpdater, 1000L);
            }
        } else {
            setCurrentTime("0:00");
        }
        updatePlayPauseButtons(mAudioService.isPlaying());
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service
     * holds this playlist. Each button is looked up on first use, and an absent view is skipped.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (buttonPlay == null) {
            buttonPlay = (ImageButton) findViewById(com.brivatro.biblie.reina.valera1960.R.id.play);
        }
        if (buttonPlay != null) {
            if (showPause) {
                buttonPlay.setVisibility(View.GONE);
            } else {
                buttonPlay.setVisibility(View.VISIBLE);
            }
        }
        if (buttonPause == null) {
            buttonPause = (ImageButton) findViewById(com.brivatro.biblie.reina.valera1960.R.id.pause);
        }
        if (buttonPause != null) {
            if (showPause) {
                buttonPause.setVisibility(View.VISIBLE);
                return;
            }
            buttonPause.setVisibility(View.GONE);
        }
    }

    private TextView trackTitleView;

    /**
     * mStatusText is updated even when the title view is absent, so the receiver's comparisons and
     * onSaveInstanceState still see the latest text.
     */
    private void setTrackTitle(String title) {
        mStatusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks up time_current on first use; the same view is blinked by the blink timer and updated
     * by mProgressUpdater.
     */
    private void setCurrentTime(String time) {
        if (mCurrentTime == null) {
            mCurrentTime = (TextView) findViewById(com.brivatro.biblie.reina.valera1960.R.id.time_current);
        }

        if (mCurrentTime != null) {
            mCurrentTime.setText(time);
        }
    }

    /**
     * Compared against stream URLs by isNewFailure and carried across recreation under the
     * LastBad7Html key.
     */
    volatile String mLastBad7Html;

    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private ImageButton buttonPlay;
    private ImageButton buttonPause;
    private ImageButton mStopButton;

    /**
     * True while dialog 2 is meant to be open; its OK and cancel handlers clear it, and it is
     * saved so onCreate loads the playlist with a max age of 0.
     */
    boolean mShowingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;

    /**
     * Item whose info is being fetched for dialog 3; saved as a parcelable and restored in
     * onCreate, and cleared when the fetch ends or is cancelled.
     */
    AudioItem pendingInfoItem;
    /**
     * Texts shown in the info dialog, filled by showTrackInfo and saved with the instance state so
     * onPrepareDialog can refill the dialog after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Background fetch behind dialog 3; cancelled by that dialog's cancel handler and by
     * onDestroy.
     */
    TrackInfoTask trackInfoTask;

    // Auto playing:
    private int mAutoPlayTrackIndex = -1;
    /**
     * When set, the first track plays once playlist and service are both ready; onCreate starts it
     * false and each auto-play check clears it.
     */
    private boolean mAutoPlayPending;

    /**
     * Set while a non-configuration instance is being retained and cleared again in onPause.
     */
    private boolean mRetainingInstance;

    /**
     * Remembers a progress request made before the options menu existed; onCreateOptionsMenu
     * replays it.
     */
    private boolean mStartProgressWhenReady;
    /**
     * Whether the refresh action stays in the menu; set whenever the playlist is expandable.
     */
    private boolean mNeedRefreshAction;

    /**
     * Binding, requested in onStart and in playTrack, delivers the service here, where the
     * playlist is reconciled with the service's and any requested auto-play runs.
     */
    private ServiceConnection mAudioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder binder) {
            // The binder must be the app's ServiceBinder; its serviceRef yields the AudioService
            // instance.
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            mAudioService = (AudioService) serviceBinder.serviceRef.get();
            mServiceBound = true;

            // Runs before the playlist reconciliation below, so it only changes the UI when the
            // service already holds a matching playlist.
            updatePlaybackUi();

            // blink the time if we're paused on this same playlist
            if (mAudioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    AudioService.PlaybackState state = mAudioService.getState();
                    if (state == AudioService.PlaybackState.Paused) {
                        if (mBlinkHelper != null) {
                            mBlinkHelper.start();
                        }
                    }
                }
            }

            if (mPlaylist == null || mAudioService == null) {
                return;
            }

            // Three cases: a service with no or an empty playlist takes ours with auto-play off; a
            // service holding a matching playlist keeps its copy and we adopt it, so the list
            // shows the service's current index and state; a service on another playlist is left
            // alone.
            Playlist playlist = mAudioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                // the service has no playlist yet, give it ours
                mAudioService.setPlaylist(mPlaylist);
                // Player type 3 is set wherever the service receives this playlist, the same value
                // onStart sends as PLAYER_TYPE when binding.
                mAudioService.playerType = 3;
                mAudioService.setAutoPlay(false);
            } else if (mPlaylist.matches(playlist)) {
                // use the service's copy of our playlist
                mPlaylist = playlist;
                mAudioService.playerType = 3;
                mAudioService.setAutoPlay(false);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    ((PlaylistAdapter) adapter).setPlaylist(playlist);
                }
            }

            // Auto-play from the AutoPlayTrack extra starts only when the service is stopped, or
            // paused on another playlist, so audio already playing is not interrupted. The index
            // is cleared either way, so it applies once.
            if (mAutoPlayTrackIndex >= 0) {
                if (mAudioService.isStopped() || (mAudioService.isPaused() && !mPlaylist.matches(mAudioService.getPlaylist()))) {
                    playTrack(mAutoPlayTrackIndex);
                }
                mAutoPlayTrackIndex = -1;
                mAutoPlayPending = false;
            } else if (mAutoPlayPending) {
                playTrack(0);
                mAutoPlayPending = false;
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            mServiceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            // Each connection selects audio_cache.dat and then merges this screen's own cache
            // file, in that order.
            mAudioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            mCacheServiceBound = true;
            mAudioCacheService.select("audio_cache.dat");
            mAudioCacheService.mergeFile("Shoutcastradio_1608869674_99232839ab_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            mCacheServiceBound = false;
            // Losing the cache service also drops any pending playlist loader.
            mPendingLoader = null;
        }
    };

    /**
     * Every playlist loaded or expanded on this screen starts with repeat OFF.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Lower-cases the category with the default locale and appends "_event", giving "radio_event".
     */
    private static String getAnalyticsEvent() {
        return String.format("%s_event", ANALYTICS_CATEGORY.toLowerCase());
    }

    /**
     * Expands the refresh item's action view to show progress; with no menu yet the request is
     * recorded in mStartProgressWhenReady, which onCreateOptionsMenu checks once the item exists.
     */
    private void showRefreshButton() {
        boolean inProgress;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            inProgress = false;
        } else {
            // the menu isn't ready yet, start once it is
            inProgress = true;
        }
        mStartProgressWhenReady = inProgress;
    }

    /**
     * Also clears a deferred request, so a menu created later will not start progress.
     */
    private void hideRefreshButton() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        mStartProgressWhenReady = false;
    }

    private void expandPlaylist() {
        // Registers an expander-built playlist with the manager before sending EXPAND, then passes
        // the resource array ids for files, titles, descriptions and track types. The manager
        // replies with PLAYLIST_EXPANDED or ERROR, both handled by PlaylistManagerReceiver.
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608869674_99232839ab_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608869674_99232839ab/radio_playlist_118";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = Shoutcastradio_1608869674_99232839ab.this.getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        // The owner is the class name. onCreate gives the resource-built playlist the same path and
        // owner.
        expander.ownerClassName = getClass().getName();
        // setPlaylist is called on the manager class before startService, and the receiver reads
        // the result back with the manager's getPlaylist; the intent itself carries only ids, a
        // file name and a flag.
        Shoutcastradio_1608869674_99232839ab_PlaylistManager.setPlaylist(expander.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869674_99232839ab_playlist.json");
        // The receiver's EXPANDED branch does not call savePlaylist, unlike LOADED, so this flag
        // is the only save request made for an expansion.
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Progress runs until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING, or until
        // onStop.
        showRefreshButton();
    }

    @Override
    protected final void applyColors(int statusBarColor, int accentColor) {
        // A statusBarColor of -1 leaves the controls background as it is; accentColor is passed
        // on, and -1 there means take it from the toolbar theme.
        if (statusBarColor != -1) {
            musicControlsColor = statusBarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(musicControlsColor);
            }
        }
        applyThemeColors(accentColor);
    }

    private PlaylistLoader mPendingLoader;

    /**
     * Creates the adapter the first time and afterwards only swaps in mPlaylist, then scrolls back
     * to the saved list position. When playlist and service both exist it applies the same
     * one-shot auto-play rule as onServiceConnected, so whichever of the two first runs with both
     * ready starts playback and clears the request.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            // The adapter gets this activity for all three listener roles and the radio row
            // layout.
            recyclerView.setAdapter(new PlaylistAdapter(
                    this, this, this, mPlaylist, com.brivatro.biblie.reina.valera1960.R.layout.audio_list_row_shoutcastradio_1608869674_99232839ab));
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                ((PlaylistAdapter) adapter).setPlaylist(mPlaylist);
            }
        }
        restoreScrollPosition();
        // An early return here skips the reset of mAutoPlayPending below, leaving the request for
        // onServiceConnected.
        if (mPlaylist == null || mAudioService == null) {
            return;
        }

        if (mAutoPlayTrackIndex >= 0) {
            Playlist servicePlaylist = mAudioService.getPlaylist();
            boolean bWeArePlaylistOrSame = mPlaylist.matches(servicePlaylist);

            if (mAudioService.isStopped() || (mAudioService.isPaused() && !bWeArePlaylistOrSame)) {
                // start auto playback
                playTrack(mAutoPlayTrackIndex);
            }

            mAutoPlayTrackIndex = -1;
        } else if (mAutoPlayPending) {
            Playlist servicePlaylist = mAudioService.getPlaylist();
            boolean bWeArePlaylistOrSame = mPlaylist.matches(servicePlaylist);
            if (mAudioService.isStopped() || (mAudioService.isPaused() && !bWeArePlaylistOrSame)) {
                // start auto playback
                playTrack(0);
            }
        }

        mAutoPlayPending = false;
    }

    // hands our playlist to the audio service, keeping the service's current track
    private void updateServicePlaylist(Playlist newPlaylist) {
        // Reconciles the current index when the service already has a playlist. If that playlist
        // is a different object from mPlaylist (both callers set mPlaylist to newPlaylist first)
        // but matches newPlaylist, the service's current item is found in newPlaylist, by item and
        // then by URI. For example, if the service plays index 4 of the old list and that item is
        // at index 2 in the new list, newPlaylist gets index 2.
        if (mAudioService != null && newPlaylist != null) {
            Playlist oldPlaylist = mAudioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepare();
                if (!oldPlaylist.isIdentical(mPlaylist)) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        // A service on an unrelated playlist keeps it; nothing is handed over.
                        return;
                    }
                    // The old index is kept when it still points at the service's current item; -1
                    // or a mismatch triggers the search below.
                    int i = oldPlaylist.getCurrentIndex();
                    if (i == -1 || !AudioItem.areSame(oldPlaylist.getItem(i), mAudioService.getCurrentItem())) {
                        AudioItem current = mAudioService.getCurrentItem();
                        if (current != null) {
                            i = newPlaylist.indexOf(current);
                            if (i == -1) {
                                i = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            i = -1;
                        }
                    }
                    // The index is applied only when valid for newPlaylist, so a track absent from
                    // it leaves newPlaylist's own index in place.
                    if (newPlaylist.isValidIndex(i)) {
                        newPlaylist.setCurrentIndex(i);
                    }
                }
                // The service's playback state is copied onto the new playlist; savePlaybackState
                // later writes it under playerState.
                newPlaylist.playbackState = mAudioService.getState();
            }
            mAudioService.setPlaylist(newPlaylist);
            mAudioService.playerType = 3;
        }
    }

    /**
     * Shuffle and repeat choices go to this named preferences file, apart from the activity's own
     * getPreferences file that holds the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Shuffle mode comes from mPlaylist, else from the service, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (mPlaylist != null) {
                mode = mPlaylist.shuffleMode;
            } else if (mAudioService != null) {
                mode = mAudioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void applyThemeColors(int appSpecifiedAccentColor) {
        // -1 asks for the accent to come from the toolbar_theme attribute; if that attribute
        // resolves to 0, accentColor keeps its previous value.
        if (appSpecifiedAccentColor == -1) {
            // derive the accent from the toolbar theme
            int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                appSpecifiedAccentColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeResId));
                accentColor = appSpecifiedAccentColor;
            }
        } else {
            accentColor = appSpecifiedAccentColor;
        }

        toolbarColor = accentColor;

        // toolbarColor starts as the accent and is replaced by the toolbar theme's color whenever
        // that theme resolves.
        int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            toolbarColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeResId), accentColor);
        }

        // The accent tints the play, pause and stop icons with SRC_IN and colors the title and
        // time text; any of these views may be absent and is then skipped.
        ImageView icon = (ImageView) findViewById(R.id.play);
        if (icon != null) {
            icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView) findViewById(R.id.pause);
        if (icon != null) {
            icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(accentColor);
        }
        text = (TextView) findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(accentColor);
        }
        icon = (ImageView) findViewById(R.id.stop);
        if (icon != null) {
            icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist if it is no older than maxAgeMilliseconds;
     * callers pass one day (86,400,000 ms) or 0. The reply is PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the receiver answers the latter with expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608869674_99232839ab_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869674_99232839ab_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    private void savePlaylist() {
        // The playlist is handed to the manager before the SAVE intent goes out, since the intent
        // names only the file.
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608869674_99232839ab_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869674_99232839ab_playlist.json");
        Shoutcastradio_1608869674_99232839ab_PlaylistManager.setPlaylist(mPlaylist);
        startService(intent);
    }

    /**
     * Writes the first completely visible row, or 0 when none is, plus the playlist's playback
     * state and current index, to the activity's preferences; commit writes synchronously. Without
     * a layout manager nothing is written.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int topIndex = 0;
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible != RecyclerView.NO_POSITION) {
                topIndex = firstVisible;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", topIndex);
                    if (mPlaylist != null) {
                        editor.putString("playerState", mPlaylist.playbackState.name());
                        editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the saved row, 0 if none was saved; setupAdapter calls this after each bind.
     */
    private void restoreScrollPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Re-posts itself every 1000 ms while the service reports playing, on the seek bar if there is
     * one and otherwise on the time view, and stops as soon as the service is not playing. A
     * position of -1 shows 0:00.
     */
    private Runnable mProgressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (mAudioService != null) {
                if (mSeekBar != null) {
                    int currentPosition = mAudioService.getPosition();
                    if (currentPosition != -1) {
                        mSeekBar.setProgress(currentPosition);
                        String timeString = TimeFormatter.format(currentPosition);
                        setCurrentTime(timeString);
                    } else {
                        mSeekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (mAudioService.isPlaying()) {
                        mSeekBar.postDelayed(mProgressUpdater, 1000L);
                    }
                } else {
                    int currentPosition = mAudioService.getPosition();
                    if (currentPosition != -1) {
                        String timeString = TimeFormatter.format(currentPosition);
                        setCurrentTime(timeString);
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (mAudioService.isPlaying()) {
                        mCurrentTime.postDelayed(mProgressUpdater, 1000L);
                    }
                }
            }
        }
    };

    // handler used to show the track info dialog
    private final Handler handler = new Handler();
    /**
     * Refresh item, kept only while mNeedRefreshAction holds; null otherwise, which makes
     * showRefreshButton defer.
     */
    private MenuItem refreshMenuItem;

    /**
     * Order matters: the broadcast manager first, then the controls stub is inflated before the
     * buttons are looked up. recyclerView must exist in the content layout, as it is used without
     * a check. Playlist setup comes after the saved state is read, because that state picks the
     * load age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608869674_99232839ab_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated layout keeps its own id.
            stub.setInflatedId(View.NO_ID);
            // If inflation yields nothing, the stub is hidden.
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        buttonPlay = (ImageButton) findViewById(R.id.play);
        if (buttonPlay != null) {
            buttonPlay.setOnClickListener(this);
        }

        buttonPause = (ImageButton) findViewById(R.id.pause);
        if (buttonPause != null) {
            buttonPause.setOnClickListener(this);
        }

        mStopButton = (ImageButton) findViewById(R.id.stop);
        if (mStopButton != null) {
            mStopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (listTheme == -1) {
            listTheme = ThemeHelper.getThemeId(this);
        }

        /*
          Restore saved state
         */
        boolean bStartShowingTrackInfoImmediately = false;
        // Restores the info-dialog, title, refresh and expandability state written by
        // onSaveInstanceState; a non-null pendingInfoItem means an info fetch was under way.
        if (savedInstanceState != null) mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        if (savedInstanceState != null) mLastBad7Html = savedInstanceState.getString("LastBad7Html");
        if (savedInstanceState != null) pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        if (pendingInfoItem != null) {
            bStartShowingTrackInfoImmediately = true;
        }

        if (savedInstanceState != null) trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        if (savedInstanceState != null) trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        if (savedInstanceState != null) trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        if (savedInstanceState != null) trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        if (savedInstanceState != null) trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        if (savedInstanceState != null) trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        if (savedInstanceState != null) trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

        if (savedInstanceState != null) mStatusText = savedInstanceState.getString("StatusText");
        // Puts the restored title text back in the title view.
        if (mStatusText != null) {
            setTrackTitle(mStatusText);
        }

        if (savedInstanceState != null) mStartProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        if (savedInstanceState != null) mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        if (savedInstanceState != null) mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        /*
          Check the incoming intent for a track to auto-play.
         */
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack names a track index to start once service and playlist are ready; -1
            // means none.
            mAutoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        mAutoPlayPending = false;

        // PlaylistManager
        if (!Shoutcastradio_1608869674_99232839ab_PlaylistManager.isBusy(this)) {
            // With the manager idle, expandable tracks are loaded from the saved file and other
            // tracks are built straight from the resource arrays.
            mPlaylistIsExpandable = Playlist.isExpandable(this, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_types, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_files);
            if (mPlaylistIsExpandable) {
                mNeedRefreshAction = true;
                long maxAge;
                // While track info is showing or being fetched, max age 0 is used instead of one
                // day, 1000 × 60 × 60 × 24 = 86,400,000 ms.
                if (mShowingTrackInfo || bStartShowingTrackInfoImmediately) {
                    maxAge = 0L;
                } else {
                    maxAge = 1000L * 60L * 60L * 24L; // one day in milliseconds
                }
                loadPlaylist(maxAge);
            } else {
                // Non-expandable tracks become a playlist synchronously, with the same path and
                // owner that expandPlaylist uses, and the list is bound right away.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608869674_99232839ab/radio_playlist_118";
                Playlist.PlaylistExpander loaded = expander
                        .addTracks(this, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_files, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_titles, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_descriptions, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_types);
                loaded.expandMode = Playlist.ExpandMode.AUTOMATIC;
                loaded.shuffleMode = Shoutcastradio_1608869674_99232839ab.this.getPlaylistMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.ownerClassName = getClass().getName();
                mPlaylist = loaded.build();
                setupAdapter();
            }
        } else {
            // With the manager busy its reply arrives through the receiver. The flags are
            // recomputed only on a fresh start; after recreation the saved values stand.
            if (savedInstanceState == null) {
                mNeedRefreshAction = mPlaylistIsExpandable = Playlist.isExpandable(this, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_types, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869674_99232839ab_track_files);
            }

            // the playlist is still being expanded, so show progress on the refresh action
            if (Shoutcastradio_1608869674_99232839ab_PlaylistManager.isExpanding(this)) {
                showRefreshButton();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the content ad into its layout slot; loadAds does the same later.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        if (disp != null) {
            lastRotation = disp.getRotation();
        }

        // -1 makes the accent come from the toolbar theme.
        applyThemeColors(-1);
    }

    private int lastRotation = -1;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the stopped state, an expandable playlist is re-synced: an EXPANDED
        // manager status leads to a new expansion and SAVED to a load with a one-day max age;
        // other statuses do nothing.
        if (mPlaylistIsExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608869674_99232839ab_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000L * 60L * 60L * 24L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // List position and playback state are saved on every pause, not only on stop.
        savePlaybackState();
        mRetainingInstance = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds once per start with the START action and player type 3; BIND_AUTO_CREATE creates
        // the service if needed.
        if (!mServiceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created only while their fields are null and onStop nulls them, so each
        // start registers each receiver once.
        if (mAudioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mAudioServiceReceiver = new AudioServiceReceiver();
            if (mAudioServiceReceiver != null) {
                mBroadcastManager.registerReceiver(mAudioServiceReceiver, filter);
            }
        }
        if (mSetRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mSetRingtoneReceiver = new SetRingtoneReceiver();
            if (mSetRingtoneReceiver != null) {
                mBroadcastManager.registerReceiver(mSetRingtoneReceiver, filter);
            }
        }

        // The manager receiver covers every reply to load, expand and save requests. The
        // updatePlaybackUi call that ends onStart changes nothing until the service is bound;
        // onServiceConnected calls it again.
        if (mPlaylistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylistManagerReceiver = new PlaylistManagerReceiver();
            if (mPlaylistManagerReceiver != null) {
                mBroadcastManager.registerReceiver(mPlaylistManagerReceiver, filter);
            }
        }

        // initialize the UI with the current state of the service
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding.
        if (mPlaylistIsExpandable) {
            if (!Shoutcastradio_1608869674_99232839ab_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the list is not
        // redrawn, and the isCancelled checks end the scan early.
        if (mCacheSyncTask != null) {
            mCacheSyncTask.cancel(true);
            mCacheSyncTask = null;
        }

        // Unbinding resets both binding flags so the next onStart binds again.
        if (mServiceBound) {
            unbindService(mAudioServiceConnection);
            mServiceBound = false;
            bindRequested = false;
        }

        if (mAudioServiceReceiver != null) {
            mBroadcastManager.unregisterReceiver(mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }
        if (mSetRingtoneReceiver != null) {
            mBroadcastManager.unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }
        if (mPlaylistManagerReceiver != null) {
            mBroadcastManager.unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }

        // reset ui elements
        trackTitleView = null;
        // trackTitleView and mSeekBar are cleared so the next update looks them up again and the
        // title is reloaded from the service.
        mSeekBar = null;

        // Progress stops and any deferred start is dropped.
        hideRefreshButton();
    }

    @Override
    public void onDestroy() {
        // The info fetch is cancelled and the blink timer stopped before the activity goes away.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingInfoItem = null;
        mBlinkHelper.stop();
        mAudioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Share is shown as an action with the share icon when shareMenuVisible is set and removed
        // otherwise.
        if (shareMenuVisible) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when needed, and a deferred progress request is replayed
        // now that the item exists.
        if (mNeedRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (mStartProgressWhenReady) {
                showRefreshButton();
            }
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();

        // goto_current_track only shows a toast. Refresh saves the list state before expanding so
        // setupAdapter can scroll back afterwards.
        if (itemId == R.id.goto_current_track) {
            handled = true;
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else if (itemId == R.id.refresh) {
            handled = true;
            savePlaybackState();
            expandPlaylist();
            getAnalyticsEvent();
            getString(R.string.Shoutcastradio_1608869674_99232839ab_activity_title);
        } else if (itemId == R.id.stop) {
            // Stop goes through the service's own stop action as a started-service intent.
            if (mAudioService != null) {
                Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (itemId == R.id.shuffle_mode_off) {
            Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
            Shoutcastradio_1608869674_99232839ab.this.setShuffleMode(newMode, null);
        } else if (itemId == R.id.shuffle_mode_on) {
            Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
            Shoutcastradio_1608869674_99232839ab.this.setShuffleMode(newMode, null);
        } else if (itemId == R.id.repeat_mode_all) {
            // Repeat items are handled only when there is a playlist; setRepeatMode also updates
            // the service and the preferences.
            if (mPlaylist != null) {
                handled = true;
                Playlist.RepeatMode newMode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(newMode, null);
            }
        } else if (itemId == R.id.repeat_mode_off) {
            if (mPlaylist != null) {
                handled = true;
                Playlist.RepeatMode newMode = Playlist.RepeatMode.OFF;
                setRepeatMode(newMode, null);
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (mPlaylist != null) {
                handled = true;
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            }
        } else if (itemId == R.id.share) {
            // Share text prefers the service's now-playing text, unless it is the no-track
            // message, followed by the item URI for remote items; without a track in the service
            // it describes the playlist's current item. For example, text "Song" on a remote item
            // gives the listening_to message for "Song", a space, then the URI.
            handled = true;
            String text = "";
            if (mAudioService != null && mAudioService.hasTrack()) {
                String trackTitle = mAudioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0) {
                    if (!trackTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }
                }

                AudioItem currentItem = mAudioService.getCurrentItem();
                if (currentItem != null && currentItem.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += currentItem.uri;
                }
            } else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
                AudioItem currentItem = mPlaylist.getCurrentItem();
                text = describeTrack(currentItem);
            }

            // With nothing else to say, the theme name goes into the same listening_to message.
            if (text.length() == 0) {
                String filename = ThemeHelper.getThemeName(this, listTheme);
                text = getString(R.string.listening_to, filename);
            }

            // The text goes out as a plain ACTION_SEND intent.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
        }

        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds "title (artist, album, year)" from only the non-empty parts, e.g. title T, artist A,
     * year Y gives "T (A, Y)". With no title it uses the URI alone; titled remote items get their
     * URI appended. The result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem currentItem) {
        String desc = "";

        if (currentItem != null) {
            String title = currentItem.title;
            if (title == null || title.length() <= 0) {
                if (currentItem.uri != null && currentItem.uri.length() > 0) {
                    desc = currentItem.uri;
                }
            } else {
                String artist = currentItem.artist;
                String album = currentItem.album;
                String year = currentItem.year;

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                if (haveArtist || haveAlbum || haveYear) {
                    title += " (";
                    if (haveArtist) {
                        title += artist;
                        if (haveAlbum) {
                            title += ", ";
                            title += album;
                        }
                        if (haveYear) {
                            title += ", ";
                            title += year;
                        }
                    } else if (haveAlbum) {
                        title += album;
                        if (haveYear) {
                            title += ", ";
                            title += year;
                        }
                    } else if (haveYear) {
                        title += year;
                    }
                    title += ")";
                }
                desc = title;
                if (currentItem.isRemote()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += currentItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, desc);
    }

    /**
     * True only when the service is bound and holds a playlist that mPlaylist matches; most UI
     * updates depend on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return mAudioService != null && mPlaylist != null && mPlaylist.matches(mAudioService.getPlaylist());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 2 shows track info in trackInfoView, inflated once here and refilled by
        // onPrepareDialog each time. Dialog 3 is an indeterminate progress shown while info is
        // fetched; cancelling it aborts the task and removes the dialog so it is built again next
        // time.
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Leaving the dialog clears the flag that onSaveInstanceState
                                // saves, so it is not treated as open after recreation.
                                mShowingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                mShowingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingInfoItem = null;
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                // Each section (artist, album, year, stream data, description) shows its heading,
                // divider and text only when its text is non-empty and hides all three otherwise;
                // the title always shows, with track_has_no_title as fallback.
                if (mShowingTrackInfo && trackInfoView != null) {
                    // set track title
                    TextView nameView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (nameView != null) {
                        String displayTitle;
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            displayTitle = trackInfoTitle;
                        } else {
                            displayTitle = getString(R.string.track_has_no_title);
                        }
                        nameView.setText(displayTitle);
                    }

                    // setup Artist
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    nameView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        // must enable the views (we hide them when there's no data)
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (nameView != null) {
                            nameView.setText(trackInfoArtist);
                            nameView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (nameView != null) {
                            nameView.setVisibility(View.GONE);
                        }
                    }

                    // setup Album
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    nameView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        // must enable the views (we hide them when there's no data)
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (nameView != null) {
                            nameView.setText(trackInfoAlbum);
                            nameView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (nameView != null) {
                            nameView.setVisibility(View.GONE);
                        }
                    }

                    // setup Year
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    nameView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        // must enable the views (we hide them when there's no data)
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (nameView != null) {
                            nameView.setText(trackInfoYear);
                            nameView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (nameView != null) {
                            nameView.setVisibility(View.GONE);
                        }
                    }

                    // setup Shoutcast metadata
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    nameView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        // must enable the views (we hide them when there's no data)
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (nameView != null) {
                            nameView.setText(trackInfoShoutcast);
                            nameView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (nameView != null) {
                            nameView.setVisibility(View.GONE);
                        }
                    }

                    // setup Description
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    nameView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        // must enable the views (we hide them when there's no data)
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (nameView != null) {
                            nameView.setText(trackInfoDescription);
                            nameView.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied in a posted runnable, so it runs
                            // after the description text has been set.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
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
                        if (nameView != null) {
                            nameView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
            case 3: {
                // Dialog 3 starts the fetch for pendingInfoItem: live streams go to
                // StreamInfoTask, assets to AssetInfoTask with an opened file descriptor, anything
                // else to RemoteInfoTask. With no item, TrackInfoErrorTask is posted instead.
                final AudioItem item = pendingInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // A live stream whose URL equals mLastBad7Html is not queried again; its
                        // dialog opens at once with StreamInfo.empty().
                        if (isNewFailure(item.uri)) {
                            pendingInfoItem = item;
                            TrackInfoCallback callback = new TrackInfoCallback(this, item);
                            StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                            this.trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingInfoItem = item;
                        TrackInfoReceiver callback = new TrackInfoReceiver(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                            this.trackInfoTask = assetInfoTask;
                            try {
                                String uri = item.uri;
                                String audioFolder = mPlaylist != null ? mPlaylist.folder : null;
                                // Asset paths get the playlist folder in front when it is set,
                                // e.g. folder "audio" and uri "a.mp3" open "audio/a.mp3".
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    uri = audioFolder + "/" + uri;
                                }
                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the fetch is dropped and
                                // TrackInfoUpdater is posted for the item.
                                e.printStackTrace();
                                this.trackInfoTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoUpdater(this, item));
                                }
                            }
                        } else {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                            this.trackInfoTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.post(new TrackInfoErrorTask(this));
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    // fills in the track info fields and shows the track info dialog
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        // Called with a fetch result. The task fields are cleared at once, and the UI work is
        // posted to the handler, which removes the progress dialog, fills the info fields and
        // shows dialog 2.
        trackInfoTask = null;
        pendingInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(3);

                    String shoutcast = "";
                    // StreamInfo.empty() is compared by identity; a null or empty result shows
                    // only the item title and no stream section.
                    if ((info == null) || (info == StreamInfo.empty())) {
                        trackInfoTitle = item.title;
                    } else {
                        // The song title goes under the item title after two line separators, e.g.
                        // "Station" and "Song" give Station, a blank line, then Song.
                        String newLineHtml = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newLineHtml + newLineHtml + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        StringBuffer sb = new StringBuffer();
                        // A non-zero status reads as online; listener counts, peak, maximum and
                        // bitrate follow on separate lines.
                        if (info.status != 0) {
                            sb.append(getString(R.string.metadata_status_online)).append(newLineHtml);
                        } else {
                            sb.append(getString(R.string.metadata_status_offline)).append(newLineHtml);
                        }
                        sb.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(newLineHtml);
                        sb.append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(newLineHtml);
                        sb.append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(newLineHtml);
                        sb.append(getString(R.string.metadata_bitrate, info.bitrate));
                        shoutcast = sb.toString();
                    }

                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked so onPrepareDialog hides those sections;
                    // only the description comes from the item, and scrolling starts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    mShowingTrackInfo = true;
                    showDialog(2);
                    isNewFailure(item.uri);
                }
            });
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one showing; null or empty messages are
     * ignored.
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
     * True for any non-null URL other than mLastBad7Html; with mLastBad7Html null, every non-null
     * URL counts as new.
     */
    boolean isNewFailure(String failedUrl) {
        return (failedUrl != null) && (!failedUrl.equals(mLastBad7Html));
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, which may be the same
     * object, then stores its name under PLAYLIST_MODE. The toast appears only for a non-empty
     * infoText: menu items pass null and the shuffle indicator passes a message.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String infoText) {
        if (mPlaylist != null) {
            mPlaylist.shuffleMode = newMode;
        }
        Playlist playlist = null;
        if (mAudioService != null) {
            playlist = mAudioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.shuffleMode = newMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (infoText != null && infoText.length() > 0) {
            showToast(infoText);
        }
    }

    /**
     * Repeat goes to the service through its setter rather than through its playlist, and is
     * stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String infoText) {
        if (mAudioService != null) {
            mAudioService.setRepeatMode(newMode);
        }
        if (mPlaylist != null) {
            mPlaylist.repeatMode = newMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (infoText != null && infoText.length() > 0) {
            showToast(infoText);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Yes and No share one listener, which tells them apart by the which argument; dismissing with
     * back goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, onClickListener)
                .setNegativeButton(android.R.string.no, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create();
        dialog.show();
    }

    /**
     * Checks run in order: storage mounted, valid index, not a live stream, and for the ringtone
     * type a phone-capable device; each failure shows a toast and stops. Otherwise
     * SetRingtoneService gets the item, playlist folder and type, and replies with broadcasts that
     * SetRingtoneReceiver gets.
     */
    private void setRingtone(int trackIndex, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        Playlist playlist = mPlaylist;
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(trackIndex)) {
                item = playlist.getItem(trackIndex);
            }
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }

            if (item.type.isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                return;
            }
            if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for the messages; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Records the request, then checks storage permission. If a rationale is due, a Yes/No dialog
     * comes first; otherwise the system prompt opens with pendingPermissionType as request code.
     * If permission is already held, the ringtone is set now and the pending state cleared.
     */
    private void requestRingtonePermission(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608869674_99232839ab.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // request the permission from the user
                ActivityCompat.requestPermissions(Shoutcastradio_1608869674_99232839ab.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
            }
        } else {
            // permission has been granted, set the ringtone
            switch (pendingPermissionType) {
                // The stored type picks the ringtone kind, e.g. 2 sets a notification sound.
                case REQUEST_SAVE_RINGTONE_PERMISSION:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_SAVE_NOTIFICATION_PERMISSION:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_SAVE_ALARM_PERMISSION:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Used when canWriteSettings is false: Yes opens the system write-settings screen for this
     * package, whose result returns to onActivityResult with code 50; No or cancel clears the
     * pending request.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI makes the settings screen show this app's entry.
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        },
        new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            // if permission is granted, try again
            if (canWriteSettings()) {
                // After the settings screen, the flow goes on to the storage permission check only
                // if writing is now allowed and a request is still pending.
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                // permission not granted
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 map to the three ringtone types; setRingtone runs only when the first
        // result is granted.
        switch (requestCode) {
            case REQUEST_SAVE_RINGTONE_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case REQUEST_SAVE_NOTIFICATION_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case REQUEST_SAVE_ALARM_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The pending request is cleared for every code, granted or not.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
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
        // Marks that a non-configuration instance is being retained; onPause clears it.
        mRetainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate. The info dialog's scroll offset is taken from
        // its view only while it is showing; otherwise no offset is saved and onCreate reads 0.
        super.onSaveInstanceState(outState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", mLastBad7Html);
        outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
        if (mShowingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", mPlaylistIsExpandable);
        outState.putString("StatusText", mStatusText);
    }

    @Override
    protected final String getActivityType() {
        return ANALYTICS_CATEGORY;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608869674_99232839ab_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Ads show only when the startup gate is enabled for the "none" key.
        if (sStartupGate.isEnabled(this, "none")) {
            return true;
        }
        return false;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        // Reloads the content ad slot after the base class loads its ads.
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onClick(View v) {

        // Play gives mPlaylist to the service and starts its current index, 0 without a playlist.
        // Prev and next go to the service only when it plays this playlist; otherwise they move
        // the selection in mPlaylist and redraw the list.
        if (v == null) {
            return;
        }

        int resId = v.getId();
        if (resId == R.id.play) {
            if (mAudioService != null) {
                mAudioService.setPlaylist(mPlaylist);
                mAudioService.playerType = 3;

                int trackIndex = 0;
                if (mPlaylist != null) {
                    trackIndex = mPlaylist.getCurrentIndex();
                }
                Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                startService(intent);

                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1608869674_99232839ab_activity_title);
            }
        } else if (resId == R.id.pause) {
            if (mAudioService != null) {
                Intent intent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                startService(intent);
            }
        } else if (resId == R.id.stop) {
            if (mAudioService != null) {
                Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                startService(intent);
            }
        } else if (resId == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass());
                startService(intent);
            } else {
                if (mPlaylist != null) {
                    mPlaylist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (resId == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass());
                startService(intent);
            } else {
                if (mPlaylist != null) {
                    mPlaylist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (resId == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE and confirms the new mode with a
            // toast.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                Shoutcastradio_1608869674_99232839ab.this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                Shoutcastradio_1608869674_99232839ab.this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (resId == R.id.indicator_repeat) {
            Playlist.RepeatMode newMode;
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
            // there is no playlist.
            Playlist.RepeatMode selectedMode = (mPlaylist != null) ? mPlaylist.repeatMode : Playlist.RepeatMode.OFF;
            switch (selectedMode) {
                case OFF:
                    newMode = Playlist.RepeatMode.ONE_TRACK;
                    Shoutcastradio_1608869674_99232839ab.this.setRepeatMode(newMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    newMode = Playlist.RepeatMode.ALL_TRACKS;
                    Shoutcastradio_1608869674_99232839ab.this.setRepeatMode(newMode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    newMode = Playlist.RepeatMode.OFF;
                    Shoutcastradio_1608869674_99232839ab.this.setRepeatMode(newMode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onTrackClick(int index) {
        // Negative indexes are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);

        getAnalyticsEvent();
        getString(R.string.Shoutcastradio_1608869674_99232839ab_activity_title);
    }

    /**
     * Sets the current index first, then fetches the item through the adapter; without an item or
     * a service it stops there, keeping the new index. Otherwise the service gets the playlist and
     * a play intent. If the service is not bound, the same play intent is used to bind, and
     * onServiceConnected updates the UI.
     */
    private void playTrack(int index) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(index);
        }
        AudioItem item = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) ((PlaylistAdapter) adapter).getItem(index);
        }
        if (item == null) {
            return;
        }

        if (mAudioService == null) {
            return;
        }
        mAudioService.setPlaylist(mPlaylist);
        mAudioService.playerType = 3;
        // Auto-play is turned off so the service plays only what the intent asks for.
        mAudioService.setAutoPlay(false);

        Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
        startService(intent);
        trackTitleView = null;

        // bindRequested is set so onStart does not bind a second time while this bind is pending.
        if (!mServiceBound) {
            bindRequested = true;
            bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlaybackUi();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent = null;

        // The item id holds the track index and the group id holds the action, matching
        // onCreateTrackContextMenu. An id of -1 goes to the base class.
        int itemId = menuItem.getItemId();
        // Group ids choose the action: 6 info, 1 to 3 ringtone types, 4 share, 11 download and
        // play, 12 download, 13 cancel download, 19 delete, 18 reset progress, 16 pause, 17 stop,
        // 14 and 15 play. Other groups go to the base class.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int itemgroupId = menuItem.getGroupId();
        switch (itemgroupId) {
            case 6:
                if (mPlaylist != null) {
                    AudioItem item = mPlaylist.getItem(itemId);
                    if (item != null) {
                        pendingInfoItem = item;
                        showDialog(3);
                    }
                }
                break;
            case 1:
                // Ringtone actions first need write-settings access, then storage permission;
                // requestWriteSettingsPermission resumes the flow after the settings screen.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_SAVE_RINGTONE_PERMISSION, itemId);
                    } else {
                        requestWriteSettingsPermission(REQUEST_SAVE_RINGTONE_PERMISSION, itemId);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_SAVE_NOTIFICATION_PERMISSION, itemId);
                    } else {
                        requestWriteSettingsPermission(REQUEST_SAVE_NOTIFICATION_PERMISSION, itemId);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_SAVE_ALARM_PERMISSION, itemId);
                    } else {
                        requestWriteSettingsPermission(REQUEST_SAVE_ALARM_PERMISSION, itemId);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    if (mPlaylist != null) {
                        AudioItem item = mPlaylist.getItem(itemId);
                        if (item != null) {
                            // Sharing a track uses describeTrack, with the theme name as fallback,
                            // in a plain-text ACTION_SEND.
                            String description = describeTrack(item);
                            if (description.length() == 0) {
                                String filename = ThemeHelper.getThemeName(this, listTheme);
                                description = getString(R.string.listening_to, filename);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, description);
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
            case 11:
                {
                    if (mPlaylist != null) {
                        AudioItem item = mPlaylist.getItem(itemId);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            // download the track, then play it
                            int reqCode = RequestCodes.next();
                            // Download then play: a play intent for this track, with the playlist
                            // id, manager prefix, title and a PendingIntent that reloads the saved
                            // playlist, is wrapped in a PendingIntent and handed to the cache
                            // service with the download request. Without a bound cache service the
                            // same request goes out as a DOWNLOAD intent with AUTOPLAY true.
                            Playlist pl = mPlaylist;
                            String title = item.title;

                            Intent myIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                            myIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemId);
                            myIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                            if (pl != null) {
                                myIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", pl.id);
                            }
                            myIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608869674_99232839ab_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                myIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1608869674_99232839ab_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608869674_99232839ab_playlist.json");
                            // The load and play PendingIntents each take a request code from
                            // RequestCodes.next().
                            PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                            myIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                            PendingIntent playPendingIntent = PendingIntent.getService(this, reqCode, myIntent, 0);
                            if (playPendingIntent != null) {
                                if (mAudioCacheService != null) {
                                    mAudioCacheService.requestDownload(item.uri, false, true, playPendingIntent);
                                } else {
                                    final Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(downloadIntent);
                                }
                                getAnalyticsEvent();
                                getString(R.string.Shoutcastradio_1608869674_99232839ab_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case 12:
                {
                    if (mPlaylist != null) {
                        AudioItem item = mPlaylist.getItem(itemId);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            // A plain download goes to the bound cache service or, when none is
                            // bound, as a DOWNLOAD intent with AUTOPLAY false.
                            if (mAudioCacheService == null) {
                                final Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                mAudioCacheService.download(item.uri);
                            }
                        }
                    }
                }
                break;

            case 13:
                {
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (mPlaylist != null && mAudioCacheService != null) {
                        AudioItem item = mPlaylist.getItem(itemId);
                        if (item != null) {
                            mAudioCacheService.cancelDownload(item.uri);
                        }
                    }
                }
                break;

            case 19:
                {
                    if (mPlaylist != null) {
                        AudioItem item = mPlaylist.getItem(itemId);
                        if (item != null) {
                            // Delete uses the same pattern as download: direct call when bound,
                            // DELETE intent otherwise.
                            if (mAudioCacheService == null) {
                                final Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
                                startService(deleteIntent);
                            } else {
                                mAudioCacheService.delete(item.uri);
                            }
                        }
                    }
                }
                break;

            case 18:
                {
                    // Resetting progress on the track the service is playing from this playlist
                    // also stops playback; for any other track only the cache progress is set to
                    // 0, which needs the cache service. The list is redrawn only when something
                    // was reset.
                    if (mAudioService != null && mPlaylist != null) {
                        boolean updateList = false;
                        if (mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(itemId)) {
                            mAudioService.playerType = 3;
                            mAudioService.setAutoPlay(false);
                            mAudioService.stopPlayback();
                            if (mAudioCacheService != null) {
                                mAudioCacheService.setProgress(mPlaylist.getUri(itemId), 0);
                            }
                            updateList = true;
                        } else if (mAudioCacheService != null) {
                            mAudioCacheService.setProgress(mPlaylist.getUri(itemId), 0);
                            updateList = true;
                        }
                        if (updateList) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            case 16:
                {
                    if (mAudioService != null && mPlaylist != null) {
                        // Pause applies only when the chosen row is the service's current track of
                        // this playlist.
                        if (mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(itemId)) {
                            mAudioService.playerType = 3;
                            mAudioService.setAutoPlay(false);
                            intent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case 17:
                {
                    if (mAudioService != null && mPlaylist != null) {
                        // Stop has the same rule as pause: only the service's current track of
                        // this playlist.
                        if (mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(itemId)) {
                            mAudioService.playerType = 3;
                            mAudioService.setAutoPlay(false);
                            intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case 14:
            case 15:
                // Both play groups start the chosen track through playTrack.
                playTrack(itemId);

                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1608869674_99232839ab_activity_title);
                break;

            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Entries are added only for a valid position, with the action as group id and the
        // position as item id. Track info is added only when the item exists, and the ringtone
        // entry also requires a phone-capable device.
        if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
            AudioItem item = mPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }
}
