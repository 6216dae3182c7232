/*
 * Runs one radio playlist screen on Android: it gets a Playlist, shows it in a RecyclerView, and
 * drives playback through a bound AudioService. The playlist comes from one of two sources. In the
 * first, the Shoutcastradio_1608869582_69ece391d6_PlaylistManager service loads or expands it,
 * then announces the result through local broadcasts that PlaylistManagerReceiver handles. In the
 * second, onCreate builds it directly from resource arrays. Most of the state is shared between
 * the fields `playlist` and `audioService`. Almost every UI update first checks
 * isPlayingThisPlaylist, so playback of another list does not change this screen. onStart binds
 * the service and registers the receivers, and onStop undoes both. Track-info dialogs, ringtone
 * setting behind two permission steps, sharing, and cache-state syncing hang off the track context
 * menu and the options menu.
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
 * The activity is its own click listener for the transport buttons and its own track-click and
 * context-menu listener for PlaylistAdapter. AndromoActivity calls the overridden hooks such as
 * setContentLayout, getActivityType, shouldShowAds and applyColors.
 */
public class Shoutcastradio_1608869582_69ece391d6 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
  private static boolean firstRun = true;
  /**
   * Static, so a single AdHelper serves every instance of this screen; shouldShowAds asks it with
   * the key "none".
   */
  private static AdHelper adHelper = new AdHelper();

  /**
   * -1 means not yet resolved; onCreate fills it from ThemeHelper, and the share fallbacks use it
   * to get the theme name.
   */
  int themeResId = -1;
  private LocalBroadcastManager broadcastManager;
  private AudioServiceReceiver audioReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  /**
   * Cancelled and dropped in onStop so a running cache sync does not outlive the visible screen.
   */
  private CacheSyncTask cacheTask;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * True while the track-info dialog (id 2) is up; the dialog's OK and cancel handlers clear it,
   * and onSaveInstanceState persists it so a recreated activity can show the dialog again.
   */
  boolean showingTrackInfo;
  /**
   * Inflated by onCreateDialog(2) and filled by onPrepareDialog(2); while it is null there is
   * nothing to fill.
   */
  private View trackInfoView;
  // Needed to save dialog state across activity instance changes.
  int trackInfoScrollY;
  /**
   * These strings are the content of dialog 2; showTrackInfo or the InfoCallback writes them
   * before calling showDialog(2), and the bundle round-trip keeps them across recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * The item whose info lookup is in flight; non-null tells onPrepareDialog(3) to start a lookup,
   * and every success, error and cancel path resets it to null.
   */
  AudioItem gettingTrackInfo;
  /**
   * Kept so the progress dialog's cancel handler and onDestroy can cancel the running lookup task.
   */
  TrackInfoTask trackInfoTaskRef;
  /**
   * URI of the last live stream whose lookup failed; isNewHtml compares against it so a repeated
   * request for that stream skips the network. It is volatile so a write made from the task's
   * error callback is seen by later reads.
   */
  volatile String lastBadHtml;

  /**
   * The list the adapter shows. It is replaced when the manager broadcasts a new one, or when the
   * service already holds a matching instance.
   */
  private Playlist playlist;
  private PlaylistLoader pendingLoader;
  /**
   * True when Playlist.isExpandable says the track resources need the manager to expand them. In
   * that case the screen loads or expands through the manager, shows the refresh action, and saves
   * in onStop.
   */
  private boolean playlistExpandable;
  /**
   * When true, track 0 starts once both the playlist and the service are available. onCreate sets
   * it to false, and it is cleared again after use.
   */
  private boolean autoPlayPending;

  /**
   * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
   */
  private boolean retainingInstance;

  /**
   * Remembers a request to show the refresh progress before the menu item exists.
   * onCreateOptionsMenu acts on it and collapseRefreshAction clears it.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is true exactly when the list
   * is expandable.
   */
  private boolean needRefreshAction;
  private MenuItem refreshItem;

  private TextView currentTimeView;
  private SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private TextView trackTitleView;
  /**
   * The last text given to setTrackTitle. It is saved in the bundle, and several paths compare it
   * to the no_track string to decide whether to blank the title.
   */
  private String statusText;

  private boolean cacheBound;
  private AudioCacheService cacheService;

  /**
   * Refreshed from PodcastPreferences each time onStart runs.
   */
  private PlayerType streamType = PlayerType.STREAM;
  /**
   * A single Toast reused by showToast, so quick repeated mode changes replace the text instead of
   * queuing several toasts.
   */
  private Toast toast = null;

  /**
   * Both colours start at a fixed value and are overwritten by applyThemeColors; they keep the
   * start value only when no toolbar theme attribute resolves and no explicit colour is passed.
   */
  private int primaryColor = -536870913;
  private int secondaryColor = -536870913;
  private int bgColor;
  /**
   * Carry a ringtone request (1 ringtone, 2 notification, 3 alarm, with the track index) across
   * the write-settings screen and the storage permission prompt; -1 in either means nothing is
   * pending.
   */
  private int pendingRingtoneType = -1;
  private int pendingTrackIndex = -1;

  private AudioService audioService;
  /**
   * serviceBound turns true in onServiceConnected. bindRequested turns true as soon as bindService
   * is called, so onStart does not bind twice before the connection arrives. onStop resets both.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * These three flags gate both the context-menu entries and their handlers for ringtone,
   * notification sound and alarm sound.
   */
  private boolean canSetRingtone = false;
  private boolean canSetNotificationSound = false;
  private boolean canSetAlarmSound = false;
  private boolean canShare = true;
  private boolean showShareAction = true;
  private boolean blinkVisible = false;
  /**
   * Read once in onCreate from the default display.
   */
  private int displayRotation = -1;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. Whichever of
   * onServiceConnected and setupPlaylistView first has both a playlist and a service consumes it
   * and resets it to -1, so it fires at most once.
   */
  private int autoPlayTrack = -1;
  /**
   * Each tick applies the current blinkVisible and then flips it. Starting from false, the time
   * view goes INVISIBLE, then VISIBLE, and so on, which makes the paused position flash.
   * stopBlinking leaves it VISIBLE.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (currentTimeView != null) {
        if (blinkVisible) {
          currentTimeView.setVisibility(TextView.VISIBLE);
        } else {
          currentTimeView.setVisibility(TextView.INVISIBLE);
        }
        blinkVisible = !blinkVisible;
      }
    }
  });

  /**
   * Created with the activity, and used by the lookup callbacks to post dialog and toast work to
   * that thread.
   */
  private final Handler handler = new Handler();

  /**
   * Self-rescheduling ticker. It reads the service position, updates the seek bar if one is
   * attached and the time text, and posts itself again 1000 ms later only while the service
   * reports playing, so it stops by itself after pause or stop. A position of -1 shows as "0:00".
   */
  private Runnable progressUpdater = new Runnable() {
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setCurrentTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        } else {
          int position = audioService.getPosition();
          if (position != -1) {
            setCurrentTime(TimeFormatter.format(position));
          } else {
            setCurrentTime("0:00");
          }
          if (audioService.isPlaying()) {
            currentTimeView.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
  };

  /**
   * Receives the service's local broadcasts. It returns at once unless the service's playlist
   * matches this screen's list, so playback started from another list leaves this UI alone.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!isPlayingThisPlaylist()) {
        // Not playing this playlist.
        return;
      }
      RecyclerView.Adapter adapter;
      if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
        intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
        // The STATE extra must be the name of a PlaybackState constant; Enum.valueOf throws on a
        // null or unknown name.
        AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
        switch (playbackState) {
          // Preparing shows the service's now-playing text, switches to the pause button, and
          // resets the seek bar and the time to zero before any position arrives.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayButtons(true);
            stopBlinking();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          // Stopped clears the title unless the title already shows the no_track text, which is
          // kept.
          case Stopped:
            resetSeekBar();
            updatePlayButtons(false);
            stopBlinking();
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          // refreshPlaybackUi restarts the one-second position ticker, which stopped itself when
          // playback last paused or stopped.
          case Playing:
            refreshPlaybackUi();
            updatePlayButtons(true);
            stopBlinking();
            break;
          case Paused:
            updatePlayButtons(false);
            startBlinking();
            break;
          default:
            break;
        }
        // Redraws the rows so each one shows the new playback state.
        adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.format(position));
        } else {
          int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
          setCurrentTime(TimeFormatter.format(position));
        }
      } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = getString(R.string.no_track);
        } else {
          if (audioService != null) {
            if (audioService.getState() == AudioService.PlaybackState.Stopped) {
              if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                nowPlaying = "";
              }
            }
          }
        }
        setTrackTitle(nowPlaying);
      } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
        String msg = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
        if (msg != null) {
          setTrackTitle(msg);
        }
      }
    }
  }

  /**
   * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions, and
   * unregistered in onStop.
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

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Turns the playlist manager's load, expand and error broadcasts into UI and service updates.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before `playlist` is replaced, so the comparison uses the old list. A service
        // with no playlist also counts as a match, so it receives the new list.
        boolean playingThisList = (audioService != null) && (   (audioService.getPlaylist() == null)
            || audioService.getPlaylist().matches(playlist));
        // A reloaded list always starts with repeat OFF and inherits the current shuffle mode.
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        // The manager hands the list over through a static holder instead of through the broadcast
        // intent; when that holder is null, nothing changes.
        Playlist loadedPlaylist = Shoutcastradio_1608869582_69ece391d6_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // The order matters. updateLoadedPlaylist first copies the service's current track into
          // the new list, then the adapter is rebound, and then the manager is asked to persist
          // the result.
          updateLoadedPlaylist(playlist);
          setupPlaylistView();
          savePlaylist();
          if (playingThisList) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          refreshPlaybackUi();  // To set stop/play/pause icons if needed.
          // Restores the flashing time if the service was paused on this list when the list
          // arrived.
          if (audioService != null && isPlayingThisPlaylist() &&
              audioService.getState() == AudioService.PlaybackState.Paused) {
            startBlinking();
          }
        }
      } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // When the manager could not load a saved list, the screen rebuilds it from the resource
        // arrays; that in turn ends with PLAYLIST_EXPANDED or an ERROR broadcast.
        expandPlaylist();
      } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same handling as PLAYLIST_LOADED, except that no save is requested here, because
        // expandPlaylist already asked the manager to save after expanding.
        boolean playingThisList = (audioService != null) && (   (audioService.getPlaylist() == null)
            || audioService.getPlaylist().matches(playlist));
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Shoutcastradio_1608869582_69ece391d6_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          updateLoadedPlaylist(playlist);
          setupPlaylistView();
          if (playingThisList) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        // Runs even when no list came back, so the refresh progress always stops when expansion
        // ends.
        collapseRefreshAction();
      } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.ERROR".equals(action)) {
        // Only ERROR_EXPANDING changes the UI, by stopping the refresh progress; other statuses
        // are ignored. The extra must name a PlaylistStatus constant or valueOf throws.
        String statusString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(statusString);
          switch (status) {
            case ERROR_EXPANDING:
              collapseRefreshAction();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Binding callbacks. On connect, the screen takes the service from the binder, syncs buttons and
   * blinking, reconciles the playlist with the service, and then runs any pending autoplay. The
   * code treats a null from serviceRef.get() as having no service.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
      audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
      serviceBound = true;
      refreshPlaybackUi();
      if (audioService != null) {
        if (isPlayingThisPlaylist()) {
          if (audioService.getState() == AudioService.PlaybackState.Paused) {
            startBlinking();
          }
        }
      }
      // If we got a playlist, pass it to the service.
      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        boolean serviceListEmpty = ((servicePlaylist == null)
                                  || (servicePlaylist.size() == 0));
        if (serviceListEmpty) {
          // The list the service was using is empty. Give it
          // our new playlist.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        } else if (playlist.matches(servicePlaylist)) {
          // The service is using the same playlist but it
          // has a new instance of the object. We need to
          // update the adapter.
          playlist = servicePlaylist;
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
        // An explicit track index takes priority over autoPlayPending. It plays only when the
        // service is stopped, or paused on a different list, so playback already under way on this
        // list is not restarted. Both flags are cleared whether or not it played.
        if (autoPlayTrack >= 0) {
          if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
          autoPlayPending = false;
          return;
        } else if (autoPlayPending) {
          playTrack(0);
          autoPlayPending = false;
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      serviceBound = false;
    }
  };

  /**
   * Connection to the audio cache service. On connect it calls select with two cache file names in
   * turn; on disconnect it also drops pendingLoader.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
      cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
      cacheBound = true;
      cacheService.select("audio_cache.dat");
      cacheService.select("Shoutcastradio_1608869582_69ece391d6_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      pendingLoader = null;
    }
  };

  @Override
  public String[] getActivityClasses() {
    // The class list comes straight from the activity_000_classes string array resource.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityType() {
    return "Radio";
  }

  @Override
  protected String getActivityTitle() {
    return getString(R.string.Shoutcastradio_1608869582_69ece391d6_activity_title);
  }

  @Override
  protected boolean shouldShowAds() {
    // Ads show only when the shared AdHelper enables them for the key "none".
    return  adHelper.isEnabled(this, "none");
  }

  @Override
  protected void setContentLayout() {
    setContentView(R.layout.audio_main);
  }

  @Override
  public void loadAds() {
    super.loadAds();
    // Besides the base ads, a content ad is loaded into contentAdLayout.
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Handles the transport controls and mode indicators. Play, pause and stop are sent to the
   * service as intents through startService. Previous and next go through the service only when it
   * plays this list; otherwise they just move the local cursor. The shuffle and repeat indicators
   * change modes.
   */
  @Override
  public void onClick(View view) {
    if (view == null) {
      return;
    }
    int id = view.getId();
    if (id == R.id.play) {
      if (audioService != null) {
        // The service gets this list before the play intent is started, so the TRACK_INDEX extra
        // refers to this list. With no playlist, the index falls back to 0.
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
        startService(intent);
        getEventName();
        getString(R.string.Shoutcastradio_1608869582_69ece391d6_activity_title);
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(intent);
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
    } else if (id == R.id.prev) {
      if (isPlayingThisPlaylist()) {
        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
      if (isPlayingThisPlaylist()) {
        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
      if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if (id == R.id.indicator_repeat) {
      // Each tap moves the repeat mode one step: OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
      // With no playlist, the mode reads as OFF, so the first tap selects ONE_TRACK.
      Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
      switch (repeatMode) {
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
   * The intent carries only the file name. The list itself goes through the manager's static
   * holder, which is set before startService so the manager finds it when the save action runs.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608869582_69ece391d6_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869582_69ece391d6_playlist.json");
    // Hand the playlist to the manager so the service can save it.
    Shoutcastradio_1608869582_69ece391d6_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Builds share text from an item's tags. With title "T", artist "A", album "B" and year "Y" the
   * result is "T (A, B, Y)". With only album and year it is "T (B, Y)". A remote item also gets "
   * " plus its URI appended. With no title, the URI alone is used. The result always passes
   * through the listening_to format, even for a null item.
   */
  private String describeNowPlaying(AudioItem item) {
    String text = "";
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean haveArtist = false;
        boolean haveAlbum = false;
        boolean haveYear = false;
        if (artist != null && artist.length() > 0) {
          haveArtist = true;
        }
        if (album != null && album.length() > 0) {
          haveAlbum = true;
        }
        if (year != null && year.length() > 0) {
          haveYear = true;
        }
        if (haveArtist || haveAlbum || haveYear) {
          if (haveArtist) {
            title += " (" + artist;
            if (haveAlbum) {
              title += ", " + album;
            }
            if (haveYear) {
              title += ", " + year;
            }
          } else if (haveAlbum) {
            title += " (" + album;
            if (haveYear) {
              title += ", " + year;
            }
          } else if (haveYear) {
            title += " (" + year;
          }
          title += ")";
        }
        if (item.isRemote()) {
          if (title.length() > 0) {
            title += " ";
          }
          title += item.uri;
        }
        text = title;
      } else {
        String uri = item.uri;
        if (uri != null && uri.length() > 0) {
          text = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Asks the manager to load the saved list file, accepting a copy no older than maxAge
   * milliseconds; the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylist(long maxAge) {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.action.LOAD", null, Shoutcastradio_1608869582_69ece391d6.this, Shoutcastradio_1608869582_69ece391d6_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869582_69ece391d6_playlist.json");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Publishes an empty expander-built list, with path, modes and owner class, through the
   * manager's static holder. It then passes the four track resource arrays by id and asks for a
   * save after expanding. The refresh progress shown here runs until PLAYLIST_EXPANDED or
   * ERROR_EXPANDING collapses it.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608869582_69ece391d6_PlaylistManager.class);
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.path = "Shoutcastradio_1608869582_69ece391d6/radio_playlist_114";
    builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.ownerClassName = getClass().getName();
    Shoutcastradio_1608869582_69ece391d6_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869582_69ece391d6_track_files);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869582_69ece391d6_track_titles);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869582_69ece391d6_track_descriptions);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869582_69ece391d6_track_types);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869582_69ece391d6_playlist.json");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    expandRefreshAction();
  }

  // Keeps the current track of a reloaded playlist in step with the service.
  private void updateLoadedPlaylist(Playlist loadedPlaylist) {
    // If the service holds a list that is not the identical current instance, the loaded list is
    // adopted only when it matches. The service's current index is reused when it still points at
    // the service's current item. Otherwise the loaded list is searched for that item, and then
    // for its URI. The playback state is copied over, and the service then switches to the loaded
    // list, also when it held none.
    if (audioService != null && loadedPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        if (!servicePlaylist.isIdentical(playlist)) {
          // A non-matching service list belongs to another screen, so the method returns without
          // touching the service.
          if (!servicePlaylist.matches(loadedPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = loadedPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = loadedPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              index = -1;
            }
          }
          // An index of -1, or one that does not fit the loaded list, leaves the loaded list's own
          // current index as it was.
          if (loadedPlaylist.isValidIndex(index)) {
            loadedPlaylist.setCurrentIndex(index);
          }
        }
        loadedPlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(loadedPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * Creates the adapter on first use and afterwards only swaps in the new list, which keeps the
   * RecyclerView and its scroll state. It then restores the saved scroll position and runs any
   * pending autoplay, provided the service is already bound.
   */
  private void setupPlaylistView() {
    if (recyclerView == null) {
      return;
    }
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608869582_69ece391d6));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
        // The && binds tighter than the ||, so the track plays when the service is stopped, or
        // when it is paused on a different list.
        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else {
        // With nothing pending it returns early, leaving autoPlayPending untouched.
        if (!autoPlayPending) {
          return;
        }
        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
          playTrack(0);
        }
      }
      autoPlayPending = false;
    }
  }

  /**
   * This shared preferences file holds PLAYLIST_MODE and REPEAT_MODE; it is separate from the
   * activity's own getPreferences file used for the list position.
   */
  private SharedPreferences getActivityPreferences() {
    return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
  }

  /**
   * Fallback order: the shown list's mode first, then the service's, then SEQUENTIAL when neither
   * exists yet.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode shuffleMode = null;
    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  /**
   * Scrolls to the "listIndex" saved by saveListPosition, defaulting to the top (0) on first run.
   */
  private void restoreListPosition() {
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      int index = preferences.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(index);
      }
    }
  }

  /**
   * Saves the first fully visible row, or 0 when none is fully visible (the layout manager reports
   * -1). It also saves the list's playback state and current track. commit writes synchronously
   * before onPause returns.
   */
  private void saveListPosition() {
    if (layoutManager != null) {
      int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisible == -1) {
        firstVisible = 0;
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
          editor.putInt("listIndex", firstVisible);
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
   * Only acts while the service plays this list. The title is written only when trackTitleView is
   * null, which playTrack and onStop arrange so the next refresh picks up fresh text. The ticker
   * restarts whenever the service is playing.
   */
  private void refreshPlaybackUi() {
    if (audioService != null && isPlayingThisPlaylist()) {
      if (audioService.hasTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
        if (audioService.isPlaying() && currentTimeView != null) {
          currentTimeView.postDelayed(progressUpdater, 1000L);
        }
      } else {
        setCurrentTime("0:00");
      }
      updatePlayButtons(audioService.isPlaying());
    }
  }

  /**
   * Moves the cursor, then plays only if the adapter has an item at that index and the service is
   * bound. If the connection is not yet marked bound, it also binds with the play intent and
   * leaves the UI refresh to onServiceConnected.
   */
  private void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached view makes refreshPlaybackUi, and the lazy lookup in setTrackTitle,
      // find the view and set the new title.
      trackTitleView = null;
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      refreshPlaybackUi();
    }
  }

  /**
   * False for a missing cache service or an empty name; otherwise it checks the file at the path
   * the cache service reports.
   */
  private boolean isCacheFilePresent(String fileName) {
    return cacheService != null && fileName != null && fileName.length() > 0
        && new File(cacheService.getPath(fileName)).exists();
  }

  private void startBlinking() {
    if (blinkTimer != null) {
      blinkTimer.start();
    }
  }

  /**
   * Stopping the timer alone could leave the time hidden mid-blink, so the view is forced visible.
   */
  private void stopBlinking() {
    if (blinkTimer != null && currentTimeView != null) {
      blinkTimer.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Looks the seek bar up again because onStop nulls the cached reference.
   */
  private void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * Before onCreateOptionsMenu has run there is no menu item to expand, so the request is stored
   * in startProgressWhenReady and replayed once the menu exists.
   */
  private void expandRefreshAction() {
    boolean pending;
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
      pending = false;
    } else {
      pending = true;
    }
    startProgressWhenReady = pending;
  }

  private void collapseRefreshAction() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    }
    startProgressWhenReady = false;
  }

  /**
   * Negative indexes (no track under the tap) are ignored.
   */
  @Override
  public void onTrackClick(int index) {
    // Do we have a track?
    if (index < 0) {
      return;
    }
    playTrack(index);
    getEventName();
    getString(R.string.Shoutcastradio_1608869582_69ece391d6_activity_title);
  }

  @Override
  public void onCreateTrackContextMenu(ContextMenu menu, int index) {
    if (playlist != null) {
      if (playlist.isValidIndex(index)) {
        AudioItem item = playlist.getItem(index);
        if (item != null) {
          menu.setHeaderTitle(item.title);

          menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (canSetRingtone) {
          if (hasPhoneService()) {
            menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
          }
        }
        if (canSetNotificationSound) {
          menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (canSetAlarmSound) {
          menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (canShare) {
          menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Track index packed into the item id by onCreateTrackContextMenu.
    int index = item.getItemId();
    // An item id of -1 carries no track index, so the base class handles it.
    if (index == -1) {
      return super.onContextItemSelected(item);
    }
    Intent intent;
    AudioItem audioItem;
    switch (item.getGroupId()) {
      // Groups 1 to 3 share one flow: if settings can already be written, the storage permission
      // step runs; otherwise the user is first sent to grant write-settings access.
      case 1:
        if (canSetRingtone) {
          if (canWriteSettings()) {
            ensureStoragePermission(1, index);
          } else {
            requestWriteSettingsPermission(1, index);
          }
        }
        break;
      case 2:
        if (canSetNotificationSound) {
          if (canWriteSettings()) {
            ensureStoragePermission(2, index);
          } else {
            requestWriteSettingsPermission(2, index);
          }
        }
        break;
      case 3:
        if (canSetAlarmSound) {
          if (canWriteSettings()) {
            ensureStoragePermission(3, index);
          } else {
            requestWriteSettingsPermission(3, index);
          }
        }
        break;
      // Shares the chosen track's description as plain text through ACTION_SEND; with no list or
      // item, a toast is shown instead.
      case 4:
        if (canShare) {
          intent = null;
          if (playlist != null) {
            audioItem = playlist.getItem(index);
            if (audioItem != null) {
              String nowPlaying = describeNowPlaying(audioItem);
              if (nowPlaying.length() == 0) {
                nowPlaying = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeResId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
      // Only records the item and shows the progress dialog (id 3); onPrepareDialog(3) starts the
      // lookup for gettingTrackInfo.
      case 6:
        if (playlist != null) {
          audioItem = playlist.getItem(index);
          if (audioItem != null) {
            gettingTrackInfo = audioItem;
            showDialog(3);
          }
        }
        break;
      case 11:
        // Download the track and play it once the download is done.
        if (playlist != null) {
          audioItem = playlist.getItem(index);
          if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
            // This code is requested before the load PendingIntent takes its own
            // RequestCodes.next(), so the two PendingIntents get different request codes and are
            // not merged by the platform.
            int requestCode = RequestCodes.next();
            String title = audioItem.title;
            Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            if (playlist != null) {
              playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlist.id);
            }
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608869582_69ece391d6_PlaylistManager.getPrefix());
            if (title != null && !title.isEmpty()) {
              playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
            }
            // The play intent carries a PendingIntent that reloads the saved list file, together
            // with the list id and the manager prefix, so the service can rebuild this list when
            // the download finishes.
            Intent loadIntent = Shoutcastradio_1608869582_69ece391d6_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608869582_69ece391d6_playlist.json");
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
            if (autoplayIntent != null) {
              // A bound cache service gets the request directly; otherwise AudioCacheService is
              // started with a DOWNLOAD intent carrying the same autoplay PendingIntent.
              if (cacheService != null) {
                cacheService.requestDownload(audioItem.uri, false, true, autoplayIntent);
              } else {
                intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoplayIntent);
                startService(intent);
              }
              getEventName();
              getString(R.string.Shoutcastradio_1608869582_69ece391d6_activity_title);
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      // Downloads without autoplay; live streams and non-cacheable items are skipped.
      case 12:
        if (playlist != null) {
          audioItem = playlist.getItem(index);
          if (audioItem != null) {
            if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
              if (cacheService == null) {
                intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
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
      // Cancelling needs a bound cache service; otherwise the request is dropped.
      case 13:
        if (playlist != null) {
          if (cacheService != null) {
            audioItem = playlist.getItem(index);
            if (audioItem != null) {
              cacheService.cancelDownload(audioItem.uri);
            }
          }
        }
        break;
      case 14:
      case 15:
        playTrack(index);
        getEventName();
        getString(R.string.Shoutcastradio_1608869582_69ece391d6_activity_title);
        break;
      // Pause and stop (group 17 below) are sent only when the service plays this list and the
      // index is valid.
      case 16:
        if (audioService != null && playlist != null) {
          if (playlist.matches(audioService.getPlaylist())) {
            if (playlist.isValidIndex(index)) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
        }
        break;
      case 17:
        if (audioService != null && playlist != null) {
          if (playlist.matches(audioService.getPlaylist())) {
            if (playlist.isValidIndex(index)) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
        }
        break;
      case 18:
        // Stop the track if it is playing and clear its queue index.
        if (audioService != null && playlist != null) {
          // The item's cached progress is reset to 0 whenever the cache service is bound. Playback
          // stops only when the service plays this list. The rows redraw only if one of these
          // happened.
          boolean advanced = false;
          if (playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(index)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.stopPlayback();
            if (cacheService != null) {
              cacheService.setProgress(playlist.getUri(index), 0);
            }
            advanced = true;
          } else if (cacheService != null) {
            cacheService.setProgress(playlist.getUri(index), 0);
            advanced = true;
          }
          if (advanced) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19:
        // Deletes the cached copy through the bound service, or by starting AudioCacheService with
        // a DELETE intent.
        if (playlist != null) {
          audioItem = playlist.getItem(index);
          if (audioItem != null) {
            if (cacheService == null) {
              intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
              startService(intent);
            } else {
              cacheService.delete(audioItem.uri);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Order of setup: inflate the radio controls, wire the buttons, build the RecyclerView, restore
   * the saved state, read the autoplay extra, then choose the playlist source. That choice depends
   * on whether the manager is already busy with this list.
   */
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Shoutcastradio_1608869582_69ece391d6_activity_title);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // With NO_ID the inflated root keeps the id from radio_controls instead of taking one from
      // the stub. applyColors looks it up as R.id.music_controls.
      stub.setInflatedId(View.NO_ID);
      // If nothing was inflated, the stub is hidden so it takes no space.
      if (stub.inflate() == null) {
        stub.setVisibility(View.GONE);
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
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (themeResId == -1) {
      themeResId = ThemeHelper.getThemeId(this);
    }
    boolean trackInfoPending;
    if (bundle != null) {
      // A pending lookup (gettingTrackInfo restored) counts like a shown dialog when the load age
      // is chosen below.
      trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
      showingTrackInfo = trackInfoPending;
      lastBadHtml = bundle.getString("LastBad7Html");
      gettingTrackInfo = (AudioItem) bundle.getParcelable("GettingTrackInfo");
      if (gettingTrackInfo != null) {
        trackInfoPending = true;
      }
      trackInfoTitle = bundle.getString("TrackInfoTitle");
      trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      trackInfoArtist = bundle.getString("TrackInfoArtist");
      trackInfoYear = bundle.getString("TrackInfoYear");
      trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      trackInfoDescription = bundle.getString("TrackInfoDescription");
      trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      statusText = bundle.getString("StatusText");
      // Restores the title text before any broadcast arrives.
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    } else {
      trackInfoPending = false;
    }
    Intent intent = getIntent();
    if (intent != null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    autoPlayPending = false;
    // With the manager idle, an expandable list is loaded through the manager. Otherwise the list
    // is built here from the four resource arrays and shown at once.
    if (!Shoutcastradio_1608869582_69ece391d6_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869582_69ece391d6_track_types, R.array.Shoutcastradio_1608869582_69ece391d6_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // 86,400,000 ms is one day, so a saved copy up to a day old is reused. When the track-info
        // dialog is showing or pending, the age passed is 0.
        loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
      } else {
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Shoutcastradio_1608869582_69ece391d6/radio_playlist_114";
        Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this,
            R.array.Shoutcastradio_1608869582_69ece391d6_track_files,
            R.array.Shoutcastradio_1608869582_69ece391d6_track_titles,
            R.array.Shoutcastradio_1608869582_69ece391d6_track_descriptions,
            R.array.Shoutcastradio_1608869582_69ece391d6_track_types);
        resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
        resourceBuilder.ownerClassName = getClass().getName();
        playlist = resourceBuilder.build();
        setupPlaylistView();
      }
    } else {
      // A fresh start computes expandability itself; after recreation the restored flags are kept.
      // A running expansion shows the refresh progress again.
      if (bundle == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869582_69ece391d6_track_types, R.array.Shoutcastradio_1608869582_69ece391d6_track_files);
      }
      if (Shoutcastradio_1608869582_69ece391d6_PlaylistManager.isExpanding(this)) {
        expandRefreshAction();
      }
    }
    // 3 is the value of AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
    // screen.
    setVolumeControlStream(3);
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      displayRotation = defaultDisplay.getRotation();
    }
    // -1 lets applyThemeColors derive the colour from the toolbar theme.
    applyThemeColors(-1);
  }

  /**
   * Keeps the share action as an always-shown icon, or removes it. Keeps the refresh item only for
   * expandable lists, and replays a refresh progress request made before the menu existed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (showShareAction) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        expandRefreshAction();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.createOptionsMenu(menuInflater, menu);
  }

  /**
   * Returns true for handled items; anything left unhandled falls through to the base class.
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
        // The scroll position is saved before the list is re-expanded, so setupPlaylistView can
        // restore it when the new list arrives.
        saveListPosition();
        expandPlaylist();
        getEventName();
        getString(R.string.Shoutcastradio_1608869582_69ece391d6_activity_title);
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
      case R.id.share: {
        String text = "";
        // Builds the text in this order: the service's now-playing text unless it is empty or
        // no_track, plus the URI of a remote current item. Failing that, it describes the list's
        // current item. Failing that too, it uses the theme name.
        if (audioService != null && audioService.hasTrack()) {
          String nowPlaying = audioService.getNowPlayingText();
          if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
            text = getString(R.string.listening_to, nowPlaying);
          }
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null && currentItem.isRemote()) {
            if (text.length() > 0) {
              text = text + " ";
            }
            text = text + currentItem.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          text = describeNowPlaying(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
            ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeResId)) : text;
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

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Dialog 2 is filled from the stored strings. Each optional section (artist, album, year, stream
   * details, description) shows its heading, rule line and text only when its string is non-empty.
   * Dialog 3 starts the lookup that later replaces it with dialog 2.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    TextView textView;
    View heading;
    View line;
    if (id == 2) {
      if (showingTrackInfo) {
        // The dialog view has not been inflated yet, so nothing can be filled.
        if (trackInfoView == null) {
          return;
        }
        textView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            textView.setText(trackInfoTitle);
          } else {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }
        heading = trackInfoView.findViewById(R.id.artist_heading);
        line = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after the text has been laid out; restoring it
            // before layout would have no content to scroll.
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new Runnable() {
                @Override
                public void run() {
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
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      if (gettingTrackInfo != null) {
        // Live streams are queried with StreamInfoTask unless the URI is the last one that failed;
        // in that case they go straight to an empty-info dialog.
        if (gettingTrackInfo.type.isLiveStream()) {
          if (isNewHtml(gettingTrackInfo.uri)) {
            final AudioItem trackInfoItem = gettingTrackInfo;
            gettingTrackInfo = trackInfoItem;
            StreamInfoTask.TrackListener listener = new StreamInfoTask.TrackListener() {
              @Override
              public void onStreamInfo(StreamInfo info) {
                showTrackInfo(trackInfoItem, info);
              }
              @Override
              public void onError(String url, int code) {
                gettingTrackInfo = null;
                trackInfoTaskRef = null;
                // Remembering the failed URI makes the next request for the same stream skip the
                // network.
                lastBadHtml = trackInfoItem.uri;
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      Toast.makeText(Shoutcastradio_1608869582_69ece391d6.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                      removeDialog(3);
                    }
                  });
                }
              }
            };
            StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
            trackInfoTaskRef = streamInfoTask;
            streamInfoTask.execute(trackInfoItem.uri);
          } else {
            showTrackInfo(gettingTrackInfo, StreamInfo.empty());
          }
        } else {
          final AudioItem trackInfoItem = gettingTrackInfo;
          gettingTrackInfo = trackInfoItem;
          // Non-stream items get their tags from AssetInfoTask for bundled assets or
          // RemoteInfoTask otherwise; both report to this callback.
          InfoCallback listener = new InfoCallback() {
            @Override
            public void onTrackInfo(final TrackInfo trackInfo) {
              // Tags that can't be read come as null info: the error path below
              if (trackInfo == null) {
                onTrackInfoError(R.string.unable_to_get_track_info);
                return;
              }
              // The lookup state is cleared at once, while the dialog swap is posted to the
              // handler's thread.
              gettingTrackInfo = null;
              trackInfoTaskRef = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    removeDialog(3);
                    String title = trackInfo.title;
                    // An empty tag title falls back to the playlist item's title; the stream
                    // details are cleared because file tags have none.
                    trackInfoTitle = (title != null && title.length() > 0) ? title : trackInfoItem.title;
                    trackInfoArtist = trackInfo.artist;
                    trackInfoAlbum = trackInfo.album;
                    trackInfoYear = trackInfo.year;
                    trackInfoShoutcast = "";
                    trackInfoDescription = trackInfoItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                  }
                });
              }
            }
            void onTrackInfoError(final int error) {
              gettingTrackInfo = null;
              trackInfoTaskRef = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    Toast.makeText(Shoutcastradio_1608869582_69ece391d6.this, error, Toast.LENGTH_LONG).show();
                    removeDialog(3);
                  }
                });
              }
            }
          };
          if (trackInfoItem.isAsset()) {
            AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
            trackInfoTaskRef = assetInfoTask;
            try {
              String assetPath = trackInfoItem.uri;
              // Assets live under the playlist folder when it has one: folder "music" and uri
              // "a.mp3" open "music/a.mp3".
              String folder = playlist != null ? playlist.folder : null;
              if (folder != null && !"".equals(folder)) {
                assetPath = folder + "/" + assetPath;
              }
              // openFd throws IOException when the asset cannot be opened; the catch clears the
              // lookup and closes the progress dialog without a toast.
              AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
              assetInfoTask.execute(assetFd);
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTaskRef = null;
              gettingTrackInfo = null;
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
            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
            trackInfoTaskRef = remoteInfoTask;
            remoteInfoTask.execute(trackInfoItem.uri);
          }
        }
      } else {
        // With no item to look up, the progress dialog is removed on a later loop pass rather than
        // while it is being prepared.
        if (handler != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              removeDialog(3);
            }
          });
        }
      }
    }
  }

  /**
   * False for a null URL or the URL of the last failed stream lookup.
   */
  private boolean isNewHtml(String url) {
    return url != null && !url.equals(lastBadHtml);
  }

  /**
   * Dialog 2 is an alert around trackInfoView whose OK and cancel both clear showingTrackInfo.
   * Dialog 3 is an indeterminate progress dialog whose cancel stops the running lookup task.
   * Cancel removes the dialog only when such a task is still referenced.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    LayoutInflater inflater;
    switch (id) {
      case 2: {
        inflater = LayoutInflater.from(this);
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
      }
      case 3: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            if (trackInfoTaskRef != null) {
              trackInfoTaskRef.cancel(true);
              trackInfoTaskRef = null;
              gettingTrackInfo = null;
              removeDialog(3);
            }
          }
        });
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * The lookup state is cleared at once. On the handler's thread, the progress dialog is swapped
   * for the info dialog. When real stream info exists, the song title goes under the station title
   * after a blank line, e.g. "Station" and "Song" give "Station\n\nSong" on a Unix separator. The
   * stream lines then list status, listeners, peak, maximum and bitrate. Artist, album and year
   * are blank for streams.
   */
  void showTrackInfo(final AudioItem item, final StreamInfo info) {
    gettingTrackInfo = null;
    trackInfoTaskRef = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeDialog(3);
          String descriptionText;
          if (info != null && info != StreamInfo.empty()) {
            String title;
            String nl = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
              title = item.title + nl + nl + info.getSongTitle();
            } else {
              title = item.title;
            }
            trackInfoTitle = title;

            // A non-zero status counts as online, and zero as offline.
            int statusId = info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
            descriptionText = getString(statusId) + nl;
            descriptionText += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + nl;
            descriptionText += getString(R.string.metadata_peak_listeners, info.peakListeners) + nl;
            descriptionText += getString(R.string.metadata_max_listeners, info.maxListeners) + nl;
            descriptionText += getString(R.string.metadata_bitrate, info.bitrate);
          } else {
            trackInfoTitle = item.title;
            descriptionText = "";
          }
          trackInfoShoutcast = descriptionText;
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
   * The new shuffle mode goes to both the local and the service list, so neither needs a reload.
   * It is saved as PLAYLIST_MODE, and a toast appears only when a message is given (the menu paths
   * pass null).
   */
  private void setPlaylistMode(Playlist.ShuffleMode shuffle, String message) {
    if (playlist != null) {
      playlist.shuffleMode = shuffle;
    }
    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffle;
    }

    SharedPreferences preferences = getActivityPreferences();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffle.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Repeat mode reaches the service through its setter rather than its list, updates the local
   * list, and is saved as REPEAT_MODE.
   */
  private void setRepeatMode(Playlist.RepeatMode repeat, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeat);
    }
    if (playlist != null) {
      playlist.repeatMode = repeat;
    }
    SharedPreferences preferences = getActivityPreferences();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeat.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Both buttons share one listener, which tells them apart by the `which` argument; a back-press
   * cancel goes to cancelListener.
   */
  private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener,
                                 DialogInterface.OnCancelListener cancelListener) {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg)
        .setPositiveButton(android.R.string.yes, listener)
        .setNegativeButton(android.R.string.no, listener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  /**
   * The gate used throughout: true only when the service is bound, this screen has a list, and
   * that list matches the one the service holds.
   */
  private boolean isPlayingThisPlaylist() {
    return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
  }

  /**
   * The pause button shows only while playing this list; in every other case the play button
   * shows, so exactly one of the two is visible.
   */
  private void updatePlayButtons(boolean playing) {
    boolean hidePlay = false;
    if (playing && isPlayingThisPlaylist()) {
      hidePlay = true;
    }
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (hidePlay) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (hidePlay) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * From API 23 (M), writing system settings needs a grant the user gives in a system screen;
   * earlier versions need none.
   */
  private boolean canWriteSettings() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(this);
    }
    return true;
  }

  /**
   * Saves the request in the pending fields, then asks for confirmation. Yes opens the system
   * write-settings screen for this package with request code 50, and onActivityResult continues
   * from there. No or cancel clears the request.
   */
  private void requestWriteSettingsPermission(int trackReq, int index) {
    pendingRingtoneType = trackReq;
    pendingTrackIndex = index;
    showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case Dialog.BUTTON_POSITIVE:
                // Launch an activity that allows the user to grant the permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                startActivityForResult(intent, 50);
                break;
              case Dialog.BUTTON_NEGATIVE:
              default:
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
          }
        });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result code is not used; whether access was granted is re-checked with canWriteSettings.
    // On success the pending request moves on to the storage permission step.
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
          ensureStoragePermission(pendingRingtoneType, pendingTrackIndex);
        }
      } else {
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * With storage permission granted, the sound is set at once and the pending request cleared.
   * Otherwise the runtime request uses the type (1, 2 or 3) as its request code, so
   * onRequestPermissionsResult can tell the sound kinds apart. A rationale dialog comes first when
   * the platform asks for one.
   */
  private void ensureStoragePermission(int reqType, int index) {
    pendingRingtoneType = reqType;
    pendingTrackIndex = index;
    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
      switch (reqType) {
        case 1:
          setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }
      pendingRingtoneType = -1;
      pendingTrackIndex = -1;
    } else {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        showConfirmDialog(getString(R.string.file_save_permission_request),
          new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case Dialog.BUTTON_POSITIVE: {
                String[] permissionArray = new String[1];
                permissionArray[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                ActivityCompat.requestPermissions(Shoutcastradio_1608869582_69ece391d6.this, permissionArray, pendingRingtoneType);
                break;
              }
              case Dialog.BUTTON_NEGATIVE:
              default:
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
          }
        });
      } else {
        String[] permissionArray = new String[1];
        permissionArray[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        ActivityCompat.requestPermissions(this, permissionArray, reqType);
      }
    }
  }

  /**
   * The result arrays are empty when the prompt was dismissed, which leaves the sound unset. The
   * pending request is cleared after every code, including ones passed to the base class.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }
      case 2: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }
      case 3: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }
    pendingRingtoneType = -1;
    pendingTrackIndex = -1;
  }

  /**
   * A missing TelephonyManager is treated as having phone service; only PHONE_TYPE_NONE counts as
   * no phone.
   */
  private boolean hasPhoneService() {
    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Checks in order: shared storage is mounted, a list exists, the index gives an item, the item
   * is not a live stream, and a ringtone needs phone service. It then hands the item, its folder
   * and the sound type to SetRingtoneService. Each failed check shows its own toast.
   */
  private void setTrackAsSound(int index, int ringtoneType) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
          item = playlist.getItem(index);
        }
        if (item != null) {
          if (item.type.isLiveStream()) {
            String msg = getString(R.string.unable_to_set_live_stream, soundTypeName(ringtoneType));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
          } else {
            if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
              intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(intent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      String msg = getString(R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType));
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Accepts only the ringtone, notification and alarm types and throws IllegalArgumentException
   * for any other value.
   */
  private String soundTypeName(int soundType) {
    int resId = -1;
    switch (soundType) {
      case RingtoneManager.TYPE_RINGTONE: {
        resId = R.string.ringtone;
        break;
      }
      case RingtoneManager.TYPE_NOTIFICATION: {
        resId = R.string.notification_sound;
        break;
      }
      case RingtoneManager.TYPE_ALARM: {
        resId = R.string.alarm_sound;
        break;
      }
      default: {
        throw new IllegalArgumentException("Invalid type: " + soundType);
      }
    }
    return getString(resId);
  }

  /**
   * Only MEDIA_MOUNTED counts; a read-only mount or missing storage gives false.
   */
  private static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    } else {
      return false;
    }
  }

  private void setCurrentTime(String time) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }

  /**
   * statusText is recorded even when the view is missing, so the saved state still carries the
   * last title.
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
   * Empty text is ignored; the single toast is created lazily and then only re-texted and
   * re-shown.
   */
  private void showToast(String text) {
    if (text == null || text.length() == 0) {
      return;
    }
    if (toast == null) {
      toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }
    if (toast != null) {
      toast.setText(text);
      toast.show();
    }
  }

  /**
   * -1 means no primary colour, which leaves the controls' background as it was; the secondary
   * value goes on to applyThemeColors either way.
   */
  @Override
  protected void applyColors(int primary, int secondary) {
    if (primary != -1) {
      bgColor = primary;
      LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
      if (controlsLayout != null) {
        controlsLayout.setBackgroundColor(bgColor);
      }
    }
    applyThemeColors(secondary);
  }

  /**
   * -1 derives the colour from the toolbar theme, and any other value is used directly.
   * secondaryColor then comes from the toolbar theme with primaryColor as the default. The play,
   * pause and stop icons and the title and time texts are all tinted with primaryColor.
   */
  private void applyThemeColors(int secondary) {
    if (secondary == -1) {
      int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        secondary = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        primaryColor = secondary;
      }
    } else {
      primaryColor = secondary;
    }
    secondaryColor = primaryColor;
    int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
    }

    ImageView imageView = (ImageView) findViewById(R.id.play);
    if (imageView != null) {
      imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    imageView = (ImageView) findViewById(R.id.pause);
    if (imageView != null) {
      imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    TextView textView = (TextView) findViewById(R.id.track_title);
    if (textView != null) {
      textView.setTextColor(primaryColor);
    }
    textView = (TextView) findViewById(R.id.time_current);
    if (textView != null) {
      textView.setTextColor(primaryColor);
    }
    imageView = (ImageView) findViewById(R.id.stop);
    if (imageView != null) {
      imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
  }

  private static String getEventName() {
    // Gives "radio_event".
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Cancels any lookup so its callbacks find no work, stops the blink timer, and drops the service
   * reference before the base teardown.
   */
  @Override
  public void onDestroy() {
    if (trackInfoTaskRef != null) {
      trackInfoTaskRef.cancel(true);
      trackInfoTaskRef = null;
    }
    gettingTrackInfo = null;
    blinkTimer.stop();
    audioService = null;
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saves the scroll position and current track each time the screen pauses.
    saveListPosition();
    retainingInstance = false;
  }

  /**
   * For expandable lists only: refreshes ads, then re-expands if the manager's last status is
   * EXPANDED. If the status is SAVED instead, it reloads the saved file with a one-day age limit.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.refresh();
      PlaylistStatus status = Shoutcastradio_1608869582_69ece391d6_PlaylistManager.getStatus(this);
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
  protected void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * The keys must match those read in onCreate, including "LastBad7Html". The dialog scroll offset
   * is read from the live view only while the info dialog is showing; otherwise the stored value
   * is kept as is.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    if (gettingTrackInfo != null) {
      bundle.putParcelable("GettingTrackInfo", gettingTrackInfo);
    }
    bundle.putString("LastBad7Html", lastBadHtml);
    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    bundle.putString("TrackInfoTitle", trackInfoTitle);
    bundle.putString("TrackInfoAlbum", trackInfoAlbum);
    bundle.putString("TrackInfoArtist", trackInfoArtist);
    bundle.putString("TrackInfoYear", trackInfoYear);
    bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    bundle.putBoolean("NeedRefreshAction", needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    bundle.putString("StatusText", statusText);
  }

  /**
   * Binds once with a START intent. The bindRequested check covers the gap before
   * onServiceConnected. Each receiver is registered only when its field is null, so repeated
   * starts do not register duplicates.
   */
  @Override
  public void onStart() {
    super.onStart();
    streamType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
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
        broadcastManager.registerReceiver(audioReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }
    refreshPlaybackUi();
  }

  @Override
  public void onStop() {
    super.onStop();
    // The list is saved only when the manager is not already saving or expanding it.
    if (playlistExpandable && !Shoutcastradio_1608869582_69ece391d6_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    // Unbinding resets both bind flags, so the next onStart binds again.
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (audioReceiver != null) {
      broadcastManager.unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // Dropping the cached views makes the next lookups fetch them again, and lets
    // refreshPlaybackUi write the title after a restart.
    trackTitleView = null;
    seekBar = null;
    collapseRefreshAction();
  }

  @Override
  protected void onUserLeaveHint() {}

  // Brings the cache state of every playlist item in line with the files and the player.
  final class CacheSyncTask extends AsyncTask {
    Shoutcastradio_1608869582_69ece391d6 activity;

    @Override
    protected Object doInBackground(Object[] params) {
      Playlist list = activity.playlist;
      boolean changed = false;
      // With the audio service bound, each item is reconciled in turn. A cached entry whose file
      // is missing, or whose caching is disabled, is marked incomplete. A DOWNLOADED entry is
      // marked cached when its file exists, and otherwise reset to NONE. QUEUED entries are
      // downloaded when auto-download is allowed. PLAYING or STREAMING entries for anything but
      // the current item become STOPPED.
      if (list != null && activity.cacheService != null) {
        boolean cachingEnabled = CacheSettings.isCacheEnabled();
        boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          boolean playingThisList = activity.playlist.matches(activity.audioService.getPlaylist());
          // When the service plays another list, the comparison item is AudioItem.empty().
          // isCurrent only matters together with playingThisList, so on another list every PLAYING
          // or STREAMING entry is stopped.
          AudioItem currentItem = playingThisList ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          // The loop checks isCancelled each pass, so onStop's cancel ends the scan between items.
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String url = item.uri;
              boolean isCurrent = item.isSameAs(currentItem);
              if (activity.cacheService.hasItem(url)) {
                CacheItem cacheItem = activity.cacheService.getItem(url);
                if (cacheItem.cached) {
                  if (!(cachingEnabled && activity.isCacheFilePresent(cacheItem.fileName))) {
                    activity.cacheService.setComplete(url, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cachingEnabled && activity.isCacheFilePresent(cacheItem.fileName)) {
                    activity.cacheService.setComplete(url, true);
                  } else {
                    activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState state = cacheItem.state;
                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                  if (item.isCacheable() && !item.type.isLiveStream()) {
                    activity.cacheService.download(item.uri);
                  }
                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                    && (!playingThisList || !isCurrent)) {
                  activity.cacheService.setState(url, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current item's entry mirrors the player: STREAMING or PLAYING while playing,
              // PAUSED while paused. A stopped player skips the update through continue.
              if (playingThisList && isCurrent) {
                CacheItem.CacheState newState;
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
                activity.cacheService.setState(url, newState);
                changed = true;
              }
            }
          }
        } else {
          // Without the audio service only the file checks run: cached entries with a valid file
          // and non-DOWNLOADED entries are skipped, and every other entry that exists counts as a
          // change.
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String url = item.uri;
              if (activity.cacheService.hasItem(url)) {
                CacheItem cacheItem = activity.cacheService.getItem(url);
                if (cacheItem.cached) {
                  if (cachingEnabled && activity.isCacheFilePresent(cacheItem.fileName)) {
                    continue;
                  }
                  activity.cacheService.setComplete(url, false);
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (cachingEnabled && activity.isCacheFilePresent(cacheItem.fileName)) {
                    activity.cacheService.setComplete(url, true);
                  } else {
                    activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService service = activity.cacheService;
      }
      return changed;
    }

    @Override
    protected void onCancelled() {}

    @Override
    protected void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      if (!isCancelled() && changed && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
