/*
 * Runs the radio screen. It lists the station's playlist, drives a bound audio playback service,
 * and shows per-track details, sharing and set-as-sound actions. onCreate either builds the
 * playlist straight from resource arrays or asks a playlist-manager service to load or expand it;
 * the manager answers through local broadcasts that PlaylistManagerReceiver turns into the
 * activity's playlist. onStart binds the audio service and registers the broadcast receivers, and
 * onStop undoes both and saves an expandable playlist. The activity's playlist, the service's
 * playlist and fields such as autoPlayTrack and pendingRingtoneType are shared state that the
 * service callbacks, receivers and permission callbacks read and reset.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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
 * Acts as the click listener for the transport buttons and as the track-click and context-menu
 * listener that PlaylistAdapter calls back into. So list rows and control buttons both feed into
 * playTrack, onClick and onContextItemSelected.
 */
public class Shoutcastradio_1608865194_40e74b06b3 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{
    private static boolean ready = true;
    /**
     * Static, so every instance of this activity shares the one helper that the static initializer
     * creates; shouldShowAds asks it whether ads are enabled.
     */
    private static AndromoActivity.AdHelper adHelper;
    private int musicControlsColor;
    private String statusText;
    /**
     * Set when the player connection delivers its binder, and set back to null in onDestroy. Until
     * the connection arrives it is null, so nearly every method tests it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Filled only by cacheConnection. When it is null, the cache actions fall back to sending
     * intents to AudioCacheService.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * The running cache reconciliation task, if any; onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Root of the track-info dialog's layout. onCreateDialog(2) inflates it, and onPrepareDialog
     * and onSaveInstanceState search it for views.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's ScrollView. It is saved in onSaveInstanceState
     * and reapplied with a posted scrollTo, so a recreated dialog reopens at the same place.
     */
    int trackInfoScrollY;
    /**
     * Together with the five fields below, holds the text the info dialog shows. They are filled
     * by fillTrackInfo or by the asset-open failure path, and they survive recreation through the
     * bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. It is non-null from the moment the track-info menu
     * entry is chosen until showTrackInfo or a cancel clears it, and it is saved as
     * "GettingTrackInfo" so a recreated activity can resume the fetch.
     */
    AudioItem pendingInfoItem;
    /**
     * Background fetch for the info dialog. The progress dialog's cancel listener and onDestroy
     * cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Stream URL for which no stream metadata is fetched again. isNewError compares against it,
     * and it is carried across recreation under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources form an expandable playlist. It decides whether onCreate loads
     * through the manager, whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the service are available. onCreate
     * resets it to false, and the two places that act on it clear it afterwards.
     */
    private boolean pendingAutoPlay;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item. It is null until the options menu is built, and it stays null when
     * the menu drops the refresh entry.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu replays it
     * once refreshItem is known.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh entry. It is set when the playlist is
     * expandable and restored from the bundle.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is on screen. onPrepareDialog(2) fills the views only when it is
     * set, and the dialog's OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;
    /**
     * The activity's own playlist object. The service may hold a different instance; matches()
     * decides whether the two are the same list, and the connection callback may replace this
     * field with the service's instance.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private PlaylistLoader pendingTask;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Theme id used to name the station in share text. It is -1 until onCreate reads it from
     * ThemeHelper.
     */
    int stationId;
    /**
     * Request code 1 (ringtone), 2 (notification) or 3 (alarm), carried across the write-settings
     * screen and the storage-permission prompt together with the track index below. Both are -1
     * when no request is pending.
     */
    private int pendingRingtoneType;
    private int pendingTrackIndex;
    private PlayerType playerMode;
    /**
     * One Toast reused by showToast, so that quick successive messages replace the text instead of
     * queueing separate toasts.
     */
    private Toast toast;
    private int themeColor;
    private int themeAccentColor;
    /**
     * True between onServiceConnected and onStop or a disconnect. bindRequested covers the gap
     * after bindService is called, so onStart and playTrack do not bind a second time before the
     * connection arrives.
     */
    private boolean serviceBound;
    private boolean bindRequested;
    /**
     * These four flags gate both which context-menu entries onCreateTrackContextMenu adds and
     * whether onContextItemSelected acts on a selection.
     */
    private boolean canSetRingtone;
    private boolean canSetNotification;
    private boolean canSetAlarm;
    private boolean canShare;
    /**
     * When true, onCreateOptionsMenu pins the share item to the action bar; when false it removes
     * the item.
     */
    private boolean showShareAction;
    /**
     * Phase of the blinker: on each tick the time view takes the state this flag names, then the
     * flag flips.
     */
    private boolean timeVisible;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity. showTrackInfo and onPrepareDialog use it to defer dialog changes.
     */
    private final Handler handler;
    private int initialRotation;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra, with -1 for none. It is
     * played once when both the service and the playlist are ready, then reset to -1.
     */
    private int autoPlayTrack;
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    /**
     * Timer that runs the blink runnable while playback is paused. startBlinking and stopBlinking
     * drive it, and onDestroy stops it.
     */
    private BlinkTimer blinkTimer;
    /**
     * Once-a-second refresh of the seek bar and elapsed time. It reposts itself only while the
     * service reports playing, so it ends by itself on pause or stop.
     */
    private Runnable progressUpdater;
    
    static {
        Shoutcastradio_1608865194_40e74b06b3.adHelper = new AndromoActivity.AdHelper();
    }
    
