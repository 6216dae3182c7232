/*
 * Shows a radio playlist as a scrolling list with play, pause and stop controls, keeps it in step
 * with a bound AudioService, and offers track info, sharing, caching and sound-setting actions per
 * track. onCreate builds the playlist from resource arrays or asks the PlaylistManager service to
 * load or expand it; the reply arrives as a local broadcast to PlaylistManagerReceiver, which
 * installs it, hands it to the service and refreshes the adapter. onStart binds and registers
 * receivers, onStop undoes both and saves. AudioServiceReceiver updates the controls only while
 * isOwnPlaylistPlaying holds.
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

public class Shoutcastradio_1608869536_ac40a2e3b1 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{
    private static boolean enabled = true;

    /**
     * Static, so every instance of this screen shares one helper; shouldShowAds asks it whether
     * ads are on.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * Dialog id for the finished track-info dialog; onCreateDialog builds it once and
     * onPrepareDialog refills it from the trackInfo fields each time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Dialog id for the indeterminate progress dialog shown while track details are fetched; its
     * preparation is what starts the fetch, and showTrackInfoDialog removes it when the details
     * arrive.
     */
    private static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;

    /**
     * Background color of the controls bar, set by applyColors only when it is given something
     * other than -1.
     */
    private int controlsColor;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved under "StatusText" and shown again after recreation. The Stopped handling compares it
     * with the no_track string to decide whether to blank the title.
     */
    private String statusText;

    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy; the binder's
     * serviceRef.get() can yield null, which is why nearly every use checks it first.
     * onServiceDisconnected clears only serviceBound and leaves this reference in place.
     */
    private AudioService audioService;

    /**
     * Non-null only between registration in onStart and unregistration in onStop; the null check
     * in onStart keeps it from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Set to true by cacheConnection on connect and false on disconnect.
     */
    private boolean cacheBound;

    /**
     * Cache service instance taken from cacheConnection's binder; when it is null, the caching
     * menu actions fall back to starting AudioCacheService with intents.
     */
    private AudioCacheService audioCacheService;

    /**
     * Registered with broadcastManager in onStart and removed in onStop, with the same
     * null-guarded pairing as the other receivers.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Receives the PlaylistManager's load, expand, save and error broadcasts; it is the only path
     * by which a loaded or expanded playlist reaches this screen.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Obtained in onCreate; all three receivers are registered through it, so they hear only
     * broadcasts sent within this app process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Cancelled and dropped in onStop so a background pass over the cache does not outlive the
     * visible screen.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Content view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills its
     * rows and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Vertical scroll of the dialog's scroll view; saved under "TrackInfoScrollY", reset to 0 for
     * each new track, and reapplied by a posted scrollTo once the description is laid out.
     */
    int trackInfoScrollY;

    /**
     * Texts shown by the track-info dialog. Each one that is null or empty hides its heading,
     * divider and text row; showTrackInfoDialog sets artist, album and year to "" so those rows
     * stay hidden for the details it builds.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose details are being fetched; non-null means the wait dialog is still owed a
     * result. It is saved under "GettingTrackInfo", and a restored non-null value makes onCreate
     * force a fresh playlist load.
     */
    AudioItem pendingTrackItem;

    /**
     * Fetch task in flight for pendingTrackItem; cancelled when the wait dialog is cancelled or
     * the activity is destroyed, and cleared by showTrackInfoDialog when the result arrives.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Stream URI that isHtmlChanged compares against: a live stream whose URI equals it gets the
     * dialog without server details instead of a new StreamInfoTask. It is volatile because
     * background tasks may touch it, and it is saved under "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Decided in onCreate from the track type and file arrays. When true, the playlist comes
     * through the PlaylistManager service and is saved on stop and reloaded or re-expanded on
     * restart; when false it is built directly from the arrays.
     */
    private boolean playlistExpandable;

    /**
     * When set, track 0 is played once both the playlist and the service are ready; onCreate
     * always starts it as false.
     */
    private boolean autoPlayPending;

    private boolean resumed;

    /**
     * List of tracks, found in onCreate without a null check, so the layout must contain
     * R.id.recycler.
     */
    protected RecyclerView trackList;

    /**
     * Used both to restore the saved first-visible row and to read it back when saving.
     */
    protected LinearLayoutManager listLayoutManager;

    /**
     * Refresh item captured in onCreateOptionsMenu when needRefreshAction is set; expanding its
     * action view is how refresh progress is shown.
     */
    private MenuItem refreshMenuItem;

    /**
     * True when progress was requested before the menu existed; onCreateOptionsMenu shows it then.
     * Saved under "StartProgressWhenActionReady" so an expansion still running shows progress
     * after recreation.
     */
    private boolean refreshProgressShown;

    /**
     * Whether the options menu keeps its refresh item; true only for an expandable playlist, and
     * saved under "NeedRefreshAction".
     */
    private boolean needRefreshAction;

    /**
     * True from showTrackInfoDialog until the dialog's OK or cancel; onPrepareDialog fills the
     * dialog only while it is set, and a restored true forces a fresh playlist load.
     */
    boolean showingTrackInfo;

    /**
     * This screen's playlist. Its matches() against the service's playlist decides whether service
     * state belongs to this screen; it can be replaced by the service's own object so both share
     * one index and state.
     */
    private Playlist playlist;

    /**
     * Only cleared when the cache service disconnects.
     */
    private PlaylistLoader pendingInfoTask;

    /**
     * The views below are looked up lazily whenever the cached reference is null; onStop clears
     * seekBar and trackTitleView so they are found again in the new layout.
     */
    private SeekBar seekBar;

    private TextView currentTimeView;

    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 until onCreate resolves it through ThemeHelper; share actions use it to name the theme
     * when nothing better can be said.
     */
    int themeIndex = -1;

    /**
     * Ringtone type (1 ringtone, 2 notification, 3 alarm) and track index held across the
     * permission dialogs and the system settings screen; -1 in both means nothing is pending. The
     * type also serves as the permission request code, so onRequestPermissionsResult can tell the
     * cases apart.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionIndex = -1;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;

    /**
     * Starting tint for the controls until applyThemeColor resolves one from the theme or from
     * applyColors.
     */
    private int accentColor = 0xDFFFFFFF;

    /**
     * Derived by applyThemeColor from the toolbar theme, falling back to accentColor.
     */
    private int secondaryColor = 0xDFFFFFFF;

    /**
     * serviceBound is true between connection and onStop's unbind. bindRequested stops onStart
     * from binding a second time while a bind is still waiting for its connection; onStop resets
     * both so the next start binds again.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Gates for the context-menu entries and their handlers: with ringtone, notification and alarm
     * off, those entries are never added and their groups do nothing; track share and the share
     * action are on.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowTrackShare = true;
    private boolean allowShareAction = true;

    /**
     * Flipped on every blinker tick, so the time view alternates between shown and hidden.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the activity, so its posts run on the main thread; background callbacks use it
     * to touch dialogs and toasts.
     */
    private final Handler handler = new Handler();

    /**
     * Screen rotation recorded at onCreate.
     */
    private int displayRotation = -1;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent. It is
     * consumed once, by onServiceConnected or refreshAdapter, whichever first has both playlist
     * and service.
     */
    private int autoPlayTrack = -1;

    /**
     * Receives the AudioService binder; on connect it refreshes the controls, then reconciles this
     * screen's playlist with the service's and performs any pending auto-play.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder's service reference may come back null, so each step below checks
            // audioService again.
            audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            // A paused service playing this playlist starts the time blinking at once, matching
            // what the Paused broadcast would do.
            if ((audioService != null) && isOwnPlaylistPlaying()
                && (audioService.getState() == AudioService.PlaybackState.Paused))
            {
                if (blinker != null)
                {
                    blinker.start();
                }
            }
            // Reconciliation needs both sides: with no playlist yet, PlaylistManagerReceiver does
            // it once the playlist arrives.
            if ((playlist != null) && (audioService != null))
            {
                Playlist oldServicePlaylist = audioService.getPlaylist();
                // A non-empty service playlist that matches this one is adopted as the screen's
                // own object, so list and service share one current index and state. A non-empty
                // playlist that does not match is left alone, so another screen's playback
                // continues.
                if ((oldServicePlaylist != null) && (oldServicePlaylist.size() != 0))
                {
                    if (playlist.matches(oldServicePlaylist))
                    {
                        // Both the field and the adapter switch to the service's object; without
                        // the adapter update the list would keep showing the older copy's index.
                        playlist = oldServicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(oldServicePlaylist);
                        }
                    }
                }
                else
                {
                    // The service has no playlist or an empty one, so this screen's playlist is
                    // given to it, with auto-play off so handing it over does not start playback.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // The auto-play track plays only if the service is stopped, or paused on a
                // different playlist; returning to a paused playlist of this screen does not
                // restart it. Example: AutoPlayTrack 2 with a stopped service gives playTrack(2).
                // Both flags are then cleared so this happens once.
                if (autoPlayTrack >= 0)
                {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist())))
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                // Unlike refreshAdapter, this path plays track 0 without checking the service's
                // state.
                if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag changes; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * On connect, the cache service selects its shared data file and then merges this screen's own
     * cache file into it; the merge relies on the selection having happened first.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608869536_ac40a2e3b1_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // pendingInfoTask is dropped together with the connection.
            cacheBound = false;
            pendingInfoTask = null;
        }
    };

    /**
     * Each tick toggles the time view between visible and invisible. Every call site that stops
     * the blinker also sets the view visible, so the time is never left hidden.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                if (blinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Shows the service's position on the seek bar and time text, then reposts itself after 1000
     * ms only while the service is playing, so the loop ends by itself on pause or stop. A
     * position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                // Without a seek bar only the time text is updated, and the repost goes through
                // the time view's queue.
                if (seekBar != null)
                {
                    int pos = audioService.getPosition();
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    }
                    else
                    {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    int pos = audioService.getPosition();
                    if (pos != -1)
                    {
                        setCurrentTimeText(TimeFormatter.format(pos));
                    }
                    else
                    {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Ignores every broadcast unless the service's playlist matches this screen's, so playback
     * from another screen cannot change these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isOwnPlaylistPlaying())
            {
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // The state extra is an enum name; valueOf throws IllegalArgumentException for an
                // unknown name and NullPointerException for a missing one.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // Preparing shows the pause button and the new title, stops blinking and
                    // resets the time, so a track that is loading already looks like it is
                    // playing.
                    case Preparing:
                    {
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if ((blinker != null) && (currentTimeView != null))
                        {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }

                    case Stopped:
                    {
                        // onStop clears seekBar, so it is looked up again before being reset.
                        if (seekBar == null)
                        {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        if ((blinker != null) && (currentTimeView != null))
                        {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked when stopped, unless it already shows the no_track
                        // message, which stays.
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    }

                    case Playing:
                    {
                        // refreshPlaybackUi restarts the once-a-second progress updater, which
                        // stops itself whenever playback pauses or stops.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        if ((blinker != null) && (currentTimeView != null))
                        {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                    case Paused:
                    {
                        // Pausing shows the play button and starts the blinking time, which the
                        // next Preparing, Playing or Stopped stops.
                        updatePlayPauseButtons(false);
                        if (blinker != null)
                        {
                            blinker.start();
                        }
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
                // Every state change redraws the rows, so per-track indicators follow the service.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position extra defaults to 0 when it is missing; without a seek bar only the
                // time text moves.
                if (seekBar != null)
                {
                    int pos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
                else
                {
                    int pos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // An empty or missing text becomes the no_track message. Otherwise, a stopped
                // service blanks the title unless it already shows no_track, matching the Stopped
                // state handling.
                String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null)
                {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Stopped)
                    {
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
                        {
                            // clear the title while stopped
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action))
            {
                // A service error replaces the title with its message; a broadcast without a
                // message changes nothing.
                String message = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    setTrackTitle(message);
                }
            }

            return;
        }
    }

    /**
     * Handles the PlaylistManager's replies for this screen's playlist: install a loaded or
     * expanded playlist, start an expansion when nothing could be loaded, and end refresh progress
     * on expansion or its failure.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided against the previous playlist, before the field is replaced: true only
                // when a service exists and either holds no playlist or holds one matching the old
                // playlist. A service on some other playlist is not taken over.
                boolean replacePlaylist = true;
                if ((audioService == null)
                    || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().matches(playlist)))
                {
                    replacePlaylist = false;
                }
                // The modes are read before the playlist is swapped; getPlaylistMode reads the
                // current field, so the new playlist inherits the old one's shuffle mode. Repeat
                // is always OFF here.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // The manager keeps the result in a static slot; when it is null nothing changes.
                Playlist loadedPlaylist = Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // update the Audio Service's playlist to the current one
                    replacePlaylistFromService(playlist);

                    // refresh the list
                    refreshAdapter();

                    // Written straight back through the manager; the expanded branch does not do
                    // this because its expand request already asks for a save.
                    savePlaylist();

                    if (replacePlaylist)
                    {
                        // Gives the new object to the service only when it was not on another
                        // playlist, as decided above.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();
                    // start blinking if the service is paused
                    if ((audioService != null) && isOwnPlaylistPlaying()
                        && (audioService.getState() == AudioService.PlaybackState.Paused))
                    {
                        if (blinker != null)
                        {
                            blinker.start();
                        }
                    }
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Nothing could be loaded, so the playlist is rebuilt from the resource arrays,
                // which also shows refresh progress.
                expandPlaylist();
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same installation as for a loaded playlist, except for the save, and refresh
                // progress ends whether or not a playlist arrived.
                boolean replacePlaylist = true;
                if ((audioService == null)
                    || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().matches(playlist)))
                {
                    replacePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // update the Audio Service's playlist to the current one
                    replacePlaylistFromService(playlist);

                    // refresh the list
                    refreshAdapter();

                    if (replacePlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshProgress();
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // we don't need to do anything here
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // Only an expansion failure ends the refresh progress; any other status leaves it
                // running. A status name that is not a PlaylistStatus value makes valueOf throw.
                String statusName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                        {
                            hideRefreshProgress();
                            break;
                        }

                        default:
                        {
                            break;
                        }
                    }
                }
            }

            return;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }

            return;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Brings the cache service's records into line with the files on disk and with the service's
     * playback, one playlist item at a time on a background thread. It returns whether any record
     * changed, and onPostExecute then redraws the list on the main thread.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1608869536_ac40a2e3b1 activity;

        @Override
        protected final Object doInBackground(Object[] args)
        {
            boolean changed = false;
            if ((activity.playlist != null) && (activity.audioCacheService != null))
            {
                // With caching turned off, every record marked cached is treated as missing.
                boolean allowExternal = CacheSettings.isCacheEnabled();
                boolean allowAutoCache = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    // When the service plays some other playlist, the empty item stands in as
                    // current, so no row here is taken to be playing.
                    boolean ownPlaylistPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentItem = ownPlaylistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = activity.playlist.size();
                    // isCancelled is checked before each item, so onStop's cancel stops the pass
                    // part-way.
                    for (int i = 0; (i < itemCount) && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String audioUrl = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(audioUrl))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(audioUrl);
                                // A record marked cached whose file is gone, or with caching off,
                                // is marked incomplete. Example: a cached item whose file was
                                // deleted gets setComplete(url, false) and changed becomes true.
                                if (cacheItem.cached)
                                {
                                    if (!(allowExternal && activity.cacheFileExists(cacheItem.fileName)))
                                    {
                                        activity.audioCacheService.setComplete(audioUrl, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // Downloaded but not yet flagged complete: a present file
                                    // completes it, otherwise the record goes back to NONE.
                                    if (allowExternal && activity.cacheFileExists(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setComplete(audioUrl, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setState(audioUrl, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState itemState = cacheItem.state;
                                // Queued items start downloading only with auto-download on, and
                                // live streams are never downloaded.
                                if (allowAutoCache && (itemState == CacheItem.CacheState.QUEUED))
                                {
                                    // live streams are not cached
                                    if (item.isCacheable() && !item.type.isLiveStream())
                                    {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                }
                                else if (((itemState == CacheItem.CacheState.PLAYING) ||
                                          (itemState == CacheItem.CacheState.STREAMING)) &&
                                         (!ownPlaylistPlaying || !isCurrentItem))
                                {
                                    // A PLAYING or STREAMING mark on any item other than the one
                                    // the service is on is cleared to STOPPED.
                                    activity.audioCacheService.setState(audioUrl, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current item gets STREAMING, PLAYING or PAUSED to
                            // match the service, whether or not the cache already had a record for
                            // it.
                            if (ownPlaylistPlaying && isCurrentItem)
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.audioCacheService.setState(audioUrl, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setState(audioUrl, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    activity.audioCacheService.setState(audioUrl, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a service only the file checks run; no playback marks are set or
                    // cleared.
                    int itemCount = activity.playlist.size();
                    for (int i = 0; (i < itemCount) && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String audioUrl = item.uri;
                            if (activity.audioCacheService.hasItem(audioUrl))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(audioUrl);
                                if (cacheItem.cached)
                                {
                                    if (allowExternal && activity.cacheFileExists(cacheItem.fileName))
                                    {
                                        // A cached record with its file present needs no change
                                        // and is not counted.
                                        continue;
                                    }
                                    activity.audioCacheService.setComplete(audioUrl, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        // Records that are neither cached nor downloaded need no
                                        // file check.
                                        continue;
                                    }
                                    if (allowExternal && activity.cacheFileExists(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setComplete(audioUrl, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setState(audioUrl, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // A cancelled pass or one that changed nothing leaves the list as it is.
            Boolean changed = (Boolean)result;
            if (!isCancelled() && changed && (activity.trackList != null))
            {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Brings the controls up to date from the service, but only when the service's playlist is
     * this screen's.
     */
    private void refreshPlaybackUi()
    {
        if ((audioService != null) && isOwnPlaylistPlaying())
        {
            if (audioService.hasTrack())
            {
                // The title is taken from the service only when the view reference is null, which
                // is the case after playTrack or onStop cleared it; otherwise the broadcasts keep
                // it current.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1)
                {
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
                else
                {
                    setCurrentTimeText("0:00");
                }
                // Starts the once-a-second position loop; a playing service is required, or the
                // time would not move.
                if (audioService.isPlaying() && (currentTimeView != null))
                {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
            else
            {
                // no track is playing
                setCurrentTimeText("0:00");
            }

            // Runs whether or not a track is loaded, so the buttons always follow isPlaying.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Asks the PlaylistManager to write the playlist to this screen's JSON file. The playlist is
     * passed through the manager's static slot, which is set before the service is started so it
     * is in place when the request runs.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.action.SAVE",
            null, this, Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1608869536_ac40a2e3b1_playlist.json");

        Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Builds share text from the item: its title, then artist, album and year in parentheses, each
     * only if non-empty, then the URI for remote items. Example: title "Evening", artist "A",
     * album "B", no year, not remote gives "Evening (A, B)". An item with no title yields just its
     * URI.
     */
    private String buildListeningText(AudioItem shareItem)
    {
        String listeningText = "";

        if (shareItem != null)
        {
            String episodeAlbum = shareItem.title;
            if ((episodeAlbum != null) && (episodeAlbum.length() > 0))
            {
                String episodeArtist = shareItem.artist;
                String episodeTitle = shareItem.album;
                String episodeYear = shareItem.year;

                boolean haveArtist = (episodeArtist != null) && (episodeArtist.length() > 0);
                boolean haveTitle = (episodeTitle != null) && (episodeTitle.length() > 0);
                boolean haveYear = (episodeYear != null) && (episodeYear.length() > 0);

                if (haveArtist || haveTitle || haveYear)
                {
                    // The parenthesis is added only when at least one of artist, album and year is
                    // present; the comma logic never puts a comma first.
                    episodeAlbum += " (";
                    if (haveArtist)
                    {
                        episodeAlbum += episodeArtist;
                        if (haveTitle)
                        {
                            episodeAlbum += ", " + episodeTitle;
                        }
                        if (haveYear)
                        {
                            episodeAlbum += ", " + episodeYear;
                        }
                    }
                    else if (haveTitle)
                    {
                        episodeAlbum += episodeTitle;
                        if (haveYear)
                        {
                            episodeAlbum += ", " + episodeYear;
                        }
                    }
                    else if (haveYear)
                    {
                        episodeAlbum += episodeYear;
                    }
                    episodeAlbum += ")";
                }
                if (shareItem.isRemote())
                {
                    if (episodeAlbum.length() > 0)
                    {
                        episodeAlbum += " ";
                    }
                    episodeAlbum += shareItem.uri;
                }

                listeningText = episodeAlbum;
            }
            else
            {
                String episodeTitle = shareItem.uri;
                if ((episodeTitle != null) && (episodeTitle.length() > 0))
                {
                    listeningText = shareItem.uri;
                }
            }
        }

        // The text is always wrapped in the listening_to format, including when it is empty.
        return getString(R.string.listening_to, listeningText);
    }

    /**
     * Asks the PlaylistManager to load this screen's saved JSON playlist, with maxAge in
     * milliseconds; 0 forces a fresh load. PlaylistManagerReceiver handles the LOADED and
     * NOT_LOADED replies.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.action.LOAD",
            null, this, Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1608869536_ac40a2e3b1_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Fills the track-info fields and swaps the wait dialog for the info dialog. The work is
     * posted to the handler because fetch callbacks may run off the main thread. The task and
     * pending item are cleared first, so cancelling the wait dialog no longer cancels a finished
     * task.
     */
    void showTrackInfoDialog(final AudioItem item, final StreamInfo streamInfo)
    {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null)
        {
            handler.post(
                new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);

                        String newTrackInfoShoutcast;
                        // The empty StreamInfo is recognised by identity; with it, or with null,
                        // only the item's title and description are shown.
                        if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
                        {
                            String newLine = System.getProperty("line.separator");

                            // A song title from the stream is placed after the item's title with a
                            // blank line between them.
                            if (streamInfo.getSongTitle().length() > 0)
                            {
                                trackInfoTitle = item.title + newLine + newLine + streamInfo.getSongTitle();
                            }
                            else
                            {
                                trackInfoTitle = item.title;
                            }

                            // The server's status, listener counts and bitrate are joined with the
                            // platform line separator into one block for the dialog.
                            newTrackInfoShoutcast = getString(
                                (streamInfo.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline);
                            newTrackInfoShoutcast += newLine + getString(R.string.metadata_current_listeners,
                                streamInfo.currentListeners, streamInfo.uniqueListeners);
                            newTrackInfoShoutcast += newLine + getString(R.string.metadata_peak_listeners,
                                streamInfo.peakListeners);
                            newTrackInfoShoutcast += newLine + getString(R.string.metadata_max_listeners,
                                streamInfo.maxListeners);
                            newTrackInfoShoutcast += newLine + getString(R.string.metadata_bitrate,
                                streamInfo.bitrate);
                        }
                        else
                        {
                            trackInfoTitle = item.title;
                            newTrackInfoShoutcast = "";
                        }
                        trackInfoShoutcast = newTrackInfoShoutcast;
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                        trackInfoDescription = item.description;

                        trackInfoScrollY = 0;

                        // Mark the dialog as "displayed", and show it
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);

                        isHtmlChanged(item.uri);
                    }
                });
        }
    }

    /**
     * Puts the shuffle mode on this screen's playlist and on the service's playlist, which may be
     * a different object, and saves its name under PLAYLIST_MODE. A toast appears only for
     * non-empty text, so callers passing null change the mode silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String text)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist oldPlaylist = null;
        if (audioService != null)
        {
            oldPlaylist = audioService.getPlaylist();
        }
        if (oldPlaylist != null)
        {
            oldPlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences settings = getPrefs();
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if ((text != null) && (text.length() > 0))
        {
            showToast(text);
        }

        return;
    }

    /**
     * The service gets the repeat mode through its setter rather than a field, and the name is
     * saved under REPEAT_MODE in the same shared preferences as the shuffle mode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String text)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences settings = getPrefs();
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((text != null) && (text.length() > 0))
        {
            showToast(text);
        }

        return;
    }

    /**
     * Both buttons call the same listener, which tells them apart by the button code; back or an
     * outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message,
        DialogInterface.OnClickListener okClickListener, DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes, okClickListener)
            .setNegativeButton(android.R.string.no, okClickListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * A request to show "playing" is turned into "not playing" when the service is on another
     * playlist, so this screen offers play. Exactly one of play and pause is visible afterwards.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        if (playing)
        {
            playing = isOwnPlaylistPlaying();
        }
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when there is no cache service or no file name; otherwise the cache service turns the
     * name into a path and the file's presence decides.
     */
    private boolean cacheFileExists(String fileName)
    {
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
            && new File(audioCacheService.getPath(fileName)).exists();
    }

    /**
     * True only for a non-null URI that differs from lastBadHtml. Example: lastBadHtml null and
     * URI "x" give true; a null URI gives false.
     */
    private boolean isHtmlChanged(String html)
    {
        boolean changed = false;

        if (html != null)
        {
            if (!html.equals(lastBadHtml))
            {
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Writes the ringtone type and index into the pending fields first, because the permission
     * dialog, the permission callback and onActivityResult read them later. Without storage
     * permission it shows a rationale or requests it, using the type as request code; with
     * permission it applies the sound at once.
     */
    private void handleStoragePermission(int ringtoneType, int item)
    {
        pendingPermissionType = ringtoneType;
        pendingPermissionIndex = item;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_NEGATIVE:
                                {
                                    pendingPermissionType = -1;
                                    pendingPermissionIndex = -1;
                                    break;
                                }

                                case DialogInterface.BUTTON_POSITIVE:
                                {
                                    // The request code is the pending type, so
                                    // onRequestPermissionsResult's cases 1 to 3 match the chosen
                                    // sound.
                                    ActivityCompat.requestPermissions(
                                        Shoutcastradio_1608869536_ac40a2e3b1.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingPermissionType);
                                    break;
                                }

                                default:
                                {
                                    pendingPermissionType = -1;
                                    pendingPermissionIndex = -1;
                                    break;
                                }
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface dialog)
                        {
                            pendingPermissionType = -1;
                            pendingPermissionIndex = -1;
                        }
                    });
            }
            else
            {
                ActivityCompat.requestPermissions(
                    this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    ringtoneType);
            }
            // The pending values stay in place here for the permission result to use.
            return;
        }

        // we already have permission
        switch (ringtoneType)
        {
            // Types 1, 2 and 3 map to ringtone, notification and alarm; any other value does
            // nothing but still clears the pending state below.
            case 1:
            {
                setAsSound(item, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2:
            {
                setAsSound(item, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3:
            {
                setAsSound(item, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
            {
                break;
            }
        }

        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * Gives newList to the audio service while keeping the service's position in it. If the
     * service already holds a playlist that matches newList but is not identical to it, the track
     * the service is on is looked up in newList. First the service list's own current index is
     * tried, if its item still equals the service's current item. Then newList is searched by
     * item, then by URL. The index is applied only when newList says it is valid. If the service's
     * playlist is a different one altogether, the method returns without touching the service.
     */
    private void replacePlaylistFromService(Playlist newList)
    {
        if ((audioService != null) && (newList != null))
        {
            Playlist oldServicePlaylist = audioService.getPlaylist();
            if (oldServicePlaylist != null)
            {
                // Runs before any comparison between the playlists.
                Playlist.prepare();

                // Compared with the current field, not newList; callers assign the field just
                // before, so when the service already holds this very object the index search is
                // skipped.
                if (!oldServicePlaylist.isIdentical(playlist))
                {
                    // this playlist is not the same as the one in the Audio Service
                    if (!oldServicePlaylist.matches(newList))
                    {
                        return;
                    }
                    // Example: the service list's index 4 still holds the service's current item,
                    // so newList keeps index 4; if not, the item is searched for in newList, then
                    // its URI, and -1 means it was not found.
                    int newTrackNum = oldServicePlaylist.getCurrentIndex();
                    if ((newTrackNum == -1) ||
                        !AudioItem.areSame(oldServicePlaylist.getItem(newTrackNum), audioService.getCurrentItem()))
                    {
                        AudioItem oldTrackItem = audioService.getCurrentItem();
                        if (oldTrackItem != null)
                        {
                            newTrackNum = newList.indexOf(oldTrackItem);
                            if (newTrackNum == -1)
                            {
                                // try again by matching URLs
                                newTrackNum = newList.indexOfUri(oldTrackItem.uri);
                            }
                        }
                        else
                        {
                            newTrackNum = -1;
                        }
                    }
                    // An index that is invalid or -1 leaves newList's own current index unchanged.
                    if (newList.isValidIndex(newTrackNum))
                    {
                        newList.setCurrentIndex(newTrackNum);
                    }
                }
                // The service's playback state is copied so the rows can show whether the current
                // track plays or is paused.
                newList.playbackState = audioService.getState();
            }

            // Reached whenever the service's playlist matches, is identical, or is absent.
            audioService.setPlaylist(newList);
            audioService.playerType = 3;
        }
    }

    private void showToast(String text)
    {
        // Empty or null text shows nothing.
        if ((text != null) && (text.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }

        return;
    }

    /**
     * -1 means the color is taken from the toolbar theme; if that theme cannot be resolved, the
     * previous accentColor stays. Since -1 is also opaque white, passing that color takes the
     * theme path too. The play, pause and stop icons are tinted with SRC_IN and the title and time
     * texts colored.
     */
    private void applyThemeColor(int accentColor)
    {
        if (accentColor == -1)
        {
            int themeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeId != 0)
            {
                accentColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeId));
                this.accentColor = accentColor;
            }
        }
        else
        {
            this.accentColor = accentColor;
        }

        secondaryColor = this.accentColor;
        int themeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeId != 0)
        {
            secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeId), this.accentColor);
        }

        ImageView playImage = (ImageView)findViewById(R.id.play);
        if (playImage != null)
        {
            playImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImage = (ImageView)findViewById(R.id.pause);
        if (pauseImage != null)
        {
            pauseImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleText = (TextView)findViewById(R.id.track_title);
        if (trackTitleText != null)
        {
            trackTitleText.setTextColor(this.accentColor);
        }

        TextView currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null)
        {
            currentTimeText.setTextColor(this.accentColor);
        }

        ImageView stopImage = (ImageView)findViewById(R.id.stop);
        if (stopImage != null)
        {
            stopImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        return;
    }

    /**
     * Asks in a dialog whether to open the system screen for this app's write-settings permission.
     * Yes starts it with request code 50, which onActivityResult recognises to continue with the
     * storage check; No or cancel clears the pending type and index.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int item)
    {
        pendingPermissionType = ringtoneType;
        pendingPermissionIndex = item;

        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_NEGATIVE:
                        {
                            pendingPermissionType = -1;
                            pendingPermissionIndex = -1;
                            break;
                        }

                        case DialogInterface.BUTTON_POSITIVE:
                        {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                            startActivityForResult(intent, 50);
                            break;
                        }

                        default:
                        {
                            pendingPermissionType = -1;
                            pendingPermissionIndex = -1;
                            break;
                        }
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public final void onCancel(DialogInterface dialog)
                {
                    pendingPermissionType = -1;
                    pendingPermissionIndex = -1;
                }
            });

        return;
    }

    /**
     * Looks the time view up lazily, so this works before and after onStop cleared the reference.
     */
    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }

        return;
    }

    /**
     * Moves this playlist's index to the chosen track, then gives the playlist to the service and
     * sends a play request for that index. Nothing is sent if the adapter or item is missing or
     * there is no service. Clearing the title view makes refreshPlaybackUi fetch the new title.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
        AudioItem item = null;
        if (adapter != null)
        {
            item = (AudioItem)adapter.getItem(index);
        }
        if ((item != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            startService(intent);

            trackTitleView = null;
            // If the service is not bound, the same intent binds it and the controls are refreshed
            // later in onServiceConnected.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }

        return;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream, and a ringtone is not being set on a device without
     * telephony. Each failure shows a long toast; otherwise SetRingtoneService receives the item,
     * the playlist folder and the type.
     */
    private void setAsSound(int index, int ringtoneType)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem selectedFile = null;
                if (playlist.isValidIndex(index))
                {
                    selectedFile = playlist.getItem(index);
                }
                if (selectedFile != null)
                {
                    if (selectedFile.type.isLiveStream())
                    {
                        // we can't use streams as ringtones
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                    {
                        // Only ringtones need telephony; notification and alarm sounds pass this
                        // check on any device.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", selectedFile);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

        return;
    }

    /**
     * statusText is stored before the view lookup, so the text is kept for saving even when no
     * view is found.
     */
    private void setTrackTitle(String text)
    {
        statusText = text;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Accepts only the RingtoneManager alarm, ringtone and notification types and throws
     * IllegalArgumentException for anything else, so callers must pass those constants.
     */
    private String getSoundTypeName(int ringtoneType)
    {
        int resId;

        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_ALARM:
            {
                resId = R.string.alarm_sound;
                break;
            }

            case RingtoneManager.TYPE_RINGTONE:
            {
                resId = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION:
            {
                resId = R.string.notification_sound;
                break;
            }

            default:
            {
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        }

        return getString(resId);
    }

    /**
     * Always returns OFF, so every loaded or expanded playlist starts with repeat off.
     */
    private static Playlist.RepeatMode getRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    private static String buildEventName()
    {

        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from the resource arrays through the PlaylistManager. A skeleton
     * playlist with this screen's path, modes and owner class goes into the manager's static slot
     * before the EXPAND request, which names the arrays and the file to save to. Refresh progress
     * is shown until PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void expandPlaylist()
    {
        Intent intent =
            new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608869536_ac40a2e3b1/radio_playlist_112";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();

        Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
            R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1608869536_ac40a2e3b1_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshProgress();
    }

    /**
     * Creates the adapter on the first call, with this activity as context, click listener and
     * context-menu listener, and later only swaps its playlist. It then restores the saved scroll
     * and, if the service is bound, runs pending auto-play; without a service, both flags wait for
     * onServiceConnected.
     */
    private void refreshAdapter()
    {
        if (trackList == null)
        {
            return;
        }

        if (trackList.getAdapter() == null)
        {
            trackList.setAdapter(
                new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608869536_ac40a2e3b1));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if ((playlist != null) && (audioService != null))
        {
            // The auto-play track, or track 0 for a pending auto-play, plays only when the service
            // is stopped or paused on another playlist.
            if (autoPlayTrack >= 0)
            {
                boolean listsMatch = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !listsMatch))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending)
            {
                boolean listsMatch = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !listsMatch))
                {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }

        return;
    }

    /**
     * A shared file, separate from the per-activity getPreferences file. It holds the
     * PLAYLIST_MODE and REPEAT_MODE keys.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Prefers this playlist's mode, then the service's, and defaults to SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode mode = null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Scrolls to the row saved under "listIndex" in this activity's own preferences, or row 0 if
     * none was saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null)
        {
            int currentItem = settings.getInt("listIndex", 0);

            if (listLayoutManager != null)
            {
                listLayoutManager.scrollToPosition(currentItem);
            }
        }

        return;
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible, together with the
     * playlist's playback state and current index.
     */
    private void saveListPosition()
    {
        if (listLayoutManager != null)
        {
            int currentItem = listLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (currentItem == -1)
            {
                currentItem = 0;
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null)
            {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", currentItem);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

        return;
    }

    /**
     * True whenever the service's playlist matches this one, whether it is playing, paused or
     * stopped.
     */
    private boolean isOwnPlaylistPlaying()
    {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before Android M no runtime permission was needed, so this is true.
     */
    private boolean canWriteSettings()
    {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            result = Settings.System.canWrite(this);
        }

        return result;
    }

    /**
     * Assumes telephony when no TelephonyManager is available; only a phone type of NONE gives
     * false.
     */
    private boolean hasTelephony()
    {
        boolean result = true;

        TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if ((mgr != null) && (mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
        {
            // no telephony on this device
            result = false;
        }

        return result;
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the refresh item present, its action view expands now; otherwise the request is kept in
     * refreshProgressShown and onCreateOptionsMenu shows it. Example: onCreate during an expansion
     * runs before the menu exists, so the flag becomes true.
     */
    private void showRefreshProgress()
    {
        boolean startProgressWhenActionReady = true;

        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenActionReady = false;
        }
        refreshProgressShown = startProgressWhenActionReady;

        return;
    }

    /**
     * Clearing the flag also stops a later onCreateOptionsMenu from showing progress again.
     */
    private void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshProgressShown = false;

        return;
    }

    @Override
    public final void onTrackClick(int position)
    {
        // Negative positions, such as a row no longer in the adapter, are ignored.
        if (position < 0)
        {
            return;
        }
        playTrack(position);
        buildEventName();
        getString(R.string.Shoutcastradio_1608869536_ac40a2e3b1_activity_title);
    }

    /**
     * A background of -1 leaves the controls bar as it is; the foreground goes to applyThemeColor,
     * where -1 means the theme's color.
     */
    @Override
    protected final void applyColors(int backColor, int foreColor)
    {
        if (backColor != -1)
        {
            controlsColor = backColor;

            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null)
            {
                controls.setBackgroundColor(controlsColor);
            }
        }

        applyThemeColor(foreColor);

        return;
    }

    /**
     * Each entry uses its group id for the action and its item id for the track index, which
     * onContextItemSelected relies on. Group 6 is track info, 1 ringtone, 2 notification sound, 3
     * alarm sound and 4 share; the sound entries appear only when their flags allow.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index)
    {
        if ((playlist != null) && playlist.isValidIndex(index))
        {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null)
            {
                menu.setHeaderTitle(selectedItem.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                // A missing item still gets a header and the allowed sound and share entries, but
                // no info entry.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasTelephony())
            {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotificationSound)
            {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarmSound)
            {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowTrackShare)
            {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }

        return;
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1608869536_ac40a2e3b1_activity_title);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        // Only the shared layout is set here; onCreate inflates the radio controls into its
        // ViewStub afterwards.
        setContentView(R.layout.audio_main);

        return;
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();

        // The content ad goes into contentAdLayout after the base class has loaded its own ads.
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 50 is the request code used for the write-settings screen. If the permission is now
        // granted and a sound choice is still pending, the storage check continues; otherwise the
        // pending choice is dropped.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if ((pendingPermissionType != -1) && (pendingPermissionIndex != -1))
                {
                    handleStoragePermission(pendingPermissionType, pendingPermissionIndex);
                }
            }
            else
            {
                pendingPermissionType = -1;
                pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play gives this playlist to the service at its current index,
     * or 0 with no playlist; pause and stop are sent as service actions. Previous and next go
     * through the service only when it is on this playlist; otherwise only this playlist's index
     * moves and the list redraws, without playback.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int viewId = v.getId();
            switch (viewId)
            {
                case R.id.play:
                {
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent intent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        startService(intent);
                        buildEventName();
                        getString(R.string.Shoutcastradio_1608869536_ac40a2e3b1_activity_title);
                    }
                    break;
                }

                case R.id.pause:
                {
                    if (audioService != null)
                    {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }

                case R.id.stop:
                {
                    if (audioService != null)
                    {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }

                case R.id.prev:
                {
                    if (isOwnPlaylistPlaying())
                    {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null)
                    {
                        playlist.previous();
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                case R.id.next:
                {
                    if (isOwnPlaylistPlaying())
                    {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null)
                    {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                case R.id.indicator_shuffle:
                {
                    // Toggles between SEQUENTIAL and SHUFFLE, with a toast saying which is now on.
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }

                case R.id.indicator_repeat:
                {
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; with no playlist the
                    // cycle starts from OFF, so the first tap turns on ONE_TRACK.
                    Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch (repeatMode)
                    {
                        case OFF:
                        {
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK:
                        {
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS:
                        {
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                    break;
                }

                default:
                {
                    break;
                }
            }
        }

        return;
    }

    /**
     * The menu item id is the track index and the group id the action, as set up by
     * onCreateTrackContextMenu. Every group handled here returns true even when its checks let
     * nothing happen; unknown groups and index -1 go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemIndex = item.getItemId();
        if (itemIndex == -1)
        {
            return super.onContextItemSelected(item);
        }

        Intent intent = null;
        switch (item.getGroupId())
        {
            // Only records the item and shows the wait dialog; onPrepareDialog starts the fetch.
            case 6:
            {
                // track info
                if (playlist != null)
                {
                    AudioItem infoItem = playlist.getItem(itemIndex);
                    if (infoItem != null)
                    {
                        pendingTrackItem = infoItem;
                        showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                    }
                }
                break;
            }

            case 1:
            {
                // Write-settings permission comes first; once granted, handleStoragePermission
                // checks storage and then sets the sound.
                if (allowRingtone)
                {
                    if (canWriteSettings())
                    {
                        handleStoragePermission(1, itemIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, itemIndex);
                    }
                }
                break;
            }

            case 2:
            {
                if (allowNotificationSound)
                {
                    if (canWriteSettings())
                    {
                        handleStoragePermission(2, itemIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, itemIndex);
                    }
                }
                break;
            }

            case 3:
            {
                if (allowAlarmSound)
                {
                    if (canWriteSettings())
                    {
                        handleStoragePermission(3, itemIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, itemIndex);
                    }
                }
                break;
            }

            case 4:
            {
                // The share text comes from buildListeningText, with the theme name as the
                // fallback when it is empty.
                if (allowTrackShare)
                {
                    if (playlist != null)
                    {
                        AudioItem shareItem = playlist.getItem(itemIndex);
                        if (shareItem != null)
                        {
                            String listeningText = buildListeningText(shareItem);
                            if (listeningText.length() == 0)
                            {
                                listeningText = getString(R.string.listening_to,
                                    ThemeHelper.getThemeName(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;
            }

            // Downloads the track and plays it when ready. A PendingIntent for a play request at
            // this index carries the playlist id, manager prefix, title and a nested PendingIntent
            // that reloads the playlist file. Each PendingIntent gets its own request code from
            // RequestCodes.next, so an earlier one with the same intent is not reused with stale
            // extras.
            case 11:
            {
                // cache the track and play it when it is ready
                if (playlist != null)
                {
                    AudioItem cacheItem = playlist.getItem(itemIndex);
                    if ((cacheItem != null) && cacheItem.isCacheable() && !cacheItem.type.isLiveStream())
                    {
                        int requestCode = RequestCodes.next();
                        Playlist cachePlaylist = playlist;
                        String title = cacheItem.title;

                        Intent playIntent =
                            new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemIndex);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (cachePlaylist != null)
                        {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", cachePlaylist.id);
                        }
                        playIntent.putExtra(
                            "com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.getPrefix());
                        if ((title != null) && !title.isEmpty())
                        {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                        }
                        Intent loadIntent =
                            Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.createLoadIntent(
                                this, "Shoutcastradio_1608869536_ac40a2e3b1_playlist.json");
                        playIntent.putExtra(
                            "com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingIntent != null)
                        {
                            // With the cache service bound the request goes to it directly;
                            // otherwise a DOWNLOAD intent with auto-play and the play
                            // PendingIntent starts it.
                            if (audioCacheService != null)
                            {
                                audioCacheService.requestDownload(cacheItem.uri, false, true, pendingIntent);
                            }
                            else
                            {
                                Intent cacheIntent =
                                    new Intent(
                                        "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", cacheItem.uri);
                                cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            buildEventName();
                            getString(R.string.Shoutcastradio_1608869536_ac40a2e3b1_activity_title);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            case 12:
            {
                // start caching
                if (playlist != null)
                {
                    AudioItem cacheItem = playlist.getItem(itemIndex);
                    // Downloads without playing; non-cacheable items and live streams are skipped.
                    if ((cacheItem != null) && cacheItem.isCacheable() && !cacheItem.type.isLiveStream())
                    {
                        if (audioCacheService == null)
                        {
                            Intent cacheIntent =
                                new Intent(
                                    "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", cacheItem.uri);
                            cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                        else
                        {
                            audioCacheService.download(cacheItem.uri);
                        }
                    }
                }
                break;
            }

            case 13:
            {
                // cancel caching
                if ((playlist != null) && (audioCacheService != null))
                {
                    AudioItem cacheItem = playlist.getItem(itemIndex);
                    if (cacheItem != null)
                    {
                        audioCacheService.cancelDownload(cacheItem.uri);
                    }
                }
                break;
            }

            case 14:
            case 15:
            {
                playTrack(itemIndex);
                buildEventName();
                getString(R.string.Shoutcastradio_1608869536_ac40a2e3b1_activity_title);
                break;
            }

            // Pause and stop act only when this track is the service's current one on this
            // playlist, so another track's menu cannot halt playback.
            case 16:
            {
                if ((audioService != null) && (playlist != null)
                    && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }

            case 17:
            {
                if ((audioService != null) && (playlist != null)
                    && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }

            // Resets the track's saved progress to 0; if it is the service's current track,
            // playback stops first. Without the cache service only that stop happens, and the list
            // redraws only if something changed.
            case 18:
            {
                if ((audioService != null) && (playlist != null))
                {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case 19:
            {
                // delete the cached file
                if (playlist != null)
                {
                    AudioItem cacheItem = playlist.getItem(itemIndex);
                    if (cacheItem != null)
                    {
                        if (audioCacheService == null)
                        {
                            intent =
                                new Intent(
                                    "com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", cacheItem.uri);
                            startService(intent);
                        }
                        else
                        {
                            audioCacheService.delete(cacheItem.uri);
                        }
                    }
                }
                break;
            }

            default:
            {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Sets up the controls and list, restores saved dialog and status state, then obtains the
     * playlist. An expandable playlist is requested from the PlaylistManager unless it is already
     * busy loading; a plain one is built from the resource arrays at once. Theme colors are
     * applied last, after the controls exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        boolean autoRefresh;

        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608869536_ac40a2e3b1_activity_title);

        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout, so later lookups
            // such as R.id.music_controls find them.
            musicControls.setInflatedId(View.NO_ID); // keep the id of the inflated layout
            View controlsView = musicControls.inflate();
            if (controlsView == null)
            {
                musicControls.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // The list is required; findViewById is not null-checked here.
        trackList = (RecyclerView)findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);
        listLayoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(listLayoutManager);

        if (themeIndex == -1)
        {
            themeIndex = ThemeHelper.getThemeId(this);
        }

        if (savedInstanceState != null)
        {
            // autoRefresh starts as the saved dialog flag and becomes true if a fetch was pending;
            // either forces a fresh playlist load below.
            autoRefresh = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = autoRefresh;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
            {
                autoRefresh = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            refreshProgressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            autoRefresh = false;
        }

        Intent intent = getIntent();
        if (intent != null)
        {
            // The launching intent may name a track to play; refreshAdapter or onServiceConnected
            // plays it once.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // When the manager is already busy loading, no new request is made; the broadcast from
        // that load will deliver the playlist.
        if (!Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.isBusyLoading(this))
        {
            playlistExpandable =
                Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_types,
                    R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;

                // 24 × 60 × 60 × 1000 = 86,400,000 ms, so a saved playlist up to a day old is
                // accepted; 0 forces a fresh load when track info was open or pending.
                long maxAge = 24L * 60L * 60L * 1000L; // 1 day
                if (showingTrackInfo || autoRefresh)
                {
                    // force a refresh
                    maxAge = 0;
                }

                loadPlaylist(maxAge);
            }
            else
            {
                // Not expandable: the playlist is built here from the four resource arrays and
                // shown at once, without a service round trip.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608869536_ac40a2e3b1/radio_playlist_112";
                expander =
                    expander.addTracks(
                        this,
                        R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_files,
                        R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_titles,
                        R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_descriptions,
                        R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();

                refreshAdapter();
            }
        }
        else
        {
            // After recreation the saved flags are kept; on a fresh start they are computed, and
            // progress is shown if an expansion is running.
            if (savedInstanceState == null)
            {
                playlistExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_types,
                        R.array.Shoutcastradio_1608869536_ac40a2e3b1_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColor take the color from the toolbar theme.
        applyThemeColor(-1);

        return;
    }

    /**
     * Builds the two dialogs this screen uses; the base class handles other ids.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_TRACK_INFO:
            {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog =
                    new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener()
                            {
                                // OK and cancel both clear showingTrackInfo, so a later save does
                                // not restore a closed dialog.
                                @Override
                                public final void onClick(DialogInterface dialog, int buttonId)
                                {
                                    showingTrackInfo = false;
                                }
                            })
                        .setOnCancelListener(
                            new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public final void onCancel(DialogInterface dialog)
                                {
                                    showingTrackInfo = false;
                                }
                            })
                        .create();
                break;
            }

            case DIALOG_WAIT_FOR_TRACK_INFO:
            {
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                // Cancelling while a fetch runs stops the task and removes the dialog, so the next
                // showDialog creates and prepares it afresh and starts a new fetch.
                pdialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface dialog)
                        {
                            if (trackInfoTask != null)
                            {
                                trackInfoTask.cancel(true);

                                trackInfoTask = null;
                                pendingTrackItem = null;

                                // Mark this dialog as no longer displayed:
                                removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                            }
                        }
                    });
                break;
            }

            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * The share item is forced always visible with its icon, or removed when sharing is off. The
     * refresh item stays only for expandable playlists, and progress requested before the menu
     * existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (allowShareAction)
        {
            MenuItem shareAction = menu.findItem(R.id.share);
            if (shareAction != null)
            {
                shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareAction != null)
                {
                    shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareAction.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressShown)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any fetch, stops the blinker and drops the service reference before the base class
     * tears down.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        blinker.stop();
        audioService = null;

        super.onDestroy();

        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            case R.id.goto_current_track:
            {
                // Always shows the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }

            case R.id.refresh:
            {
                // The scroll position is saved before re-expansion so refreshAdapter can restore
                // it.
                saveListPosition();
                expandPlaylist();
                buildEventName();
                getString(R.string.Shoutcastradio_1608869536_ac40a2e3b1_activity_title);
                result = true;
                break;
            }

            case R.id.repeat_mode_all:
            {
                // Without a playlist the repeat items report false and go to the base class.
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                    break;
                }
                result = false;
                break;
            }

            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                    break;
                }
                result = false;
                break;
            }

            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                    break;
                }
                result = false;
                break;
            }

            case R.id.share:
            {
                // Prefers the service's now-playing text plus the URI of a remote current item,
                // even when the service is on another playlist; otherwise this playlist's current
                // item; the theme name is the final fallback. Text equal to no_track is not
                // shared.
                String message = "";
                if ((audioService != null) && audioService.hasTrack())
                {
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) && (trackTitle.length() > 0) &&
                        !trackTitle.equals(getString(R.string.no_track)))
                    {
                        message = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem selectedItem = audioService.getCurrentItem();
                    if ((selectedItem != null) && selectedItem.isRemote())
                    {
                        if (message.length() > 0)
                        {
                            message += " ";
                        }
                        message += selectedItem.uri;
                    }
                }
                else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
                {
                    message = buildListeningText(playlist.getCurrentItem());
                }
                if (message.length() == 0)
                {
                    message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);

                result = true;
                break;
            }

            case R.id.shuffle_mode_off:
            {
                // These return false after changing the mode, so the base class also receives the
                // item.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            }

            case R.id.shuffle_mode_on:
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            }

            case R.id.stop:
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            }

            default:
            {
                result = false;
                break;
            }
        }

        // Unhandled items, and handled ones that returned false, reach the base class.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saving on every pause keeps the scroll position for the next refreshAdapter.
        saveListPosition();
        resumed = false;

        return;
    }

    /**
     * Runs each time a dialog is shown. The info dialog's rows are refilled, and each empty field
     * hides its heading, divider and text. Preparing the wait dialog starts the fetch for
     * pendingTrackItem and chooses the task from the item type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case DIALOG_TRACK_INFO:
            {
                // Filled only while showingTrackInfo is set and the view exists; otherwise the
                // dialog keeps its last contents.
                if (showingTrackInfo && (trackInfoView != null))
                {
                    TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (text != null)
                    {
                        // An empty title is replaced by the track_has_no_title message.
                        String info = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle
                                : getString(R.string.track_has_no_title);
                        text.setText(info);
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll is applied after a post, once the new description has
                                // been laid out; scrolling at once would be clamped to the old
                                // content height.
                                scrollView.post(
                                    new Runnable()
                                    {
                                        @Override
                                        public final void run()
                                        {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                            }
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case DIALOG_WAIT_FOR_TRACK_INFO:
            {
                // No item means there is nothing to fetch, so the dialog is removed and a toast
                // shown instead.
                final AudioItem trackItem = pendingTrackItem;
                if (trackItem != null)
                {
                    if (trackItem.type.isLiveStream())
                    {
                        // A live stream gets a stream-info fetch, unless its URI equals
                        // lastBadHtml, in which case the dialog appears at once without server
                        // details.
                        if (isHtmlChanged(trackItem.uri))
                        {
                            pendingTrackItem = trackItem;
                            StreamInfoTask task = new StreamInfoTask(new Shoutcastradio_1608869536_ac40a2e3b1$15(this, trackItem));
                            trackInfoTask = task;
                            task.execute(new String[] { trackItem.uri });
                        }
                        else
                        {
                            // same stream as before: show the dialog without server details
                            showTrackInfoDialog(trackItem, StreamInfo.empty());
                        }
                    }
                    else
                    {
                        pendingTrackItem = trackItem;
                        InfoLoadedCallback callback = new InfoLoadedCallback(this, trackItem);

                        // Asset tracks are opened from the app's assets; remote tracks are fetched
                        // by URL.
                        if (trackItem.isAsset())
                        {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try
                            {
                                String filePath = trackItem.uri;
                                String dirPath = playlist != null ? playlist.folder : null;
                                // The playlist folder is prefixed when present. Example: folder
                                // "radio" and URI "a.mp3" open "radio/a.mp3".
                                if ((dirPath != null) && !"".equals(dirPath))
                                {
                                    filePath = dirPath + "/" + filePath;
                                }
                                task.execute(new AssetFileDescriptor[] { getAssets().openFd(filePath) });
                            }
                            catch (IOException e)
                            {
                                // When the asset cannot be opened, the task is dropped and the
                                // dialog removal and toast are posted to run after this prepare
                                // call returns.
                                e.printStackTrace();

                                trackInfoTask = null;
                                pendingTrackItem = null;

                                if (handler != null)
                                {
                                    handler.post(
                                        new Runnable()
                                        {
                                            @Override
                                            public final void run()
                                            {
                                                removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                                                Toast.makeText(
                                                    Shoutcastradio_1608869536_ac40a2e3b1.this,
                                                    getString(R.string.unable_to_access_url, trackItem.uri),
                                                    Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                }
                            }
                        }
                        else
                        {
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[] { trackItem.uri });
                        }
                    }
                }
                else if (handler != null)
                {
                    handler.post(
                        new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                                Toast.makeText(
                                    Shoutcastradio_1608869536_ac40a2e3b1.this, R.string.no_track_selected, Toast.LENGTH_SHORT)
                                    .show();
                            }
                        });
                }
                break;
            }

            default:
            {
                break;
            }
        }

        return;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1, 2 and 3 are the ringtone types used as request codes; a grant applies the sound to
     * the stored index, and a denial or empty result does nothing. The pending state is cleared in
     * every case, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * For expandable playlists, ads are refreshed and the manager's saved status decides: EXPANDED
     * re-expands from the arrays, SAVED reloads with a one-day limit, and any other status leaves
     * the current playlist.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAge = 24L * 60L * 60L * 1000L; // 1 day
                loadPlaylist(maxAge);
            }
        }

        return;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        return;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        return;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        resumed = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves under the keys onCreate reads. The scroll offset is read from the live dialog only
     * while it is shown; otherwise no offset is saved and onCreate uses 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null))
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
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
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressShown);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

        return;
    }

    /**
     * Binds the service with a START request unless a bind is done or pending, registers each
     * receiver once, then refreshes the controls, which changes nothing until the service has
     * connected.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter audioServiceFilter =
                new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                broadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter =
                new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter managerFilter =
                new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, managerFilter);
            }
        }

        refreshPlaybackUi();

        return;
    }

    /**
     * Saves the playlist if expandable and the manager is not already saving, cancels the cache
     * pass, unbinds, and unregisters the receivers. Clearing the view references makes them be
     * looked up again, and the next refreshPlaybackUi fetches the title anew. Hiding progress also
     * clears the saved request for it.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.isBusySaving(this))
        {
            savePlaylist();
        }

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Both flags are reset together so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        return;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
