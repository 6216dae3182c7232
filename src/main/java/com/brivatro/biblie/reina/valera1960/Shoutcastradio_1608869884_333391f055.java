/*
 * Shows a radio playlist in a RecyclerView and drives playback by sending action intents to
 * AudioService, which it also binds to so it can read the playing playlist, state and position.
 * Playback state comes back through local broadcasts that AudioServiceReceiver turns into button,
 * title, time and list updates. An expandable playlist is loaded, expanded and saved by the
 * PlaylistManager service, whose broadcasts make PlaylistManagerReceiver adopt the manager's
 * current playlist and hand it to AudioService. Each track row has a context menu for track info,
 * sharing and sound setting. Sound setting moves through the WRITE_SETTINGS screen and the storage
 * permission, carrying the request in the pending request code and track index fields. onStart
 * binds and registers the receivers, and onStop saves, unbinds and unregisters them.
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
 * Activity for one radio playlist. It is its own click listener for the control buttons, its own
 * track click listener and its own context menu source for PlaylistAdapter rows.
 */
public class Shoutcastradio_1608869884_333391f055
        extends AndromoActivity
        implements
            View.OnClickListener,
            PlaylistAdapter.OnTrackClickListener,
            PlaylistAdapter.ContextMenuListener
{
    // Context menu groups
    private static final int MENU_SET_RINGTONE = 1;
    /**
     * Context menu group ids. onContextItemSelected switches on the item's group id, so each value
     * here must be unique among these constants.
     */
    private static final int MENU_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_SET_ALARM_SOUND = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_DOWNLOAD_FILE = 11;
    private static final int MENU_CACHE_FILE = 12;
    private static final int MENU_STOP_DOWNLOAD = 13;
    private static final int MENU_START_PLAYLIST = 14;
    private static final int MENU_START_TRACK = 15;
    private static final int MENU_PAUSE_TRACK = 16;
    private static final int MENU_STOP_TRACK = 17;
    private static final int MENU_TOGGLE_CACHING_OFF = 18;
    private static final int MENU_DELETE_CACHED_FILE = 19;

    // Permission request codes
    private static final int RINGTONE_REQUEST_CODE = 1;
    /**
     * The first three codes serve both as runtime permission request codes and as the value kept
     * in pendingRequestCode, which later picks ringtone, notification or alarm. The write-settings
     * code is an activity result code for the system settings screen, and it is kept apart from
     * the other three so onActivityResult can recognise it.
     */
    private static final int NOTIFICATION_SOUND_REQUEST_CODE = 2;
    private static final int ALARM_SOUND_REQUEST_CODE = 3;
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog and onPrepareDialog fills it or
     * starts its work.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * 24 * 60 * 60 * 1000 = 86400000, so a saved playlist file older than one day is rejected by
     * the load request that carries this age.
     */
    private static final long MAX_SAVED_PLAYLIST_AGE_MILLISECS = 86400000L;

    /**
     * Handles PlaylistManager broadcasts. A loaded or expanded playlist replaces this activity's
     * list and may also be handed to AudioService. A failed load starts an expansion, and an
     * expansion error ends the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        public PlaylistManagerReceiver()
        {
        }

        @Override
        public void onReceive( Context context, Intent intent )
        {
        String action = intent.getAction();

            if ( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) )
            {
                // This is computed before the playlist field is replaced below. It is true when
                // the bound service has no playlist, or when its playlist matches the old list, so
                // the service follows the new list only if it was not busy with another one.
                boolean bindingToService = ( audioService != null ) && ( audioService.getPlaylist() == null ||
                                    audioService.getPlaylist().matches(playlist) );
                Playlist playlistObj = Shoutcastradio_1608869884_333391f055_PlaylistManager.getCurrentPlaylist();
                // Repeat is reset to OFF. Shuffle is read before the field is replaced, so the new
                // list keeps the shuffle mode of the list, or service, that was there before.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistOrder();
                if ( playlistObj != null )
                {
                    playlist = playlistObj;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Moves the current index over from the service's playlist when it matches,
                    // then gives the list to the adapter. Saving stores the loaded list again
                    // through the manager.
                    syncPlaylistWithService(playlist);
                    setupPlaylistAdapter();
                    savePlaylist();
                    if ( bindingToService )
                    {
                        audioService.setPlaylist( playlist );
                        audioService.playerType = 3;
                    }
                    // Redraws time and buttons for the new list. A paused service gets its blink
                    // timer stopped, so the time shown does not keep flashing.
                    refreshPlaybackState();
                    if ( ( audioService != null ) && isPlaylistActive() &&
                              ( audioService.getState() == AudioService.PlaybackState.Paused ) )
                        stopBlinking();
                }
            }
            else
            if ( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) )
            {
                // No saved file could be used, for example one older than the age limit, so the
                // playlist is rebuilt by expansion. Its result comes back as PLAYLIST_EXPANDED.
                launchPlaylistExpand();
            }
            else
            if ( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) )
            {
                // Same adoption as for a loaded playlist but without saving here, because
                // launchPlaylistExpand already asks the manager to save after expanding.
                boolean bindingToService = ( audioService != null ) && ( audioService.getPlaylist() == null ||
                                    audioService.getPlaylist().matches(playlist) );
                Playlist playlistObj = Shoutcastradio_1608869884_333391f055_PlaylistManager.getCurrentPlaylist();
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistOrder();
                if ( playlistObj != null )
                {
                    playlist = playlistObj;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    setupPlaylistAdapter();
                    if ( bindingToService )
                    {
                        audioService.setPlaylist( playlist );
                        audioService.playerType = 3;
                    }
                }
                // The refresh indicator is hidden even when the manager returned no playlist, so
                // the spinner cannot stay running.
                hideRefreshAction();
            }
            else
            if ( !"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.ERROR".equals(action) )
            {
                // The STATUS extra must name a PlaylistStatus constant because valueOf is applied
                // to it. Only ERROR_EXPANDING has an effect: it hides the refresh indicator.
                String status = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if ( status != null )
                {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch ( playlistStatus )
                    {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Has an empty onReceive body, so intents delivered to it cause no change.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        public AudioCacheServiceReceiver()
        {
        }

        @Override
        public void onReceive( Context context, Intent intent )
        {
        }
    }

    /**
     * Turns AudioService broadcasts into control updates. Every action is dropped unless the
     * service is playing this activity's playlist, so another playlist's playback cannot change
     * these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
    public AudioServiceReceiver()
    {
    }

        @Override
        public void onReceive(Context context, Intent intent)
        {
        String action = intent.getAction();

            if ( !isPlaylistActive() )
                return;

            if ( "com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action) )
            {
            AudioService.PlaybackState playbackState;
            // The STATE extra must hold the name of a PlaybackState constant, since valueOf is
            // applied to it directly.
            String state = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                playbackState = AudioService.PlaybackState.valueOf(state);
                switch ( playbackState )
                {
                    // Stopped resets the seek bar and time, shows Play and blinks the time. The
                    // title is blanked unless it already reads the no-track text, which keeps that
                    // text visible.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        startBlinking();
                        if ( ( statusText != null ) && !statusText.equals(getString(R.string.no_track)) )
                            setTrackTitle( "" );
                        break;
                    // Preparing shows the service's now-playing text and the Pause button, and
                    // zeroes the progress before the first position broadcast arrives.
                    case Preparing:
                        if ( audioService != null )
                            setTrackTitle( audioService.getNowPlayingText() );
                        updatePlayPauseButtons(true);
                        startBlinking();
                        if ( seekBar != null )
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    // Playing resyncs title, time and buttons. refreshPlaybackState also posts
                    // progressUpdater so the time ticks every second.
                    case Playing:
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        startBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        break;
                    default:
                        break;
                }
            // Each state change redraws the rows, so the playing and paused marks on tracks follow
            // the service.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null )
                    adapter.notifyDataSetChanged();
            }
            else
            if ( "com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action) )
            {
                if ( seekBar != null )
                {
                // The seek position goes straight to the seek bar, and TimeFormatter turns it into
                // text. Without a seek bar only the time text changes.
                int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else
                {
                int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else
            if ( "com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) )
            {
            // Empty or missing text becomes the no-track string. When the service is stopped and
            // the title is not already that string, the text is blanked instead, which matches the
            // Stopped case above.
            String newText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                if ( ( newText == null ) || ( newText.length() == 0 ) )
                    newText = getString(R.string.no_track);
                else
                if ( ( audioService != null ) &&
                                ( audioService.getState() == AudioService.PlaybackState.Stopped ) &&
                                ( statusText != null ) && !statusText.equals(getString(R.string.no_track)) )
                            newText = "";
                setTrackTitle(newText);
            }
            else
            if ( !"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action) &&
                    "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action) )
            {
            // The ERROR branch shows the service's error message in the title area. A missing
            // message leaves the title unchanged.
            String errMsg = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if ( errMsg != null )
                    setTrackTitle( errMsg );
            }
        }
    }

    /**
     * Background pass that brings the cache records of the playlist's tracks in line with the
     * files on disk and with what AudioService is playing. doInBackground returns whether any
     * record changed, and onPostExecute then redraws the list. The activity field must be set
     * before execute, since every step reads through it.
     */
    final class CacheSyncTask extends AsyncTask<Void, Integer, Boolean>
    {
        Shoutcastradio_1608869884_333391f055 activity;

        @Override
        protected final Boolean doInBackground( Void... params )
        {
        boolean needSync = false;

            // Without a playlist or a bound cache service nothing is checked and the result is
            // false.
            if ( ( activity.playlist != null ) && ( activity.audioCacheService != null ) )
            {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoQueue = CacheSettings.isAutoDownloadEnabled();
            boolean isCached;

                if ( activity.audioService != null )
                {
                // playingItem is the service's current track when the service plays this list.
                // Otherwise it is AudioItem.empty(), and isSameAs compares each row against that.
                boolean playingPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem playingItem = playingPlaylist ? activity.audioService.getCurrentItem()
                                                         : AudioItem.empty();
                int count = activity.playlist.size();
                int i;
                AudioItem audioItem;
                String url;
                boolean playingTrack;

                    // The loop checks isCancelled on each pass, so the cancel in onStop ends the
                    // scan between tracks.
                    for ( i = 0; i < count && !isCancelled(); i++ )
                    {
                        audioItem = activity.playlist.getItem(i);
                        if ( audioItem == null )
                            continue;
                        url = audioItem.uri;
                        playingTrack = audioItem.isSameAs(playingItem);
                        if ( activity.audioCacheService.isCached(url) )
                        {
                        CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            // A record marked cached is kept only if caching is enabled and its
                            // file still exists. Otherwise it is marked incomplete and the list
                            // needs a redraw.
                            if ( cacheItem.cached )
                            {
                                isCached = (cacheEnabled) ? activity.isCachedFile(cacheItem.fileName) : false;
                                if ( !isCached )
                                {
                                    activity.audioCacheService.setComplete(url, false);
                                    needSync = true;
                                }
                            }
                            else
                            {
                                // A record that finished downloading but is not yet marked cached
                                // is promoted when its file exists, and reset to NONE when the
                                // file is missing or caching is off.
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    isCached = (cacheEnabled) ? activity.isCachedFile(cacheItem.fileName) : false;
                                    if ( isCached )
                                        activity.audioCacheService.setComplete(url, true);
                                    else
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    needSync = true;
                                }
                            }
                            final CacheItem.CacheState cacheState = cacheItem.state;
                            // With auto download on, queued tracks start downloading unless they
                            // are live streams or not downloadable.
                            if ( autoQueue && (cacheState == CacheItem.CacheState.QUEUED) )
                            {
                                if ( audioItem.isDownloadable() && !audioItem.type.isLiveStream() )
                                    activity.audioCacheService.download(audioItem.uri);
                            }
                            else
                            if ( ( ( cacheState == CacheItem.CacheState.PLAYING ) ||
                                  ( cacheState == CacheItem.CacheState.STREAMING ) ) &&
                                  ( !playingPlaylist || !playingTrack ) )
                            {
                                activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                needSync = true;
                            }
                        }
                        // The current track's record mirrors the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused. In any other state the loop
                        // continues without asking for a redraw.
                        if ( playingPlaylist && playingTrack )
                        {
                            if ( activity.audioService.isPlaying() )
                                activity.audioCacheService.setState(url, activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING
                                                                                                                 : CacheItem.CacheState.PLAYING);
                            else
                            if ( activity.audioService.isPaused() )
                                activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
                            else
                                continue;
                            needSync = true;
                        }
                    }
                }
                else
                {
                // Without a bound AudioService only the cached flags are checked. Playing and
                // queued states are left as they are.
                int count = activity.playlist.size();
                int i;
                AudioItem audioItem;
                String url;
                    for ( i = 0; i < count && !isCancelled(); i++ )
                    {
                        audioItem = activity.playlist.getItem(i);
                        if ( audioItem == null )
                            continue;
                        url = audioItem.uri;
                        if ( activity.audioCacheService.isCached(url) )
                        {
                        CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            if ( cacheItem.cached )
                            {
                                isCached = (cacheEnabled) ? activity.isCachedFile(cacheItem.fileName) : false;
                                if ( isCached )
                                    continue;
                                activity.audioCacheService.setComplete(url, false);
                            }
                            else
                            {
                                // Records that are neither cached nor DOWNLOADED need no file
                                // check and are skipped.
                                if ( cacheItem.state != CacheItem.CacheState.DOWNLOADED )
                                    continue;
                                isCached = (cacheEnabled) ? activity.isCachedFile(cacheItem.fileName) : false;
                                if ( isCached )
                                    activity.audioCacheService.setComplete(url, true);
                                else
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                            }
                            needSync = true;
                        }
                    }
                }
            }

            return needSync;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs on the UI thread. The list is redrawn only when the task was not cancelled and at
         * least one record changed.
         */
        @Override
        protected final void onPostExecute( Boolean needSync )
        {
        boolean sync = needSync.booleanValue();
            if ( isCancelled() || !sync )
                return;
            if ( activity.recyclerView != null )
            {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if ( adapter != null )
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered in onStart and removed in onStop for the RINGTONE_SET and ERROR actions of
     * SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
    public SetRingtoneReceiver()
    {
    }

        @Override
        public void onReceive(Context context, Intent intent)
        {
        String action = intent.getAction();

            if ( !"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action) )
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
        }
    }

    private static boolean firstRun = true;
    /**
     * Static, so every instance of this activity shares one helper. shouldShowAds asks it whether
     * ads are enabled.
     */
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();

    /**
     * Cancelled and dropped in onStop.
     */
    private Shoutcastradio_1608869884_333391f055.CacheSyncTask cacheTask;
    /**
     * Set by cacheConnection and null while unbound. The download, cache and delete menu actions
     * then fall back to starting AudioCacheService with an intent.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;

    /**
     * Inflated when the track info dialog is created. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * -1 means not yet resolved. onCreate then reads the theme id, which also supplies the theme
     * name used in share text.
     */
    int themeColor = -1;

    /**
     * -1 means no pending request. These hold the chosen sound type and track while the
     * write-settings screen or the permission dialog is open, because those answers arrive in
     * separate callbacks.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The list shown in the RecyclerView. It may be null until a PlaylistManager broadcast
     * arrives, and it can be replaced by the service's matching instance in onServiceConnected.
     */
    private Playlist playlist;
    /**
     * When true, the next point at which both the playlist and the service are ready starts track
     * 0. onCreate clears it.
     */
    private boolean expandPending;
    private PlaylistLoader syncHelper;

    /**
     * Obtained in onServiceConnected and cleared in onDestroy. bindRequested stops a second
     * bindService from being issued while a bind is still waiting for its connection.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private Shoutcastradio_1608869884_333391f055.PlaylistManagerReceiver playlistReceiver;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private SeekBar seekBar;
    private LocalBroadcastManager broadcastManager;
    private TextView trackTitleView;
    /**
     * Copy of the last title text, kept even when the title view is missing. It is saved in
     * instance state and compared with the no-track string by the receiver.
     */
    private String statusText;
    private TextView currentTimeView;

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of stacking.
     */
    private Toast toast = null;

    /**
     * applyThemeColors replaces these when a toolbar theme color resolves or a color is passed in.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int accentColor;

    /**
     * Ringtone, notification and alarm entries are added to the track menu and acted on only when
     * these flags are true. Sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;

    /**
     * Whether the track resource arrays describe a playlist that needs expansion through
     * PlaylistManager. It is saved in instance state.
     */
    private boolean playlistExpandable;

    /**
     * Flipped by each blink timer tick to alternate the time text's visibility.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so task callbacks post dialog changes back to that thread through
     * it.
     */
    private final Handler handler = new Handler();

    /**
     * Track info state. The info tasks write it, onPrepareDialog shows it, and instance state
     * preserves it so the dialog survives recreation. pendingTrackInfoItem is non-null while a
     * fetch is running.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    boolean showingTrackInfo;

    /**
     * Display rotation recorded at creation.
     */
    private int lastRotation = -1;

    /**
     * Track index from the AutoPlayTrack intent extra, or -1 for none. It is used once the
     * playlist and the service are both available, and then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Resyncs title, time and buttons from the service. Nothing happens unless the service is
     * playing this playlist.
     */
    private void refreshPlaybackState()
    {
        if ( ( audioService != null ) && isPlaylistActive() )
        {
            if ( audioService.hasTrack() )
            {
                // The title is set here only while the view reference is cleared. playTrack clears
                // it to force this update after a new track starts.
                if ( trackTitleView == null )
                    setTrackTitle( audioService.getNowPlayingText() );
            int position = audioService.getPosition();
                // A position of -1 means the service has none, so "0:00" is shown.
                setTimeText( (position != -1) ? TimeFormatter.format( position ) : "0:00" );
                // Starts the one-second progress ticks. progressUpdater keeps posting itself while
                // the service reports playing.
                if ( audioService.isPlaying() && ( currentTimeView != null ) )
                    currentTimeView.postDelayed( progressUpdater, 1000 );
            }
            else
                setTimeText( "0:00" );
            updatePlayPauseButtons( audioService.isPlaying() );
        }
    }

    /**
     * Polls the service position each second and shows it on the seek bar and the time text. It
     * reposts itself only while the service is playing, so pausing or stopping ends the chain
     * after one more tick.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if ( audioService == null )
                return;

            if ( seekBar != null )
            {
            int position = audioService.getPosition();
                if ( position != -1 )
                {
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    seekBar.setProgress(position);
                    setTimeText("0:00");
                }
                if ( audioService.isPlaying() )
                    seekBar.postDelayed( progressUpdater, 1000 );
            }
            else
            {
            int position = audioService.getPosition();
                if ( position != -1 )
                    setTimeText( TimeFormatter.format(position) );
                else
                    setTimeText( "0:00" );
                if ( audioService.isPlaying() )
                    currentTimeView.postDelayed( progressUpdater, 1000 );
            }
        }
    };

    /**
     * Returns from the system write-settings screen. If writing is now allowed, the request stored
     * before leaving is resumed with the storage permission step. Otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent resultData )
    {
        if ( requestCode == WRITE_SETTINGS_REQUEST_CODE )
        {
            if ( canWriteSettings() )
            {
                if ( ( pendingRequestCode != -1 ) && ( pendingTrackIndex != -1 ) )
                    requestStoragePermissionAndSet( pendingRequestCode, pendingTrackIndex );
            }
            else
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult( requestCode, resultCode, resultData );
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Control buttons. Play, pause and stop are sent to AudioService as action intents. Prev and
     * next go through the service only when it plays this list, and otherwise move the local
     * current index.
     */
    @Override
    public void onClick( View v )
    {
        if ( v == null )
            return;
    final int viewId = v.getId();
        if ( viewId == R.id.play )
        {
            if ( audioService == null )
                return;
            // The service gets this list first, so the TRACK_INDEX extra refers to the same
            // playlist. With no playlist index 0 is sent.
            audioService.setPlaylist( playlist );
            audioService.playerType = 3;
        Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
            intent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0 );
            intent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3 );
            startService( intent );
            eventName();
            getString( R.string.Shoutcastradio_1608869884_333391f055_activity_title );
        }
        else
        if ( viewId == R.id.pause )
        {
            if ( ( audioService != null ) )
                startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
        }
        else
        if ( viewId == R.id.stop )
        {
            if ( ( audioService != null ) )
                startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
        }
        else
        if ( viewId == R.id.prev )
        {
            // When another list or none is playing, the local index moves and the rows redraw, so
            // the next Play starts from the new position.
            if ( isPlaylistActive() )
                startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
            else
            if ( playlist != null )
            {
                playlist.previous();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null )
                    adapter.notifyDataSetChanged();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
        if ( viewId == R.id.next )
        {
            if ( isPlaylistActive() )
                startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
            else
            if ( playlist != null )
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null )
                    adapter.notifyDataSetChanged();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
        if ( viewId == R.id.indicator_shuffle )
        {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, and any mode other than SEQUENTIAL
            // counts as on.
            if ( getPlaylistOrder() == Playlist.ShuffleMode.SEQUENTIAL )
                setPlaylistOrder(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setPlaylistOrder(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else
        if ( viewId == R.id.indicator_repeat )
        {
        // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
        // toast. With no playlist the mode is taken as OFF, so the first tap selects ONE_TRACK.
        Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch ( mode )
            {
                case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                default:
                        break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
    // The item id carries the currentPlaylist index and the group id carries the action, so the same index
    // serves every entry in one currentPlaylist's context menu. An id of -1 is passed to the superclass.
    final int trackNo = item.getItemId();
        if ( trackNo == -1 )
            return super.onContextItemSelected(item);
        switch ( item.getGroupId() )
        {
            // Download then play: the PLAY intent is wrapped in a PendingIntent and handed to the
            // cache service with the download request. Live streams and items that are not
            // downloadable are ignored.
            case MENU_DOWNLOAD_FILE:
                if ( playlist != null )
                {
                AudioItem audioItem = playlist.getItem(trackNo);
                    if ( ( audioItem != null ) && audioItem.isDownloadable() && !audioItem.type.isLiveStream() )
                    {
                        // Request only the playback intent after the file is downloaded
                    int requestCode = RequestCodes.next();
                    // The playlist reference is captured here so the intent's PLAYLIST_ID comes
                    // from the list the menu was opened on.
                    Playlist currentPlaylist = playlist;
                    String title = audioItem.title;
                    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackNo);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if ( currentPlaylist != null )
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608869884_333391f055_PlaylistManager.getPrefix());
                        if ( ( title != null ) && !title.isEmpty() )
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                    // An Intent for AudioService to query the PlaylistManager:
                    Intent loadIntent = Shoutcastradio_1608869884_333391f055_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608869884_333391f055_playlist.json");
                        // The service gets its own PendingIntent for reloading the playlist, so it
                        // can rebuild the list from the saved JSON file when the download
                        // finishes. Each PendingIntent takes a fresh request code. With flags 0, a
                        // second request that matched an earlier one would get back the existing
                        // PendingIntent with its old extras, and so the old currentPlaylist index.
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(),
                                            loadIntent,
                                            0));
                    // This is the intent that plays the currentPlaylist once the cache holds it. It names
                    // the playlist and its manager prefix because the activity may be gone by
                    // then.
                    PendingIntent pendingIntent = PendingIntent.getService( this, requestCode, intent, 0 );
                        if ( pendingIntent != null )
                        {
                            // A bound cache service takes the request directly. Otherwise
                            // AudioCacheService is started with a DOWNLOAD intent that carries the
                            // same uri, the autoplay flag and the PendingIntent.
                            if ( audioCacheService != null )
                            {
                                audioCacheService.requestDownload( audioItem.uri, false, true, pendingIntent );
                            }
                            else
                            {
                                intent = new Intent( "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                intent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent );
                                startService( intent );
                            }
                            eventName();
                            getString( R.string.Shoutcastradio_1608869884_333391f055_activity_title );
                        }
                        else
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Same download without autoplay, so the file is only cached.
            case MENU_CACHE_FILE:
                if ( playlist != null )
                {
                AudioItem audioItem = playlist.getItem(trackNo);
                    if ( ( audioItem != null ) && audioItem.isDownloadable() && !audioItem.type.isLiveStream() )
                    {
                    Intent intent;
                        if ( audioCacheService == null )
                        {
                            intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                        else
                            audioCacheService.download(audioItem.uri);
                    }
                }
                break;
            // Stopping a download needs the bound cache service. Without it the selection does
            // nothing.
            case MENU_STOP_DOWNLOAD:
                if ( ( playlist != null ) && ( audioCacheService != null ) )
                {
                AudioItem audioItem = playlist.getItem(trackNo);
                    if ( audioItem != null )
                        audioCacheService.cancelDownload( audioItem.uri );
                }
                break;
            // Deletes the cached file, through the bound service or, without it, through a DELETE
            // intent to AudioCacheService.
            case MENU_DELETE_CACHED_FILE:
                if ( playlist != null )
                {
                AudioItem audioItem = playlist.getItem(trackNo);
                    if ( audioItem != null )
                    {
                        if ( audioCacheService == null )
                        {
                        Intent intent = new Intent( "com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            startService( intent );
                        }
                        else
                            audioCacheService.delete(audioItem.uri);
                    }
                }
                break;
            case MENU_START_PLAYLIST:
            case MENU_START_TRACK:
                playTrack( trackNo );
                eventName();
                getString( R.string.Shoutcastradio_1608869884_333391f055_activity_title );
                break;
            // Pause and stop apply only when the service is playing this list and the index is in
            // range. Auto play is turned off before the intent is sent.
            case MENU_PAUSE_TRACK:
                if ( ( audioService != null ) && ( playlist != null ) && playlist.matches(audioService.getPlaylist()) &&
                                                                            playlist.isValidIndex(trackNo) )
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
                break;
            case MENU_STOP_TRACK:
                if ( ( audioService != null ) && ( playlist != null ) && playlist.matches(audioService.getPlaylist()) &&
                                                                            playlist.isValidIndex(trackNo) )
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
                break;
            case MENU_TOGGLE_CACHING_OFF:
                if ( ( audioService != null ) && ( playlist != null ) )
                {
                boolean changed = false;
                    // The stream is reset only when the currentPlaylist belongs to the playlist the service
                    // is playing. In both branches the cache code is set to 0 if the cache service
                    // is bound.
                    if ( playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(trackNo) )
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if ( audioCacheService != null )
                            audioCacheService.setProgress( playlist.getUri(trackNo), 0 );
                        changed = true;
                    }
                    else
                    if ( audioCacheService != null )
                    {
                        audioCacheService.setProgress( playlist.getUri(trackNo), 0 );
                        changed = true;
                    }
                    if ( changed )
                    {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if ( adapter != null )
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // The item is stored first and the progress dialog is shown. onPrepareDialog for that
            // dialog starts the fetch that reads pendingTrackInfoItem.
            case MENU_TRACK_INFO:
                if ( playlist != null )
                {
                AudioItem audioItem = playlist.getItem( trackNo );
                    if ( audioItem != null )
                    {
                        pendingTrackInfoItem = audioItem;
                        showDialog( DIALOG_TRACK_INFO_PROGRESS );
                    }
                }
                break;
            // If the app may already write system settings, the flow goes straight to the storage
            // permission step. Otherwise the user is asked to grant write-settings first, and
            // onActivityResult continues from there.
            case MENU_SET_RINGTONE:
                if ( ringtoneAllowed )
                {
                    if ( canWriteSettings() )
                        requestStoragePermissionAndSet( RINGTONE_REQUEST_CODE, trackNo );
                    else
                        requestWriteSettingsPermission( RINGTONE_REQUEST_CODE, trackNo );
                }
                break;
            case MENU_SET_NOTIFICATION_SOUND:
                if ( notificationAllowed )
                {
                    if ( canWriteSettings() )
                        requestStoragePermissionAndSet( NOTIFICATION_SOUND_REQUEST_CODE, trackNo );
                    else
                        requestWriteSettingsPermission( NOTIFICATION_SOUND_REQUEST_CODE, trackNo );
                }
                break;
            case MENU_SET_ALARM_SOUND:
                if ( alarmAllowed )
                {
                    if ( canWriteSettings() )
                        requestStoragePermissionAndSet( ALARM_SOUND_REQUEST_CODE, trackNo );
                    else
                        requestWriteSettingsPermission( ALARM_SOUND_REQUEST_CODE, trackNo );
                }
                break;
            // Share text comes from describeNowPlaying for the selected row, falling back to a
            // listening-to line with the theme name when that text is empty. A missing playlist or
            // item shows an error toast and no share sheet opens.
            case MENU_SHARE:
                if ( shareAllowed )
                {
                Intent intent;
                String playingText = "";
                AudioItem audioItem;

                    intent = null;
                    if ( this.playlist != null )
                    {
                        audioItem = this.playlist.getItem(trackNo);
                        if ( audioItem != null )
                        {
                            playingText = describeNowPlaying(audioItem);
                            if ( playingText.length() == 0 )
                                playingText = getString( R.string.listening_to, ThemeHelper.getThemeName( this, this.themeColor ) );
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, playingText);
                        }
                        else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if ( intent != null )
                        startActivity( intent );
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Handled groups report true. Unknown groups and item id -1 went to the superclass above.
        return true;
    }

    /**
     * True for a non-null url that differs from lastBadHtml. onPrepareDialog queries the stream
     * only in that case and otherwise shows the dialog with empty stream info.
     */
    private boolean isNewBadHtml( String url )
    {
        return ( url != null ) && !url.equals(lastBadHtml);
    }

    /**
     * Saved and restored under the "LastBad7Html" key. Declared volatile because it is read from
     * more than one thread.
     */
    volatile String lastBadHtml;

    /**
     * Sets up the controls and list, restores dialog and refresh state, and then either asks
     * PlaylistManager for the playlist or builds it directly from the track resource arrays.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle( R.string.Shoutcastradio_1608869884_333391f055_activity_title );

        // Replace the playback controls stub with the playback controls

        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if ( controlsStub != null )
        {
            controlsStub.setLayoutResource( R.layout.radio_controls );
            controlsStub.setInflatedId( View.NO_ID );
        View view = controlsStub.inflate();
            if ( view == null )
                controlsStub.setVisibility( View.GONE );
        }

        // The buttons are looked up after the stub is inflated, because they live inside the
        // inflated controls layout.
        if ( playButton == null )
            playButton = (android.widget.ImageButton)findViewById(R.id.play);
        if ( playButton != null )
            playButton.setOnClickListener( this );
        if ( pauseButton == null )
            pauseButton = (android.widget.ImageButton)findViewById(R.id.pause);
        if ( pauseButton != null )
            pauseButton.setOnClickListener( this );
        if ( stopButton == null )
            stopButton = (android.widget.ImageButton)findViewById(R.id.stop);
        if ( stopButton != null )
            stopButton.setOnClickListener( this );

        // The layout must contain R.id.recycler, since the view is used without a null check.
        recyclerView = (RecyclerView)findViewById( R.id.recycler );
        recyclerView.setHasFixedSize( true );
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager( layoutManager );

        if ( themeColor == -1 )
            themeColor = ThemeHelper.getThemeId( this );

        boolean getTrackInfo = false;

        // Restores track info, title and refresh flags. A fetch in progress or a dialog on screen
        // marks that track info must be shown again.
        if ( savedInstanceState != null )
        {
            showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            getTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString( "LastBad7Html" );
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable( "GettingTrackInfo" );
            if ( pendingTrackInfoItem != null )
                getTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
            trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
            statusText = savedInstanceState.getString( "StatusText" );
            if ( statusText != null )
                setTrackTitle( statusText );
            progressStartPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
            playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        }

    // The AutoPlayTrack extra picks a track to start once the service connects. -1 means none.
    Intent intent = getIntent();
        if ( intent != null )
        {
            autoPlayTrack = intent.getIntExtra( "AutoPlayTrack", -1 );
            intent.getBooleanExtra( "fromNotification", false );
        }

        expandPending = false;

        // When the manager is idle, an expandable playlist is loaded from its saved JSON file. The
        // age limit is one day, or 0 when track info is being restored. A plain playlist is built
        // in place from the resource arrays and shown at once.
        if ( !Shoutcastradio_1608869884_333391f055_PlaylistManager.isLoading(this) )
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869884_333391f055_track_types, R.array.Shoutcastradio_1608869884_333391f055_track_files);
            if ( playlistExpandable )
            {
                needRefreshAction = true;
                loadPlaylist(( !showingTrackInfo && !getTrackInfo ) ? MAX_SAVED_PLAYLIST_AGE_MILLISECS : 0 );
            }
            else
            {
            Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.path = "Shoutcastradio_1608869884_333391f055/radio_playlist_127";
            Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this, R.array.Shoutcastradio_1608869884_333391f055_track_files, R.array.Shoutcastradio_1608869884_333391f055_track_titles, R.array.Shoutcastradio_1608869884_333391f055_track_descriptions, R.array.Shoutcastradio_1608869884_333391f055_track_types);
                tracksBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracksBuilder.shuffleMode = getPlaylistOrder();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.ownerClassName = getClass().getName();
                playlist = tracksBuilder.build();
                setupPlaylistAdapter();
            }
        }
        else
        {
            // The manager is already busy. On a fresh start the expandable flag is computed here,
            // and the refresh spinner is shown if an expansion is running. The playlist itself
            // arrives later by broadcast.
            if ( savedInstanceState == null )
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869884_333391f055_track_types, R.array.Shoutcastradio_1608869884_333391f055_track_files);
            }
            if ( Shoutcastradio_1608869884_333391f055_PlaylistManager.isExpanding(this) )
                showRefreshAction();
        }

        // Volume control will adjust the correct stream.

        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        // Loads the content ad into contentAdLayout. loadAds does the same again.
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout) );

    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if ( display != null )
            lastRotation = display.getRotation();

        // -1 makes applyThemeColors take the colors from the toolbar theme.
        applyThemeColors( -1 );
    }

    /**
     * Builds the track info dialog and its progress dialog. Both the OK button and cancelling the
     * info dialog clear showingTrackInfo, so it is not shown again after recreation.
     */
    @Override
    protected Dialog onCreateDialog( int dialogId )
    {
        switch ( dialogId )
        {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate( R.layout.audio_track_info, null );
                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                                    .setView(trackInfoView)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick( DialogInterface dialog, int whichButton )
                                                {
                                                    showingTrackInfo = false;
                                                }
                                           })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel( DialogInterface dialog )
                                                {
                                                    showingTrackInfo = false;
                                                }
                                           })
                                    .create();
            // Cancelling the progress dialog cancels the running info task and removes the dialog,
            // so the next request builds a fresh one and onPrepareDialog starts a new fetch.
            case DIALOG_TRACK_INFO_PROGRESS:
            {
                ProgressDialog progressDialog;

                progressDialog = new ProgressDialog( this );
                progressDialog.setMessage( getString(R.string.getting_track_info) );
                progressDialog.setIndeterminate( true );
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                });
                return progressDialog;
            }
        }

        return super.onCreateDialog( dialogId );
    }

    /**
     * Inflates the list menu. Share is shown as an action only when shareMenuVisible is set, and
     * refresh is kept only for expandable playlists. A spinner requested before the menu existed
     * is started here.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
    boolean created;
    MenuInflater inflater = getMenuInflater();

        created = false;

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if ( shareMenuVisible )
        {
        MenuItem item = menu.findItem(R.id.share);
            if ( item != null )
            {
                item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                if ( item != null )
                {
                    item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                    item.setIcon( R.drawable.ic_share_black_24dp );
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        if ( needRefreshAction )
        {
            refreshItem = menu.findItem( R.id.refresh );
            if ( progressStartPending )
                showRefreshAction();
        }
        else
        {
            refreshItem = null;
            menu.removeItem( R.id.refresh );
        }

        created = super.createOptionsMenu(inflater, menu);
        return created;
    }

    /**
     * Builds the row menu. The track info entry needs a non-null item, the ringtone entry also
     * needs telephony, and the other entries follow their permission flags.
     */
    @Override
    public final void onCreateTrackContextMenu( ContextMenu menu, int trackNo )
    {
        if ( ( playlist == null ) || !playlist.isValidIndex(trackNo) )
            return;

    AudioItem audioItem = playlist.getItem( trackNo );

        if ( audioItem != null )
        {
            menu.setHeaderTitle( audioItem.title );
            menu.add( MENU_TRACK_INFO, trackNo, 0, R.string.audio_context_menu_track_info );
        }
        else
            menu.setHeaderTitle( R.string.audio_context_menu_title );

        if ( ringtoneAllowed && hasTelephony() )
            menu.add( MENU_SET_RINGTONE, trackNo, 0, R.string.audio_context_menu_ringtone );

        if ( notificationAllowed )
            menu.add( MENU_SET_NOTIFICATION_SOUND, trackNo, 0, R.string.audio_context_menu_notification_sound );

        if ( alarmAllowed )
            menu.add( MENU_SET_ALARM_SOUND, trackNo, 0, R.string.audio_context_menu_alarm_sound );

        if ( shareAllowed )
            menu.add( MENU_SHARE, trackNo, 0, R.string.audio_context_menu_share );
    }

    /**
     * A titlebar color of -1 leaves the controls background as it is. Otherwise it becomes the
     * accent color painted on the controls. The toolbar color is passed on for tinting, where -1
     * means resolve it from the theme.
     */
    @Override
    protected final void applyColors( int titlebarColor, int toolbarColor )
    {
        if ( titlebarColor != -1 )
        {
            this.accentColor = titlebarColor;
        LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if ( controlsLayout != null )
                controlsLayout.setBackgroundColor(accentColor);
        }
        applyThemeColors(toolbarColor);
    }

    /**
     * Cancels the info fetch, stops the blink timer and drops the service reference so nothing
     * later reaches it.
     */
    @Override
    public void onDestroy()
    {
        if ( trackInfoTask != null )
        {
            trackInfoTask.cancel( true );
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        blinkTimer.stop();
        audioService = null;
        super.onDestroy();
    }

    /**
     * Options menu. Refresh saves the list position and starts a new expansion. Repeat items need
     * a playlist. The shuffle items do not mark the event handled, so the superclass also sees
     * them.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
    boolean result;
    int itemId;

        result = false;
        itemId = item.getItemId();
        switch ( itemId )
        {
            case R.id.refresh:
                saveListPosition();
                launchPlaylistExpand();
                eventName();
                getString( R.string.Shoutcastradio_1608869884_333391f055_activity_title );
                result = true;
                break;
            case R.id.repeat_mode_off:
                if ( playlist != null )
                {
                    setRepeatMode( Playlist.RepeatMode.OFF, null );
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if ( playlist != null )
                {
                    setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if ( playlist != null )
                {
                    setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
                    result = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setPlaylistOrder( Playlist.ShuffleMode.SEQUENTIAL, null );
                break;
            case R.id.shuffle_mode_on:
                setPlaylistOrder( Playlist.ShuffleMode.SHUFFLE, null );
                break;
            case R.id.share:
            {
                String playingText = "";

                // With a track in the service, share text is built from its now-playing text,
                // skipping the no-track string, plus the uri for remote items. Example: text "X"
                // and a remote uri U give the listening-to line for "X" followed by " U".
                if ( ( audioService != null ) && audioService.hasTrack() )
                {
                String nowPlayingText = audioService.getNowPlayingText();
                    if ( ( nowPlayingText != null ) && ( nowPlayingText.length() > 0 ) &&
                                    !nowPlayingText.equals(getString(R.string.no_track)) )
                    {
                        playingText = getString( R.string.listening_to, nowPlayingText );
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if ( ( audioItem != null ) && audioItem.isRemote() )
                    {
                        if ( playingText.length() > 0 )
                            playingText += " ";
                        playingText += audioItem.uri;
                    }
                }
                else
                if ( ( playlist != null ) && ( playlist.getCurrentIndex() != -1 ) )
                {
                    playingText = describeNowPlaying( playlist.getCurrentItem() );
                }
                if ( playingText.length() == 0 )
                    playingText = getString( R.string.listening_to, ThemeHelper.getThemeName( this, this.themeColor ) );
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, playingText);
                startActivity( intent );
                result = true;
                break;
            }
            case R.id.stop:
                if ( audioService != null )
                    startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                result = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        if ( !result )
            result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Saves the list scroll position and playback state to the activity's preferences on each
     * pause.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog it fills each section from the track info fields, and for the progress
     * dialog it starts the fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog( int dialogId, Dialog dialog )
    {
        super.onPrepareDialog( dialogId, dialog );
        if ( dialogId == DIALOG_TRACK_INFO )
        {
            if ( showingTrackInfo && ( trackInfoView != null ) )
            {
                TextView textView;

                // The title falls back to the no-title text. Every other section hides its
                // heading, divider line and text together when its value is null or empty.
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if ( textView != null )
                    textView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ( ( trackInfoArtist != null ) && ( trackInfoArtist.length() > 0 ) )
                {
                    if ( artistHeading != null )
                        artistHeading.setVisibility(View.VISIBLE);
                    if ( artistLine != null )
                        artistLine.setVisibility(View.VISIBLE);
                    if ( textView != null )
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if ( artistHeading != null )
                        artistHeading.setVisibility(View.GONE);
                    if ( artistLine != null )
                        artistLine.setVisibility(View.GONE);
                    if ( textView != null )
                        textView.setVisibility(View.GONE);
                }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ( ( trackInfoAlbum != null ) && ( trackInfoAlbum.length() > 0 ) )
                {
                    if ( albumHeading != null )
                        albumHeading.setVisibility(View.VISIBLE);
                    if ( albumLine != null )
                        albumLine.setVisibility(View.VISIBLE);
                    if ( textView != null )
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if ( albumHeading != null )
                        albumHeading.setVisibility(View.GONE);
                    if ( albumLine != null )
                        albumLine.setVisibility(View.GONE);
                    if ( textView != null )
                        textView.setVisibility(View.GONE);
                }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ( ( trackInfoYear != null ) && ( trackInfoYear.length() > 0 ) )
                {
                    if ( yearHeading != null )
                        yearHeading.setVisibility(View.VISIBLE);
                    if ( yearLine != null )
                        yearLine.setVisibility(View.VISIBLE);
                    if ( textView != null )
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if ( yearHeading != null )
                        yearHeading.setVisibility(View.GONE);
                    if ( yearLine != null )
                        yearLine.setVisibility(View.GONE);
                    if ( textView != null )
                        textView.setVisibility(View.GONE);
                }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ( ( trackInfoShoutcast != null ) && ( trackInfoShoutcast.length() > 0 ) )
                {
                    if ( shoutcastHeading != null )
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if ( shoutcastLine != null )
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if ( textView != null )
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if ( shoutcastHeading != null )
                        shoutcastHeading.setVisibility(View.GONE);
                    if ( shoutcastLine != null )
                        shoutcastLine.setVisibility(View.GONE);
                    if ( textView != null )
                        textView.setVisibility(View.GONE);
                }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ( ( trackInfoDescription != null ) && ( trackInfoDescription.length() > 0 ) )
                {
                    if ( descriptionHeading != null )
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if ( descriptionLine != null )
                        descriptionLine.setVisibility(View.VISIBLE);
                    if ( textView != null )
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                    // The scroll is posted so it runs after layout has measured the description.
                    // Scrolling earlier would be clamped to zero.
                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if ( scrollView != null )
                        {
                            scrollView.post(new Runnable() {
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
                    if ( descriptionHeading != null )
                        descriptionHeading.setVisibility(View.GONE);
                    if ( descriptionLine != null )
                        descriptionLine.setVisibility(View.GONE);
                    if ( textView != null )
                        textView.setVisibility(View.GONE);
                }
            }
        }
        else
        if ( dialogId == DIALOG_TRACK_INFO_PROGRESS )
        {
            if ( pendingTrackInfoItem != null )
            {
            AudioItem item = pendingTrackInfoItem;
                // Live streams are queried with StreamInfoTask unless their uri equals
                // lastBadHtml, in which case the dialog opens with empty stream info.
                if ( item.type.isLiveStream() )
                {
                    if ( isNewBadHtml(item.uri) )
                    {
                        pendingTrackInfoItem = item;
                        StreamInfoTask.TrackListener streamInfoListener = new StreamInfoTask.TrackListener() {
                            @Override
                            public void onStreamInfo(StreamInfo streamInfo)
                            {
                                prepareTrackInfo(item, streamInfo);
                            }

                            @Override
                            public void onError(String url, int code)
                            {
                                // The dialog removal is posted because the error may arrive off
                                // the UI thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() { removeDialog(DIALOG_TRACK_INFO_PROGRESS); }
                                });
                                pendingTrackInfoItem = null;
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoListener);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(item.uri);
                    }
                    else
                        prepareTrackInfo(item, StreamInfo.empty());
                }
                else
                {
                    pendingTrackInfoItem = item;
                    // Callback for file tags. Success copies title, album, artist and year and
                    // leaves the stream and description fields empty. Failure shows the item's own
                    // title and description instead.
                    InfoCallback listener = new InfoCallback() {
                        @Override
                        public void onTrackInfo(TrackInfo info)
                        {
                            // Tags that can't be read come as null info: the error path below
                            if ( info == null )
                            {
                                onError(item.uri, null);
                                return;
                            }
                            trackInfoTask = null;
                            trackInfoTitle = info.title;
                            trackInfoAlbum = info.album;
                            trackInfoArtist = info.artist;
                            trackInfoYear = info.year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = "";
                            pendingTrackInfoItem = null;

                            if ( handler != null )
                            {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                        showingTrackInfo = true;
                                        trackInfoScrollY = 0;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }

                        void onError(String path, String message)
                        {
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if ( handler != null )
                            {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                        trackInfoScrollY = 0;
                                        trackInfoTitle = item.title;
                                        trackInfoAlbum = "";
                                        trackInfoArtist = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };
                    // Asset tracks are opened from the playlist folder. For example, folder
                    // "audio" and uri "a.mp3" open "audio/a.mp3", while an empty or null folder
                    // uses the uri alone.
                    if ( item.isAsset() )
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                        trackInfoTask = assetInfoTask;
                        try
                        {
                        String name = item.uri;
                        String folder = ( playlist != null ) ? playlist.folder : null;
                            if ( ( folder != null ) && !"".equals(folder) )
                                name = folder + "/" + name;
                            assetInfoTask.execute(getAssets().openFd(name));
                        }
                        catch ( IOException ioe )
                        {
                            // An asset that cannot be opened gets the same fallback dialog as a
                            // failed tag read.
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if ( handler != null )
                            {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                        trackInfoScrollY = 0;
                                        trackInfoTitle = item.title;
                                        trackInfoAlbum = "";
                                        trackInfoArtist = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        showingTrackInfo = true;
                                        showDialog( DIALOG_TRACK_INFO );
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.uri);
                    }
                }
            }
            else
            {
                // Without a pending item there is nothing to fetch. The progress dialog is removed
                // through a post so it happens after the prepare call returns.
                if ( handler != null )
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        return super.onPrepareOptionsMenu( menu );
    }

    /**
     * Answer to the storage permission request. The request code picks ringtone, notification or
     * alarm for the stored track index. Only the first grant result is checked, and the pending
     * request is cleared whatever the answer.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        switch ( requestCode )
        {
            case RINGTONE_REQUEST_CODE:
                if ( ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) )
                    setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case NOTIFICATION_SOUND_REQUEST_CODE:
                if ( ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) )
                    setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case ALARM_SOUND_REQUEST_CODE:
                if ( ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) )
                    setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * For expandable playlists, the manager's saved status decides what happens on return:
     * EXPANDED starts a new expansion and SAVED reloads the saved file within the one-day limit.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if ( playlistExpandable )
        {
        AdManager.refresh();

        PlaylistStatus status = Shoutcastradio_1608869884_333391f055_PlaylistManager.readStatus(this);
            if ( status == PlaylistStatus.EXPANDED )
                launchPlaylistExpand();
            else
            if ( status == PlaylistStatus.SAVED )
                loadPlaylist( MAX_SAVED_PLAYLIST_AGE_MILLISECS );
        }
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Marks that the activity is being recreated for a configuration change. onPause resets it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys written here must match the ones onCreate reads. The scroll offset is taken from
     * the live dialog view only while track info is showing.
     */
    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        if ( pendingTrackInfoItem != null )
            outState.putParcelable( "GettingTrackInfo", pendingTrackInfoItem );
        outState.putString( "LastBad7Html", lastBadHtml );

        outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
        if ( showingTrackInfo && ( trackInfoView != null ) )
        {
        View scrollView = trackInfoView.findViewById( R.id.scrollview );
            if ( scrollView != null )
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
            }
        }
        outState.putString( "TrackInfoTitle", trackInfoTitle );
        outState.putString( "TrackInfoAlbum", trackInfoAlbum );
        outState.putString( "TrackInfoArtist", trackInfoArtist );
        outState.putString( "TrackInfoYear", trackInfoYear );
        outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        outState.putString( "TrackInfoDescription", trackInfoDescription );
        outState.putBoolean( "StartProgressWhenActionReady", progressStartPending );
        outState.putBoolean( "NeedRefreshAction", needRefreshAction );
        outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
        outState.putString( "StatusText", statusText );
    }

    /**
     * Binds AudioService once per start, registers the three receivers with the local broadcast
     * manager and resyncs the controls. The null checks stop a receiver from being registered
     * twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if ( !serviceBound && !bindRequested )
        {
            bindRequested = true;
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService( intent, audioConnection, BIND_AUTO_CREATE );
        }
        if ( audioReceiver == null )
        {
        IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if ( audioReceiver != null )
                broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if ( ringtoneReceiver == null )
        {
        IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if ( ringtoneReceiver != null )
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if ( playlistReceiver == null )
        {
        IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if ( playlistReceiver != null )
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        refreshPlaybackState();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, stops the
     * cache scan, unbinds and unregisters. View references are dropped so they are looked up again
     * after restart.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if ( playlistExpandable &&
                    !Shoutcastradio_1608869884_333391f055_PlaylistManager.isSavingOrExpanding(this) )
            savePlaylist();
        if ( cacheTask != null )
        {
            cacheTask.cancel( true );
            cacheTask = null;
        }

        if ( serviceBound )
        {
            unbindService( audioConnection );
            serviceBound = false;
            bindRequested = false;
        }

        if ( audioReceiver != null )
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if ( ringtoneReceiver != null )
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if ( playlistReceiver != null )
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * With -1, the primary color comes from the toolbar theme attribute when it resolves.
     * Otherwise the passed color is used. The secondary color defaults to the primary. Play, pause
     * and stop icons and the title and time texts are tinted with the primary color.
     */
    private void applyThemeColors( int color )
    {
        if ( color == -1 )
        {
        int attr = ThemeUtils.resolveThemeAttr( this, R.attr.toolbar_theme );
            if ( attr != 0 )
            {
            Context theme = ThemeUtils.getThemedContext(this, attr);
                primaryColor = ThemeUtils.getColor(theme);
            }
        }
        else
        {
            primaryColor = color;
        }
        secondaryColor = primaryColor;

    int attr = ThemeUtils.resolveThemeAttr( this, R.attr.toolbar_theme );
        if ( attr != 0 )
        {
        Context theme = ThemeUtils.getThemedContext(this, attr);
            secondaryColor = ThemeUtils.getColorOrDefault(theme, primaryColor);
        }

    ImageView view = (ImageView)findViewById(R.id.play);
        if ( view != null )
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN );
        view = (ImageView)findViewById(R.id.pause);
        if ( view != null )
            view.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        TextView textView = (TextView)findViewById(R.id.track_title);
        if ( textView != null )
            textView.setTextColor( primaryColor );
        textView = (TextView)findViewById(R.id.time_current);
        if ( textView != null )
            textView.setTextColor( primaryColor );
        view = (ImageView)findViewById(R.id.stop);
        if ( view != null )
            view.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );

    }

    /**
     * Looks the time view up on first use, so calls made before the controls exist are ignored.
     */
    private void setTimeText( String text )
    {
        if ( currentTimeView == null )
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if ( currentTimeView != null )
        {
            currentTimeView.setText( text );
        }
    }

    /**
     * Sets the playlist index, then plays that track through the service. The item is read through
     * the adapter, so a missing adapter, an empty row or a missing service stops here after the
     * index has already changed.
     */
    private void playTrack( int trackNo )
    {
        if ( playlist != null )
        {
            playlist.setCurrentIndex(trackNo);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audioItem = ( adapter != null ) ? (AudioItem)adapter.getItem(trackNo) : null;
        if ( ( audioItem == null ) || ( audioService == null ) )
            return;
        audioService.setPlaylist( playlist );
        audioService.playerType = 3;
        audioService.setAutoPlay(false);

    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass() );
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackNo);
        startService(intent);

        // Clearing the view reference makes refreshPlaybackState write the new track title.
        trackTitleView = null;

        // When unbound, the play intent is also used to bind, so the connection callback finishes
        // the sync. Otherwise the controls refresh now.
        if ( !serviceBound )
        {
            bindRequested = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        else
            refreshPlaybackState();
    }

    /**
     * Service connection that takes the AudioService instance, resyncs the controls and then
     * reconciles playlists.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected( ComponentName className, IBinder serviceBinder )
        {
            // serviceRef.get() can yield null, which is why every use below re-checks
            // audioService.
            audioService = (AudioService)((ServiceBinder)serviceBinder).serviceRef.get();
            serviceBound = true;

            refreshPlaybackState();
            if ( ( audioService != null ) && isPlaylistActive() &&
                      ( audioService.getState() == AudioService.PlaybackState.Paused ) )
                stopBlinking();

            // A service with no playlist or an empty one gets this list. A service playing a
            // matching list lends its own instance, keeping its index and state, and the adapter
            // is pointed at it.
            if ( ( playlist != null ) && ( audioService != null ) )
            {
            Playlist playlist = audioService.getPlaylist();
                if ( ( playlist == null ) || ( playlist.size() == 0 ) )
                {
                    audioService.setPlaylist( Shoutcastradio_1608869884_333391f055.this.playlist );
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else
                if ( Shoutcastradio_1608869884_333391f055.this.playlist.matches(playlist) )
                {
                Shoutcastradio_1608869884_333391f055.this.playlist = playlist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if ( adapter != null )
                        adapter.setPlaylist( playlist );
                }

                // A requested track starts only if the service is stopped, or paused on a
                // different list, so music already playing is not interrupted. The request is
                // consumed either way.
                if ( autoPlayTrack >= 0 )
                {
                    if ( audioService.isStopped() || (audioService.isPaused() && !Shoutcastradio_1608869884_333391f055.this.playlist.matches(audioService.getPlaylist())) )
                    {
                        playTrack( autoPlayTrack );
                    }
                    autoPlayTrack = -1;
                    expandPending = false;
                }
                else
                if ( expandPending )
                {
                    playTrack( 0 );
                    expandPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected( ComponentName className )
        {
            serviceBound = false;
        }
    };

    /**
     * Cache service connection. After binding it calls select with "audio_cache.dat" and then
     * mergeFile with this activity's cache file name, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected( ComponentName className, IBinder serviceBinder )
        {
            audioCacheService = (AudioCacheService)((ServiceBinder)serviceBinder).serviceRef.get();
            cacheBound = true;

            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608869884_333391f055_cache.dat");
        }

        @Override
        public void onServiceDisconnected( ComponentName className )
        {
            cacheBound = false;
            syncHelper = null;
        }
    };

    /**
     * Each tick shows or hides the time text, alternating with blinkVisible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer( new Runnable()
    {
        @Override
        public void run()
        {
            if ( currentTimeView != null )
            {
            int visibility = blinkVisible ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    } );

    /**
     * Starts blinking only once the time view exists, and makes the view visible so the cycle
     * starts from a shown state.
     */
    private void startBlinking()
    {
        if ( ( blinkTimer != null ) && ( currentTimeView != null ) )
        {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void stopBlinking()
    {
        if ( blinkTimer != null )
            blinkTimer.stop();
    }

    /**
     * True only with a bound cache service and a non-empty path whose resolved file exists.
     */
    private boolean isCachedFile( String path )
    {
        return ( audioCacheService != null ) && ( path != null ) && ( path.length() > 0 ) &&
               new File( audioCacheService.getPath( path ) ).exists();
    }

    /**
     * The manager receives the playlist object through setCurrentPlaylist before the SAVE intent
     * starts, since the intent carries only the file name.
     */
    private void savePlaylist()
    {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608869884_333391f055_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869884_333391f055_playlist.json");
        Shoutcastradio_1608869884_333391f055_PlaylistManager.setCurrentPlaylist( playlist );
        startService( intent );
    }

    /**
     * The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist( long _maxSavedPlaylistAge_millisecs )
    {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608869884_333391f055_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869884_333391f055_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", _maxSavedPlaylistAge_millisecs);
        startService( intent );
    }

    /**
     * Hands the new playlist to the service while keeping the service's current track selected in
     * it. If the service holds a playlist that does not match, the method returns without handing
     * it over.
     */
    private void syncPlaylistWithService( Playlist playlist )
    {
        if ( ( audioService == null ) || ( playlist == null ) )
            return;

        final Playlist servicePlaylist = audioService.getPlaylist();

        if ( servicePlaylist != null )
        {
            Playlist.prepare();

            // The index is moved over only when the lists are not identical. The service's current
            // item is searched first as an item and then by uri. Example: the service plays item X
            // at index 2 and X is at index 5 in the new list, so index 5 becomes current.
            if ( !servicePlaylist.isIdentical(this.playlist) )
            {
                if ( !servicePlaylist.matches(playlist) )
                    return;
            int trackNo = servicePlaylist.getCurrentIndex();
                if ( ( trackNo == -1 ) ||
                        !AudioItem.areSame(servicePlaylist.getItem(trackNo), audioService.getCurrentItem()) )
                {
                    // The service's current track may sit at another index in the new playlist
                final AudioItem audioItem = audioService.getCurrentItem();
                    if ( audioItem != null )
                    {
                        trackNo = playlist.indexOf( audioItem );
                        if ( trackNo == -1 )
                            trackNo = playlist.indexOfUri( audioItem.uri );
                    }
                    else
                        trackNo = -1;
                }
                if ( playlist.isValidIndex(trackNo) )
                    playlist.setCurrentIndex(trackNo);
            }

            playlist.playbackState = audioService.getState();
        }
        audioService.setPlaylist( playlist );
        audioService.playerType = 3;
    }

    /**
     * Called from task callbacks. The dialog switch is posted to the handler so the dialog work
     * runs on the activity's thread.
     */
    void prepareTrackInfo( final AudioItem item, final StreamInfo streamInfo )
    {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if ( handler == null )
            return;

        handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                removeDialog( DIALOG_TRACK_INFO_PROGRESS );
                applyTrackInfo( item, streamInfo );
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog( DIALOG_TRACK_INFO );
                isNewBadHtml( item.uri );
            }
        } );
    }

    /**
     * Without stream info, or with the shared empty instance, the title is the item title alone.
     * Otherwise the song title is added after two line separators, so item "R" with song "S" reads
     * R, a blank line, then S.
     */
    private void applyTrackInfo( final AudioItem item, final StreamInfo streamInfo )
    {
        if ( ( streamInfo == null ) || ( streamInfo == StreamInfo.empty() ) )
        {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        else
        {
        final String line_sep = System.getProperty( "line.separator" );

            trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? item.title + line_sep + line_sep +
                                                                  streamInfo.getSongTitle() :
                                                                 item.title;
            // The status, listener, peak, max and bitrate lines are joined with the platform line
            // separator. A nonzero status reads as online.
            trackInfoShoutcast = getString(streamInfo.status != 0 ? R.string.metadata_status_online
                                                                        : R.string.metadata_status_offline) + line_sep +
                                  getString(R.string.metadata_current_listeners,
                                            streamInfo.currentListeners, streamInfo.uniqueListeners) + line_sep +
                                  getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + line_sep +
                                  getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + line_sep +
                                  getString(R.string.metadata_bitrate, streamInfo.bitrate);
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Yes and No share one listener, which must tell them apart by the button id.
     */
    private void showConfirmDialog( String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener )
    {
        new android.support.v7.app.AlertDialog.Builder( this )
           .setMessage( message )
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * The Pause button is shown only when playing is true and the service plays this list. In
     * every other case Play is shown. Example: a stopped service or another list playing shows
     * Play.
     */
    private void updatePlayPauseButtons( boolean playing )
    {
    boolean results = playing && isPlaylistActive();
        if ( playButton == null )
            playButton = (ImageButton)findViewById(R.id.play);
        if ( playButton != null )
        {
            if ( results )
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility( View.VISIBLE );
        }
        if ( pauseButton == null )
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if ( pauseButton != null )
        {
            if ( results )
                pauseButton.setVisibility( View.VISIBLE );
            else
                pauseButton.setVisibility( View.GONE );
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast( final String message )
    {
        if ( ( message == null ) || ( message.length() <= 0 ) )
            return;
        if ( toast == null )
            toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
        if ( toast != null )
        {
            toast.setText( message );
            toast.show();
        }
    }

    /**
     * Shuffle comes from the local playlist first, then from the service, and SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaylistOrder()
    {
    Playlist.ShuffleMode shuffleMode = null;
        if ( shuffleMode == null )
        {
            if ( playlist != null )
            {
                shuffleMode = playlist.shuffleMode;
            }
            else
            if ( audioService != null )
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Applies the shuffle mode to both the local and the service playlist objects and stores its
     * name under PLAYLIST_MODE. commit writes synchronously.
     */
    private void setPlaylistOrder( Playlist.ShuffleMode shuffleMode, String message )
    {
        if ( playlist != null )
            playlist.shuffleMode = shuffleMode;
    Playlist servicePlaylist = ( audioService != null ) ? audioService.getPlaylist() : null;
        if ( servicePlaylist != null )
            servicePlaylist.shuffleMode = shuffleMode;
    SharedPreferences prefs = getPrefs();
        if ( prefs != null )
        {
        SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null )
            {
                editor.putString( "PLAYLIST_MODE", shuffleMode.name() );
                editor.commit();
            }
        }
        if ( ( message != null ) && ( message.length() > 0 ) )
            showToast( message );
    }

    /**
     * Applies the repeat mode to the service and the local playlist and stores its name under
     * REPEAT_MODE.
     */
    private void setRepeatMode( Playlist.RepeatMode repeatMode, String message )
    {
        if ( audioService != null )
            audioService.setRepeatMode( repeatMode );
        if ( playlist != null )
            playlist.repeatMode = repeatMode;
    SharedPreferences prefs = getPrefs();
        if ( prefs != null )
        {
        SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null )
            {
                editor.putString( "REPEAT_MODE", repeatMode.name() );
                editor.commit();
            }
        }
        if ( ( message != null ) && ( message.length() > 0 ) )
            showToast( message );
    }

    /**
     * Gives the manager a freshly built playlist shell, then starts EXPAND with the resource array
     * ids, the JSON file name and save-after-expanding set. The result arrives as
     * PLAYLIST_EXPANDED, and the refresh spinner runs until then.
     */
    private void launchPlaylistExpand()
    {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608869884_333391f055_PlaylistManager.class);

    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Shoutcastradio_1608869884_333391f055/radio_playlist_127";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = getPlaylistOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1608869884_333391f055_PlaylistManager.setCurrentPlaylist( builder.build() );

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869884_333391f055_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869884_333391f055_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869884_333391f055_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869884_333391f055_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869884_333391f055_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Zeroes the seek bar, looking it up on first use, and the time text.
     */
    private void resetProgress()
    {
        if ( seekBar == null )
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ( seekBar != null )
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Shows the playlist in a new or existing adapter and restores the scroll position. It then
     * applies a pending auto-play track, or track 0 after an expansion, under the same
     * stopped-or-paused-elsewhere rule as onServiceConnected.
     */
    private void setupPlaylistAdapter()
    {
    PlaylistAdapter adapter;

        if ( recyclerView == null )
            return;

        if ( recyclerView.getAdapter() == null )
        {
            recyclerView.setAdapter( new PlaylistAdapter( this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608869884_333391f055 ) );
        }
        else
        {
            adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if ( adapter != null )
                adapter.setPlaylist( playlist );
        }

        restoreListPosition();

        if ( ( playlist != null ) && ( audioService != null ) )
        {
            if ( autoPlayTrack >= 0 )
            {
            boolean traxMatch = playlist.matches(audioService.getPlaylist());
                if ( audioService.isStopped() || (audioService.isPaused() && !traxMatch) )
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                // With no auto-play request and no expansion pending, expandPending is left as it
                // is.
                if ( !expandPending )
                    return;
            boolean traxMatch = playlist.matches(audioService.getPlaylist());
                if ( audioService.isStopped() || (audioService.isPaused() && !traxMatch) )
                {
                    playTrack(0);
                }
            }
            expandPending = false;
        }
    }

    /**
     * Checks in order external storage, playlist, item, live stream and, for ringtones, telephony,
     * each with its own toast. It then starts SetRingtoneService with the item, the playlist
     * folder and the RingtoneManager type.
     */
    private void setRingtoneOrSound( int trackNo, int ringtoneType )
    {
        if ( isStorageMounted() )
        {
            if ( playlist != null )
            {
            final AudioItem audioItem = playlist.isValidIndex(trackNo) ? playlist.getItem(trackNo) : null;
                if ( audioItem != null )
                {
                    if ( audioItem.type.isLiveStream() )
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else
                    if ( !hasTelephony() && ( ringtoneType == RingtoneManager.TYPE_RINGTONE ) )
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps statusText in step with the title view even when the view is missing.
     */
    private void setTrackTitle( String title )
    {
        statusText = title;

        if ( trackTitleView == null )
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if ( trackTitleView != null )
            trackTitleView.setText( title );
    }

    /**
     * A named preferences file, so any activity using the same name shares the stored shuffle and
     * repeat modes.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Reads the index stored by saveListPosition from this activity's own preferences, with 0 when
     * none is stored.
     */
    private void restoreListPosition()
    {
    SharedPreferences states = getPreferences( MODE_PRIVATE );
        if ( states != null )
        {
        int index = states.getInt( "listIndex", 0 );
            if ( layoutManager != null )
                layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible. It also stores the
     * playlist's playback state name and current index.
     */
    private void saveListPosition()
    {
        if ( layoutManager != null )
        {
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if ( index == -1 )
                index = 0;
        SharedPreferences states = getPreferences( MODE_PRIVATE );
            if ( states != null )
            {
            SharedPreferences.Editor editor = states.edit();
                if ( editor != null )
                {
                    editor.putInt( "listIndex", index );
                    if ( playlist != null )
                    {
                        editor.putString( "playerState", playlist.playbackState.name() );
                        editor.putInt( "currentTrack", playlist.getCurrentIndex() );
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the service is bound and plays a list that matches this one. Receivers and
     * controls use it to ignore other playlists.
     */
    private boolean isPlaylistActive()
    {
        return ( audioService != null ) && ( playlist != null ) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName( int ringtoneType )
    {
    int resId;
        switch ( ringtoneType )
        {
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
            throw new IllegalArgumentException( "Invalid type: " + ringtoneType );
        }
        return getString( resId );
    }

    /**
     * Builds the listening-to line: title, then artist, album and year in parentheses when
     * present, then the uri for remote items. Example: title "T" with only album "B" gives "T
     * (B)". Without a title the uri alone is used.
     */
    private String describeNowPlaying( AudioItem audioItem )
    {
    String playingText;

        playingText = "";
        if ( ( audioItem != null ) && ( audioItem.title != null ) &&
                        ( audioItem.title.length() > 0 ) )
        {
        String artist = audioItem.artist;
        String album = audioItem.album;
        String year = audioItem.year;
        boolean hasArtist = ( artist != null ) && (artist.length() > 0);
        boolean hasAlbum = ( album != null ) && (album.length() > 0);
        boolean hasYear = ( year != null ) && (year.length() > 0);
            playingText = audioItem.title;
            if ( hasArtist || hasAlbum || hasYear )
            {
                playingText += " (";
                if ( hasArtist )
                {
                    playingText += artist;
                    if ( hasAlbum )
                        playingText += ", " + album;
                    if ( hasYear )
                        playingText += ", " + year;
                }
                else
                if ( hasAlbum )
                {
                    playingText += album;
                    if ( hasYear )
                        playingText += ", " + year;
                }
                else
                if ( hasYear )
                    playingText += year;
                playingText += ")";
            }
            if ( audioItem.isRemote() )
            {
                if ( playingText.length() > 0 )
                    playingText += " ";
                playingText += audioItem.uri;
            }
        }
        else
        if ( ( audioItem != null ) && ( audioItem.uri != null ) &&
                        ( audioItem.uri.length() > 0 ) )
            playingText = audioItem.uri;

        return getString( R.string.listening_to, playingText );
    }

    /**
     * Before API 23 no separate grant exists for writing settings, so true is returned.
     */
    private boolean canWriteSettings()
    {
    boolean result;
        result = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
        return result;
    }

    /**
     * Stores the request, then asks for confirmation. Yes opens the system write-settings screen
     * for this package, and onActivityResult continues from there. No or cancel clears the pending
     * request.
     */
    private void requestWriteSettingsPermission( final int requestCode, final int trackNo )
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackNo;

        showConfirmDialog( getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int whichButton )
                    {
                        switch ( whichButton )
                        {
                        case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData( Uri.parse("package:com.brivatro.biblie.reina.valera1960") );
                            startActivityForResult( intent, WRITE_SETTINGS_REQUEST_CODE );
                            break;
                        default:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel( DialogInterface dialog )
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                } );
    }

    /**
     * Without the storage permission, the request code sent is pendingRequestCode, so
     * onRequestPermissionsResult can map the answer to a sound type. The pending fields stay set
     * until that answer arrives. With the permission, the sound is set at once and the fields are
     * cleared.
     */
    private void requestStoragePermissionAndSet( int requestCode, final int trackNo )
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackNo;

        if ( android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
        {
            if ( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
            {
                showConfirmDialog( getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int whichButton )
                            {
                                switch ( whichButton )
                                {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions( Shoutcastradio_1608869884_333391f055.this,
                                                               new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                               pendingRequestCode );
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequestCode = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel( DialogInterface dialog )
                            {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        } );
            }
            else
            {
                ActivityCompat.requestPermissions( this,
                                                   new String[]{
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                               },
                                                   pendingRequestCode);
            }
            return;
        }

        switch ( pendingRequestCode )
        {
        case RINGTONE_REQUEST_CODE:
            setRingtoneOrSound( pendingTrackIndex, RingtoneManager.TYPE_RINGTONE );
            break;
        case NOTIFICATION_SOUND_REQUEST_CODE:
            setRingtoneOrSound( pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION );
            break;
        case ALARM_SOUND_REQUEST_CODE:
            setRingtoneOrSound( pendingTrackIndex, RingtoneManager.TYPE_ALARM );
            break;
        default:
            break;
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private static boolean isStorageMounted()
    {
    String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals( state );
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a PHONE_TYPE_NONE report
     * disables ringtone setting.
     */
    private boolean hasTelephony()
    {
    boolean hasTelephony;
    final TelephonyManager telephonyManager = (TelephonyManager)getSystemService( TELEPHONY_SERVICE );
        hasTelephony = (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return hasTelephony;
    }

    /**
     * Returns "radio_event".
     */
    private static String eventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Plays the tapped row. Negative indices are ignored.
     */
    @Override
    public final void onTrackClick( int trackNo )
    {
        if ( trackNo < 0)
            return;
        playTrack( trackNo );
        eventName();
        getString( R.string.Shoutcastradio_1608869884_333391f055_activity_title );
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected final String getActivityType()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString( R.string.Shoutcastradio_1608869884_333391f055_activity_title );
    }

    /**
     * Ads are enabled according to the shared helper, queried with the key "none".
     */
    @Override
    protected final boolean shouldShowAds()
    {
        return adController.isEnabled( this, "none" );
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView( R.layout.audio_main );
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * If the menu is not built yet, this only sets a flag, and onCreateOptionsMenu expands the
     * refresh item when it is created.
     */
    private void showRefreshAction()
    {
        if ( refreshItem != null )
        {
            android.support.v4.view.MenuItemCompat.expandActionView( refreshItem );
            progressStartPending = false;
        }
        else
            progressStartPending = true;
    }

    /**
     * Clears the flag as well, so a later menu build does not start the spinner again.
     */
    private void hideRefreshAction()
    {
        if ( refreshItem != null )
            android.support.v4.view.MenuItemCompat.collapseActionView( refreshItem );
        progressStartPending = false;
    }

    /**
     * Refresh menu item, or null when the menu is not built yet or the refresh item was removed.
     */
    private MenuItem refreshItem;
    private boolean progressStartPending;
    private boolean needRefreshAction;
}
