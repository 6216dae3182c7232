/*
 * Shows a radio playlist in a RecyclerView and drives its playback through a bound AudioService.
 * On creation the playlist is either built at once from resource arrays or requested from the
 * Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager service, which answers through local
 * broadcasts handled by PlaylistManagerReceiver. onStart binds the audio service and registers the
 * local receivers, and onStop undoes both, so every receiver and service callback runs only while
 * the activity is started. AudioServiceReceiver and updatePlaybackState update the buttons, seek
 * bar, time text and title, but only while this activity's playlist matches the service's playlist
 * (isCurrentPlaylistActive). Context and options menus open the track info dialogs, set ringtones
 * after permission checks, share text and send cache requests, using shared state such as
 * playlist, audioService and the pending request fields.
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

import com.brivatro.biblie.reina.valera1960.Playlist.ExpandMode;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistExpander;
import com.brivatro.biblie.reina.valera1960.Playlist.RepeatMode;
import com.brivatro.biblie.reina.valera1960.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the control buttons and as both PlaylistAdapter callbacks;
 * refreshList passes this activity to the adapter for both roles, so row taps arrive in
 * onTrackClick and row context menus in onCreateTrackContextMenu.
 */
public class Shoutcastradio_1608865513_6c5458e0b7 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ThemeHelper, and the
     * share paths use it to build a fallback message from the theme name.
     */
    int themeId = -1;
    /**
     * Static, so one helper is shared by every instance of this activity; shouldShowAds asks it
     * whether ads are enabled.
     */
    private static AdHelper sAdHelper = new AdHelper();
    private static boolean sEnabledFlag = true;

    /**
     * Set only in onServiceConnected from the binder's serviceRef and cleared in onDestroy; it
     * stays null until the first bind completes, which is why nearly every method checks it before
     * use.
     */
    private AudioService audioService;
    private int controlsBackgroundColor;
    /**
     * serviceBound becomes true once the connection is made. serviceBindRequested is set before
     * bindService so that onStart does not bind a second time while a connection is still pending.
     * onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The activity's own playlist. It can be replaced by the instance the service holds when the
     * two match (onServiceConnected), or by the one the playlist manager publishes
     * (PlaylistManagerReceiver), so activity and service may end up sharing one object.
     */
    private Playlist playlist;
    private ImageButton stopButton;
    private Toast toast = null;
    private View trackInfoView;
    /**
     * The trackInfo fields below hold what the track info dialog shows. onSaveInstanceState saves
     * them and onCreate restores them, so onPrepareDialog can rebuild the dialog's content after a
     * configuration change without fetching again.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewHtml against a live stream's uri before any stream info is fetched. It is
     * saved and restored under the "LastBad7Html" key and is volatile because info tasks may touch
     * it off the main thread.
     */
    volatile String lastBadHtml;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * These flags decide which entries onCreateTrackContextMenu adds, and onContextItemSelected
     * checks them again before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * needRefreshAction decides in onCreateOptionsMenu whether the refresh item is kept.
     * playlistExpandable decides whether onStop saves the playlist and whether onRestart reloads
     * it. Both survive recreation through the saved state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * Flipped by the blinkTimer runnable on each tick; it is the visibility the time text gets on
     * the next tick.
     */
    private boolean blinkVisible = false;

    /**
     * Created while the activity is being constructed, so posted runnables run on that thread;
     * info task callbacks use it to reach the dialogs.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Remembers which ringtone kind and which track a permission flow is for, across the dialogs
     * and system callbacks; -1 means nothing is pending. The type is one of the RINGTONE_TYPE_*
     * codes and also serves as the runtime permission request code.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent. Whichever of
     * onServiceConnected and refreshList first sees both a playlist and a service consumes it.
     */
    private int autoPlayTrack = -1;
    private boolean pendingAutoPlay;
    /**
     * Set when a refresh animation is requested before the options menu exists;
     * onCreateOptionsMenu starts the animation once refreshMenuItem is available. It is saved
     * across recreation.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;
    private boolean retainingInstance;

    /**
     * Replaced by applyThemeColors, which onCreate calls, before any view is tinted.
     */
    private int toolbarColor = -536870913;
    private int toolbarAccentColor = -536870913;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * Mirrors the last text given to setTrackTitle, even when the title view was not found. It is
     * saved under "StatusText" and compared against the no_track string in AudioServiceReceiver.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Dropped when the cache service disconnects.
     */
    private PlaylistLoader pendingTask;
    private AudioCacheService audioCacheService;
    /**
     * cacheServiceBound tracks cacheConnection. cacheSyncTask is cancelled and cleared in onStop.
     */
    private boolean cacheServiceBound;
    private CacheSyncTask cacheSyncTask;

    /**
     * Receives the playlist manager's results through LocalBroadcastManager; onStart registers it
     * and onStop unregisters it, so results that arrive while the activity is stopped are not
     * delivered here.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
                // Computed before playlist is replaced, so it compares the service's playlist with
                // the old activity playlist. It is true when the service has none, or holds one
                // matching the old playlist; only then is the service switched to the newly loaded
                // instance.
                boolean mergePlaylist = ( audioService != null
                        && ( audioService.getPlaylist() == null || audioService.getPlaylist().matches( playlist ) ) );
                // Repeat resets to OFF on every load. Shuffle is read from the old playlist before
                // the swap, so the user's shuffle choice carries over to the reloaded list.
                RepeatMode repeatMode = Shoutcastradio_1608865513_6c5458e0b7.this.RepeatModeDefault();
                ShuffleMode shuffleMode = Shoutcastradio_1608865513_6c5458e0b7.this.getShuffleMode();
                // The manager publishes its result through this static holder; savePlaylist and
                // expandPlaylist write to the same holder.
                Playlist newPlaylist = Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.getCurrentPlaylist();
                if( newPlaylist != null ) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Copies the service's current index and playback state into the new list
                    // before the adapter shows it, so the highlighted row matches what is playing.
                    mergePlaylist( playlist );
                    refreshList();
                    savePlaylist(); // cache it for next time
                    if( mergePlaylist ) {
                        audioService.setPlaylist( playlist );
                        audioService.playerType = 3;
                    }
                    updatePlaybackState();
                    // A reload while the service is paused on this playlist starts the blink
                    // again, because the fresh list gives no state broadcast that would start it.
                    if ( audioService != null && isCurrentPlaylistActive() ) {
                        if ( audioService.getState() == AudioService.PlaybackState.Paused ) {
                            if ( blinkTimer != null )
                                blinkTimer.start();
                        }
                    }
                }
            } else if( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
                // No usable saved playlist came back, so it is rebuilt from the resource arrays;
                // the result arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
                // Same merge as the loaded case, but not saved here, because expandPlaylist
                // already asks the manager to save after expanding. The refresh animation stops
                // even when no playlist came back.
                boolean mergePlaylist = ( audioService != null
                        && ( audioService.getPlaylist() == null || audioService.getPlaylist().matches( playlist ) ) );
                RepeatMode repeatMode = Shoutcastradio_1608865513_6c5458e0b7.this.RepeatModeDefault();
                ShuffleMode shuffleMode = Shoutcastradio_1608865513_6c5458e0b7.this.getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.getCurrentPlaylist();
                if( newPlaylist != null ) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist( playlist );
                    refreshList();
                    if( mergePlaylist ) {
                        audioService.setPlaylist( playlist );
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.broadcast.ERROR".equals( action ) ) {
                String statusString = intent.getStringExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS" );
                if( statusString != null ) {
                    // Enum.valueOf throws IllegalArgumentException for a status string that names
                    // no PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf( statusString );
                    switch( status ) {
                        // Only a failed expansion needs handling here, because only expansion
                        // starts the refresh animation; other statuses are ignored.
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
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
        public void onReceive( Context context, Intent intent ) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if( "com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
            } else if( "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals( action ) ) {
            }
        }
    }
    
    /**
     * Handles AudioService broadcasts. The early return drops every action while another playlist
     * owns the service, so playback started elsewhere does not change these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!isCurrentPlaylistActive() ) {
                return;
            }
            if( "com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals( action ) ) {
                String stateName = intent.getStringExtra( "com.brivatro.biblie.reina.valera1960.extra.STATE" );
                intent.getIntExtra( "com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0 );
                // Enum.valueOf throws if the STATE extra is missing (null) or does not name an
                // AudioService.PlaybackState constant.
                switch( AudioService.PlaybackState.valueOf( stateName )  ) {

                    // A new track is starting. The blink is stopped and the time forced visible,
                    // because a blink tick may have left the text INVISIBLE; the seek bar and time
                    // restart at zero.
                    case Preparing:
                        // there is a track
                        if( audioService != null )
                            setTrackTitle( audioService.getNowPlayingText() );
                        updatePlayPauseButtons( true );
                        if( blinkTimer != null && timeCurrentView != null ) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility( View.VISIBLE );
                        }
                        if( seekBar != null )
                            seekBar.setProgress( 0 );
                        setTimeText( "0:00" );
                        break;

                    // updatePlaybackState starts the one-second progressUpdater polling, since
                    // position broadcasts alone may not arrive every second.
                    case Playing:
                        // there is a track
                        updatePlaybackState();
                        updatePlayPauseButtons( true );
                        if( blinkTimer != null && timeCurrentView != null ) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility( View.VISIBLE );
                        }
                        break;

                    // While paused the time text blinks; the next Preparing, Playing or Stopped
                    // state stops the blink and makes the text visible again.
                    case Paused:
                        updatePlayPauseButtons( false );
                        if ( blinkTimer != null )
                            blinkTimer.start();
                        break;

                    // seekBar is only ever assigned here and onStop sets it to null, so it is
                    // looked up again before being reset.
                    case Stopped:
                        // there is no track
                        if( seekBar == null )
                            seekBar = (SeekBar)findViewById( R.id.seekbar );
                        if( seekBar != null )
                            seekBar.setProgress( 0 );
                        setTimeText( "0:00" );
                        updatePlayPauseButtons( false );
                        if( blinkTimer != null && timeCurrentView != null ) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility( View.VISIBLE );
                        }
                        // A title already showing the no_track text is kept; any other title is
                        // cleared because nothing is playing.
                        if( statusText != null && !statusText.equals( getString( R.string.no_track ) ) )
                            setTrackTitle( "" );
                        break;

                    default:
                        break;
                    }
                // recyclerView is assigned in onCreate. Every state change redraws the rows so
                // each row reflects the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if( adapter != null )
                    adapter.notifyDataSetChanged();
            } else if( "com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals( action ) ) {
                // The position comes in the SEEK_POSITION extra, 0 when absent, and is formatted
                // with TimeFormatter. The seek bar moves only if an earlier lookup found it.
                if( seekBar != null ) {
                    int position = intent.getIntExtra( "com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0 );
                    seekBar.setProgress( position );
                    setTimeText( TimeFormatter.format( position ) );
                } else {
                    int position = intent.getIntExtra( "com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0 );
                    setTimeText( TimeFormatter.format( position ) );
                }
            } else if( "com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
                String nowPlayingText = intent.getStringExtra( "com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT" );
                String text;
                // Picks the title: an empty or missing text gives the no_track string; a stopped
                // service while the title shows something else gives an empty title; otherwise the
                // text itself. For example, stopped with statusText "Song A" and new text "Song B"
                // leaves the title empty.
                if( nowPlayingText == null || nowPlayingText.length() == 0 )
                    text = getString( R.string.no_track );
                else if( audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals( getString( R.string.no_track ) ) ) {
                    text = "";
                } else
                    text = nowPlayingText;
                setTrackTitle( text );
            } else if( "com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals( action ) ) {
                // do nothing
            } else if( "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals( action ) ) {
                // Errors replace the track title; a broadcast without a message leaves the title
                // unchanged.
                String errorMessage = intent.getStringExtra( "com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE" );
                if( errorMessage != null ) {
                    setTrackTitle( errorMessage );
                }
            }
        }
    }

    /**
     * Reads the current state directly from the service instead of waiting for a broadcast. It
     * runs after binding, in onStart, after playTrack and after a playlist load, and does nothing
     * while another playlist owns the service.
     */
    private void updatePlaybackState() {
        if( audioService == null || !isCurrentPlaylistActive() )
            return;
        if( audioService.hasTrack() ) {
            // trackTitleView is null after onStop and after playTrack, so those are the times the
            // title is refreshed from the service here.
            if( trackTitleView == null )
                setTrackTitle( audioService.getNowPlayingText() );
            // A position of -1 means the service has none, so "0:00" is shown instead.
            int position = audioService.getPosition();
            if( position != -1 )
                setTimeText( TimeFormatter.format( position ) );
            else
                setTimeText( "0:00" );
            // Starts the one-second polling chain. progressUpdater keeps reposting itself only
            // while the service reports playing.
            if( audioService.isPlaying() && timeCurrentView != null )
                timeCurrentView.postDelayed( progressUpdater, 1000L );
        } else
            setTimeText( "0:00" );
        updatePlayPauseButtons( audioService.isPlaying() );
    }

    /**
     * Binding callbacks shared by onStart and playTrack.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName className, IBinder binder ) {
            // The binder must be a ServiceBinder, or the cast throws ClassCastException. The
            // service is reached through its serviceRef, and the result is checked for null before
            // use below.
            audioService = (AudioService) ( (ServiceBinder) binder ).serviceRef.get();
            serviceBound = true;
            updatePlaybackState();
            if( audioService != null && isCurrentPlaylistActive() ) {
                if( audioService.getState() == AudioService.PlaybackState.Paused ) {
                    if( blinkTimer != null )
                        blinkTimer.start();
                }
            }
            // Check the service playlist
            if( playlist != null && audioService != null ) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if( servicePlaylist == null || servicePlaylist.size() == 0 ) {
                    // service has no playlist, so pass ours to it
                    audioService.setPlaylist( playlist );
                    audioService.playerType = 3;
                    audioService.setAutoPlay( false );
                } else if( playlist.matches( servicePlaylist ) ) {
                    // same playlist, so use the service's instance
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay( false );
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if( adapter != null )
                        adapter.setPlaylist( servicePlaylist );
                }
                // Auto-play runs only when the service is stopped, or paused on a different
                // playlist. The request is cleared either way, so a later reconnect does not start
                // it again; refreshList follows the same rule if the playlist arrives after the
                // bind.
                if( autoPlayTrack >= 0 ) {
                    if( audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist())) ) {
                        playTrack( autoPlayTrack );
                    }
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if( pendingAutoPlay ) {
                    playTrack( 0 );
                    pendingAutoPlay = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps pointing at the old instance until
            // onDestroy.
            serviceBound = false;
        }
    };
    
    /**
     * Connection for the audio cache service.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName className, IBinder binder ) {
            audioCacheService = (AudioCacheService) ( (ServiceBinder) binder ).serviceRef.get();
            cacheServiceBound = true;
            // Selects the shared cache file first, then merges this activity's own cache file into
            // it.
            audioCacheService.select( "audio_cache.dat" );
            audioCacheService.mergeFile( "Shoutcastradio_1608865513_6c5458e0b7_cache.dat" );
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // A queued loader is dropped when the cache service goes away.
            pendingTask = null;
        }
    };

    /**
     * Publishes the playlist in the manager's static holder before starting the SAVE request, so
     * the service finds this playlist there when it writes the JSON file named in the extra.
     */
    private void savePlaylist() {
        Intent intent = new Intent( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.class );
        intent.putExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865513_6c5458e0b7_playlist.json" );
        Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.setCurrentPlaylist( playlist );
        startService( intent );
    }

    /**
     * Builds share text for one track, wrapped in the listening_to format. With title "Song",
     * artist "Ann", no album, year "1999" and a remote uri "u", the text is "Song (Ann, 1999) u".
     * With no title only the uri is used. A null item gives the format with empty text.
     */
    private String describeTrack( AudioItem item ) {
        String text = "";
        if( item != null ) {
            String trackTitle = item.title;
            if( trackTitle != null && trackTitle.length() > 0 ) {
                String trackArtist = item.artist;
                String trackAlbum = item.album;
                String trackYear = item.year;
                boolean haveArtist = trackArtist != null && trackArtist.length() > 0;
                boolean haveAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean haveYear = trackYear != null && trackYear.length() > 0;
                String info = "";
                // Only the parts that are present go in the parentheses, in the order artist,
                // album, year, separated by ", "; with none present the title stands alone.
                if( haveArtist || haveAlbum || haveYear ) {
                    info = trackTitle + " (";
                    if( haveArtist ) {
                        info += trackArtist;
                        if( haveAlbum ) {
                            info += ", " + trackAlbum;
                            if( haveYear )
                                info += ", " + trackYear;
                        } else if( haveYear )
                            info += ", " + trackYear;
                    } else if( haveAlbum ) {
                        info += trackAlbum;
                        if( haveYear )
                            info += ", " + trackYear;
                    } else
                        info += trackYear;
                    info += ")";
                } else
                    info = trackTitle;
                // Remote items also show their uri after a space, so the shared text points to the
                // stream.
                if( item.isRemote() ) {
                    String trackUri = item.uri;
                    if( info.length() > 0 )
                        info += " ";
                    info += trackUri;
                }
                text = info;
            } else {
                String trackUri = item.uri;
                if( trackUri != null && trackUri.length() > 0 )
                    text = item.uri;
            }
        }
        return getString( R.string.listening_to, text );
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds. The answer
     * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private void loadPlaylist( long maxAge ) {
        Intent intent = new Intent( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.class );
        intent.putExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865513_6c5458e0b7_playlist.json" );
        intent.putExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
        startService( intent );
    }

    /**
     * Clears the fetch state at once, then does the dialog work through the handler. It removes
     * the progress dialog, fills the trackInfo fields, resets the scroll position and shows the
     * info dialog.
     */
    void showTrackInfoDialog( final AudioItem item, final StreamInfo streamInfo ) {
        trackInfoTask = null;
        trackInfoItem = null;
        if( handler != null ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    removeDialog( DIALOG_TRACK_INFO_PROGRESS );
                    setTrackInfoText( item, streamInfo );
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog( DIALOG_SHOW_TRACK_INFO );
                    isNewHtml( item.uri );
                }
            } );
        }
    }

    /**
     * Fills the dialog fields. The comparison with StreamInfo.empty() is by identity, so only that
     * exact instance counts as "no stream info". With stream info, the song title follows the item
     * title after a blank line, and a block lists status (offline when status is 0), listeners,
     * peak, maximum and bitrate. Album, artist and year are emptied so their sections hide.
     */
    private void setTrackInfoText( AudioItem item, StreamInfo stream ) {
        String shoutcast = "";
        String description;
        if( stream != null && stream != StreamInfo.empty() ) {
            String lsep = System.getProperty( "line.separator" );
            if( stream.getSongTitle().length() > 0 )
                description = item.title + lsep + lsep + stream.getSongTitle();
            else
                description = item.title;
            String status;
            if( stream.status != 0 )
                status = getString( R.string.metadata_status_online );
            else
                status = getString( R.string.metadata_status_offline );
            shoutcast = status + lsep
                    + getString( R.string.metadata_current_listeners, stream.currentListeners, stream.uniqueListeners ) + lsep
                    + getString( R.string.metadata_peak_listeners, stream.peakListeners ) + lsep
                    + getString( R.string.metadata_max_listeners, stream.maxListeners ) + lsep
                    + getString( R.string.metadata_bitrate, stream.bitrate );
        } else
            description = item.title;
        trackInfoTitle = description;
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoShoutcast = shoutcast;
        trackInfoDescription = item.description;
    }

    /**
     * Yes and No share one listener, which tells them apart by the which argument; dismissing the
     * dialog goes to cancelListener instead.
     */
    private void showConfirmDialog( String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener ) {
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( android.R.string.yes, clickListener )
                .setNegativeButton( android.R.string.no, clickListener )
                .setOnCancelListener( cancelListener )
                .create();
        alertDialog.show();
    }

    /**
     * Exactly one of play and pause is visible when both views exist. Each is looked up lazily and
     * skipped if missing.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // only shown as playing when this activity's playlist is the active one
        playing = playing && isCurrentPlaylistActive();
        // Play/pause button
        if( playButton == null )
            playButton = (ImageButton)findViewById( R.id.play );
        if( playButton != null ) {
            if( playing ) {
                playButton.setVisibility( View.GONE );
            } else {
                playButton.setVisibility( View.VISIBLE );
            }
        }
        if( pauseButton == null )
            pauseButton = (ImageButton)findViewById( R.id.pause );
        if( pauseButton != null ) {
            if( playing ) {
                pauseButton.setVisibility( View.VISIBLE );
            } else {
                pauseButton.setVisibility( View.GONE );
            }
        }
    }

    /**
     * False without a cache service or with an empty uri; otherwise it checks that the file at the
     * cache service's path for that uri exists. CacheSyncTask passes a cache item's fileName here.
     */
    private boolean isCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && ( new File( audioCacheService.getPath( uri ) ) ).exists();
    }

    /**
     * True for any non-null url other than lastBadHtml. onPrepareDialog uses it to choose between
     * fetching live stream info and showing empty info.
     */
    private boolean isNewHtml( String url ) {
        return ( url != null && !url.equals(lastBadHtml) );
    }

    /**
     * Sets the ringtone once storage write permission is held. Otherwise it asks for the
     * permission, first explaining why when Android suggests a rationale, using the type as the
     * request code so onRequestPermissionsResult can finish the job. A type outside the three
     * RINGTONE_TYPE codes sets nothing, and pending state is cleared.
     */
    private void setRingtoneWithPermission(int type,int trackIndex){
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;
        if( android.support.v4.content.ContextCompat.checkSelfPermission( Shoutcastradio_1608865513_6c5458e0b7.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            if( ActivityCompat.shouldShowRequestPermissionRationale( Shoutcastradio_1608865513_6c5458e0b7.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
                // explain why the permission is needed before asking again
                showConfirmDialog( getString( R.string.file_save_permission_request ),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                switch( which ) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is read when the button is tapped, so
                                        // it is the type stored by the latest call.
                                        ActivityCompat.requestPermissions( Shoutcastradio_1608865513_6c5458e0b7.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingRequestType );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Declining clears the pending request, so a later
                                        // permission callback finds nothing to apply.
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel( DialogInterface dialogInterface ) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        } );
            } else {
                ActivityCompat.requestPermissions( Shoutcastradio_1608865513_6c5458e0b7.this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        pendingRequestType );
            }
        } else {
            // there is write permission
            switch( pendingRequestType ) {
                case RINGTONE_TYPE_RINGTONE:
                    setRingtone( pendingTrackIndex, RingtoneManager.TYPE_RINGTONE );
                    break;
                case RINGTONE_TYPE_NOTIFICATION:
                    setRingtone( pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION );
                    break;
                case RINGTONE_TYPE_ALARM:
                    setRingtone( pendingTrackIndex, RingtoneManager.TYPE_ALARM );
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Hands newPlaylist to the service and keeps the current track. If the service's list is not
     * identical to ours and does not match the new one, it returns and the service keeps its own
     * list. Otherwise the index is the service's current index, re-found by item and then by uri
     * when it is -1 or stale; for example, a current item now at position 2 gives index 2. The
     * service's playback state is copied across.
     */
    private void mergePlaylist( Playlist newPlaylist ) {
        if( audioService == null || newPlaylist == null )
            return;
        Playlist servicePlaylist = audioService.getPlaylist();
        if( servicePlaylist != null ) {
            Playlist.prepare();
            if( !servicePlaylist.isIdentical( this.playlist ) ) {
                if( !servicePlaylist.matches( newPlaylist ) )
                    return;
                int index = servicePlaylist.getCurrentIndex();
                if( index == -1 || !AudioItem.areSame( servicePlaylist.getItem( index ), audioService.getCurrentItem() ) ) {
                    AudioItem item = audioService.getCurrentItem();
                    if( item != null ) {
                        index = newPlaylist.indexOf( item );
                        if( index == -1 )
                            index = newPlaylist.indexOfUri( item.uri );
                    } else
                        index = -1;
                }
                if( newPlaylist.isValidIndex( index ) )
                    newPlaylist.setCurrentIndex( index );
            }
            newPlaylist.playbackState = audioService.getState();
        }
        audioService.setPlaylist( newPlaylist );
        audioService.playerType = 3;
    }

    /**
     * The view is looked up lazily and cached; onStop does not clear timeCurrentView.
     */
    private void setTimeText( String text ) {
        if( timeCurrentView == null )
            timeCurrentView = (TextView)findViewById( R.id.time_current );
        if( timeCurrentView != null )
            timeCurrentView.setText( text );
    }

    /**
     * Each tick toggles the time text between visible and invisible; the tick rate is set inside
     * BlinkTimer. Callers that stop it set the text VISIBLE again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer( new Runnable() {
        @Override
        public void run() {
            if( timeCurrentView != null ) {
                timeCurrentView.setVisibility( blinkVisible ? View.VISIBLE : View.INVISIBLE );
                blinkVisible = !blinkVisible;
            }
        }
    } );

    /**
     * Polls the service position every 1000 ms while playing, reposting itself on whichever view
     * is available. Once the service stops playing the chain ends until updatePlaybackState starts
     * it again. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if( audioService != null ) {
                if( seekBar != null ) {
                    int position = audioService.getPosition();
                    if( position != -1 ) {
                        seekBar.setProgress( position );
                        setTimeText( TimeFormatter.format( position ) );
                    } else {
                        seekBar.setProgress( position );
                        setTimeText( "0:00" );
                    }
                    if( audioService.isPlaying() )
                        seekBar.postDelayed( this, 1000L );
                } else {
                    int position = audioService.getPosition();
                    if( position != -1 ) {
                        setTimeText( TimeFormatter.format( position ) );
                    } else {
                        setTimeText( "0:00" );
                    }
                    if( audioService.isPlaying() )
                        timeCurrentView.postDelayed( this, 1000L );
                }
            }
        }
    };

    /**
     * A toolbarColor of -1 means the color comes from the toolbar_theme attribute, which keeps the
     * field's initial value if the attribute is unset. The accent color starts equal to the
     * toolbar color and is overridden from the theme when possible. The play, pause and stop icons
     * and the title and time texts are tinted with the toolbar color.
     */
    private void applyThemeColors(int toolbarColor ) {
        if(toolbarColor == -1) {
            int resId = ThemeUtils.resolveThemeAttr( this, R.attr.toolbar_theme );
            if( resId != 0 ) {
                this.toolbarColor = ThemeUtils.getColor( ThemeUtils.getThemedContext( this, resId ) );
            }
        } else
            this.toolbarColor = toolbarColor;
        this.toolbarAccentColor = this.toolbarColor;
        int resId = ThemeUtils.resolveThemeAttr( this, R.attr.toolbar_theme );
        if( resId != 0 ) {
            toolbarAccentColor = ThemeUtils.getColorOrDefault( ThemeUtils.getThemedContext( this, resId ), this.toolbarColor );
        }
        ImageView view = (ImageView)findViewById( R.id.play );
        if( view != null ) {
            view.setColorFilter( this.toolbarColor, PorterDuff.Mode.SRC_IN );
        }
        view = (ImageView)findViewById( R.id.pause );
        if( view != null ) {
            view.setColorFilter( this.toolbarColor, PorterDuff.Mode.SRC_IN );
        }
        TextView tview = (TextView)findViewById( R.id.track_title );
        if( tview != null ) {
            tview.setTextColor( this.toolbarColor );
        }
        tview = (TextView)findViewById( R.id.time_current );
        if( tview != null ) {
            tview.setTextColor( this.toolbarColor );
        }
        view = (ImageView)findViewById( R.id.stop );
        if( view != null ) {
            view.setColorFilter( this.toolbarColor, PorterDuff.Mode.SRC_IN );
        }
    }

    /**
     * Android grants WRITE_SETTINGS only through its settings screen, not through a runtime
     * permission dialog. So after confirmation this opens that screen for the app's package with
     * PERMISSION_REQUEST_CODE, and onActivityResult checks the outcome with canWriteSettings.
     */
    private void requestWriteSettingsPermission( int type, int trackIndex ) {
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        switch( which ) {
                            case DialogInterface.BUTTON_POSITIVE:{
                                Intent intent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
                                intent.setData( Uri.parse("package:com.brivatro.biblie.reina.valera1960" ) );
                                startActivityForResult( intent, PERMISSION_REQUEST_CODE );
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                } );
    }

    /**
     * statusText is updated even when the title view is missing, so saved state and the receiver's
     * comparisons stay correct.
     */
    private void setTrackTitle( String title ) {
        statusText = title;
        if( trackTitleView == null )
            trackTitleView = (TextView)findViewById( R.id.track_title );
        if( trackTitleView != null )
            trackTitleView.setText( title );
    }

    /**
     * Moves the activity playlist to trackIndex, then plays it only if the adapter yields an item
     * and the service exists. The service gets our playlist and a play intent carrying
     * TRACK_INDEX. trackTitleView is cleared so updatePlaybackState sets the title again. If not
     * bound yet, it binds with the same intent.
     */
    private void playTrack(int trackIndex ) {
        if( playlist != null )
            playlist.setCurrentIndex( trackIndex );
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem( trackIndex ) : null;
        if( item != null && audioService != null ) {
            audioService.setPlaylist( playlist );
            audioService.playerType = 3;
            audioService.setAutoPlay( false );
            Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
            intent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex );
            startService( intent );
            trackTitleView = null;
            if( !serviceBound ) {
                serviceBindRequested = true;
                bindService( intent, audioConnection, BIND_AUTO_CREATE );
            } else
                updatePlaybackState();
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, item not a live
     * stream, and telephony for the ringtone type. Each failure shows a toast. On success
     * SetRingtoneService gets the item, the playlist folder and the type. A device with
     * PHONE_TYPE_NONE can still set notification and alarm sounds.
     */
    private void setRingtone( int trackIndex, int ringType ) {
        if( isExternalStorageMounted() ) {
            if( playlist != null ) {
                AudioItem item = playlist.isValidIndex( trackIndex ) ? playlist.getItem( trackIndex ) : null;
                if( item != null ) {
                    if( item.type.isLiveStream() )
                        Toast.makeText( this, getString( R.string.unable_to_set_live_stream, getRingtoneTypeName( ringType ) ), Toast.LENGTH_LONG ).show();
                    else if( hasTelephony() || ringType != RingtoneManager.TYPE_RINGTONE ) {
                        Intent intent = new Intent( this, SetRingtoneService.class );
                        intent.putExtra( "com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item );
                        intent.putExtra( "com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder );
                        intent.putExtra( "com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringType );
                        startService( intent );
                    } else
                        Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
                } else
                    Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
            } else
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
        } else
            Toast.makeText(this,getString(R.string.unable_to_set_no_external_storage,getRingtoneTypeName(ringType)),Toast.LENGTH_LONG).show();
    }

    /**
     * Throws for any value other than the three RingtoneManager types; each caller in this class
     * passes one of those three.
     */
    private String getRingtoneTypeName( int type ) {
        switch( type ) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString( R.string.ringtone );
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString( R.string.notification_sound );
            case RingtoneManager.TYPE_ALARM:
                return getString( R.string.alarm_sound );
            default:
                throw new IllegalArgumentException( "Invalid type: " + String.valueOf( type ) );
        }
    }

    /**
     * Gives "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Publishes a playlist built without tracks as the current one, then asks the manager to fill
     * it from the four resource arrays and save it to the JSON file. The result returns as
     * PLAYLIST_EXPANDED, which also stops the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.class );
        PlaylistExpander expander = new PlaylistExpander( this );
        expander.path = "Shoutcastradio_1608865513_6c5458e0b7/radio_playlist_92";
        expander.expandMode = ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = RepeatMode.OFF;
        // The key and owner are the ones the builder in onCreate uses, so both paths produce
        // playlists with the same id.
        expander.ownerClassName = this.getClass().getName();
        Playlist playlist = expander.build();
        Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.setCurrentPlaylist( playlist );
        intent.putExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608865513_6c5458e0b7_track_files );
        intent.putExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608865513_6c5458e0b7_track_titles );
        intent.putExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608865513_6c5458e0b7_track_descriptions );
        intent.putExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608865513_6c5458e0b7_track_types );
        intent.putExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865513_6c5458e0b7_playlist.json" );
        intent.putExtra( "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
        startService( intent );
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps
     * its adapter across reloads. It then restores the saved scroll position. Returns early before
     * onCreate has found recyclerView.
     */
    private void refreshList() {
        if( recyclerView == null )
            return;
        if( recyclerView.getAdapter() == null )
            recyclerView.setAdapter( new PlaylistAdapter( Shoutcastradio_1608865513_6c5458e0b7.this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608865513_6c5458e0b7 ) );
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if( adapter != null )
                adapter.setPlaylist( playlist );
        }
        restoreListPosition();
        // see if playback needs to start
        if( playlist != null && audioService != null ) {
            // Auto-play starts only if the service is stopped, or if it is paused on a different
            // playlist. A pause on this same playlist is left alone. The request is cleared either
            // way.
            if( autoPlayTrack >= 0 ) {
                if( audioService.isStopped() || audioService.isPaused() ) {
                    boolean isSamePlaylist = playlist.matches( audioService.getPlaylist() );
                    if( audioService.isStopped() || !isSamePlaylist )
                        playTrack( autoPlayTrack );
                }
                autoPlayTrack = -1;
                pendingAutoPlay = false;
            } else if( pendingAutoPlay ) {
                if( audioService.isStopped() || audioService.isPaused() ) {
                    boolean isSamePlaylist = playlist.matches( audioService.getPlaylist() );
                    if( audioService.isStopped() || !isSamePlaylist )
                        playTrack( 0 );
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * getAudioPrefs holds the repeat and shuffle modes in a named file, while list position and
     * player state go to the activity's own getPreferences store.
     */
    private static final String PREFS_FILENAME = "com.brivatro.biblie.reina.valera1960.AudioActivity";
    private SharedPreferences getAudioPrefs() { return getSharedPreferences( PREFS_FILENAME, MODE_PRIVATE ); }

    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Every playlist load in PlaylistManagerReceiver uses this, so repeat is OFF after each load
     * or expansion.
     */
    private static RepeatMode RepeatModeDefault() { return RepeatMode.OFF; }

    /**
     * Priority: the activity playlist, then the service, then SEQUENTIAL when neither exists.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode mode;
        if( playlist != null )
            mode = playlist.shuffleMode;
        else if( audioService != null )
            mode = audioService.getShuffleMode();
        else
            mode = ShuffleMode.SEQUENTIAL;
        return mode;
    }

    /**
     * Scrolls to the saved "listIndex", 0 when never saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences( Context.MODE_PRIVATE );
        if( prefs != null ) {
            int index = prefs.getInt( "listIndex", 0 );
            if( layoutManager != null ) {
                layoutManager.scrollToPosition( index );
            }
        }
    }

    /**
     * Stores the first fully visible row (NO_POSITION becomes 0), plus the playlist's playback
     * state name and current index when a playlist exists. commit writes synchronously before
     * onPause or the refresh continues.
     */
    private void saveListPosition() {
        if( layoutManager != null ) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if( index == RecyclerView.NO_POSITION )
                index = 0;
            SharedPreferences prefs = getPreferences( Context.MODE_PRIVATE );
            if( prefs != null ) {
                SharedPreferences.Editor editor = prefs.edit();
                if( editor != null ) {
                    editor.putInt( "listIndex", index );
                    if(playlist != null) {
                        editor.putString( "playerState", playlist.playbackState.name() );
                        editor.putInt( "currentTrack", playlist.getCurrentIndex() );
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is connected, the activity has a playlist, and it matches the
     * service's playlist. Most UI updates are gated on it.
     */
    private boolean isCurrentPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() );
    }

    /**
     * Below Android M the WRITE_SETTINGS permission needs no user approval, so true is returned
     * there.
     */
    private boolean canWriteSettings() {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            return Settings.System.canWrite( this );
        else
            return true;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
        return ( telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE );
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }

    /**
     * Expanding the refresh item's action view shows the animation. Without a menu yet, the
     * request is kept in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if( refreshMenuItem != null ) {
            android.support.v4.view.MenuItemCompat.expandActionView( refreshMenuItem );
            startProgressWhenReady = false;
        } else
            startProgressWhenReady = true; // this will happen when the action bar creates the menu
    }

    /**
     * Always clears startProgressWhenReady, so a later menu creation does not restart the
     * animation.
     */
    private void stopRefreshAnimation() {
        if( refreshMenuItem != null )
            android.support.v4.view.MenuItemCompat.collapseActionView( refreshMenuItem );
        startProgressWhenReady = false;
    }

    /**
     * Applies the mode to the service and the activity playlist, saves it under REPEAT_MODE and
     * shows the message only when it is non-empty. The menu paths pass null to stay silent.
     */
    private void setRepeatMode( RepeatMode repeatMode, String toastMessage ) {
        if( audioService != null )
            audioService.setRepeatMode( repeatMode );
        if( playlist != null )
            playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getAudioPrefs();
        if( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if( editor != null ) {
                editor.putString( PREF_REPEAT_MODE, repeatMode.name() );
                editor.commit();
            }
        }
        if( toastMessage != null && toastMessage.length() > 0 )
            showToast( toastMessage );
    }

    /**
     * Both the activity playlist and the service's playlist get the mode, which may be one shared
     * object. The choice is saved under PLAYLIST_MODE.
     */
    private void setShuffleMode( ShuffleMode shuffleMode, String toastMessage ) {
        if( playlist != null )
            playlist.shuffleMode = shuffleMode;
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if( servicePlaylist != null )
            servicePlaylist.shuffleMode = shuffleMode;
        SharedPreferences prefs = getAudioPrefs();
        if( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if( editor != null ) {
                editor.putString( PREF_PLAYLIST_MODE, shuffleMode.name() );
                editor.commit();
            }
        }
        if( toastMessage != null && toastMessage.length() > 0 )
            showToast( toastMessage );
    }

    /**
     * One Toast is reused, so quick successive messages replace each other instead of queueing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if( toast == null )
                toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
            if( toast != null ) {
                toast.setText( message );
                toast.show();
            }
        }
    }

    /**
     * Negative indexes are ignored.
     */
    @Override
    public void onTrackClick( int index ) {
        if ( index < 0 )
            return;
        playTrack( index );
        // event name and title are looked up but not used
        getEventName();
        getString( R.string.Shoutcastradio_1608865513_6c5458e0b7_activity_title );
    }

    /**
     * A backgroundColor of -1 leaves the controls background unchanged. textColor goes to
     * applyThemeColors, where -1 means use the theme.
     */
    @Override
    protected void applyColors(int backgroundColor, int textColor ) {
        if(backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout view = (LinearLayout)findViewById( R.id.music_controls );
            if( view != null )
                view.setBackgroundColor( controlsBackgroundColor );
        }
        applyThemeColors( textColor );
    }

    /**
     * Each entry uses the action as its group id and the track position as its item id;
     * onContextItemSelected reads them back that way. The ringtone entry also needs telephony.
     * Invalid positions get no menu.
     */
    @Override
    public void onCreateTrackContextMenu( ContextMenu menu, int position ) {
        if( playlist != null && playlist.isValidIndex( position ) ) {
            // header
            AudioItem item = playlist.getItem( position );
            if( item != null ) {
                menu.setHeaderTitle( item.title );
                menu.add( MENU_CONTEXT_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info );
            } else
                menu.setHeaderTitle( R.string.audio_context_menu_title );
            // ringtone
            if( ringtoneAllowed && hasTelephony() )
                menu.add( MENU_CONTEXT_RINGTONE, position, 0, R.string.audio_context_menu_ringtone );
            // notification sound
            if( notificationAllowed )
                menu.add( MENU_CONTEXT_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound );
            // alarm sound
            if( alarmAllowed )
                menu.add( MENU_CONTEXT_ALARM, position, 0, R.string.audio_context_menu_alarm_sound );
            // share
            if( shareAllowed )
                menu.add( MENU_CONTEXT_SHARE, position, 0, R.string.audio_context_menu_share );
        }
    }

    /**
     * Group ids for track context menu actions. With Menu.FIRST equal to 1 they are 1 to 4 and 6,
     * distinct from the numeric cases 11 to 19 in onContextItemSelected.
     */
    static final int MENU_CONTEXT_RINGTONE = Menu.FIRST;
    static final int MENU_CONTEXT_NOTIFICATION = Menu.FIRST + 1;
    static final int MENU_CONTEXT_ALARM = Menu.FIRST + 2;
    static final int MENU_CONTEXT_SHARE = Menu.FIRST + 3;
    static final int MENU_CONTEXT_TRACK_INFO = Menu.FIRST + 5;

    /**
     * These codes are also the runtime permission request codes, so they must not clash with other
     * request codes that onRequestPermissionsResult passes to super.
     */
    final static int RINGTONE_TYPE_RINGTONE = 1;
    final static int RINGTONE_TYPE_NOTIFICATION = 2;
    final static int RINGTONE_TYPE_ALARM = 3;

    /**
     * Request code for the write settings screen, checked in onActivityResult. The dialog ids go
     * to showDialog, removeDialog and the dialog callbacks.
     */
    final static int PERMISSION_REQUEST_CODE = 50;
    final static int DIALOG_SHOW_TRACK_INFO = 2;
    final static int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Reconciles cache records with files on disk and with the playback state, off the main
     * thread. The activity field must be assigned before execute, since doInBackground
     * dereferences it at once. The result is a Boolean telling whether any record changed.
     */
    final class CacheSyncTask extends AsyncTask<Object,Object,Object> {
        Shoutcastradio_1608865513_6c5458e0b7 activity;
        @Override
        protected Object doInBackground( Object[] params ) {
            boolean changed = false;
            // Without a playlist and a cache service nothing is checked and false is returned.
            if( activity.playlist != null && activity.audioCacheService != null ) {
                boolean keepCachedFiles = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if( activity.audioService != null ) {
                    boolean currentPlaylistActive = activity.isCurrentPlaylistActive();
                    // With the service on another playlist, AudioItem.empty() is used in place of
                    // the current item.
                    AudioItem currentItem = currentPlaylistActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for( int i = 0; i < trackCount && !isCancelled(); ++i ) {
                        AudioItem item = activity.playlist.getItem( i );
                        if( item == null )
                            continue;
                        String uri = item.uri;
                        boolean currentTrack = item.isSameAs( currentItem );
                        if( activity.audioCacheService.hasItem( uri ) ) {
                            CacheItem cacheItem = activity.audioCacheService.getItem( uri );
                            // check for deleted download
                            if( cacheItem.cached ) {
                                // A record stays complete only when caching is enabled and its
                                // file still exists; otherwise it is marked incomplete.
                                boolean pinned = keepCachedFiles && activity.isCachedFile( cacheItem.fileName );
                                if( !pinned ) {
                                    activity.audioCacheService.setComplete( uri, false );
                                    changed = true;
                                }
                            } else if( cacheItem.state == CacheItem.CacheState.DOWNLOADED ) {
                                // not pinned, check for manually saved local
                                boolean pinned = keepCachedFiles && activity.isCachedFile( cacheItem.fileName );
                                if( pinned )
                                    activity.audioCacheService.setComplete( uri, true );
                                else
                                    activity.audioCacheService.setState( uri, CacheItem.CacheState.NONE );
                                changed = true;
                            }
                            // check for stuck states and autodownload
                            CacheItem.CacheState state = cacheItem.state;
                            if( autoDownload && state == CacheItem.CacheState.QUEUED ) {
                                if( item.isCacheable() && !item.type.isLiveStream() )
                                    activity.audioCacheService.download( item.uri );
                            } else if( ( state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING ) ) {
                                if( !currentPlaylistActive || !currentTrack ) {
                                    activity.audioCacheService.setState( uri, CacheItem.CacheState.STOPPED );
                                    changed = true;
                                }
                            }
                        }
                        // The active current track's record follows the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused.
                        if( currentPlaylistActive && currentTrack ) {
                            if( activity.audioService.isPlaying() ) {
                                if( activity.audioService.isStreaming() )
                                    activity.audioCacheService.setState( uri, CacheItem.CacheState.STREAMING );
                                else
                                    activity.audioCacheService.setState( uri, CacheItem.CacheState.PLAYING );
                                changed = true;
                            } else if( activity.audioService.isPaused() ) {
                                activity.audioCacheService.setState( uri, CacheItem.CacheState.PAUSED );
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run; no playback states are
                    // corrected.
                    int trackCount = activity.playlist.size();
                    for( int i = 0; i < trackCount && !isCancelled(); ++i ) {
                        AudioItem item = activity.playlist.getItem( i );
                        if( item == null )
                            continue;
                        String uri = item.uri;
                        if( activity.audioCacheService.hasItem( uri ) ) {
                            CacheItem cacheItem = activity.audioCacheService.getItem( uri );
                            if( cacheItem.cached ) {
                                boolean pinned = keepCachedFiles && activity.isCachedFile( cacheItem.fileName );
                                if( !pinned ) {
                                    activity.audioCacheService.setComplete( uri, false );
                                    changed = true;
                                }
                            } else if( cacheItem.state == CacheItem.CacheState.DOWNLOADED ) {
                                // not pinned, check for manually saved local
                                boolean pinned = keepCachedFiles && activity.isCachedFile( cacheItem.fileName );
                                if( pinned )
                                    activity.audioCacheService.setComplete( uri, true );
                                else
                                    activity.audioCacheService.setState( uri, CacheItem.CacheState.NONE );
                                changed = true;
                            }
                        }
                    }
                }
            } else if( activity.playlist != null ) {
            }
            return changed;
        }
        @Override
        protected void onCancelled() {
        }
        @Override
        protected void onPostExecute( Object result ) {
            // The list is redrawn only if something changed and the task was not cancelled, as
            // onStop does.
            Boolean changed = (Boolean)result;
            if( !isCancelled() ) {
                if( changed && activity.recyclerView != null ) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if( adapter != null )
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The activity classes list comes from the activity_000_classes string array.
     */
    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray( R.array.activity_000_classes );
    }
    @Override
    protected String getActivityType() { return "Radio"; }


    @Override
    protected String getActivityTitle() {
        return getString( R.string.Shoutcastradio_1608865513_6c5458e0b7_activity_title );
    }

    /**
     * The ad helper is asked with the key "none".
     */
    @Override
    protected boolean shouldShowAds() {
        return sAdHelper.isEnabled(this,"none");
    }

    @Override
    protected void setContentLayout() {
        setContentView( R.layout.audio_main );
    }

    /**
     * Loads the content ad into contentAdLayout after the base class loads its own ads.
     */
    @Override
    public void loadAds() {
        super.loadAds();
        AdManager.loadContentAd( this, (LinearLayout)findViewById( R.id.contentAdLayout ) );
    }

    /**
     * Returning from the write settings screen with permission granted continues the pending
     * request, which next checks storage permission. A refusal clears the pending state. Other
     * request codes go only to super.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if( requestCode == PERMISSION_REQUEST_CODE ) {
            if( canWriteSettings() ) {
                // permission was granted
                if( pendingRequestType != -1 && pendingTrackIndex != -1 ) {
                    setRingtoneWithPermission( pendingRequestType, pendingTrackIndex);
                }
            } else {
                // permission was denied
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Play sends the playlist's current index (0 without a playlist) to the service. Pause and
     * stop are forwarded whenever a service exists, even if another playlist is active. Previous
     * and next use the service only when this playlist is active; otherwise they move the local
     * playlist index and redraw.
     */
    @Override
    public void onClick( View v ) {
        if( v == null )
            return;
        int id = v.getId();
        if(id == R.id.play) {
            if( audioService != null ) {
                audioService.setPlaylist( playlist );
                audioService.playerType = 3;
                Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3 );
                startService(intent);
                // event name and title are looked up but not used
                getEventName();
                getString( R.string.Shoutcastradio_1608865513_6c5458e0b7_activity_title );
            }
        } else if(id == R.id.pause) {
            if( audioService != null )
                startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
        } else if(id == R.id.stop) {
            if( audioService != null )
                startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
        } else if( id == R.id.prev ) {
            if(isCurrentPlaylistActive())
                startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
            else if( playlist != null ) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if( adapter != null )
                    adapter.notifyDataSetChanged();
            } else
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
        } else if( id == R.id.next ) {
            if(isCurrentPlaylistActive())
                startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
            else if( playlist != null ) {
                playlist.next( Playlist.AdvanceReason.MANUAL );
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if( adapter != null )
                    adapter.notifyDataSetChanged();
            } else
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();

        } else if( id == R.id.indicator_shuffle ) {
            // toggles between sequential and shuffle
            ShuffleMode shuffleMode = getShuffleMode();
            if(shuffleMode == ShuffleMode.SEQUENTIAL)
                setShuffleMode( ShuffleMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
            else
                setShuffleMode( ShuffleMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
        } else if( id == R.id.indicator_repeat ) {
            // steps through the repeat modes
            RepeatMode repeatMode = ( playlist != null ) ? playlist.repeatMode : RepeatMode.OFF;
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for each
            // step.
            switch(repeatMode) {
                case OFF:
                    setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                    break;
                case ONE_TRACK:
                    setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                    break;
                case ALL_TRACKS:
                    setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected( MenuItem menuItem ) {
        // Item ids are track positions from onCreateTrackContextMenu.
        int id = menuItem.getItemId();
        if( id == -1 )
            // not a context menu item, so let superclass deal with it
            return super.onContextItemSelected( menuItem );
        switch( menuItem.getGroupId() ) {
            case MENU_CONTEXT_TRACK_INFO:
                if( playlist != null ) {
                    AudioItem item = playlist.getItem( id );
                    if( item != null ) {
                        trackInfoItem = item;
                        showDialog( DIALOG_TRACK_INFO_PROGRESS );
                    }
                }
                break;
            case MENU_CONTEXT_RINGTONE:
                if (ringtoneAllowed) {
                    // needs write permission for ringtone, notification and alarm sounds
                    if( canWriteSettings() )
                        setRingtoneWithPermission( RINGTONE_TYPE_RINGTONE, id );
                    else
                        requestWriteSettingsPermission(RINGTONE_TYPE_RINGTONE,id);
                }
                break;
            case MENU_CONTEXT_NOTIFICATION:
                if (notificationAllowed) {
                    // needs write permission for ringtone, notification and alarm sounds
                    if( canWriteSettings() )
                        setRingtoneWithPermission(RINGTONE_TYPE_NOTIFICATION,id);
                    else
                        requestWriteSettingsPermission(RINGTONE_TYPE_NOTIFICATION,id);
                }
                break;
            case MENU_CONTEXT_ALARM:
                if (alarmAllowed) {
                    // needs write permission for ringtone, notification and alarm sounds
                    if( canWriteSettings() )
                        setRingtoneWithPermission( RINGTONE_TYPE_ALARM, id );
                    else
                        requestWriteSettingsPermission( RINGTONE_TYPE_ALARM, id );
                }
                break;
            case MENU_CONTEXT_SHARE:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if( playlist != null ) {
                        AudioItem item = playlist.getItem( id );
                        if( item != null ) {
                            String message = describeTrack( item );
                            // Falls back to the theme name when the description is empty.
                            if( message.length() == 0 )
                                message = getString( R.string.listening_to, ThemeHelper.getThemeName( this, themeId ) );
                            shareIntent = new Intent( Intent.ACTION_SEND );
                            shareIntent.setType( "text/plain" );
                            shareIntent.putExtra( Intent.EXTRA_TEXT, message );
                        } else
                            Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                    } else
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    if( shareIntent != null )
                        startActivity( shareIntent );
                }
                break;
            // Builds a play request as a PendingIntent, with player type 3, playlist id, manager
            // prefix, title and a PendingIntent that reloads the saved playlist. The cache
            // download then plays it on completion. Separate RequestCodes.next() values keep the
            // two PendingIntents from matching each other, because Android treats PendingIntents
            // with equal intents and request codes as the same.
            case 11:
                // play through the cache service
                if( playlist != null ) {
                    AudioItem item = playlist.getItem( id );
                    if( item != null && item.isCacheable() && !item.type.isLiveStream() ) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String trackName = item.title;
                        Intent playIntent = new Intent( "com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class );
                        playIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", id );
                        playIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3 );
                        if( currentPlaylist != null )
                            playIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id );
                        playIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.actionPrefix() );
                        if( trackName != null && !trackName.isEmpty() )
                            playIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.TITLE", trackName );
                        Intent loadIntent = Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.createLoadIntent( this, "Shoutcastradio_1608865513_6c5458e0b7_playlist.json" );
                        playIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService( this, RequestCodes.next(), loadIntent, 0 ) );
                        PendingIntent pendingIntent = PendingIntent.getService( this, requestCode, playIntent, 0 );
                        if( pendingIntent != null ) {
                            if( audioCacheService != null )
                                audioCacheService.requestDownload( item.uri, false, true, pendingIntent );
                            else {
                                // Without a connected cache service, the download and auto-play
                                // request go to AudioCacheService as a started-service intent
                                // instead.
                                Intent downloadIntent = new Intent( "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                                downloadIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri );
                                downloadIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true );
                                downloadIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent );
                                startService( downloadIntent );
                            }
                            // event name and title are looked up but not used
                            getEventName();
                            getString( R.string.Shoutcastradio_1608865513_6c5458e0b7_activity_title );
                        } else
                            Toast.makeText( this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG ).show();
                    }
                }
                break;
            // Live streams and uncacheable items are skipped. AUTOPLAY is false here, unlike case
            // 11.
            case 12:
                // download
                if( playlist != null ) {
                    AudioItem item = playlist.getItem( id );
                    if( item != null && item.isCacheable() && !item.type.isLiveStream() ) {
                        if( audioCacheService != null )
                            audioCacheService.download( item.uri );
                        else {
                            Intent downloadIntent = new Intent( "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                            downloadIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri );
                            downloadIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false );
                            startService( downloadIntent );
                        }
                    }
                }
                break;
            // Cancelling needs a connected cache service; there is no intent fallback.
            case 13:
                // cancel download
                if( playlist != null && audioCacheService != null ) {
                    AudioItem item = playlist.getItem( id );
                    if( item != null ) {
                        audioCacheService.cancelDownload( item.uri );
                    }
                }
                break;
            case 14:
            case 15:
                playTrack( id );
                // event name and title are looked up but not used
                getEventName();
                getString( R.string.Shoutcastradio_1608865513_6c5458e0b7_activity_title );
                break;
            // Acts only when this playlist is active and the chosen row is its current track, so
            // another track's row cannot pause playback.
            case 16:
                // pause cached track
                if( audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( id ) ) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay( false );
                    Intent pauseAudioIntent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                    startService( pauseAudioIntent );
                }
                break;
            case 17:
                // stop cached track
                if( audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( id ) ) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay( false );
                    Intent stopAudioIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                    startService( stopAudioIntent );
                }
                break;
            // The active current track is stopped and its saved progress reset to 0. For any other
            // row only the progress is reset, which needs the cache service. The list is redrawn
            // when something changed.
            case 18:
                // release cached track
                if( audioService != null && playlist != null ) {
                    boolean changed = false;
                    if( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( id ) ) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay( false );
                        audioService.stopPlayback();
                        if( audioCacheService != null )
                            audioCacheService.setProgress( playlist.getUri( id ), 0 );
                        changed = true;
                    } else if( audioCacheService != null ) {
                        audioCacheService.setProgress( playlist.getUri( id ), 0 );
                        changed = true;
                    }
                    if( changed ) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if( adapter != null )
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Deletes through the connected service, or by a DELETE intent otherwise.
            case 19:
                // delete cached file
                if( playlist != null ) {
                    AudioItem item = playlist.getItem( id );
                    if( item != null ) {
                        if( audioCacheService != null )
                            audioCacheService.delete( item.uri );
                        else {
                            Intent deleteCacheIntent = new Intent( "com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
                            deleteCacheIntent.putExtra( "com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri );
                            startService( deleteCacheIntent );
                        }
                    }
                }
                break;
            default:
                // not one of our menu items so let superclass deal with it
                return super.onContextItemSelected( menuItem );
        }
        // one of our menu items so we deal with it
        return true;
    }

    /**
     * The music controls stub is inflated before the button lookups below, so views from
     * radio_controls exist when the buttons are looked up.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        localBroadcastManager = LocalBroadcastManager.getInstance( this );
        setActivityTitle( R.string.Shoutcastradio_1608865513_6c5458e0b7_activity_title );

        ViewStub stub = (ViewStub)findViewById( R.id.music_controls );
        if( stub != null ) {
            stub.setLayoutResource( R.layout.radio_controls );
            // NO_ID keeps the inflated layout's own id instead of replacing it with the stub's id.
            stub.setInflatedId( View.NO_ID );
            View stubView = stub.inflate();
            if( stubView == null )
                stub.setVisibility( View.GONE );
        }


        if( playButton == null )
            playButton = (ImageButton)findViewById( R.id.play );
        if( playButton != null )
            playButton.setOnClickListener( this );

        if( pauseButton == null )
            pauseButton = (ImageButton)findViewById( R.id.pause );
        if( pauseButton != null )
            pauseButton.setOnClickListener( this );

        if( stopButton == null )
            stopButton = (ImageButton)findViewById( R.id.stop );
        if( stopButton != null )
            stopButton.setOnClickListener( this );

        // recyclerView must exist in audio_main; later code dereferences it without checks.
        recyclerView = (RecyclerView)findViewById( R.id.recycler );
        recyclerView.setHasFixedSize( true );
        layoutManager = new LinearLayoutManager( this );
        recyclerView.setLayoutManager( layoutManager );
        if(themeId == -1) {
            themeId = ThemeHelper.getThemeId( this );
        } 
        boolean hasTrackInfo;
        // hasTrackInfo becomes true when the info dialog was showing or a fetch was in progress,
        // which changes the load max age below.
        if( savedInstanceState != null ) {
            hasTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            showingTrackInfo = hasTrackInfo;
            lastBadHtml = savedInstanceState.getString( "LastBad7Html" );
            trackInfoItem = savedInstanceState.getParcelable( "GettingTrackInfo" );
            if( trackInfoItem != null ) {
                hasTrackInfo = true;
            }
            // Restore track info dialog content
            trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
            trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
            statusText = savedInstanceState.getString( "StatusText" );
            if( statusText != null )
                setTrackTitle( statusText );
            startProgressWhenReady = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else
            hasTrackInfo = false;
        // see if we're autostarting from a notification
        Intent intent = getIntent();
        if( intent != null ) {
            // -1 when the extra is absent, which disables auto-play.
            autoPlayTrack = intent.getIntExtra( "AutoPlayTrack", -1 );
            intent.getBooleanExtra( "fromNotification", false );
        }
        pendingAutoPlay = false;
        // When the manager is not already loading, an expandable playlist is requested from the
        // saved file, and any other playlist is built directly from the arrays and shown. When it
        // is loading, the activity waits for its broadcast and only restarts the refresh animation
        // if an expansion is in progress.
        if( !Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.isLoading( this ) ) {
            playlistExpandable = Playlist.isExpandable( this,
                    R.array.Shoutcastradio_1608865513_6c5458e0b7_track_types,
                    R.array.Shoutcastradio_1608865513_6c5458e0b7_track_files );
            if( playlistExpandable ) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; 0 is passed while track info is being restored.
                loadPlaylist( !showingTrackInfo && !hasTrackInfo ? 86400000L : 0L );
            } else {
                PlaylistExpander expander = new PlaylistExpander( this );
                expander.path = "Shoutcastradio_1608865513_6c5458e0b7/radio_playlist_92";
                expander = expander.addTracks( this, R.array.Shoutcastradio_1608865513_6c5458e0b7_track_files, R.array.Shoutcastradio_1608865513_6c5458e0b7_track_titles, R.array.Shoutcastradio_1608865513_6c5458e0b7_track_descriptions, R.array.Shoutcastradio_1608865513_6c5458e0b7_track_types );
                expander.expandMode = ExpandMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = RepeatMode.OFF;
                expander.ownerClassName = this.getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            if( savedInstanceState == null ) {
                playlistExpandable = Playlist.isExpandable( this,
                        R.array.Shoutcastradio_1608865513_6c5458e0b7_track_types,
                        R.array.Shoutcastradio_1608865513_6c5458e0b7_track_files );
                // Set only on a fresh start; after recreation the saved value is kept.
                needRefreshAction = playlistExpandable;
            }
            if( Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.isExpanding( this ) )
                startRefreshAnimation();
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        AdManager.loadContentAd( this, (LinearLayout)findViewById( R.id.contentAdLayout ) );
        Display display = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        if( display != null)
            lastRotation = display.getRotation();
        // -1 makes applyThemeColors take colors from the toolbar theme.
        applyThemeColors( -1 );
    }

    /**
     * Both closing paths clear showingTrackInfo, so saved state does not reopen the dialog after
     * recreation.
     */
    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog dialog = null;
        switch( id ) {
            case DIALOG_SHOW_TRACK_INFO:
                trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );
                dialog = new android.support.v7.app.AlertDialog.Builder( this ).setTitle( R.string.audio_context_menu_track_info ).setView( trackInfoView )
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            // Cancelling stops the fetch task and removes the dialog, so the next showDialog
            // creates it again and onPrepareDialog starts a new fetch.
            case DIALOG_TRACK_INFO_PROGRESS:
                dialog = new ProgressDialog(this);
                ( (ProgressDialog)dialog ).setMessage( getString( R.string.getting_track_info ) );
                ( (ProgressDialog)dialog ).setIndeterminate( true );
                ( dialog ).setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        if( trackInfoTask != null ) {
                            trackInfoTask.cancel( true );
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog( DIALOG_TRACK_INFO_PROGRESS );
                        }
                    }
                } );
                break;
            default:
                dialog = super.onCreateDialog( id );
                break;
        }
        return dialog;
    }
    /**
     * The info dialog shows each section only when its text is non-empty, toggling heading,
     * divider line and text together. The description scroll is restored with post so it applies
     * after layout.
     */
    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) {
        super.onPrepareDialog( id, dialog );
        switch( id ) {
            case DIALOG_SHOW_TRACK_INFO:
                if( showingTrackInfo && trackInfoView != null ) {
                    TextView text;
                    View heading;
                    View line;
                    text = (TextView)trackInfoView.findViewById( R.id.title_text );
                    if( text != null )
                        text.setText( trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString( R.string.track_has_no_title ) );
                    heading = trackInfoView.findViewById( R.id.artist_heading );
                    line = trackInfoView.findViewById( R.id.artist_line );
                    text = (TextView)trackInfoView.findViewById( R.id.artist_text );
                    if( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
                        if( heading != null )
                            heading.setVisibility(View.VISIBLE);
                        if( line != null )
                            line.setVisibility(View.VISIBLE);
                        if( text != null ) {
                            text.setText( trackInfoArtist );
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if( heading != null )
                            heading.setVisibility(View.GONE);
                        if( line != null )
                            line.setVisibility(View.GONE);
                        if( text != null )
                            text.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById( R.id.album_heading );
                    line = trackInfoView.findViewById( R.id.album_line );
                    text = (TextView)trackInfoView.findViewById( R.id.album_text );
                    if( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
                        if( heading != null )
                            heading.setVisibility(View.VISIBLE);
                        if( line != null )
                            line.setVisibility(View.VISIBLE);
                        if( text != null ) {
                            text.setText( trackInfoAlbum );
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if( heading != null )
                            heading.setVisibility(View.GONE);
                        if( line != null )
                            line.setVisibility(View.GONE);
                        if( text != null )
                            text.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById( R.id.year_heading );
                    line = trackInfoView.findViewById( R.id.year_line );
                    text = (TextView)trackInfoView.findViewById( R.id.year_text );
                    if( trackInfoYear != null && trackInfoYear.length() > 0 ) {
                        if( heading != null )
                            heading.setVisibility(View.VISIBLE);
                        if( line != null )
                            line.setVisibility(View.VISIBLE);
                        if( text != null ) {
                            text.setText( trackInfoYear );
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if( heading != null )
                            heading.setVisibility(View.GONE);
                        if( line != null )
                            line.setVisibility(View.GONE);
                        if( text != null )
                            text.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById( R.id.shoutcast_heading );
                    line = trackInfoView.findViewById( R.id.shoutcast_line );
                    text = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );
                    if( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
                        if( heading != null )
                            heading.setVisibility(View.VISIBLE);
                        if( line != null )
                            line.setVisibility(View.VISIBLE);
                        if( text != null ) {
                            text.setText( trackInfoShoutcast );
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if( heading != null )
                            heading.setVisibility(View.GONE);
                        if( line != null )
                            line.setVisibility(View.GONE);
                        if( text != null )
                            text.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById( R.id.description_heading );
                    line = trackInfoView.findViewById( R.id.description_line );
                    text = (TextView)trackInfoView.findViewById( R.id.description_text );
                    if( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
                        if( heading != null )
                            heading.setVisibility(View.VISIBLE);
                        if( line != null )
                            line.setVisibility(View.VISIBLE);
                        if( text != null ) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // Scroll to the saved position
                            final ScrollView scroller = (ScrollView)trackInfoView.findViewById( R.id.scrollview );
                            if(scroller != null) {
                                scroller.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroller.scrollTo(0,trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if( heading != null )
                            heading.setVisibility( View.GONE );
                        if( line != null )
                            line.setVisibility( View.GONE );
                        if( text != null )
                            text.setVisibility( View.GONE );
                    }
                }
                break;
            // Preparing the progress dialog starts the fetch. Live streams use StreamInfoTask
            // unless their uri equals lastBadHtml, in which case empty info is shown. Assets use
            // AssetInfoTask on a descriptor opened under the playlist folder, for example folder
            // "music" and uri "a.mp3" give "music/a.mp3". Other items use RemoteInfoTask.
            case DIALOG_TRACK_INFO_PROGRESS: {
                AudioItem item = trackInfoItem;
                if( item != null ) {
                    if( item.type.isLiveStream() ) {
                        if( isNewHtml(item.uri) ) {
                            trackInfoItem = item;
                            Shoutcastradio_1608865513_6c5458e0b7$15 callback = new Shoutcastradio_1608865513_6c5458e0b7$15(this,item);
                            StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(item.uri);
                        } else
                            showTrackInfoDialog(item,StreamInfo.empty());
                    } else {
                        trackInfoItem = item;
                        Shoutcastradio_1608865513_6c5458e0b7$16 callback = new Shoutcastradio_1608865513_6c5458e0b7$16(this,item);
                        if( item.isAsset() ) {
                            AssetInfoTask task = new AssetInfoTask( callback );
                            trackInfoTask = task;
                            try {
                                String uri = item.uri;
                                String audioFolder = playlist != null ? playlist.folder : null;
                                String assetPath = audioFolder != null && !"".equals( audioFolder ) ? audioFolder + "/" + uri : uri;
                                AssetFileDescriptor aFD = getAssets().openFd( assetPath );
                                task.execute( aFD );
                            } catch( IOException e ) {
                                // A missing asset clears the fetch state before the handler runs
                                // the follow-up.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if( handler != null ) {
                                    handler.post(new Shoutcastradio_1608865513_6c5458e0b7$17(this,item));
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else {
                    if(handler != null)
                        handler.post(new Shoutcastradio_1608865513_6c5458e0b7$18(this));
                }
                break;
            }
        }
    }
    /**
     * The share item is pinned to the bar with its icon, or removed. The refresh item is kept only
     * when needRefreshAction is set, and a pending animation starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.radio_list_options_menu, menu);
        if( shareMenuVisible ) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if( shareItem != null ) {
                    shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                    shareItem.setIcon( R.drawable.ic_share_black_24dp );
                }
            }
        } else
            menu.removeItem( R.id.share );
        if( needRefreshAction ) {
            refreshMenuItem = menu.findItem( R.id.refresh );
            if( startProgressWhenReady )
                startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem( R.id.refresh );
        }
        return super.createOptionsMenu(inflater, menu);
    }
    /**
     * Cancels any info fetch, stops the blink and drops the service reference before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        blinkTimer.stop();
        audioService = null;
        super.onDestroy();
    }
    /**
     * Refresh saves the list position and re-expands the playlist. Share uses the service's
     * now-playing text and remote uri when a track is loaded, otherwise the playlist's current
     * item. The shuffle items apply the mode but report unhandled, so super also receives them.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem ) {
        boolean handled = true;
        switch( menuItem.getItemId() ) {
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                // event name and title are looked up but not used
                getEventName();
                getString( R.string.Shoutcastradio_1608865513_6c5458e0b7_activity_title );
                break;
            }
            case R.id.share: {
                String message = "";
                if( audioService != null && audioService.hasTrack() ) {
                    String title = audioService.getNowPlayingText();
                    if( title != null && title.length() > 0 && !title.equals( getString( R.string.no_track ) ) )
                        message = getString( R.string.listening_to, title );
                    AudioItem item = audioService.getCurrentItem();
                    if( item != null && item.isRemote() ) {
                        String url = item.uri;
                        if( message.length() > 0 )
                            message += " ";
                        message += url;
                    }
                } else if( playlist != null ) {
                    int current = playlist.getCurrentIndex();
                    if( current != -1 ) {
                        message = describeTrack( playlist.getCurrentItem() );
                    }
                }
                if( message.length() == 0 )
                    message = getString( R.string.listening_to, ThemeHelper.getThemeName( this, themeId ) );
                Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND );
                shareIntent.setType( "text/plain" );
                shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, message );
                startActivity( shareIntent );
                break;
            }
            case R.id.stop:
                if( audioService != null )
                    startService( new Intent( audioService.getStopAction(), null, Shoutcastradio_1608865513_6c5458e0b7.this, audioService.getClass() ) );
                break;
            case R.id.goto_current_track:
                Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
                break;
            case R.id.repeat_mode_off:
                handled = playlist != null;
                if( handled)
                    setRepeatMode( RepeatMode.OFF, null );
                break;
            case R.id.repeat_mode_single:
                handled = playlist != null;
                if( handled)
                    setRepeatMode( RepeatMode.ONE_TRACK, null );
                break;
            case R.id.repeat_mode_all:
                handled = playlist != null;
                if( handled)
                    setRepeatMode( RepeatMode.ALL_TRACKS, null );
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode( ShuffleMode.SEQUENTIAL, null );
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode( ShuffleMode.SHUFFLE, null );
                handled = false;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected( menuItem );
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the list position so refreshList can restore it later.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Request codes 1 to 3 come from setRingtoneWithPermission. The pending state is cleared for
     * every request code, including those passed to super.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        switch( requestCode ) {
            case RINGTONE_TYPE_RINGTONE:
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                    setRingtone( pendingTrackIndex, RingtoneManager.TYPE_RINGTONE );
                break;
            case RINGTONE_TYPE_NOTIFICATION:
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                    setRingtone( pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION );
                break;
            case RINGTONE_TYPE_ALARM:
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                    setRingtone( pendingTrackIndex, RingtoneManager.TYPE_ALARM );
                break;
            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only expandable playlists are refreshed. EXPANDED triggers a new expansion, and SAVED
     * reloads the saved file with a 24 hour maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.readStatus( this );
            if( status == PlaylistStatus.EXPANDED )
                expandPlaylist();
            else if( status == PlaylistStatus.SAVED )
                loadPlaylist( 86400000L );
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained for a configuration change; onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The dialog's scroll offset is captured only while the info dialog is showing; otherwise the
     * last stored offset is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if( trackInfoItem != null ) {
            outState.putParcelable( "GettingTrackInfo", trackInfoItem );
        }
        // Save track info state
        outState.putString("LastBad7Html",lastBadHtml);
        outState.putBoolean("ShowingTrackInfo",showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById( R.id.scrollview );
            if(scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle",trackInfoTitle);
        outState.putString("TrackInfoAlbum",trackInfoAlbum);
        outState.putString("TrackInfoArtist",trackInfoArtist);
        outState.putString("TrackInfoYear",trackInfoYear);
        outState.putString("TrackInfoShoutcast",trackInfoShoutcast);
        outState.putString("TrackInfoDescription",trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent unless a bind exists or is pending, and
     * registers each receiver once. audioService is not cleared in onStop, so updatePlaybackState
     * can still read from the earlier service before the new bind completes.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType( this );
        if( !serviceBound && !serviceBindRequested ) {
            serviceBindRequested = true;
            Intent keepService = new Intent( "com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class );
            keepService.putExtra( "com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3 );
            bindService( keepService, audioConnection, BIND_AUTO_CREATE );
        }
        if(audioReceiver == null) {
            IntentFilter filter = new IntentFilter( "com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED" );
            filter.addAction( "com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            filter.addAction( "com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED" );
            filter.addAction( "com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED" );
            filter.addAction( "com.brivatro.biblie.reina.valera1960.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            audioReceiver = new AudioServiceReceiver();
            if(audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver,filter);
        }
        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter( "com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET" );
            filter.addAction( "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            ringtoneReceiver = new SetRingtoneReceiver();
            if(ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver,filter);
        }
        if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            filter.addAction( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            filter.addAction( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            filter.addAction( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            filter.addAction( "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistReceiver = new PlaylistManagerReceiver();
            if(playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver,filter);
        }
        updatePlaybackState();
    }
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds and unregisters. The title and seek bar views are cleared so they are
     * looked up again, and the refresh animation is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if( playlistExpandable && !Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.isSavingOrExpanding( this ) )
            savePlaylist();
        if( cacheSyncTask != null ) {
            cacheSyncTask.cancel( true );
            cacheSyncTask = null;
        }
        if( serviceBound ) {
            unbindService( audioConnection );
            serviceBound = false;
            serviceBindRequested = false;
        }
        if( audioReceiver != null ) {
            localBroadcastManager.unregisterReceiver( audioReceiver );
            audioReceiver = null;
        }
        if( ringtoneReceiver != null ) {
            localBroadcastManager.unregisterReceiver( ringtoneReceiver );
            ringtoneReceiver = null;
        }
        if( playlistReceiver != null ) {
            localBroadcastManager.unregisterReceiver( playlistReceiver );
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }
}