    /**
     * Sets the -1 "none" sentinels and default flags, then builds the two service connections and
     * the two runnables. Those objects reach back into the activity through the outer instance.
     */
    public Shoutcastradio_1608865194_40e74b06b3() {
        this.stationId = -1;
        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
        this.playerMode = PlayerType.STREAM;
        this.toast = null;
        this.themeColor = -536870913;
        this.themeAccentColor = -536870913;
        this.serviceBound = false;
        this.bindRequested = false;
        this.canSetRingtone = false;
        this.canSetNotification = false;
        this.canSetAlarm = false;
        this.canShare = true;
        this.showShareAction = true;
        this.timeVisible = false;
        this.handler = new Handler();
        this.initialRotation = -1;
        this.autoPlayTrack = -1;
        // Runs when the audio service binds. It first reconciles which playlist the service holds,
        // then performs any auto-play that was waiting for the service.
        this.playerConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder binder) {
                // The service object comes out of the binder's serviceRef, and the checks below
                // allow for it being null.
                Shoutcastradio_1608865194_40e74b06b3.this.audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
                Shoutcastradio_1608865194_40e74b06b3.this.serviceBound = true;
                // Refreshes the title, time and buttons before the playlist is reconciled, so a
                // service already playing this list shows its state at once.
                Shoutcastradio_1608865194_40e74b06b3.this.refreshPlayerState();
                // A service found paused on this playlist makes the elapsed time blink, the same
                // as a Paused broadcast would.
                if (Shoutcastradio_1608865194_40e74b06b3.this.audioService != null && Shoutcastradio_1608865194_40e74b06b3.this.isThisPlaylistPlaying() && Shoutcastradio_1608865194_40e74b06b3.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                    Shoutcastradio_1608865194_40e74b06b3.this.startBlinking();
                }
                if (Shoutcastradio_1608865194_40e74b06b3.this.playlist == null || Shoutcastradio_1608865194_40e74b06b3.this.audioService == null) {
                    return;
                }
                final Playlist playlist = Shoutcastradio_1608865194_40e74b06b3.this.audioService.getPlaylist();
                // An empty service takes the activity's playlist with auto-play switched off, so
                // binding alone does not start audio.
                if (playlist == null || playlist.size() == 0) {
                    Shoutcastradio_1608865194_40e74b06b3.this.audioService.setPlaylist(Shoutcastradio_1608865194_40e74b06b3.this.playlist);
                    Shoutcastradio_1608865194_40e74b06b3.this.audioService.playerType = 3;
                    Shoutcastradio_1608865194_40e74b06b3.this.audioService.setAutoPlay(false);
                }
                else if (Shoutcastradio_1608865194_40e74b06b3.this.playlist.matches(playlist)) {
                    Shoutcastradio_1608865194_40e74b06b3.this.playlist = playlist;
                    Shoutcastradio_1608865194_40e74b06b3.this.audioService.playerType = 3;
                    Shoutcastradio_1608865194_40e74b06b3.this.audioService.setAutoPlay(false);
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)Shoutcastradio_1608865194_40e74b06b3.this.recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
                // A requested track is played only when the service is stopped, or paused on a
                // different list; it never interrupts playback. For example, with autoPlayTrack 2
                // and the service playing another list, nothing starts, yet the request is still
                // cleared.
                if (Shoutcastradio_1608865194_40e74b06b3.this.autoPlayTrack >= 0) {
                    if (Shoutcastradio_1608865194_40e74b06b3.this.audioService.isStopped() || (Shoutcastradio_1608865194_40e74b06b3.this.audioService.isPaused() && !Shoutcastradio_1608865194_40e74b06b3.this.playlist.matches(Shoutcastradio_1608865194_40e74b06b3.this.audioService.getPlaylist()))) {
                        Shoutcastradio_1608865194_40e74b06b3.this.playTrack(Shoutcastradio_1608865194_40e74b06b3.this.autoPlayTrack);
                    }
                    Shoutcastradio_1608865194_40e74b06b3.this.autoPlayTrack = -1;
                    Shoutcastradio_1608865194_40e74b06b3.this.pendingAutoPlay = false;
                }
                else if (Shoutcastradio_1608865194_40e74b06b3.this.pendingAutoPlay) {
                    Shoutcastradio_1608865194_40e74b06b3.this.playTrack(0);
                    Shoutcastradio_1608865194_40e74b06b3.this.pendingAutoPlay = false;
                }
            }
            
            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // Only the bound flag is dropped; audioService keeps its last reference.
                Shoutcastradio_1608865194_40e74b06b3.this.serviceBound = false;
            }
        };
        // Connection for the cache service. cacheService is set by this connection and none other.
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder binder) {
                Shoutcastradio_1608865194_40e74b06b3.this.cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
                Shoutcastradio_1608865194_40e74b06b3.this.cacheBound = true;
                // The shared cache file is selected first, then this station's own cache file is
                // merged into it.
                Shoutcastradio_1608865194_40e74b06b3.this.cacheService.select("audio_cache.dat");
                Shoutcastradio_1608865194_40e74b06b3.this.cacheService.mergeFile("Shoutcastradio_1608865194_40e74b06b3_cache.dat");
            }
            
            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                Shoutcastradio_1608865194_40e74b06b3.this.cacheBound = false;
                // A disconnect also drops pendingTask.
                Shoutcastradio_1608865194_40e74b06b3.this.pendingTask = null;
            }
        };
        // The blinker alternates the elapsed-time view between VISIBLE and INVISIBLE.
        // INVISIBLE keeps its space, so the controls do not shift while paused.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                // Nothing happens until the time view has been looked up.
                if (Shoutcastradio_1608865194_40e74b06b3.this.timeCurrentView != null) {
                    if (Shoutcastradio_1608865194_40e74b06b3.this.timeVisible) {
                        Shoutcastradio_1608865194_40e74b06b3.this.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    else {
                        Shoutcastradio_1608865194_40e74b06b3.this.timeCurrentView.setVisibility(View.INVISIBLE);
                    }
                    Shoutcastradio_1608865194_40e74b06b3.this.timeVisible = !Shoutcastradio_1608865194_40e74b06b3.this.timeVisible;
                }
            }
        });
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                // Without a service the loop ends and nothing reschedules it until
                // refreshPlayerState posts it again.
                if (Shoutcastradio_1608865194_40e74b06b3.this.audioService == null) {
                    return;
                }
                if (Shoutcastradio_1608865194_40e74b06b3.this.seekBar != null) {
                    final int position = Shoutcastradio_1608865194_40e74b06b3.this.audioService.getPosition();
                    // A position of -1 means the service has none to report. The seek bar still
                    // receives -1 and the label shows "0:00".
                    if (position != -1) {
                        Shoutcastradio_1608865194_40e74b06b3.this.seekBar.setProgress(position);
                        // TimeFormatter turns the service position into the label text; the same
                        // call formats POSITION_CHANGED broadcasts.
                        Shoutcastradio_1608865194_40e74b06b3.this.setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        Shoutcastradio_1608865194_40e74b06b3.this.seekBar.setProgress(position);
                        Shoutcastradio_1608865194_40e74b06b3.this.setTimeText("0:00");
                    }
                    // The runnable reposts itself on the view it updates, one second later, only
                    // while playing.
                    if (Shoutcastradio_1608865194_40e74b06b3.this.audioService.isPlaying()) {
                        Shoutcastradio_1608865194_40e74b06b3.this.seekBar.postDelayed(this, 1000L);
                    }
                }
                else {
                    final int position = Shoutcastradio_1608865194_40e74b06b3.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1608865194_40e74b06b3.this.setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        Shoutcastradio_1608865194_40e74b06b3.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1608865194_40e74b06b3.this.audioService.isPlaying()) {
                        Shoutcastradio_1608865194_40e74b06b3.this.timeCurrentView.postDelayed(this, 1000L);
                    }
                }
            }
        };
    }
    
    /**
     * Does nothing unless the service holds a playlist matching this one. It then shows the title,
     * the elapsed time and the play/pause pair, and starts the progress loop if playback is
     * running.
     */
    private void refreshPlayerState() {
        if (this.audioService != null && this.isThisPlaylistPlaying()) {
            if (this.audioService.hasTrack()) {
                // The title is fetched from the service only when the title view is unset. That is
                // the case after playTrack or onStop cleared the field, so a stale title is
                // replaced without overwriting one set by a broadcast.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                String timeText;
                if (position != -1) {
                    timeText = TimeFormatter.format(position);
                }
                else {
                    timeText = "0:00";
                }
                this.setTimeText(timeText);
                // Starts the once-a-second updater, which keeps itself going while playing.
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
                }
            }
            else {
                // A service on this list with no track shows a zero time.
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }
    
    /**
     * Hands the playlist to the manager through its static setter before starting the SAVE action.
     * The manager receives the list that way, not through the intent; the intent carries only the
     * file name.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865194_40e74b06b3_playlist.json");
        Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    /**
     * Builds the share sentence. The title is followed by whichever of artist, album and year
     * exist, in parentheses and comma-separated. For example, title "Song", artist "A" and year
     * "1999" give "Song (A, 1999)". A remote item also gets its URI appended, and an item without
     * a title is represented by its URI alone.
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                final String artist = audioItem.artist;
                final String album = audioItem.album;
                final String year = audioItem.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    }
                    else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // For remote items the URI follows after one space. With an empty title this would
                // be the URI alone, but this branch is reached only with a non-empty title.
                if (audioItem.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + audioItem.uri;
                }
                else {
                    text = title;
                }
            }
            else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                text = audioItem.uri;
            }
        }
        // The text is always wrapped in the listening_to string resource, even when it is empty.
        return this.getString(R.string.listening_to, new Object[] { text });
    }
    
    /**
     * Asks the playlist-manager service to load the saved playlist file, passing the age limit as
     * an extra. The result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865194_40e74b06b3_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    /**
     * Callback target for the background info tasks. It clears the task and pending-item fields at
     * once, then posts the dialog work to the handler so that the dialog calls run on the
     * handler's looper.
     */
    void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo, final TrackInfo tags) {
        this.infoTask = null;
        this.pendingInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Order matters here: the progress dialog goes, the texts are filled, the
                    // scroll resets, and showingTrackInfo is set before showDialog(2).
                    // onPrepareDialog skips filling the views while that flag is false.
                    Shoutcastradio_1608865194_40e74b06b3.this.removeDialog(3);
                    Shoutcastradio_1608865194_40e74b06b3.this.fillTrackInfo(audioItem, streamInfo, tags);
                    Shoutcastradio_1608865194_40e74b06b3.this.trackInfoScrollY = 0;
                    Shoutcastradio_1608865194_40e74b06b3.this.showingTrackInfo = true;
                    Shoutcastradio_1608865194_40e74b06b3.this.showDialog(2);
                    Shoutcastradio_1608865194_40e74b06b3.this.isNewError(audioItem.uri);
                }
            });
        }
    }
    
    /**
     * Applies the order to the activity's playlist and to the service's playlist, which may be a
     * separate instance. It stores the mode name under "PLAYLIST_MODE" with a synchronous commit,
     * and shows a toast only when a message is given. The menu passes null for silent changes.
     */
    private void setPlayOrder(final Playlist.ShuffleMode shuffleMode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        // The service's list gets the mode too, so a change made while another instance is playing
        // takes effect there as well.
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        final SharedPreferences preferences = this.getAudioPrefs();
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * Same pattern as setPlayOrder, but the service is told through setRepeatMode, the playlist
     * field is set directly, and the mode name is stored under "REPEAT_MODE".
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        final SharedPreferences preferences = this.getAudioPrefs();
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * audioItem must be non-null; its title and description are read directly. Tags are the
     * file's, or null for a stream.
     */
    private void fillTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo, final TrackInfo tags) {
        String shoutcastText;
        // StreamInfo.empty() is handled like no stream info, so the known-bad path and file tracks
        // get no listener section.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            // When the stream reports a song, it is shown after a blank line under the item title,
            // for example "Station", an empty line, then "Song". Otherwise only the item title is
            // shown.
            this.trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? audioItem.title + lineSeparator + lineSeparator + streamInfo.getSongTitle() : audioItem.title;
            // Five lines: online or offline (any non-zero status counts as online), current and
            // unique listeners, peak, maximum and bitrate, joined with the platform line
            // separator.
            shoutcastText = new StringBuilder()
                    .append(this.getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.peakListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.maxListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.bitrate))).toString();
        }
        else {
            this.trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        // Without tags, artist, album and year are empty, so onPrepareDialog hides those
        // sections.
        this.trackInfoArtist = tags != null ? tags.artist : "";
        this.trackInfoAlbum = tags != null ? tags.album : "";
        this.trackInfoYear = tags != null ? tags.year : "";
        this.trackInfoDescription = audioItem.description;
    }
    
    /**
     * Yes and No both go to the same listener, which tells them apart by the button id. Dismissing
     * the dialog goes to the cancel listener instead.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
    }
    
    /**
     * Pause is shown only while playing and only when the service holds this playlist. Exactly one
     * of the two buttons is visible; the other is GONE, so the pair occupies a single slot.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isThisPlaylistPlaying();
        // Both buttons are looked up lazily and kept in their fields, so calls made before
        // onCreate wired them still find them later.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * False when the cache service is unbound or the name is empty. Otherwise the cache service
     * turns the stored file name into a path, and the result says whether that file exists.
     */
    private boolean isCachedFileAvailable(final String path) {
        return this.cacheService != null && path != null && path.length() > 0 && new File(this.cacheService.getPath(path)).exists();
    }
    
    // The last stream URL whose metadata page could not be read is not queried again.
    private boolean isNewError(final String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }
    
    /**
     * Second step of the set-as-sound flow, after write-settings access. It records the request,
     * because the rationale dialog and onRequestPermissionsResult read it later. A result of 0
     * from checkSelfPermission is PERMISSION_GRANTED. If the permission is granted it acts at
     * once; otherwise it asks, showing an explanation first when the system says one is due.
     */
    private void setSoundWithPermission(final int requestCode, final int trackIndex) {
        this.pendingRingtoneType = requestCode;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            // Any other button, like cancelling, drops the pending request.
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The pending request code doubles as the permission request code,
                                // so onRequestPermissionsResult can tell the sound type from it.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608865194_40e74b06b3.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Shoutcastradio_1608865194_40e74b06b3.this.pendingRingtoneType);
                                return;
                            }
                            default: {
                                Shoutcastradio_1608865194_40e74b06b3.this.pendingRingtoneType = -1;
                                Shoutcastradio_1608865194_40e74b06b3.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1608865194_40e74b06b3.this.pendingRingtoneType = -1;
                        Shoutcastradio_1608865194_40e74b06b3.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // No rationale is needed, so the system prompt comes up directly; the reply arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
            return;
        }
        // Request codes map to sound types 1 to 1, 2 to 2 and 3 to 4. The alarm request therefore
        // reaches setTrackAsSound with 4, which getSoundTypeName accepts; passing 3 there would
        // throw.
        switch (requestCode) {
            case 1: {
                this.setTrackAsSound(trackIndex, 1);
                break;
            }
            case 2: {
                this.setTrackAsSound(trackIndex, 2);
                break;
            }
            case 3: {
                this.setTrackAsSound(trackIndex, 4);
                break;
            }
        }
        // Whether it acted or not, the request is complete here, so both pending fields go back to
        // -1.
        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }
    
    /**
     * Replaces the service's playlist with a freshly loaded one while keeping its place. If the
     * service holds no playlist, the new one is installed directly. If it holds an unrelated list,
     * the method returns without touching the service. A matching list passes on its current index
     * and playback state.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // An identical list needs no index transfer. In that case only the playback state
                // is copied below.
                if (!servicePlaylist.isIdentical(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the item the service is
                    // actually playing. Otherwise that item is looked up in the new list, first as
                    // an object and then by URI. For example, if index 3 now holds a different
                    // item and the playing item sits at 5 in the new list, 5 is used.
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's own index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }
    
    /**
     * Null or empty messages are ignored.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }
    
    /**
     * A color of -1 means "take it from the toolbar theme". If that theme attribute is missing,
     * themeColor keeps its earlier value. The chosen color tints the play, pause and stop icons
     * with SRC_IN, which paints the opaque pixels in that color and keeps the icon's shape, and it
     * also colors the title and time text.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            final int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.themeColor = color;
            }
        }
        else {
            this.themeColor = color;
        }
        // The accent starts equal to the main color and is replaced by the themed context's color
        // when the toolbar theme resolves.
        this.themeAccentColor = this.themeColor;
        final int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.themeAccentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, toolbarTheme), this.themeColor);
        }
        final ImageView playView = (ImageView)this.findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseView = (ImageView)this.findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleView = (TextView)this.findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.themeColor);
        }
        final TextView timeView = (TextView)this.findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.themeColor);
        }
        final ImageView stopView = (ImageView)this.findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * First step of the set-as-sound flow when the app may not change system settings. It records
     * the request and offers the system's write-settings screen for this package. The return comes
     * to onActivityResult with request code 50; declining clears the request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
        this.pendingRingtoneType = requestCode;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        Shoutcastradio_1608865194_40e74b06b3.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Shoutcastradio_1608865194_40e74b06b3.this.pendingRingtoneType = -1;
                        Shoutcastradio_1608865194_40e74b06b3.this.pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Shoutcastradio_1608865194_40e74b06b3.this.pendingRingtoneType = -1;
                Shoutcastradio_1608865194_40e74b06b3.this.pendingTrackIndex = -1;
            }
        });
    }
    
    /**
     * The time view is looked up lazily; a missing view makes the call a no-op.
     */
    private void setTimeText(final String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }
    
    /**
     * Moves the activity playlist to the index, then acts only if the adapter has an item there
     * and the service exists. In that case it hands the service the playlist, starts it with the
     * play action and index, and clears trackTitleView so the title is fetched again. An unbound
     * service is bound, and the connection callback refreshes the UI; a bound one is refreshed
     * right away.
     */
    private void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem)adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            this.startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                // The play intent also serves as the bind intent, so the service is both started
                // and bound.
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.refreshPlayerState();
        }
    }
    
    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * and for ringtones only a phone-capable device. Each failure gives a long toast. When all
     * pass, SetRingtoneService receives the item, the playlist folder and the sound type. Its
     * outcome is broadcast to SetRingtoneReceiver.
     */
    private void setTrackAsSound(final int index, final int soundType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!this.hasPhoneService() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }
    
    /**
     * Keeps the text in statusText as well, so onSaveInstanceState can restore it and the Stopped
     * handler can compare against it.
     */
    private void setTrackTitle(final String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }
    
    /**
     * Valid types are 1 (ringtone), 2 (notification) and 4 (alarm). Any other value, including 3,
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int soundType) {
        int resId;
        if (soundType != 4) {
            switch (soundType) {
                case 1: {
                    resId = R.string.ringtone;
                    break;
                }
                case 2: {
                    resId = R.string.notification_sound;
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
                }
            }
        }
        else {
            resId = R.string.alarm_sound;
        }
        return this.getString(resId);
    }
    
    /**
     * Used when no playlist exists and on every loaded or expanded playlist, so the repeat mode of
     * those lists is reset to OFF.
     */
    private static Playlist.RepeatMode defaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }
    
    /**
     * Makes the time visible again after stopping, so blinking never leaves the view hidden.
     * Nothing happens until the view has been looked up.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null && this.timeCurrentView != null) {
            this.blinkTimer.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }
    
    /**
     * Asks the manager service to rebuild the playlist from the resource arrays. A skeleton
     * playlist with the path, the current shuffle order and repeat OFF is placed in the manager's
     * static slot. The intent carries the four resource array ids and asks the manager to save
     * after expanding. The result arrives as PLAYLIST_EXPANDED, which stops the spinner started
     * here.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.class);
        final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.path = "Shoutcastradio_1608865194_40e74b06b3/radio_playlist_75";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = this.getPlayOrder();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608865194_40e74b06b3_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608865194_40e74b06b3_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608865194_40e74b06b3_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608865194_40e74b06b3_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865194_40e74b06b3_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshSpinner();
    }
    
    /**
     * Seek bar to zero and label to "0:00"; used when the service reports Stopped.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }
    
    /**
     * Creates the adapter once and afterwards swaps only its playlist, then scrolls back to the
     * saved row. Any waiting auto-play is handled here as well as in the connection callback,
     * because either the playlist or the service may arrive first.
     */
    private void setupPlaylistAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608865194_40e74b06b3));
        }
        else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListPosition();
        // Auto-play needs both; whichever arrives last triggers it.
        if (this.playlist == null || this.audioService == null) {
            return;
        }
        if (this.autoPlayTrack >= 0) {
            final boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
            // Same rule as in the connection callback: play only when the service is stopped, or
            // paused on another list.
            if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                this.playTrack(this.autoPlayTrack);
            }
            this.autoPlayTrack = -1;
        }
        else {
            if (!this.pendingAutoPlay) {
                return;
            }
            final boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
            // Unlike the connection callback, the track-0 request here also respects a running or
            // same-list pause.
            if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                this.playTrack(0);
            }
        }
        this.pendingAutoPlay = false;
    }
    
    /**
     * A named, app-private preferences file holding the repeat and shuffle choices, separate from
     * getPreferences, which holds the list position.
     */
    private SharedPreferences getAudioPrefs() {
        return this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }
    
    /**
     * Prefers the activity's playlist, then the service's mode, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        Playlist.ShuffleMode shuffleMode;
        if (this.playlist != null) {
            shuffleMode = this.playlist.shuffleMode;
        }
        else if (this.audioService != null) {
            shuffleMode = this.audioService.getShuffleMode();
        }
        else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }
    
    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }
    
    /**
     * getPreferences is this activity's private preferences file. "listIndex" is written by
     * saveListPosition and defaults to the top.
     */
    private void restoreListPosition() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }
    
    /**
     * Stores the first fully visible row. RecyclerView.NO_POSITION, returned when no row is fully
     * visible, is stored as 0. With a playlist, its playback state name and current index are
     * stored as well, committed synchronously.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            final int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            int listIndex;
            if (firstVisible == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            else {
                listIndex = firstVisible;
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }
    
    /**
     * True whenever the service holds a playlist matching this one, whether it is playing, paused
     * or stopped; callers add their own isPlaying checks.
     */
    private boolean isThisPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }
    
    /**
     * Before Android 6.0 the write-settings permission is granted at install, so only M and later
     * need the runtime check.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }
    
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE rules out
        // setting a ringtone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, meaning external storage is
        // readable and writable.
        return "mounted".equals(Environment.getExternalStorageState());
    }
    
    /**
     * With the menu built, the refresh item's action view is expanded right away; otherwise the
     * request is stored for onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        boolean startProgress = true;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            startProgress = false;
        }
        this.startProgressWhenReady = startProgress;
    }
    
    /**
     * Also drops any stored request, so a later menu build does not restart the spinner.
     */
    private void stopRefreshSpinner() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }
    
    @Override
    public final void onTrackClick(final int index) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (index < 0) {
            return;
        }
        this.playTrack(index);
        getEventName();
        this.getString(R.string.Shoutcastradio_1608865194_40e74b06b3_activity_title);
    }
    
    @Override
    protected final void applyColors(final int backgroundColor, final int controlColor) {
        // A background of -1 leaves the controls bar unchanged. The control color is passed on as
        // is, so -1 there means the theme color.
        if (backgroundColor != -1) {
            this.musicControlsColor = backgroundColor;
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.musicControlsColor);
            }
        }
        this.applyThemeColors(controlColor);
    }
    
    /**
     * Encodes the action in the group id (1 ringtone, 2 notification, 3 alarm, 4 share, 6 info)
     * and the row position in the item id, so onContextItemSelected can recover both. Invalid
     * positions produce no menu.
     */
    @Override
    public final void onCreateTrackContextMenu(final ContextMenu contextMenu, final int position) {
        if (this.playlist == null || !this.playlist.isValidIndex(position)) {
            return;
        }
        final AudioItem item = this.playlist.getItem(position);
        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
            contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
        else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.canSetRingtone && this.hasPhoneService()) {
            contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.canSetNotification) {
            contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.canSetAlarm) {
            contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.canShare) {
            contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
        }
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
    protected final String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1608865194_40e74b06b3_activity_title);
    }
    
    @Override
    protected final boolean shouldShowAds() {
        return Shoutcastradio_1608865194_40e74b06b3.adHelper.isEnabled(this, "none");
    }
    
    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }
    
    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 50) {
            // Code 50 is the return from the write-settings screen. If access was granted and a
            // request is still recorded, it moves on to the storage-permission step; if not, the
            // request is dropped.
            if (this.canWriteSettings()) {
                if (this.pendingRingtoneType != -1 && this.pendingTrackIndex != -1) {
                    this.setSoundWithPermission(this.pendingRingtoneType, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingRingtoneType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Routes the control buttons. Play and pause go through service intents. Previous and next
     * drive the service when it holds this list; otherwise they move the activity's own cursor and
     * redraw the list. Shuffle toggles, and repeat cycles through its three modes.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            // Without a bound service, play does nothing.
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 3;
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                int currentIndex;
                if (this.playlist != null) {
                    // Resumes at the activity playlist's current index; with no playlist, index 0
                    // is sent.
                    currentIndex = this.playlist.getCurrentIndex();
                }
                else {
                    currentIndex = 0;
                }
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", currentIndex);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                this.startService(intent);
                getEventName();
                this.getString(R.string.Shoutcastradio_1608865194_40e74b06b3_activity_title);
            }
        }
        else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            // Here the service steps through its own copy. The list is redrawn when the state
            // broadcast arrives.
            if (this.isThisPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                // With the service elsewhere, only the highlighted cursor moves and the adapter is
                // told to redraw; nothing plays.
                this.playlist.previous();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (this.isThisPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            if (this.getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setPlayOrder(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            }
            else {
                this.setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing each change. With
            // no playlist, the default OFF is the starting point, so the first tap selects
            // ONE_TRACK.
            switch ((this.playlist != null) ? this.playlist.repeatMode : defaultRepeatMode()) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Dispatches on the group id set when the menu was built; the item id is the track position.
     * Items with id -1 and unknown groups go to the superclass. Every handled group returns true,
     * even when its checks make it do nothing.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        boolean isCurrent = true;
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            case 1: {
                // Write-settings access is checked first; only then does setSoundWithPermission
                // handle storage access. Without it, the system settings screen is offered first.
                if (this.canSetRingtone) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(1, itemId);
                    }
                    else {
                        this.requestWriteSettingsPermission(1, itemId);
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (this.canSetNotification) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(2, itemId);
                    }
                    else {
                        this.requestWriteSettingsPermission(2, itemId);
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (this.canSetAlarm) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(3, itemId);
                    }
                    else {
                        this.requestWriteSettingsPermission(3, itemId);
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (!this.canShare) {
                    break;
                }
                // Shares the tapped track's text. If that text is empty, a sentence with the
                // station name from ThemeHelper is shared instead.
                Intent shareIntent = null;
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        final String nowPlayingText = this.buildNowPlayingText(item);
                        String shareText;
                        if (nowPlayingText.length() == 0) {
                            shareText = this.getString(R.string.listening_to, new Object[] { ThemeHelper.getThemeName(this, this.stationId) });
                        }
                        else {
                            shareText = nowPlayingText;
                        }
                        shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                    }
                    else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    shareIntent = null;
                }
                if (shareIntent != null) {
                    this.startActivity(shareIntent);
                    break;
                }
                break;
            }
            // Records the item, then opens the progress dialog. onPrepareDialog(3) starts the
            // matching fetch from pendingInfoItem.
            case 6: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.pendingInfoItem = item;
                        this.showDialog(3);
                        break;
                    }
                }
                break;
            }
            // Download-then-play: only cacheable items that are not live streams qualify. It
            // builds a PendingIntent that plays this index through AudioService and gives it to
            // the cache service to fire after the download.
            case 11: {
                if (this.playlist == null) {
                    break;
                }
                final AudioItem item = this.playlist.getItem(itemId);
                if (item == null || !item.isCacheable() || item.type.isLiveStream()) {
                    break;
                }
                // Separate request codes from RequestCodes.next() keep this PendingIntent and the
                // nested load one distinct, since PendingIntents that differ only in extras with
                // the same request code are treated as one.
                final int requestCode = RequestCodes.next();
                final Playlist playlist = this.playlist;
                final String title = item.title;
                final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemId);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                if (playlist != null) {
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlist.id);
                }
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.getPrefsKeyPrefix());
                if (title != null && !title.isEmpty()) {
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                }
                // A nested PendingIntent that reloads this station's playlist file travels inside
                // the play intent.
                final Intent loadIntent = Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608865194_40e74b06b3_playlist.json");
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                final PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, intent, 0);
                if (pendingPlay != null) {
                    // A bound cache service is called directly. Otherwise the same request goes to
                    // it as a DOWNLOAD intent with autoplay and the PendingIntent.
                    if (this.cacheService != null) {
                        this.cacheService.requestDownload(item.uri, false, true, pendingPlay);
                    }
                    else {
                        final Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
                        downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingPlay);
                        this.startService(downloadIntent);
                    }
                    getEventName();
                    this.getString(R.string.Shoutcastradio_1608865194_40e74b06b3_activity_title);
                }
                else {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }
            // Download only, with the same eligibility rules as group 11 and no autoplay.
            case 12: {
                if (this.playlist == null) {
                    break;
                }
                final AudioItem item = this.playlist.getItem(itemId);
                if (item == null || !item.isCacheable() || item.type.isLiveStream()) {
                    break;
                }
                if (this.cacheService != null) {
                    this.cacheService.download(item.uri);
                }
                else {
                    final Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                    this.startService(downloadIntent);
                    break;
                }
                break;
            }
            // Delete needs a bound cache service; unlike group 19, there is no intent fallback.
            case 13: {
                if (this.playlist == null || this.cacheService == null) {
                    break;
                }
                final AudioItem item = this.playlist.getItem(itemId);
                if (item != null) {
                    this.cacheService.delete(item.uri);
                    break;
                }
                break;
            }
            case 14:
            case 15: {
                this.playTrack(itemId);
                getEventName();
                this.getString(R.string.Shoutcastradio_1608865194_40e74b06b3_activity_title);
                break;
            }
            // Pauses only when the service holds this list and the selected row is its current
            // track; other rows are ignored.
            case 16: {
                if (this.audioService == null || this.playlist == null) {
                    break;
                }
                if (!this.playlist.matches(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(itemId)) {
                    isCurrent = false;
                }
                if (!isCurrent) {
                    break;
                }
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                break;
            }
            // Same guard as the pause entry, but sends the stop action.
            case 17: {
                if (this.audioService == null || this.playlist == null) {
                    break;
                }
                if (!this.playlist.matches(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(itemId)) {
                    isCurrent = false;
                }
                if (!isCurrent) {
                    break;
                }
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                break;
            }
            // Resets the saved progress of the row to zero. If the row is the service's current
            // track, playback also stops. The list is redrawn only when something changed, which
            // needs the cache service unless the row was current.
            case 18: {
                if (this.audioService == null || this.playlist == null) {
                    break;
                }
                boolean changed = false;
                if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.audioService.stopPlayback();
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                    }
                    changed = true;
                }
                else if (this.cacheService != null) {
                    this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                    changed = true;
                }
                if (changed) {
                    final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                break;
            }
            // Deletes the cached file through the bound service, or with a DELETE intent when it
            // is not bound.
            case 19: {
                if (this.playlist == null) {
                    break;
                }
                final AudioItem item = this.playlist.getItem(itemId);
                if (item == null) {
                    break;
                }
                if (this.cacheService != null) {
                    this.cacheService.delete(item.uri);
                    break;
                }
                final Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
                this.startService(deleteIntent);
                break;
            }
        }
        return true;
    }
    
    /**
     * Inflates the controls, wires the buttons and list, restores the bundle state, and reads the
     * auto-play extra. It then chooses where the playlist comes from. Colors are applied last,
     * once every view exists.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Shoutcastradio_1608865194_40e74b06b3_activity_title);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // The inflated root keeps the id from radio_controls instead of taking over the
            // stub's.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        // Declares that the list's own size does not depend on its adapter's contents, which lets
        // RecyclerView skip a full relayout on content changes.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.stationId == -1) {
            this.stationId = ThemeHelper.getThemeId(this);
        }
        boolean showingTrackInfo = false;
        if (bundle != null) {
            // The local flag is true if the info dialog was showing or a fetch was in progress,
            // either of which must be resumed.
            showingTrackInfo = (this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo"));
            this.lastBadHtml = bundle.getString("LastBad7Html");
            final AudioItem pendingInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            showingTrackInfo = (pendingInfoItem != null || showingTrackInfo);
            this.pendingInfoItem = pendingInfoItem;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // A restored title is pushed into the view right away.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = this.getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.pendingAutoPlay = false;
        // When the manager is not already loading: an expandable playlist is loaded through the
        // manager, and a fixed one is built straight from the resource arrays and shown at once.
        if (!Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865194_40e74b06b3_track_types, R.array.Shoutcastradio_1608865194_40e74b06b3_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long oneDayInMilliSec;
                // The limit passed is 0 while an info dialog is being restored, and 86,400,000 ms
                // (one day) otherwise.
                if (this.showingTrackInfo || showingTrackInfo) {
                    oneDayInMilliSec = 0L;
                }
                else {
                    oneDayInMilliSec = 86400000L;
                }
                this.loadPlaylist(oneDayInMilliSec);
            }
            else {
                // Fixed playlist: the tracks are added from the four resource arrays, with the
                // current shuffle order and repeat OFF, and the result feeds the adapter without
                // any manager round trip.
                final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.path = "Shoutcastradio_1608865194_40e74b06b3/radio_playlist_75";
                final Playlist.PlaylistExpander tracksExpander = playlistExpander.addTracks(this, R.array.Shoutcastradio_1608865194_40e74b06b3_track_files, R.array.Shoutcastradio_1608865194_40e74b06b3_track_titles, R.array.Shoutcastradio_1608865194_40e74b06b3_track_descriptions, R.array.Shoutcastradio_1608865194_40e74b06b3_track_types);
                tracksExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracksExpander.shuffleMode = this.getPlayOrder();
                tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
                tracksExpander.ownerClassName = this.getClass().getName();
                this.playlist = tracksExpander.build();
                this.setupPlaylistAdapter();
            }
        }
        else {
            // While the manager is loading, the result will come by broadcast. A fresh start still
            // needs the expandable flag, and an ongoing expansion shows the spinner.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865194_40e74b06b3_track_types, R.array.Shoutcastradio_1608865194_40e74b06b3_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.isExpanding(this)) {
                this.startRefreshSpinner();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change music volume
        // on this screen.
        this.setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.initialRotation = defaultDisplay.getRotation();
        }
        this.applyThemeColors(-1);
    }
    
    /**
     * Managed dialogs: id 2 is the track-info dialog and id 3 the progress dialog shown while info
     * is fetched. They are created once and refreshed in onPrepareDialog; removeDialog forces a
     * fresh creation the next time.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // OK and cancel both clear showingTrackInfo, so a later recreation does not reopen
                // the dialog.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        Shoutcastradio_1608865194_40e74b06b3.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1608865194_40e74b06b3.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops and forgets the fetch, then removes the dialog so the next info
                // request builds a new one. Nothing happens if no task is running.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        if (Shoutcastradio_1608865194_40e74b06b3.this.infoTask != null) {
                            Shoutcastradio_1608865194_40e74b06b3.this.infoTask.cancel(true);
                            Shoutcastradio_1608865194_40e74b06b3.this.infoTask = null;
                            Shoutcastradio_1608865194_40e74b06b3.this.pendingInfoItem = null;
                            Shoutcastradio_1608865194_40e74b06b3.this.removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            }
        }
        return dialog;
    }
    
    /**
     * Share is pinned as an action with a share icon, or removed. Refresh is kept only when
     * needRefreshAction is set; in that case a stored spinner request is replayed now that the
     * item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshSpinner();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }
    
    /**
     * Cancels any info fetch, stops the blinker and drops the service reference before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingInfoItem = null;
        this.blinkTimer.stop();
        this.audioService = null;
        super.onDestroy();
    }
    
    /**
     * goto_current_track only reports that there is no current track. Refresh saves the list
     * position and then expands. The repeat entries need a playlist, and stop needs the service.
     * Items left unhandled go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                getEventName();
                this.getString(R.string.Shoutcastradio_1608865194_40e74b06b3_activity_title);
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.share: {
                String shareText = "";
                // When the service has a track, its now-playing text is used unless it is empty or
                // the no_track string, and a remote item's URI is appended after a space.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String currentTitle = this.audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, new Object[] { currentTitle });
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = this.buildNowPlayingText(this.playlist.getCurrentItem());
                }
                String text;
                // Empty text falls back to "listening to" plus the station name.
                if (shareText.length() == 0) {
                    text = this.getString(R.string.listening_to, new Object[] { ThemeHelper.getThemeName(this, this.stationId) });
                }
                else {
                    text = shareText;
                }
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlayOrder(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    public void onPause() {
        // The list position is saved on every pause, so it survives even if the process is killed.
        super.onPause();
        this.saveListPosition();
        this.configChanging = false;
    }
    
    /**
     * For id 2, copies the stored texts into the dialog, hiding empty sections. For id 3, starts
     * the fetch that fits the pending item's type; its result comes back through showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless the dialog is meant to be showing and its view exists.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // An empty or missing title shows the track_has_no_title text.
                titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
            }
            final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            // Each section (heading, divider line and text) is shown only when its value is
            // non-empty. Otherwise it is set GONE, so no blank rows remain.
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(this.trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            }
            else {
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
            final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(this.trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            }
            else {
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
            final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(this.trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            }
            else {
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
            final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(this.trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            }
            else {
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
            final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The saved scroll position is applied after layout through a posted
                        // runnable, and only when a description is shown.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Shoutcastradio_1608865194_40e74b06b3.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            }
            else {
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
        else if (id == 3) {
            // The local copy is what the callbacks capture, so later changes to the field do not
            // change which item they report.
            final AudioItem pendingInfoItem = this.pendingInfoItem;
            if (pendingInfoItem != null) {
                if (pendingInfoItem.type.isLiveStream()) {
                    // A live stream whose URL has not been marked bad gets a StreamInfoTask.
                    // Otherwise the dialog opens at once with empty stream info and no network
                    // request.
                    if (this.isNewError(pendingInfoItem.uri)) {
                        this.pendingInfoItem = pendingInfoItem;
                        final StreamInfoTask.Listener infoCallback = new StreamInfoTask.Listener() {
                            public final void onStreamInfo(final StreamInfo streamInfo) {
                                Shoutcastradio_1608865194_40e74b06b3.this.showTrackInfo(pendingInfoItem, streamInfo, null);
                            }
                        };
                        final StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
                        (this.infoTask = streamTask).execute(new String[] { pendingInfoItem.uri });
                    }
                    else {
                        this.showTrackInfo(pendingInfoItem, StreamInfo.empty(), null);
                    }
                }
                else {
                    this.pendingInfoItem = pendingInfoItem;
                    final InfoCallback trackInfoCallback = new InfoCallback() {
                        public final void onTrackInfo(final TrackInfo trackInfo) {
                            Shoutcastradio_1608865194_40e74b06b3.this.showTrackInfo(pendingInfoItem, StreamInfo.empty(), trackInfo);
                        }
                    };
                    // Bundled assets are read through an AssetFileDescriptor. Other items go to
                    // RemoteInfoTask by URI.
                    if (pendingInfoItem.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(trackInfoCallback);
                        this.infoTask = assetTask;
                        try {
                            final String uri = pendingInfoItem.uri;
                            final String folder = this.playlist != null ? this.playlist.folder : null;
                            String assetPath;
                            // The path is the playlist folder plus the URI. For example, folder
                            // "radio" and URI "a.mp3" give "radio/a.mp3"; with no folder or an
                            // empty one, the URI alone is used.
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + uri;
                            }
                            else {
                                assetPath = uri;
                            }
                            assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            this.infoTask = null;
                            this.pendingInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Shoutcastradio_1608865194_40e74b06b3.this.removeDialog(3);
                                        Shoutcastradio_1608865194_40e74b06b3.this.trackInfoTitle = pendingInfoItem.title;
                                        Shoutcastradio_1608865194_40e74b06b3.this.trackInfoAlbum = "";
                                        Shoutcastradio_1608865194_40e74b06b3.this.trackInfoArtist = "";
                                        Shoutcastradio_1608865194_40e74b06b3.this.trackInfoYear = "";
                                        Shoutcastradio_1608865194_40e74b06b3.this.trackInfoShoutcast = "";
                                        Shoutcastradio_1608865194_40e74b06b3.this.trackInfoDescription = pendingInfoItem.description;
                                        Shoutcastradio_1608865194_40e74b06b3.this.trackInfoScrollY = 0;
                                        Shoutcastradio_1608865194_40e74b06b3.this.showingTrackInfo = true;
                                        Shoutcastradio_1608865194_40e74b06b3.this.showDialog(2);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        final RemoteInfoTask remoteTask = new RemoteInfoTask(trackInfoCallback);
                        (this.infoTask = remoteTask).execute(new String[] { pendingInfoItem.uri });
                    }
                }
            }
            else if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1608865194_40e74b06b3.this.removeDialog(3);
                    }
                });
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Request codes 1 to 3 come from setSoundWithPermission. A first result of 0 is
     * PERMISSION_GRANTED, and an empty result array counts as a refusal. The pending request is
     * cleared for every code, including ones passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setTrackAsSound(this.pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setTrackAsSound(this.pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    // The alarm code 3 maps to sound type 4, as in setSoundWithPermission.
                    this.setTrackAsSound(this.pendingTrackIndex, 4);
                }
                break;
            }
        }
        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. An EXPANDED status triggers a new expansion,
        // SAVED reloads with the one-day limit, and any other status does nothing.
        if (this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        this.configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The item being fetched is saved only while a fetch is running; onCreate treats its
        // presence as a dialog to resume.
        if (this.pendingInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog only when it is showing. Otherwise the
        // key is left out, and onCreate's default of 0 applies.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Reads the player-type preference, and binds the audio service with the START action unless a
     * bind is active or pending. It registers the state, ringtone and playlist receivers through
     * LocalBroadcastManager, so they receive only broadcasts sent within the app's process. It
     * finishes by refreshing the player UI.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only if onStop has cleared it, which keeps one
        // registration per start.
        if (this.audioReceiver == null) {
            final IntentFilter audioFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, audioFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        this.refreshPlayerState();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if (this.playlistExpandable && !Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinding resets both flags, so the next onStart binds again.
        if (this.serviceBound) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Dropping these view references makes the next refresh look the views up again, and it
        // lets refreshPlayerState reload the title.
        this.trackTitleView = null;
        this.seekBar = null;
        // Collapses the refresh action; a new expansion restarts it.
        this.stopRefreshSpinner();
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    
    /**
     * Applies playlist-manager results. A load or expansion replaces the activity's playlist and
     * passes it on to the service. A missing saved file triggers an expansion, and expansion
     * errors stop the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean switchService = true;
                // The service takes the new list only if it holds no playlist or one matching the
                // old activity list. That is decided before the field is replaced, so a service
                // playing another station keeps it.
                if (Shoutcastradio_1608865194_40e74b06b3.this.audioService == null || (Shoutcastradio_1608865194_40e74b06b3.this.audioService.getPlaylist() != null && !Shoutcastradio_1608865194_40e74b06b3.this.audioService.getPlaylist().matches(Shoutcastradio_1608865194_40e74b06b3.this.playlist))) {
                    switchService = false;
                }
                final Playlist.RepeatMode defaultRepeatMode = defaultRepeatMode();
                // The current shuffle order is read before the swap so the new list inherits it.
                // The repeat mode is reset to OFF.
                final Playlist.ShuffleMode playOrder = Shoutcastradio_1608865194_40e74b06b3.this.getPlayOrder();
                final Playlist currentPlaylist = Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    (Shoutcastradio_1608865194_40e74b06b3.this.playlist = currentPlaylist).repeatMode = defaultRepeatMode;
                    Shoutcastradio_1608865194_40e74b06b3.this.playlist.shuffleMode = playOrder;
                    Shoutcastradio_1608865194_40e74b06b3.this.syncServicePlaylist(Shoutcastradio_1608865194_40e74b06b3.this.playlist);
                    // Sync comes before the adapter, so auto-play inside setupPlaylistAdapter sees
                    // the service already holding the new list.
                    Shoutcastradio_1608865194_40e74b06b3.this.setupPlaylistAdapter();
                    // The loaded list is written back to disk through the manager.
                    Shoutcastradio_1608865194_40e74b06b3.this.savePlaylist();
                    if (switchService) {
                        Shoutcastradio_1608865194_40e74b06b3.this.audioService.setPlaylist(Shoutcastradio_1608865194_40e74b06b3.this.playlist);
                        Shoutcastradio_1608865194_40e74b06b3.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1608865194_40e74b06b3.this.refreshPlayerState();
                    // A service paused on this list makes the time blink once the list is
                    // installed.
                    if (Shoutcastradio_1608865194_40e74b06b3.this.audioService != null && Shoutcastradio_1608865194_40e74b06b3.this.isThisPlaylistPlaying() && Shoutcastradio_1608865194_40e74b06b3.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1608865194_40e74b06b3.this.startBlinking();
                    }
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved playlist available, the list is rebuilt from resources.
                Shoutcastradio_1608865194_40e74b06b3.this.expandPlaylist();
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as the load case, minus the save, since the expansion request already asked
                // the manager to save afterwards. The spinner stops even when no playlist came
                // back.
                boolean switchService = true;
                if (Shoutcastradio_1608865194_40e74b06b3.this.audioService == null || (Shoutcastradio_1608865194_40e74b06b3.this.audioService.getPlaylist() != null && !Shoutcastradio_1608865194_40e74b06b3.this.audioService.getPlaylist().matches(Shoutcastradio_1608865194_40e74b06b3.this.playlist))) {
                    switchService = false;
                }
                final Playlist.RepeatMode defaultRepeatMode = defaultRepeatMode();
                final Playlist.ShuffleMode playOrder = Shoutcastradio_1608865194_40e74b06b3.this.getPlayOrder();
                final Playlist currentPlaylist = Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    (Shoutcastradio_1608865194_40e74b06b3.this.playlist = currentPlaylist).repeatMode = defaultRepeatMode;
                    Shoutcastradio_1608865194_40e74b06b3.this.playlist.shuffleMode = playOrder;
                    Shoutcastradio_1608865194_40e74b06b3.this.syncServicePlaylist(Shoutcastradio_1608865194_40e74b06b3.this.playlist);
                    Shoutcastradio_1608865194_40e74b06b3.this.setupPlaylistAdapter();
                    if (switchService) {
                        Shoutcastradio_1608865194_40e74b06b3.this.audioService.setPlaylist(Shoutcastradio_1608865194_40e74b06b3.this.playlist);
                        Shoutcastradio_1608865194_40e74b06b3.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1608865194_40e74b06b3.this.stopRefreshSpinner();
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {}
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status string is turned into the enum with valueOf, and only
                    // ERROR_EXPANDING has an effect.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING: {
                            Shoutcastradio_1608865194_40e74b06b3.this.stopRefreshSpinner();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }
    
    /**
     * Mirrors the service's broadcasts in the controls. Every broadcast is ignored unless the
     * service holds this playlist, so another station's playback never changes this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Shoutcastradio_1608865194_40e74b06b3.this.isThisPlaylistPlaying()) {
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                // Preparing shows the title and the pause button with zero time. Stopped resets
                // progress, shows play and blanks the title. Playing refreshes and restarts the
                // progress loop. Paused shows play and starts blinking. Every state also redraws
                // the list.
                switch (playbackState) {
                    case Preparing: {
                        if (Shoutcastradio_1608865194_40e74b06b3.this.audioService != null) {
                            Shoutcastradio_1608865194_40e74b06b3.this.setTrackTitle(Shoutcastradio_1608865194_40e74b06b3.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1608865194_40e74b06b3.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1608865194_40e74b06b3.this.stopBlinking();
                        if (Shoutcastradio_1608865194_40e74b06b3.this.seekBar != null) {
                            Shoutcastradio_1608865194_40e74b06b3.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1608865194_40e74b06b3.this.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        Shoutcastradio_1608865194_40e74b06b3.this.resetProgress();
                        Shoutcastradio_1608865194_40e74b06b3.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1608865194_40e74b06b3.this.stopBlinking();
                        // A stopped service blanks the title unless it already reads no_track.
                        if (Shoutcastradio_1608865194_40e74b06b3.this.statusText != null && !Shoutcastradio_1608865194_40e74b06b3.this.statusText.equals(Shoutcastradio_1608865194_40e74b06b3.this.getString(R.string.no_track))) {
                            Shoutcastradio_1608865194_40e74b06b3.this.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Shoutcastradio_1608865194_40e74b06b3.this.refreshPlayerState();
                        Shoutcastradio_1608865194_40e74b06b3.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1608865194_40e74b06b3.this.stopBlinking();
                        break;
                    }
                    case Paused: {
                        Shoutcastradio_1608865194_40e74b06b3.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1608865194_40e74b06b3.this.startBlinking();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final RecyclerView.Adapter adapter = Shoutcastradio_1608865194_40e74b06b3.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1608865194_40e74b06b3.this.seekBar != null) {
                    // The position comes from the SEEK_POSITION extra, defaulting to 0 when it is
                    // absent.
                    final int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1608865194_40e74b06b3.this.seekBar.setProgress(position);
                    Shoutcastradio_1608865194_40e74b06b3.this.setTimeText(TimeFormatter.format(position));
                }
                else {
                    final int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1608865194_40e74b06b3.this.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Non-empty text is blanked while the service is
                // stopped and the title shows something other than no_track, which keeps stale
                // track text off a stopped screen.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = Shoutcastradio_1608865194_40e74b06b3.this.getString(R.string.no_track);
                }
                else if (Shoutcastradio_1608865194_40e74b06b3.this.audioService != null && Shoutcastradio_1608865194_40e74b06b3.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1608865194_40e74b06b3.this.statusText != null && !Shoutcastradio_1608865194_40e74b06b3.this.statusText.equals(Shoutcastradio_1608865194_40e74b06b3.this.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                Shoutcastradio_1608865194_40e74b06b3.this.setTrackTitle(nowPlayingText);
            }
            else if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action) && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1608865194_40e74b06b3.this.setTrackTitle(errorMessage);
                }
            }
        }
    }
    
    /**
     * Reconciles each playlist entry's cache record with the files on disk and, if a service is
     * bound, with what it is playing. It returns whether any record changed, and onPostExecute
     * then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * The activity whose playlist, audio service and cache service the task reads.
         */
        Shoutcastradio_1608865194_40e74b06b3 activity;
        
        @Override
        protected final Object doInBackground(final Object[] array) {
            final Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.cacheService != null) {
                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    final boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                    // When the service holds another list, an empty item is used as the current
                    // one. isCurrent is always combined with samePlaylist before it changes a
                    // record.
                    final AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int size = this.activity.playlist.size();
                    // The loop checks for cancellation on every item, so cancelling in onStop ends
                    // the scan early.
                    for (int i = 0; i < size && !this.isCancelled(); ++i) {
                        final AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            final String uri = audioItem.uri;
                            final boolean isCurrent = audioItem.isSameAs(currentItem);
                            if (this.activity.cacheService.hasItem(uri)) {
                                final CacheItem item = this.activity.cacheService.getItem(uri);
                                // An entry marked cached loses that mark if caching is disabled or
                                // its file is gone. A DOWNLOADED entry not yet marked becomes
                                // complete if the file exists, and is reset to NONE if not.
                                if (item.cached) {
                                    if (!(cacheEnabled && this.activity.isCachedFileAvailable(item.fileName))) {
                                        this.activity.cacheService.setComplete(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && this.activity.isCachedFileAvailable(item.fileName)) {
                                        this.activity.cacheService.setComplete(uri, true);
                                    }
                                    else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = item.state;
                                // Queued entries are downloaded only when auto-download is
                                // enabled, and never for live or non-cacheable items.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                        this.activity.cacheService.download(audioItem.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    this.activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's record follows the service: STREAMING or PLAYING
                            // while it plays, PAUSED while paused. A stopped service leaves the
                            // record as it is.
                            if (samePlaylist && isCurrent) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else if (this.activity.audioService.isPaused()) {
                                    this.activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a service, only the file checks run, with the same outcomes as
                    // above.
                    final int size = this.activity.playlist.size();
                    for (int j = 0; j < size && !this.isCancelled(); ++j) {
                        final AudioItem audioItem = this.activity.playlist.getItem(j);
                        if (audioItem != null) {
                            final String uri = audioItem.uri;
                            if (this.activity.cacheService.hasItem(uri)) {
                                final CacheItem item = this.activity.cacheService.getItem(uri);
                                if (item.cached) {
                                    if (cacheEnabled && this.activity.isCachedFileAvailable(item.fileName)) {
                                        continue;
                                    }
                                    this.activity.cacheService.setComplete(uri, false);
                                }
                                else {
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && this.activity.isCachedFileAvailable(item.fileName)) {
                                        this.activity.cacheService.setComplete(uri, true);
                                    }
                                    else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null) {
                final AudioCacheService service = this.activity.cacheService;
            }
            return changed;
        }
        
        @Override
        protected final void onCancelled() {
        }
        
        @Override
        protected final void onPostExecute(final Object result) {
            final Boolean changed = (Boolean)result;
            // The boxed result is redrawn only if the task was not cancelled, something changed
            // and the list still exists.
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
