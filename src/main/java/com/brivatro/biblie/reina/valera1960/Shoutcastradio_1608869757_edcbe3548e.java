/*
 * Runs a radio screen: a RecyclerView playlist plus play, pause and stop controls, while playback
 * itself happens in an AudioService. The activity binds that service in onStart and unbinds it in
 * onStop, steers it with started intents, and hears back through local broadcasts. The playlist is
 * either built inline from four resource arrays or obtained from the per-screen PlaylistManager
 * service, which answers load, expand and save intents with broadcasts handled by
 * PlaylistManagerReceiver. AudioServiceReceiver keeps the title, elapsed time, seek bar and
 * play/pause buttons in step, but only while the service is playing this activity's playlist. Row
 * context menus lead to sharing, to a track info dialog filled by background tasks whose callbacks
 * post back through the main-thread handler, and to a permission chain (write settings, then
 * storage) that ends by handing a track to SetRingtoneService.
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
 * Serves as the click listener for the play, pause and stop buttons and as the row click and row
 * context menu listener of the PlaylistAdapter, which is why setupPlaylistList passes this three
 * times to the adapter constructor.
 */
public class Shoutcastradio_1608869757_edcbe3548e extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{
/**
 * Playlist file name handed to every PlaylistManager request (load, expand with save, and save),
 * so a list saved after expanding is the same one loadPlaylist later reads back and
 * createLoadIntent rebuilds for the download-and-play path.
 */
private static final String RADIO_PLAYLIST = "Shoutcastradio_1608869757_edcbe3548e_playlist.json";

private static boolean sFirstRun = true;
    /**
     * Static, so every instance of this screen shares one helper; it is consulted only by
     * shouldShowAds.
     */
    private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();

    /**
     * Background colour last applied to the music controls by applyColors; it keeps its old value
     * when applyColors is given -1.
     */
    private int toolbarColor;
    /**
     * Text last written through setTrackTitle, kept even when the title view is missing; it is
     * saved and restored across recreation, and the receiver compares it with the no_track string
     * to decide whether a stop should blank the title.
     */
    private String statusText;

    /**
     * Obtained in onCreate before any receiver exists; onStart registers and onStop unregisters
     * all three receivers through it, so it must be set before onStart runs.
     */
    private LocalBroadcastManager localBroadcastManager;
    
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart only
     * creates and registers one when its field is null, and onStop nulls it after unregistering,
     * which prevents a second registration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Set only from cacheServiceConnection; several context actions check it for null and
     * otherwise fall back to starting AudioCacheService with an intent.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Background reconciliation of cache records; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;

    // for getting track metadata
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState, reset to 0 whenever
     * new info is shown, and reapplied by onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings are the content of dialog 2: loaders fill them, onPrepareDialog
     * renders each one as a section that is hidden when empty, and onSaveInstanceState and
     * onCreate carry them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; callbacks compare the item they were built for with this
     * field by identity and ignore their result when it no longer matches, so a cancelled or
     * superseded request never opens the dialog.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose info came back empty; isNewHtml rejects it, so the next
     * request for the same stream skips the fetch and shows the item's own fields. Volatile so a
     * write made on one thread is seen by the thread that reads it next.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist comes from PlaylistManager (load and expand) rather than being built
     * inline in onCreate; it decides whether onStop saves the list and whether onRestart reloads
     * or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the service are available; onCreate
     * resets it to false, and it is consumed by the service connection or setupPlaylistList.
     */
    private boolean autoPlayPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean resumedFromRetain;
    
    /**
     * Found in onCreate and given a LinearLayoutManager there; many handlers call
     * recyclerView.getAdapter() directly, so they rely on onCreate having found the view.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The activity's playlist; when the service already holds a matching non-empty list, the
     * connection swaps this for the service's instance so index and state changes made by either
     * side are seen by both.
     */
    private Playlist playlist;
    private PlaylistLoader playlistLoader;
    /**
     * Refresh action item, present only while the inflated menu keeps it; null before the menu is
     * created and when needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh started before the menu existed, so onCreateOptionsMenu can expand
     * the refresh item once it is available; saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; it is set true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    
    /**
     * Control views are looked up lazily and cached; onStop nulls seekBar and trackTitleView so
     * the next lookup fetches fresh views.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * True while the track info dialog (id 2) is open; set false by its OK button and cancel
     * listener, saved across recreation, and when true at creation the playlist is loaded with a
     * max age of 0 instead of a day.
     */
    boolean showingTrackInfo;
    /**
     * Theme id read in onCreate while still -1; it is also the argument that yields the fallback
     * share text through ThemeHelper.getThemeName.
     */
    int trackIndex = -1;
    /**
     * Pending sound request kept across permission dialogs and the system settings screen: the
     * type is 1 (ringtone), 2 (notification) or 3 (alarm), the value is the playlist index, and -1
     * in either means nothing is pending.
     */
    private int pendingRequestType = -1;
    private int pendingRequestValue = -1;
    
    /**
     * Replaced in onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the visible toast
     * instead of queueing another.
     */
    private Toast toast = null;
    /**
     * Initial colours, replaced by applyThemeColors, which onCreate calls.
     */
    private int accentColor = -536870913;
    private int textColor = -536870913;
    
    /**
     * serviceBound is true from onServiceConnected until onStop's unbind or a disconnect;
     * serviceBinding is set as soon as bindService is requested, so that onStart does not bind a
     * second time while the first bind is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioService audioService;
    /**
     * Flags for the row context menu; in this file they are only read, so with these values the
     * ringtone, notification sound and alarm entries are left out of the menu while track sharing
     * and the share menu item are offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareContextEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Visibility the blink timer applies on its next tick; flipped after each tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on its thread, so posting to it moves dialog work from task
     * callbacks onto the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation recorded in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none; consumed once by
     * whichever of the service connection or setupPlaylistList first sees both playlist and
     * service, then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Binding callback for AudioService; the binder wraps a reference to the running service
     * instance, which this activity then calls directly.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // Updates the controls first, so a session already running for this playlist shows its
            // title, time and buttons right after reconnecting.
            refreshPlaybackState();

            // A paused session of this playlist resumes the blinking elapsed time that signals
            // pause.
            if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkHandler != null) {
                    blinkHandler.start();
                }
            }

            // Reconciles the two playlists: a matching non-empty service list wins and becomes the
            // activity's and the adapter's list, while a null or empty service list is replaced by
            // the activity's. When the service holds a different non-empty list neither side
            // changes, so it keeps playing that other list.
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.matches(serviceList)) {
                        playlist = serviceList;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Launch request: the track is started only when the service is stopped, or paused
                // on a different playlist; a pause of this same playlist is left to be resumed.
                // The request is cleared either way, and the return skips the autoPlayPending
                // branch.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                // Unlike the autoPlayTrack branch, this plays track 0 without checking the service
                // state.
                if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        //this is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its old reference, so code that checks
            // it for null still calls into it.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // Selects the shared cache index and then merges this screen's own cache file into it,
            // in that order.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608869757_edcbe3548e_cache.dat");
        }

        //this is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            playlistLoader = null;
        }
    };

    /**
     * Pause indicator: each tick applies blinkVisible and then flips it, so starting from false
     * the first tick hides the time and the next shows it. The receiver's stop paths also force
     * the time view visible, because the timer may stop on a hidden tick.
     */
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Elapsed-time poller: shows the service position once and reposts itself one second later
     * only while the service reports playing, so it ends on its own after pause or stop. A
     * position of -1 is shown as 0:00. It posts through the seek bar when one is cached, otherwise
     * through the time view.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        String posText = TimeFormatter.format(pos);
                        setTimeText(posText);
                    } else {
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        String posText = TimeFormatter.format(pos);
                        setTimeText(posText);
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Row tap: negative positions, such as a row no longer bound to the adapter, are ignored;
     * anything else starts that track through playTrack.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1608869757_edcbe3548e_activity_title);
    }

    /**
     * Builds a row's context menu only for a valid index. The group id encodes the action (6 info,
     * 1 ringtone, 2 notification, 3 alarm, 4 share) and the item id carries the row position,
     * which onContextItemSelected reads back as the playlist index.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtones also need a telephony-capable device; hasTelephony returns true as well
            // when no TelephonyManager is available.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareContextEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Receives the audio service's local broadcasts. Every broadcast is ignored unless the service
     * is playing this activity's playlist, so a session started from another list never changes
     * these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!isPlayingPlaylist()) {
                return;
            }
            if("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // Enum.valueOf requires the extra to hold the exact name of a PlaybackState
                // constant; a null or unknown value throws.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
                switch (state) {
                    // New track loading: show its title, switch to the pause button, stop blinking
                    // and reset time and seek bar to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkHandler != null && currentTimeView != null) {
                             blinkHandler.stop();
                             currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null){
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        // Looks the seek bar up again because onStop nulls the cached one.
                        if (seekBar == null){
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if(seekBar != null){
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkHandler != null && currentTimeView != null) {
                            blinkHandler.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title on stop, unless it is showing the no_track text, which
                        // stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Restarts the one-second progress poller and sets the buttons from the
                        // service state.
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        if (blinkHandler != null && currentTimeView != null) {
                            blinkHandler.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused: the play button returns and the elapsed time starts blinking.
                        updatePlayPauseButtons(false);
                        if(blinkHandler != null) {
                            blinkHandler.start();
                        }
                        break;
                    default:
                        break;
                }
                // After any state change every row is rebound, so per-row playback indicators
                // follow the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates (0 when the extra is absent) go to the seek bar when it is
                // cached, and always to the time text.
                if(seekBar != null) {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String posText = TimeFormatter.format(position);
                    setTimeText(posText);
                } else {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    String posText = TimeFormatter.format(position);
                    setTimeText(posText);
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text;
                text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows no_track. While the service is stopped, real text is
                // replaced by an empty title unless no_track is the current title: with statusText
                // "Song" and state Stopped, a broadcast of "Song" yields "".
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                // Error messages replace the title; a broadcast without a message changes nothing.
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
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
     * Handles PlaylistManager replies: a loaded or expanded list replaces the activity's list and
     * is offered to the service, a missing saved list triggers an expand from resources, and an
     * expand error ends the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Playlist.ShuffleMode shuffleMode;
            Playlist.RepeatMode loopMode;
            PlaylistStatus status;
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the list is swapped, and since && binds tighter than ||: false
                // when there is no service or the service holds a different list; true when the
                // service has no list or one matching the current list. Example: service list null
                // gives true; a list from another screen gives false.
                boolean replacedCurrentPlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    replacedCurrentPlaylist = false;
                }
                // Modes are read before the swap, because getPlaybackShuffleMode reads the current
                // playlist; repeat always comes back OFF.
                loopMode = getPlaybackLoopMode();
                shuffleMode = getPlaybackShuffleMode();
                // The manager publishes its result as a static current playlist rather than inside
                // the broadcast.
                Playlist newPlaylist = Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = loopMode;
                    playlist.shuffleMode = shuffleMode;
                    // Order matters: the service gets the list first, then the adapter is rebound,
                    // then the list is written back to RADIO_PLAYLIST.
                    acceptNewPlaylist(playlist);
                    setupPlaylistList();
                    savePlaylist();
                    // When the service was on this list, or had none, it is pointed at the new
                    // instance.
                    if (replacedCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // Refreshes after the swap so the controls reflect the service state for the
                    // new list, and resumes blinking if that session is paused.
                    refreshPlaybackState();
                    if (audioService != null && isPlayingPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkHandler != null) {
                                blinkHandler.start();
                            }
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be loaded, so it is rebuilt from the resource arrays; the
                // answer comes back as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as PLAYLIST_LOADED, without an explicit save because the expand
                // request already asks the manager to save afterwards; the refresh indicator ends
                // even if no playlist came back.
                boolean replacedCurrentPlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    replacedCurrentPlaylist = false;
                }
                loopMode = getPlaybackLoopMode();
                shuffleMode = getPlaybackShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = loopMode;
                    playlist.shuffleMode = shuffleMode;
                    acceptNewPlaylist(playlist);
                    setupPlaylistList();
                    if (replacedCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshing();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.broadcast.ERROR".equals(action)) {
                // This local shadows the statusText field. Only ERROR_EXPANDING ends the refresh
                // indicator, and valueOf requires a PlaylistStatus constant name.
                String statusText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshing();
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
     * Reconciles cache records for every playlist item with the files on disk and with live
     * playback, off the UI thread, and returns whether any record was changed. The activity field
     * is not set by a constructor, so it must be assigned before execute.
     */
    final class CacheSyncTask extends AsyncTask<Object, Integer, Object> {
        Shoutcastradio_1608869757_edcbe3548e activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            // Nothing is done unless both the playlist and the bound cache service exist; the
            // result is then false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // playing is true when the service is on this playlist; playingItem only
                    // matters together with playing, as the per-item check below requires both.
                    boolean playing = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem playingItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // The loop checks isCancelled on every step, so cancel(true) from onStop ends
                    // it between items; null items are skipped.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;
                        String fromUri = item.uri;
                        boolean isPlayingItem = item.isSameAs(playingItem);
                        if (activity.audioCacheService.hasItem(fromUri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                            // File reconciliation: an item marked cached loses that mark when
                            // caching is disabled or its file is gone; an item in DOWNLOADED state
                            // without the mark gains it when the file exists and otherwise falls
                            // back to NONE. Example: cached true with caching disabled leads to
                            // setComplete(uri, false).
                            if (cacheItem.cached) {
                                if (!(cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName))) {
                                    activity.audioCacheService.setComplete(fromUri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(fromUri, true);
                                } else {
                                    activity.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            // The state is read from the same cacheItem fetched above.
                            CacheItem.CacheState state = cacheItem.state;
                            // Queued items start downloading only with auto-download on, and only
                            // when downloadable and not a live stream.
                            if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream())
                                    activity.audioCacheService.download(item.uri);
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!playing || !isPlayingItem)) {
                                activity.audioCacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The item now playing gets STREAMING or PLAYING from the service, or
                        // PAUSED; a stopped service leaves the record as it is.
                        if (playing && isPlayingItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file reconciliation runs; items needing
                    // no change continue, so changed is set only after a write.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;
                        String fromUri = item.uri;
                        if (activity.audioCacheService.hasItem(fromUri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                            if (cacheItem.cached) {
                                if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setComplete(fromUri, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(fromUri, true);
                                } else {
                                    activity.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // Autoboxed to Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Rows are redrawn only when the task ran to completion and changed something.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * statusText is updated even when no title view exists yet, so the text still survives
     * recreation.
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


    private void setTimeText(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Starts a track: the index is stored in the playlist first, then the item is checked through
     * the adapter; with no item or no service it stops there, leaving the new index set. The play
     * request goes through startService with TRACK_INDEX, so the service keeps running on its own
     * after unbinding.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem trackItem = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
        if (trackItem == null || audioService == null)
            return;

        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);

        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
        startService(intent);
        // Clearing the cached title view makes refreshPlaybackState, which sets the title only
        // when that view is null, show the new track's title.
        trackTitleView = null;
        // Binds with the same intent when not yet connected; otherwise refreshes the controls
        // right away.
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlaybackState();
        }
    }

    /**
     * Pulls title, position and play state from the service, only when it is playing this
     * playlist. The title is written only when trackTitleView is null, as after onStop or
     * playTrack. A position of -1 shows 0:00, and a playing service schedules the one-second
     * progress poller.
     */
    private void refreshPlaybackState() {
        if (audioService != null && isPlayingPlaylist()) {
            boolean gotTrackInfo = audioService.hasTrack();
            if (gotTrackInfo) {
                if (trackTitleView == null) {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }
                int pos = audioService.getPosition();
                String posText;
                if (pos != -1) {
                    posText = TimeFormatter.format(pos);
                } else {
                    posText = "0:00";
                }
                setTimeText(posText);
                if (audioService.isPlaying()) {
                    if (currentTimeView != null)
                        currentTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            boolean playing = audioService.isPlaying();
            updatePlayPauseButtons(playing);
        }
    }

    /**
     * Asks PlaylistManager to build the list from the four resource arrays: it first publishes an
     * empty builder as the manager's current playlist, carrying path, modes and owner class, then
     * starts the expand with the array ids, the file name and a save-after flag, and shows the
     * refresh indicator. The reply arrives as a PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.class);
        Playlist.PlaylistExpander setup = new Playlist.PlaylistExpander(this);
        setup.path = "Shoutcastradio_1608869757_edcbe3548e/radio_playlist_122";
        setup.expandMode = Playlist.ExpandMode.AUTOMATIC;
        setup.shuffleMode = getPlaybackShuffleMode();
        setup.repeatMode = Playlist.RepeatMode.OFF;
        setup.ownerClassName = getClass().getName();
        Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.setCurrentPlaylist(setup.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869757_edcbe3548e_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869757_edcbe3548e_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869757_edcbe3548e_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869757_edcbe3548e_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", RADIO_PLAYLIST);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshing();
    }

    /**
     * Storage step of setting a sound: the pending fields are stored first because a grant arrives
     * later in onRequestPermissionsResult, whose request code is requestType. If already granted
     * the sound is set at once; if a rationale should be shown, a yes/no alert requests on yes,
     * and no or cancel clears the pending request.
     */
    private void requestStoragePermission(int requestType, int value) {
        pendingRequestType = requestType;
        pendingRequestValue = value;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user; the permission is requested
                // again once the user accepts it.

                showAlert(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608869757_edcbe3548e.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestType = -1;
                                        pendingRequestValue = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingRequestValue = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
        } else {
            // Types 1, 2 and 3 map to ringtone, notification and alarm; other values do nothing,
            // and the pending request is cleared either way.
            switch (requestType) {
                case 1:
                    setAsRingtoneOrSound(value, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtoneOrSound(value, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtoneOrSound(value, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingRequestValue = -1;
        }
    }

    /**
     * True only when the service exists, this activity has a playlist and the service's list
     * matches it.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Control button clicks. Play hands the playlist to the service and plays its current index (0
     * without a playlist); pause and stop send the service's own action strings through
     * startService.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getString(R.string.Shoutcastradio_1608869757_edcbe3548e_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // Previous and next move playback through the service when it is on this list;
            // otherwise only the playlist's current index moves and the rows are redrawn, with
            // nothing played.
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else {
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                playlist.previous();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else {
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                playlist.next(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; any other mode becomes SEQUENTIAL.
            Playlist.ShuffleMode shuffleMode = getPlaybackShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
            // cycle starts from OFF.
            Playlist.RepeatMode loopMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (loopMode) {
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

    /**
     * Shows exactly one of play or pause: pause only when playing is true and the service is on
     * this playlist. Example: the service playing another screen's list with playing true still
     * shows play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Shuffle mode source, in order: this playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaybackShuffleMode() {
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
     * Always OFF, so loaded and expanded playlists start with repeat off; the REPEAT_MODE
     * preference written by setRepeatMode is not read here.
     */
    private static Playlist.RepeatMode getPlaybackLoopMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Private preferences under one fixed name; setRepeatMode and setShuffleMode write REPEAT_MODE
     * and PLAYLIST_MODE to it.
     */
    private SharedPreferences getSettingsPreferences() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Publishes the playlist as the manager's current list before starting the save, so the
     * manager finds it when the intent is handled; the file is RADIO_PLAYLIST.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", RADIO_PLAYLIST);
        Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds share text: the title followed by the non-empty artist, album and year in
     * parentheses, then the URI for remote items; with no title only the URI. Example: title Song,
     * artist A, year 1999, remote gives "Song (A, 1999) " plus the URI. The result, even when
     * empty, is passed through the listening_to format.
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
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", ";
                            title += album;
                        }
                        if (hasYear) {
                            title += ", ";
                            title += year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", ";
                            title += year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                shareText = title;
                if (audioItem.isRemote()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += audioItem.uri;
                }
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    shareText = audioItem.uri;
                }
            }
        }
        shareText = getString(R.string.listening_to, shareText);
        return shareText;
    }

    /**
     * Asks the manager to load RADIO_PLAYLIST, accepting a saved file no older than maxAge
     * milliseconds; the answer is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", RADIO_PLAYLIST);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    // hands the new playlist to the audio service, keeping the current track if it is the same list
    private void acceptNewPlaylist(Playlist newPlaylist) {
        // Both callers assign newPlaylist to the playlist field before calling, so the identity
        // test below compares the service list with the new list. If the service holds a different
        // list that does not match, the method returns and the service keeps its list; with a null
        // service list the new list is handed over directly.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Chooses the track to keep: the service's index if it still points at the
                    // service's current item, else the current item's position in the new list,
                    // found by item and then by URI. Example: service index 2 but its item now at
                    // 5 in the new list gives 5; not found gives -1, and the new list's index is
                    // left alone.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state, then the service is given
                // it.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * False without a cache service or with a null or empty name; otherwise checks the file at the
     * path the service resolves.
     */
    private boolean isCachedFilePresent(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getPath(path)).exists();
    }

    /**
     * Before Android M apps need no runtime grant to write system settings, so this is true there.
     */
    private boolean canWriteSettings() {
        boolean can_write = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            can_write = Settings.System.canWrite(this);
        }
        return can_write;
    }

    /**
     * Explains and, on yes, opens the system screen that grants write-settings access to this
     * package with request code 50; onActivityResult checks again and continues with the storage
     * step. No or cancel clears the pending request.
     */
    private void requestWriteSettingsPermission(final int requestType, final int value) {
        pendingRequestType = requestType;
        pendingRequestValue = value;
        showAlert(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int whichButton) {
                    switch (whichButton) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                            startActivityForResult(intent, 50);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestType = -1;
                            pendingRequestValue = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    pendingRequestType = -1;
                    pendingRequestValue = -1;
                }
            });
    }

    /**
     * True when no TelephonyManager is available or the phone type is not NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * telephony for ringtones, each failure shown as a toast. Then SetRingtoneService gets the
     * item, the playlist folder and the type, which must be one of the three RingtoneManager types
     * or getRingtoneTypeName throws.
     */
    private void setAsRingtoneOrSound(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }
            if (item != null) {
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
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the mode to the service and the playlist, persists it with a synchronous commit, and
     * toasts the message unless it is null or empty (menu callers pass null).
     */
    private void setRepeatMode(Playlist.RepeatMode loopMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(loopMode);
        }
        if (playlist != null) {
            playlist.repeatMode = loopMode;
        }
        SharedPreferences prefs = getSettingsPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", loopMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on both the activity's list and the service's list, which may be different
     * objects, then persists it under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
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
        SharedPreferences prefs = getSettingsPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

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
     * Maps the three RingtoneManager types to names for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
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
     * Binds the list: a no-op before recyclerView exists; the adapter is created once and later
     * only given the new playlist. The saved scroll is restored, then a pending auto-play runs
     * when the service is stopped or paused on another list, autoPlayTrack taking precedence over
     * autoPlayPending. When neither is pending the method returns, leaving autoPlayPending
     * untouched.
     */
    private void setupPlaylistList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1608869757_edcbe3548e);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Fills the dialog fields and opens dialog 2 on the handler's thread, closing the progress
     * dialog first; the task fields are cleared at once so later callbacks for this item are
     * ignored. With stream info the title gets the current song after a blank line and the status
     * block lists online state, listeners, peak, max and bitrate; with empty info only title and
     * description show.
     */
    void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String newline = System.getProperty("line.separator");
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        trackInfoTitle = audioItem.title;
                        if (streamInfo.getSongTitle().length() > 0)
                            trackInfoTitle += newline + newline + streamInfo.getSongTitle();
                        trackInfoShoutcast = getString((streamInfo.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        trackInfoShoutcast += newline;
                        trackInfoShoutcast += getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners);
                        trackInfoShoutcast += newline;
                        trackInfoShoutcast += getString(R.string.metadata_peak_listeners, streamInfo.peakListeners);
                        trackInfoShoutcast += newline;
                        trackInfoShoutcast += getString(R.string.metadata_max_listeners, streamInfo.maxListeners);
                        trackInfoShoutcast += newline;
                        trackInfoShoutcast += getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * False for a null URL or for the stream last recorded as returning no info.
     */
    private boolean isNewHtml(String url) {
        return (url != null && !url.equals(lastBadHtml));
    }

    /**
     * Yes and no share one listener, which tells them apart by the button argument; dismissing
     * without a button calls the cancel listener.
     */
    private void showAlert(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, listener)
            .setOnCancelListener(cancelListener)
            .create().show();
    }

    /**
     * Collapses the refresh action and drops any deferred start.
     */
    private void stopRefreshing() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Expands the refresh action now, or defers to onCreateOptionsMenu when the menu does not
     * exist yet.
     */
    private void startRefreshing() {
        boolean needProgress = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            needProgress = false;
        }
        startProgressWhenReady = needProgress;
    }

    /**
     * Saves the first fully visible row (0 when none is), plus the playlist's playback state and
     * current track, to this activity's private preferences; skipped before the layout manager
     * exists.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Scrolls back to the saved row, 0 when nothing was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share is shown or removed according to shareMenuEnabled; refresh is kept only when
     * needRefreshAction is true, and a refresh started before the menu existed is expanded now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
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
                startRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info fetch, stops the blink timer and drops the service reference before the
     * base teardown.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        blinkHandler.stop();
        audioService = null;
        super.onDestroy();
    }

    /**
     * Menu actions: refresh saves the scroll position then re-expands; repeat items need a
     * playlist; shuffle items leave handled false so the base class also sees them; stop sends the
     * service's stop action.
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
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608869757_edcbe3548e_activity_title);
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
                // Share text prefers the service's now-playing text (unless it is no_track) plus
                // the URI of a remote current item; otherwise it is built from this playlist's
                // current item, and an empty result falls back to the theme name.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += ' ';
                        }
                        shareText += currentItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        shareText += buildShareText(currentItem);
                    }
                }
                if (shareText.length() == 0){
                    shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, trackIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Row menu actions: the item id is the playlist index and the group id the action. -1 and
     * unknown groups go to the base class; every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Info: remembers the item and shows the progress dialog; onPrepareDialog for id 3
            // starts the fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Sound actions first need write-settings access, then storage permission; the type
            // number doubles as the permission request code.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            case 4: {
                Intent intent = null;
                if (shareContextEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String message = buildShareText(audioItem);

                            if (message.length() == 0){
                                message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, trackIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            }
            // Download then play: a play intent for this index and playlist is wrapped in a
            // PendingIntent, along with a pending load intent for RADIO_PLAYLIST so the list can
            // be rebuilt. Each PendingIntent gets its own request code so they stay distinct. The
            // bound cache service gets the request directly; otherwise a DOWNLOAD intent carries
            // it.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String audioItemTitle = audioItem.title;
                        Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.getActionPrefix());
                        if (audioItemTitle != null && !audioItemTitle.isEmpty()) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", audioItemTitle);
                        }
                        Intent loadIntent = Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.createLoadIntent(this, RADIO_PLAYLIST);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this,
                                RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1608869757_edcbe3548e_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only, through the bound service or a DOWNLOAD intent.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            // Cancelling a download works only through the bound cache service.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(index);
                getEventName();
                getString(R.string.Shoutcastradio_1608869757_edcbe3548e_activity_title);
                break;
            // Pause acts only when the row is the current track of the list the service is
            // playing.
            case 16:
                if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            // Stop has the same guard as pause: the row must be the current track of the playing
            // list.
            case 17:
                if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Resets saved progress to 0; if the row is playing it is stopped first. Rows are
            // redrawn only when something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy through the bound service or a DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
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

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the scroll position each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        resumedFromRetain = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        resumedFromRetain = true; // so that we don't reload playlist
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Saves track-info state, refresh flags and title. The dialog's scroll offset is read from its
     * live scroll view only while it is shown. Keys must match those read in onCreate, including
     * "LastBad7Html".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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

    /** Called when leaving the activity */
    @Override
    public void onStop() {
        // Saves an expandable list unless the manager is already saving, cancels the cache task,
        // unbinds, unregisters all receivers and drops the cached title view and seek bar; onStart
        // reverses the binding and registration.
        super.onStop();

        if (playlistExpandable) {
            if (!Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        if(serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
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

        stopRefreshing();
    }

    /**
     * Coming back to an expandable list: an EXPANDED status triggers a new expand and SAVED
     * reloads the saved file with a 24-hour max age (86400000 ms).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Grant results for request codes 1 to 3 use the index kept in pendingRequestValue; the
     * pending request is cleared after every result, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingRequestValue, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingRequestValue, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingRequestValue, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingRequestValue = -1;
    }

    /**
     * -1 keeps the current controls background; the colour is then passed on to applyThemeColors.
     */
    @Override
    protected final void applyColors(int color, int textColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Ads depend on the shared helper's answer for this screen.
        return helper.isEnabled(this, "none");
    }

    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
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
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608869757_edcbe3548e_activity_title);
    }

    /**
     * Code 50 returns from the write-settings screen: with access granted and a request pending,
     * the storage step runs next; without access the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // we can write settings, call the saved action again, but check for storage permission first
                if (pendingRequestType != -1 && pendingRequestValue != -1) {
                    requestStoragePermission(pendingRequestType, pendingRequestValue);
                }
            } else {
                pendingRequestType = -1;
                pendingRequestValue = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dialog 2 is the track info view, whose inflated layout is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState; dialog 3 is an indeterminate progress dialog whose
     * cancel also cancels the running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog alertDialog;
        switch (dialogId) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                alertDialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton) {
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
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                alertDialog = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            // Removing rather than dismissing discards the managed dialog, so the
                            // activity no longer keeps it.
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                alertDialog = super.onCreateDialog(dialogId);
                break;
        }
        return alertDialog;
    }

    /**
     * Dialog 2: each section (heading, divider, text) is shown only when its text is non-empty,
     * and the title falls back to track_has_no_title; the saved scroll is reapplied after layout
     * by posting to the scroll view. Dialog 3: preparing the progress dialog is what launches the
     * fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
        } else if (dialogId == 3) {
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                // Live streams use StreamInfoTask, unless this stream last returned nothing, in
                // which case empty info is shown at once.
                if (audioItem.type.isLiveStream()) {
                    if (isNewHtml(audioItem.uri)) {
                        pendingTrackInfoItem = audioItem;
                        TrackLoadCallback callback = new TrackLoadCallback(this, audioItem);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{ audioItem.uri });
                    } else {
                        showTrackInfo(audioItem, StreamInfo.empty());
                    }
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                    // Asset tracks are read from an asset descriptor under the playlist folder, so
                    // folder dir and uri a.mp3 give dir/a.mp3; if opening fails the item's own
                    // fields are shown through the handler. Other items go to RemoteInfoTask.
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        trackInfoTask = assetInfoTask;
                        try {
                            String fileName = audioItem.uri;
                            String assetDir = playlist != null ? playlist.folder : null;

                            if (assetDir != null && !"".equals(assetDir)) {
                                fileName = assetDir + "/" + fileName;
                            }
                            assetInfoTask.execute(new AssetFileDescriptor[]{ getAssets().openFd(fileName) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ShowEmptyTrackInfoTask(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[] { audioItem.uri });
                    }
                }
            } else {
                // No pending item, as after recreation, so the progress dialog is just removed.
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorTask(this));
                }
            }
        }
    }

    /**
     * Binds (rather than starts) the audio service with a START intent when no bind is active or
     * pending; BIND_AUTO_CREATE creates it if needed. Registers the three receivers, then
     * refreshes the controls from any service reference kept from before onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding){
            serviceBinding = true;
            // Start the audio service
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if(audioServiceReceiver == null) {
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
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        refreshPlaybackState();
    }

    /**
     * Sets up controls and list, restores saved state and the auto-play request, then gets the
     * playlist one of three ways: load through the manager for expandable lists, build inline from
     * resources otherwise, or, when the manager is already loading, wait for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608869757_edcbe3548e_activity_title);

        // The stub for the controls is inflated with the radio layout; if inflation gives nothing
        // the stub is hidden.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated layout keeps its own id.
            musicControlsStub.setInflatedId(View.NO_ID);
            View controlsLayout = musicControlsStub.inflate();
            if (controlsLayout == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null){
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null){
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null){
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (trackIndex == -1) {
            trackIndex = ThemeHelper.getThemeId(this);
        }
        // True when a track info fetch was in flight when the previous instance was saved.
        boolean fragmentBeingRecreated = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            fragmentBeingRecreated = pendingTrackInfoItem != null;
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Launch extra AutoPlayTrack, -1 when absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        if (!Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869757_edcbe3548e_track_types,
                    R.array.Shoutcastradio_1608869757_edcbe3548e_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age of 24 hours normally, 0 while the info dialog is showing or a fetch was
                // pending.
                long playlistMaxAge = !showingTrackInfo && !fragmentBeingRecreated ? 86400000L : 0L;
                loadPlaylist(playlistMaxAge);
            } else {
                // Non-expandable: the list is built synchronously from the four resource arrays
                // and bound at once.
                String baseUrl = "Shoutcastradio_1608869757_edcbe3548e/radio_playlist_122";
                Playlist.PlaylistExpander setup = new Playlist.PlaylistExpander(this);
                setup.path = baseUrl;
                Playlist.PlaylistExpander expander = setup.addTracks(this, R.array.Shoutcastradio_1608869757_edcbe3548e_track_files,
                        R.array.Shoutcastradio_1608869757_edcbe3548e_track_titles,
                        R.array.Shoutcastradio_1608869757_edcbe3548e_track_descriptions,
                        R.array.Shoutcastradio_1608869757_edcbe3548e_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getPlaybackShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                setupPlaylistList();
            }
        } else {
            // A load is already running: flags are recomputed only on a fresh start, since
            // otherwise they came from the saved state, and an ongoing expand shows the refresh
            // indicator.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869757_edcbe3548e_track_types,
                        R.array.Shoutcastradio_1608869757_edcbe3548e_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.isExpanding(this)) {
                startRefreshing();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        applyThemeColors(-1);
    }

    /**
     * -1 takes the accent colour from the toolbar theme attribute, keeping the previous one if the
     * attribute does not resolve; any other value is used as is. The play, pause and stop icons
     * are tinted and the title and time text coloured with the accent.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context tc = ThemeUtils.getThemedContext(this, toolbarTheme);
                accentColor = ThemeUtils.getColor(tc);
            }
        } else {
            accentColor = color;
        }
        textColor = accentColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context tc = ThemeUtils.getThemedContext(this, toolbarTheme);
            textColor = ThemeUtils.getColorOrDefault(tc, accentColor);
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
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Callback for live-stream info; results for an item other than the one now awaited are
     * dropped. An empty or null result records the stream URI in lastBadHtml before the dialog is
     * shown.
     */
    final class TrackLoadCallback implements StreamInfoTask.Listener {
        Shoutcastradio_1608869757_edcbe3548e activity;
        private AudioItem item;
        TrackLoadCallback(Shoutcastradio_1608869757_edcbe3548e activity, AudioItem audio) {
            this.activity = activity;
            item = audio;
        }
        @Override
        public final void onStreamInfo(StreamInfo streamInfo) {
            if (item == activity.pendingTrackInfoItem) {
                if (streamInfo == null || streamInfo == StreamInfo.empty()) {
                    // remember the stream so its status page is not fetched again
                    activity.lastBadHtml = item.uri;
                }
                activity.showTrackInfo(item, streamInfo);
            }
        }
    }

    /**
     * Callback for file tags: for the awaited item it clears the task fields, copies album, artist
     * and year into that AudioItem when tags came back, and posts the dialog update to the
     * handler.
     */
    final class TrackInfoCallback implements InfoCallback {
        Shoutcastradio_1608869757_edcbe3548e activity;
        private AudioItem item;
        TrackInfoCallback(Shoutcastradio_1608869757_edcbe3548e activity, AudioItem audio) {
            this.activity = activity;
            item = audio;
        }
        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            if (item == activity.pendingTrackInfoItem) {
                activity.trackInfoTask = null;
                activity.pendingTrackInfoItem = null;
                // The tags the loader returns go into the item; if it returns nothing, the item's
                // own fields are shown.
                final AudioItem info = item;
                if (trackInfo != null) {
                    info.album = trackInfo.album;
                    info.artist = trackInfo.artist;
                    info.year = trackInfo.year;
                }
                if (activity.handler != null) {
                    activity.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            activity.removeDialog(3);
                            activity.trackInfoTitle = info.title;
                            activity.trackInfoAlbum = info.album;
                            activity.trackInfoArtist = info.artist;
                            activity.trackInfoYear = info.year;
                            activity.trackInfoShoutcast = "";
                            activity.trackInfoDescription = info.description;
                            activity.trackInfoScrollY = 0;
                            activity.showingTrackInfo = true;
                            activity.showDialog(2);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows dialog 2 with only the item's title and description, used when the asset could not be
     * opened.
     */
    class ShowEmptyTrackInfoTask implements Runnable {
        private Shoutcastradio_1608869757_edcbe3548e activity;
        private AudioItem item;
        public ShowEmptyTrackInfoTask(Shoutcastradio_1608869757_edcbe3548e activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }
        @Override
        public void run() {
            activity.trackInfoTitle = item.title;
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoArtist = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.description;
            activity.trackInfoScrollY = 0;

            activity.showingTrackInfo = true;
            activity.removeDialog(3);
            activity.showDialog(2);
        }
    }

    /**
     * Closes the progress dialog when there is nothing to fetch.
     */
    class ShowTrackInfoErrorTask implements Runnable {
        private Shoutcastradio_1608869757_edcbe3548e activity;
        public ShowTrackInfoErrorTask(Shoutcastradio_1608869757_edcbe3548e activity) {
            this.activity = activity;
        }
        @Override
        public void run() {
            activity.removeDialog(3);
        }
    }
}
