/*
 * Radio screen that shows a station playlist in a RecyclerView and controls playback through a
 * bound AudioService, sending it start-service intents for play, pause, stop, previous and next.
 * The playlist is either built at once from resource arrays or, when expandable, loaded and
 * expanded by the playlist manager service. That service answers with local broadcasts that swap
 * in the new list and sync it with the audio service. Receivers registered in onStart and removed
 * in onStop mirror the service state into the title, time, seek bar and buttons. Track info
 * dialogs, shuffle and repeat settings and permission-gated sound setting come from menus.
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
 * Acts as the click listener for the play, pause and stop buttons and as the PlaylistAdapter's
 * track-click and context-menu callback, so row taps and long-press menus land in onTrackClick and
 * onCreateTrackContextMenu here.
 */
public class Shoutcastradio_1608865327_abbcba11c9 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener,
    PlaylistAdapter.ContextMenuListener {

  // Sound settings
  private boolean canSetRingtone = false;
  /**
   * With these starting values onCreateTrackContextMenu adds the share entry but not the ringtone,
   * notification or alarm entries, and onContextItemSelected checks the same flags again before
   * acting on groups 1 to 4.
   */
  private boolean canSetNotificationSound = false;
  private boolean canSetAlarmSound = false;
  private boolean canShare = true;
  /**
   * Decides whether onCreateOptionsMenu pins the share item to the toolbar as an always-shown
   * action or removes it from the menu.
   */
  private boolean showShareAction = true;
  private static boolean resumeReady = true;
  /**
   * Set true when a non-configuration instance is handed over, and reset on every onPause.
   */
  private boolean retainingInstance;

  /**
   * -1 until onCreate fills it from ThemeHelper.getThemeId.
   */
  int themeId = -1;
  /**
   * Last text handed to setTrackTitle, kept even when the title view is missing. It is saved as
   * StatusText, restored in onCreate, and compared with the no_track string to decide whether a
   * stop blanks the title.
   */
  private String statusText;

  // Pending write settings permission request values
  private int pendingRequestCode = -1;
  /**
   * pendingRequestCode holds the sound kind (1 ringtone, 2 notification, 3 alarm) and
   * pendingRequestType holds the track index while a write-settings or storage permission request
   * is outstanding; -1 in either means nothing is pending, and both return to -1 once the request
   * resolves.
   */
  private int pendingRequestType = -1;

  /**
   * Set by applyColors to the primary color it receives and painted onto the music controls
   * background.
   */
  private int backgroundColor;
  /**
   * Overwritten in onStart with the stored player preference.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Created lazily by showToast and then reused, so a new message replaces the text of this one
   * toast instead of queuing another.
   */
  private Toast toast = null;

  // Color fields
  private int primaryColor = -1 ^ 0x20000000;
  /**
   * primaryColor starts at -1 ^ 0x20000000, which is 0xDFFFFFFF: white with alpha 0xDF.
   * secondaryColor copies that value, and applyThemeColors later recomputes both from the theme or
   * from the color it is given.
   */
  private int secondaryColor = primaryColor;

  // AudioService values
  private boolean serviceBound = false;
  /**
   * Set while a bind is in flight so onStart does not call bindService a second time; onStop
   * clears it together with serviceBound after unbinding.
   */
  private boolean bindRequested = false;
  /**
   * When true, the first track is played once both the service and the playlist are available;
   * onCreate sets it false.
   */
  private boolean autoPlayPending;

  /**
   * Taken from the binder on connection; the calls below check it for null because it stays null
   * until then, and onDestroy drops it.
   */
  private AudioService audioService;
  /**
   * Connection shared by onStart and playTrack. On connect it reconciles the service's playlist
   * with this screen's and carries out any pending auto-play.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // Get service, link it to this activity, and update playlist
      audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
      serviceBound = true;
      // Runs before any playlist is swapped, so the title, time and buttons first reflect whatever
      // the service is already doing.
      refreshPlayback();
      // If service is paused with current playlist, set to display blinking pause indicator
      if (audioService != null && isServicePlayingThisPlaylist()) {
        if (audioService.getState() == AudioService.PlaybackState.Paused) {
          if (blinker != null) {
            blinker.start();
          }
        }
      }
      if (playlist != null && audioService != null) {
        // Check to see if service is already using this playlist
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
          // Set activity's playlist in service
          audioService.setPlaylist(playlist);
          // Player type 3 is the fixed value this screen assigns and sends to the service;
          // auto-play is switched off on hand-over.
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        } else if (playlist.matches(servicePlaylist)) {
          // Permanent playlists match, use the service's active playlist
          playlist = servicePlaylist;
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          // Pointing the adapter at the service's own playlist object lets the rows show the
          // service's current index and state rather than the separately loaded list's.
          PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
        // autoPlayTrack comes from the launching intent. The track starts only if the service is
        // stopped, or paused on a different playlist, so a playing or paused session of this
        // playlist is left alone; the request is cleared either way, so it fires at most once.
        if (autoPlayTrack >= 0) {
          if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
          autoPlayPending = false;
        } else if (autoPlayPending) {
          // Unlike the autoPlayTrack branch, a pending auto-play starts track 0 without checking
          // the service state.
          playTrack(0);
          autoPlayPending = false;
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; with it false, playTrack binds again the next time it runs.
      serviceBound = false;
    }
  };

  /**
   * Fetched in onCreate, before onStart registers the three receivers with it and before onStop
   * removes them.
   */
  private LocalBroadcastManager broadcastManager;
  private AudioCacheService audioCacheService;
  private boolean cacheBound;
  private PlaylistLoader cacheMonitor;
  /**
   * When connected, the cache service selects the shared audio_cache.dat file and then merges in
   * this screen's own cache file.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // Get service and load its cache files
      audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
      cacheBound = true;
      audioCacheService.select("audio_cache.dat");
      audioCacheService.mergeFile("Shoutcastradio_1608865327_abbcba11c9_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      // A disconnect also drops cacheMonitor.
      cacheMonitor = null;
    }
  };

  /**
   * Created while the activity is constructed, so it posts to the main thread's looper; the track
   * info code uses it to run dialog changes from task callbacks on the UI thread.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation recorded at the end of onCreate.
   */
  private int lastRotation = -1;

  // Playlist manager values
  private boolean playlistIsExpandable;
  /**
   * Kept only when onCreateOptionsMenu keeps the refresh item; while it is null the start and stop
   * refresh calls just record the request in progressWhenReady.
   */
  private MenuItem refreshMenuItem;
  /**
   * Remembers a refresh animation requested before the menu existed; saved in the instance state
   * so the animation resumes after recreation.
   */
  private boolean progressWhenReady;
  /**
   * True when the playlist is expandable, which keeps the refresh item in the options menu.
   */
  private boolean needRefreshAction;

  protected RecyclerView playlistView;
  protected LinearLayoutManager playlistLayoutManager;
  /**
   * Track index to auto-play from the launching intent, or -1 for none; reset to -1 after the
   * first attempt.
   */
  private int autoPlayTrack = -1;
  private Playlist playlist;
  /**
   * Cancelled and dropped in onStop.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Whichever background metadata task is running for the info dialog; the progress dialog's
   * cancel and onDestroy cancel it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * True while the track info result dialog should be shown; the dialog's OK button and cancel
   * clear it, and it is saved and restored across recreation.
   */
  boolean showingTrackInfo;

  // Previous state fields
  volatile String lastBadHtml;

  // Track info dialog values
  private View trackInfoView;
  /**
   * Text shown in the track info dialog. These fields are filled before showDialog(2), read by
   * onPrepareDialog, and saved in the instance state so the dialog can be rebuilt after
   * recreation.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched; non-null at save time means a fetch was in progress, which
   * onCreate reads back as gettingTrackInfo.
   */
  AudioItem trackInfoItem;
  /**
   * Flipped by the blinker on each tick.
   */
  private boolean timeVisible = false;

  // Widget fields
  private TextView trackTitleView;
  /**
   * These views are looked up lazily by their setters. onStop nulls trackTitleView and seekBar so
   * they are found again, and playTrack nulls trackTitleView so refreshPlayback re-reads the
   * title.
   */
  private TextView currentTimeView;
  private SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  // Shared helper deciding whether ads are shown
  private static AndromoActivity.AdHelper sharedHelper = new AndromoActivity.AdHelper();

  /**
   * Each tick flips the time view between visible and invisible, which makes it blink while
   * playback is paused. The receivers start it on Paused and stop it, restoring visibility, on the
   * other states.
   */
  private BlinkTimer blinker = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (currentTimeView != null) {
        currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
        timeVisible = !timeVisible;
      }
    }
  });

  /**
   * Updates the seek bar and time text from the service position and reposts itself after 1000 ms
   * only while the service reports playing, so the loop ends by itself at pause or stop.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getPosition();
          // A position of -1 means the service has none, and it is shown as 0:00.
          if (position != -1) {
            seekBar.setProgress(position);
            setTimeText(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          int position = audioService.getPosition();
          if (position != -1) {
            setTimeText(TimeFormatter.format(position));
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

  // Playlist manager receiver
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Handles replies from the playlist manager service: a loaded or expanded playlist replaces
     * the current one, a missing saved playlist triggers expansion, and an expansion error stops
     * the refresh animation. PLAYLIST_SAVED, though in the filter, matches no branch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean isServicePlaylist = false;

      if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        // Decided against the old playlist before it is replaced: the new list goes to the service
        // when the service has no playlist or holds this screen's. With no service bound this
        // stays false.
        if (audioService != null) {
          Playlist servicePlaylist = audioService.getPlaylist();
          if (servicePlaylist == null || servicePlaylist.matches(playlist)) {
            isServicePlaylist = true;
          } else {
            isServicePlaylist = false;
          }
        }
        // Repeat is reset to OFF on every load, while shuffle keeps the mode of the playlist being
        // replaced, since playlist still points at it here.
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist loadedPlaylist = Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // Carries the service's current track and playback state over to the new list and hands
          // the list to the service when the two match.
          syncServicePlaylist(playlist);
          setupPlaylistAdapter();
          // Writes the loaded list back to the JSON file through the manager.
          savePlaylist();
          if (isServicePlaylist) {
            // This is the active playlist, send the loaded playlist to the service
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          refreshPlayback();
          if (audioService != null && isServicePlayingThisPlaylist()) {
            if (audioService.getState() == AudioService.PlaybackState.Paused) {
              if (blinker != null) {
                blinker.start();
              }
            }
          }
        }
      } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // No saved playlist could be loaded, so it is built again from the resource arrays.
        expandPlaylist();
      } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // Same hand-over as PLAYLIST_LOADED but with no save here, since expandPlaylist asks the
        // manager to save after expanding; the refresh animation stops even when no playlist came
        // back.
        if (audioService != null) {
          Playlist servicePlaylist = audioService.getPlaylist();
          if (servicePlaylist == null || servicePlaylist.matches(playlist)) {
            isServicePlaylist = true;
          } else {
            isServicePlaylist = false;
          }
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist loadedPlaylist = Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          setupPlaylistAdapter();
          if (isServicePlaylist) {
            // This is the active playlist, send the expanded playlist to the service
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        stopRefreshAnimation();
      } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        String statusString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          // valueOf throws IllegalArgumentException for a status name the enum lacks; only
          // ERROR_EXPANDING has an effect here.
          PlaylistStatus status = PlaylistStatus.valueOf(statusString);
          switch (status) {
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

  // Ringtone receiver
  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;

  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Every broadcast is ignored unless the service holds a playlist matching this screen's.
      String action = intent.getAction();
      if (!isServicePlayingThisPlaylist()) {
        return;
      }
      if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
        String s = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
        // valueOf throws if the STATE extra is missing or names no PlaybackState.
        AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(s);
        switch (playbackState) {
          // While a track prepares, the title is taken from the service, the pause button shows,
          // blinking stops and the progress resets to 0:00.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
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
          case Playing:
            // refreshPlayback also restarts the once-a-second progress loop.
            refreshPlayback();
            updatePlayPauseButtons(true);
            if (blinker != null && currentTimeView != null) {
              blinker.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
            updatePlayPauseButtons(false);
            if (blinker != null) {
              blinker.start();
            }
            break;
          case Stopped:
            // Looked up again here because onStop nulls the field.
            if (seekBar == null) {
              seekBar = (SeekBar)findViewById(R.id.seekbar);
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
            // Blanks the title after a stop unless it already shows the no_track text.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          default:
            break;
        }
        // Redraws the rows so each track's state matches the service; playlistView is set in
        // onCreate and assumed present.
        RecyclerView.Adapter adapter = playlistView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          // The seek position defaults to 0 when the extra is absent.
          final int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setTimeText(TimeFormatter.format(position));
        } else {
          final int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
          setTimeText(TimeFormatter.format(position));
        }
      } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String s = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
        // Example: an empty or missing text shows no_track; a non-empty text while the service is
        // stopped, with the title not already no_track, shows an empty title.
        if (s == null || s.length() == 0) {
          s = getString(R.string.no_track);
        } else if (audioService != null
            && audioService.getState() == AudioService.PlaybackState.Stopped
            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
          s = "";
        }
        setTrackTitle(s);
      } else if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)
          && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
        // Reached for ERROR only, since an ERROR action is never TRACK_CHANGED, so TRACK_CHANGED
        // broadcasts change nothing here. A null message keeps the current title.
        String s = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
        if (s != null) {
          setTrackTitle(s);
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  private AudioServiceReceiver audioServiceReceiver;

  // Set playback button handlers
  @Override
  public void onClick(View view) {
    // The play, pause and stop buttons act only once the service is bound; without it they do
    // nothing.
    if (view != null) {
      final int id = view.getId();
      // Play hands this playlist to the service and starts it at the playlist's current index, or
      // at 0 when there is no playlist.
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
              playlist == null ? 0 : playlist.getCurrentIndex());
          intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
          startService(intent);
          buildEventName();
          getString(R.string.Shoutcastradio_1608865327_abbcba11c9_activity_title);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, this,
              audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this,
              audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        // If the service holds this playlist it changes tracks; otherwise only the local current
        // index moves and the rows redraw, without starting playback.
        if (isServicePlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this,
              audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.previous();
          RecyclerView.Adapter adapter = playlistView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isServicePlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this,
              audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.next(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = playlistView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle) {
        // Toggles between SEQUENTIAL and SHUFFLE; any other mode switches to SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
          setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat) {
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the mode reads
        // as OFF, so a tap sets ONE_TRACK on the service alone.
        Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
        switch (repeatMode) {
          case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                getString(R.string.repeating_all_songs));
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

  // Shared audio preferences
  private SharedPreferences getPrefs() {
    // Private preferences holding PLAYLIST_MODE and REPEAT_MODE; the scroll position lives in the
    // activity's own getPreferences file instead.
    return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  private void applyThemeColors(int toolbarColor) {
    // -1 means no color was given, so the toolbar theme's color is used when the theme attribute
    // resolves; if it does not, primaryColor keeps its previous value.
    if (toolbarColor == -1) {
      int resourceId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
      if (resourceId != 0) {
        primaryColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, resourceId));
      }
    } else {
      primaryColor = toolbarColor;
    }
    // secondaryColor defaults to primaryColor and is replaced by the theme's color when the
    // attribute resolves.
    secondaryColor = primaryColor;
    int resourceId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
    if (resourceId != 0) {
      secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, resourceId), primaryColor);
    }
    // The play, pause and stop icons are tinted and the title and time texts colored with
    // primaryColor; views missing from the layout are skipped.
    ImageView view = (ImageView)findViewById(R.id.play);
    if (view != null) {
      view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    view = (ImageView)findViewById(R.id.pause);
    if (view != null) {
      view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    TextView textView = (TextView)findViewById(R.id.track_title);
    if (textView != null) {
      textView.setTextColor(primaryColor);
    }
    textView = (TextView)findViewById(R.id.time_current);
    if (textView != null) {
      textView.setTextColor(primaryColor);
    }
    view = (ImageView)findViewById(R.id.stop);
    if (view != null) {
      view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Looks the time view up on first use and does nothing if the layout has none.
   */
  private void setTimeText(String s) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(s);
    }
  }

  // Show the pause button while this playlist is playing, otherwise the play button
  private void updatePlayPauseButtons(boolean playing) {
    // The pause button shows only when playback is running and the service holds this playlist;
    // for example, while another playlist plays, the play button stays visible here.
    boolean showPause = playing && isServicePlayingThisPlaylist();
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }
  }

  // Play the selected track
  private void playTrack(int trackIndex) {
    // The index moves first; if the adapter has no item at that position nothing is sent to the
    // service, though the index has already changed.
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }
    PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
    AudioItem audioItem = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
    if (audioItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
      this.startService(intent);
      // Nulling the view makes the next refreshPlayback re-read the title from the service.
      trackTitleView = null;
      // When the connection was lost, the same play intent is used to bind again; otherwise the UI
      // is refreshed at once.
      if (!serviceBound) {
        bindRequested = true;
        this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        this.refreshPlayback();
      }
    }
  }

  /**
   * Mirrors the service into the title, time and buttons, and does so only when the service holds
   * this playlist.
   */
  private void refreshPlayback() {
    if (audioService != null && isServicePlayingThisPlaylist()) {
      if (audioService.hasTrack()) {
        // The title is re-read only when the view reference was cleared by playTrack or onStop, so
        // a title set by a broadcast is not overwritten.
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        final int position = audioService.getPosition();
        String timeText = (position != -1) ? TimeFormatter.format(position) : "0:00";
        setTimeText(timeText);
        boolean playing = audioService.isPlaying();
        // setTimeText has just looked up currentTimeView, which the progress loop posts on while
        // playing.
        if (playing && currentTimeView != null) {
          currentTimeView.postDelayed(progressUpdater, 1000);
        }
      } else {
        setTimeText("0:00");
      }
      boolean playing = audioService.isPlaying();
      updatePlayPauseButtons(playing);
    }
  }

  private void setTrackTitle(String s) {
    // statusText is stored even if no title view exists, so the text still reaches the saved
    // state.
    statusText = s;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(s);
    }
  }

  /**
   * The playlist is published as the manager's current playlist before the SAVE intent starts, so
   * the service writes this object to the JSON file.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.action.SAVE",
        null, this, Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608865327_abbcba11c9_playlist.json");
    Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  // Keep the service's current track when it already plays an equivalent playlist
  private void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        // Compares with the playlist field, which both callers have already set to newPlaylist;
        // when they are identical only the state is copied.
        if (!servicePlaylist.isIdentical(playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // The service's index is kept when its item is the service's current item; otherwise the
          // item is searched by equality, then by uri, giving -1 if nothing matches.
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
          // An index of -1 or out of range leaves the new list's own current index in place.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        newPlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * Example: title Song, album A, artist B and no year give Song (A, B); a remote item adds a
   * space and its uri. With no title the uri alone is used. The result is wrapped in the
   * listening_to string.
   */
  private String buildTrackLabel(AudioItem audioItem) {
    StringBuilder sb = new StringBuilder();
    if (audioItem != null) {
      String title = audioItem.title;
      if (title != null && title.length() > 0) {
        String albumTitle = audioItem.album;
        String artistName = audioItem.artist;
        String trackYear = audioItem.year;
        boolean isAlbum = (albumTitle != null && albumTitle.length() > 0);
        boolean isArtist = (artistName != null && artistName.length() > 0);
        boolean isYear = (trackYear != null && trackYear.length() > 0);
        if (isAlbum || isArtist || isYear) {
          title += " (";
          if (isAlbum) {
            title += albumTitle;
            if (isArtist) {
              title += ", " + artistName;
            }
            if (isYear) {
              title += ", " + trackYear;
            }
          }
          else if (isArtist) {
            title += artistName;
            if (isYear) {
              title += ", " + trackYear;
            }
          }
          else if (isYear) {
            title += trackYear;
          }
          title += ")";
        }
        if (audioItem.isRemote()) {
          title += (title.length() > 0) ? " " : "";
          title += audioItem.uri;
        }
        sb.append(title);
      } else {
        String trackFile = audioItem.uri;
        if (trackFile != null && trackFile.length() > 0) {
          sb.append(audioItem.uri);
        }
      }
    }
    return getString(R.string.listening_to, sb.toString());
  }

  /**
   * Asks the manager service to load the saved JSON playlist, passing the greatest age in
   * milliseconds the saved file may have.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.action.LOAD",
        null, this, Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608865327_abbcba11c9_playlist.json");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  // Utility functions
  private static String buildEventName() {
    // Returns radio_event.
    return "Radio".toLowerCase() + "_event";
  }

  // Shows a confirmation dialog with the given listeners
  private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener,
      DialogInterface.OnCancelListener cancelListener) {
    // Both buttons share confirmListener, which tells them apart by the button id; back or a touch
    // outside goes to cancelListener.
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, confirmListener).setNegativeButton(android.R.string.no, confirmListener)
        .setOnCancelListener(cancelListener).create().show();
  }

  // Show track info dialog
  void showTrackInfo(final AudioItem item, final StreamInfo info) {
    // Clearing the task and item first means onSaveInstanceState no longer records a fetch in
    // progress. The dialog work is posted to the main thread because task listeners call this.
    trackInfoTask = null;
    trackInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // Removes the progress dialog so a later request builds a fresh one.
          removeDialog(3);
          String titleString;
          String shoutcastString;
          // With stream info, the song title follows the item title after two line separators, and
          // the status block lists state, current and unique listeners, peak and maximum listeners
          // and bitrate; null or empty info shows the item title alone.
          if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            titleString = info.getSongTitle().length() > 0
                ? item.title + newline + newline + info.getSongTitle()
                : item.title;
            // A non-zero status reads as online.
            shoutcastString = getString(info.status != 0
                ? R.string.metadata_status_online
                : R.string.metadata_status_offline)
                + newline + getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners)
                + newline + getString(R.string.metadata_peak_listeners, info.peakListeners)
                + newline + getString(R.string.metadata_max_listeners, info.maxListeners)
                + newline + getString(R.string.metadata_bitrate, info.bitrate);
          } else {
            titleString = item.title;
            shoutcastString = "";
          }
          trackInfoTitle = titleString;
          trackInfoShoutcast = shoutcastString;
          // Artist, album and year stay empty for streams, so onPrepareDialog hides their
          // sections.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewBadHtml(item.uri);
        }
      });
    }
  }

  // Set new values for shuffle and repeat modes
  private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
    // Applies the mode to both this screen's playlist and the service's, then persists it; a null
    // or empty message, as the options menu passes, shows no toast.
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
    }

    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        // commit writes synchronously before the toast appears.
        editor.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
    // Repeat reaches the service through its setter rather than through its playlist field.
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }

    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  @Override
  public final void onTrackClick(final int position) {
    // Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
    if (position < 0) {
      return;
    }
    playTrack(position);
    buildEventName();
    getString(R.string.Shoutcastradio_1608865327_abbcba11c9_activity_title);
  }

  /**
   * Falls back from this playlist's mode to the service's, then to SEQUENTIAL when neither exists.
   */
  private Playlist.ShuffleMode getPlaylistMode() {
    Playlist.ShuffleMode mode;
    if (playlist != null) {
      mode = playlist.shuffleMode;
    } else if (audioService != null) {
      mode = audioService.getShuffleMode();
    } else {
      mode = Playlist.ShuffleMode.SEQUENTIAL;
    }
    return mode;
  }

  /*
   Playlist scroll position methods. The scroll position is saved when the activity pauses
   and restored when the playlist adapter is set up.
   */
  private void restoreScrollPosition() {
    // Reads the activity's own preference file and defaults to the top row.
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      int listIndex = prefs.getInt("listIndex", 0);
      if (playlistLayoutManager != null) {
        playlistLayoutManager.scrollToPosition(listIndex);
      }
    }
  }

  /**
   * Saves the first fully visible row, or 0 when none is; the playlist's state name and current
   * index are stored alongside.
   */
  private void saveScrollPosition() {
    if (playlistLayoutManager != null) {
      int index = playlistLayoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == RecyclerView.NO_POSITION) {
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

  /**
   * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
   * position. If the service is already connected, pending auto-play runs here; otherwise
   * onServiceConnected handles it.
   */
  private void setupPlaylistAdapter() {
    if (playlistView == null) {
      return;
    }
    if (playlistView.getAdapter() == null) {
      playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
          R.layout.audio_list_row_shoutcastradio_1608865327_abbcba11c9));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreScrollPosition();
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        Playlist servicePlaylist = audioService.getPlaylist();
        boolean isServicePlaylist = playlist.matches(servicePlaylist);
        // Same rule as on connection: play only when the service is stopped, or paused on another
        // playlist.
        if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else if (autoPlayPending) {
        Playlist servicePlaylist = audioService.getPlaylist();
        boolean isServicePlaylist = playlist.matches(servicePlaylist);
        if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
          playTrack(0);
        }
      } else {
        return;
      }
      // Cleared after either auto-play branch, whether or not a track started.
      autoPlayPending = false;
    }
  }

  // Service control methods
  private boolean isServicePlayingThisPlaylist() {
    // Tests only that the playlists match, so it is also true while the service is paused or
    // stopped on this playlist.
    return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
  }

  // Permission handling methods
  private boolean canWriteSettings() {
    // Below API 23 there is no runtime write-settings check, so the result is true.
    boolean canWriteSettings = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWriteSettings = Settings.System.canWrite(this);
    }
    return canWriteSettings;
  }

  private boolean hasPhoneHardware() {
    TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as phone hardware; only PHONE_TYPE_NONE reports none.
    return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private boolean isNewBadHtml(String trackFile) {
    // A null uri returns false, so a stream without a uri skips the fetch.
    return trackFile != null && !trackFile.equals(lastBadHtml);
  }

  /**
   * dialogResource is the sound kind 1, 2 or 3 and doubles as the permission request code. The
   * pending values are stored first because the permission reply arrives later and
   * onRequestPermissionsResult reads them.
   */
  private void checkStoragePermission(final int dialogResource, int trackIndex) {
    // Set the sound right away if we already have write permission, otherwise ask for it.
    pendingRequestCode = dialogResource;
    pendingRequestType = trackIndex;
    boolean hasPermission = PackageManager.PERMISSION_GRANTED ==
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (hasPermission) {
      // Already granted: the sound is set now and the pending request cleared.
      switch (dialogResource) {
        case 1:
          setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }
      pendingRequestCode = -1;
      pendingRequestType = -1;
    } else {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // A rationale dialog comes first; yes requests the permission with the stored kind as
        // request code, while no or cancel drops the pending request.
        showConfirmDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Shoutcastradio_1608865327_abbcba11c9.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestCode);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                    pendingRequestCode = -1;
                    pendingRequestType = -1;
                    break;
                }
              }
            },
            new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingRequestType = -1;
              }
            });
      } else {
        ActivityCompat.requestPermissions(this,
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, dialogResource);
      }
    }
  }

  /**
   * Opens the system write-settings screen for this package with request code 50; onActivityResult
   * continues with the storage check if access was granted.
   */
  private void requestWriteSettings(final int type, int trackIndex) {
    pendingRequestCode = type;
    pendingRequestType = trackIndex;
    showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                startActivityForResult(intent, 50);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRequestCode = -1;
                pendingRequestType = -1;
                break;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            pendingRequestCode = -1;
            pendingRequestType = -1;
          }
        });
  }

  // Save the scroll position
  @Override
  public void onPause() {
    super.onPause();
    // Saving on pause lets restoreScrollPosition put the list back when the adapter is set up
    // again.
    saveScrollPosition();
    retainingInstance = false;
  }

  // Save the playlist, unbind from the service and clear cached view values
  @Override
  public void onStop() {
    super.onStop();
    // Expandable playlists are saved on stop unless the manager is already saving.
    if (playlistIsExpandable && !Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // Unbinding pairs with the bind in onStart; both flags reset so the next onStart binds again.
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }
    // Receivers are removed to match their registration in onStart, so no UI updates arrive while
    // the screen is stopped.
    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      broadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // View references are dropped so they are looked up again after a restart.
    trackTitleView = null;
    seekBar = null;
    stopRefreshAnimation();
  }

  // Get the preferred player type, bind to the service and register receivers
  @Override
  public void onStart() {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    // Binds with a START intent carrying player type 3, unless already bound or a bind is pending.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    // Listens for the service's state, now-playing text, position, track change and error
    // broadcasts.
    if (audioServiceReceiver == null) {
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
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter =
          new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        broadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }
    // On a restart this catches up with changes missed while the receivers were off; before the
    // first connection audioService is null and it does nothing.
    refreshPlayback();
  }

  /**
   * Publishes a playlist built from the expander settings as the manager's current one, then sends
   * the track resource arrays so the service expands it and saves afterwards. The refresh
   * animation runs until PLAYLIST_EXPANDED, an expansion error or onStop stops it.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.path = "Shoutcastradio_1608865327_abbcba11c9/radio_playlist_82";
    expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
    expander.shuffleMode = getPlaylistMode();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.ownerClassName = getClass().getName();
    Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.setCurrentPlaylist(expander.build());
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
        R.array.Shoutcastradio_1608865327_abbcba11c9_track_files);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Shoutcastradio_1608865327_abbcba11c9_track_titles);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Shoutcastradio_1608865327_abbcba11c9_track_descriptions);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Shoutcastradio_1608865327_abbcba11c9_track_types);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608865327_abbcba11c9_playlist.json");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshAnimation();
  }

  private void startRefreshAnimation() {
    // If it exists, start the animation. Otherwise, start it when and if we create the menu item.
    boolean needAnimation = true;
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      needAnimation = false;
    }
    progressWhenReady = needAnimation;
  }

  private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressWhenReady = false;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  // On create handler
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fetched here, before onStart registers the receivers through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Shoutcastradio_1608865327_abbcba11c9_activity_title);
    ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    if (viewStub != null) {
      // The stub is replaced by the radio controls layout; NO_ID keeps the inflated root's own id
      // instead of overriding it.
      viewStub.setLayoutResource(R.layout.radio_controls);
      viewStub.setInflatedId(View.NO_ID);
      View inflated = viewStub.inflate();
      if (inflated == null) {
        viewStub.setVisibility(View.GONE);
      }
    }
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = (ImageButton)findViewById(R.id.stop);
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }

    // The recycler is assumed present; later code dereferences playlistView without checks.
    playlistView = (RecyclerView)findViewById(R.id.recycler);
    playlistView.setHasFixedSize(true);
    playlistLayoutManager = new LinearLayoutManager(this);
    playlistView.setLayoutManager(playlistLayoutManager);

    if (themeId == -1) {
      themeId = ThemeHelper.getThemeId(this);
    }

    boolean gettingTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // These keys must match those written in onSaveInstanceState.
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null) {
        gettingTrackInfo = true;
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
      progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    final Intent data = getIntent();
    if (data != null) {
      autoPlayTrack = data.getIntExtra("AutoPlayTrack", -1);
      data.getBooleanExtra("fromNotification", false);
    }

    autoPlayPending = false;
    // If the playlist is being loaded or expanded, there's no need to load it here.
    if (!Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.isLoading(this)) {
      playlistIsExpandable = Playlist.isExpandable(this,
          R.array.Shoutcastradio_1608865327_abbcba11c9_track_types,
          R.array.Shoutcastradio_1608865327_abbcba11c9_track_files);
      if (playlistIsExpandable) {
        needRefreshAction = true;
        // 86400000 ms is 24 hours: a saved playlist up to a day old is accepted, but when a track
        // info dialog was showing or being fetched the age passed is 0.
        long playlistAge = !showingTrackInfo && !gettingTrackInfo
            ? 86400000L : 0L;
        loadPlaylist(playlistAge);
      } else {
        // A non-expandable playlist is built here from the four resource arrays and attached at
        // once.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608865327_abbcba11c9/radio_playlist_82";
        Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
            R.array.Shoutcastradio_1608865327_abbcba11c9_track_files,
            R.array.Shoutcastradio_1608865327_abbcba11c9_track_titles,
            R.array.Shoutcastradio_1608865327_abbcba11c9_track_descriptions,
            R.array.Shoutcastradio_1608865327_abbcba11c9_track_types);
        resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        resourceExpander.shuffleMode = getPlaylistMode();
        resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
        resourceExpander.ownerClassName = getClass().getName();
        playlist = resourceExpander.build();
        setupPlaylistAdapter();
      }
    } else {
      // After recreation these flags come from the bundle; on a fresh start they are computed.
      if (savedInstanceState == null) {
        needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
            R.array.Shoutcastradio_1608865327_abbcba11c9_track_types,
            R.array.Shoutcastradio_1608865327_abbcba11c9_track_files);
      }
      // Resumes the animation for an expansion already under way.
      if (Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    }
    // Volume keys adjust the music stream on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
    // -1 means the controls take their color from the theme.
    applyThemeColors(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialog 2 shows track info from the trackInfo fields; dialog 3 is the indeterminate progress
    // shown while that info is fetched.
    Dialog dialog;
    switch (id) {
      case 2:
        // Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's views.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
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
          public void onCancel(DialogInterface dialogInterface) {
            // Cancelling stops the running task and removes the dialog so the next request creates
            // it anew.
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              trackInfoItem = null;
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
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // The share item is pinned as an always-shown action with its icon, or removed from the menu.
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
    // The refresh item exists only for expandable playlists; an animation requested earlier starts
    // now that the item exists.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressWhenReady) {
        startRefreshAnimation();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.createOptionsMenu(inflater, menu);
  }

  @Override
  public void onDestroy() {
    // Cancels any metadata task and stops the blinker before the activity goes.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    blinker.stop();
    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        result = true;
        break;

      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this,
              audioService.getClass());
          startService(intent);
        }
        result = true;
        break;

      case R.id.share:
        // Share text prefers the service's now-playing text and remote uri, then a label for this
        // playlist's current item, and finally the theme name in the listening_to string.
        String title = "";
        // Uses the service's track whichever playlist the service holds.
        if (audioService != null && audioService.hasTrack()) {
          String audioTitle = audioService.getNowPlayingText();
          if (audioTitle != null && audioTitle.length() > 0
              && !audioTitle.equals(getString(R.string.no_track))) {
            title = getString(R.string.listening_to, audioTitle);
          }
          AudioItem audioItem = audioService.getCurrentItem();
          if (audioItem != null && audioItem.isRemote()) {
            if (title.length() > 0) {
              title += " ";
            }
            title += audioItem.uri;
          }
        } else {
          if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = buildTrackLabel(playlist.getCurrentItem());
          }
        }
        if (title.length() == 0) {
          title = getString(R.string.listening_to,
              ThemeHelper.getThemeName(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        startActivity(shareIntent);
        result = true;
        break;

      case R.id.refresh:
        // The scroll position is saved so the re-expanded list can scroll back to it.
        saveScrollPosition();
        expandPlaylist();
        buildEventName();
        getString(R.string.Shoutcastradio_1608865327_abbcba11c9_activity_title);
        result = true;
        break;

      // Shuffle items leave result false, so the selection also passes to super.
      case R.id.shuffle_mode_off:
        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;

      case R.id.shuffle_mode_on:
        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;

      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          result = true;
        }
        break;

      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          result = true;
        }
        break;

      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          result = true;
        }
        break;

      default:
        break;
    }
    return result || super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // For dialog 2, each section's heading, divider and text show only when its field is
    // non-empty; for dialog 3 the metadata fetch for trackInfoItem starts.
    super.onPrepareDialog(id, dialog);
    TextView textView;
    View heading;
    View line;

    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          // Empty titles fall back to track_has_no_title.
          textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
              ? trackInfoTitle
              : getString(R.string.track_has_no_title));
        }
        heading = trackInfoView.findViewById(R.id.artist_heading);
        line = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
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
        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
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
        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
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
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the scroll runs after the newly set text has been laid out.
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
        return;
      }
    } else if (id == 3) {
      // Runs as the progress dialog appears; the fetch's result later replaces it with dialog 2.
      final AudioItem item = trackInfoItem;
      if (item != null) {
        if (item.type.isLiveStream()) {
          // A live stream whose uri failed last time is not fetched again and shows its title
          // alone.
          if (isNewBadHtml(item.uri)) {
            trackInfoItem = item;
            StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.Listener() {
              @Override
              public void onStreamInfo(StreamInfo info) {
                // An empty result marks this stream as failed, so the next request skips the fetch.
                if (info == StreamInfo.empty()) {
                  lastBadHtml = item.uri;
                }
                showTrackInfo(item, info);
              }
            });
            trackInfoTask = task;
            task.execute(new String[] { item.uri });
          } else {
            showTrackInfo(item, StreamInfo.empty());
          }
        } else {
          trackInfoItem = item;
          // The listener posts to the main thread, closes the progress dialog and shows the
          // fetched artist, album and year with the item's own title.
          TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
            @Override
            public void onTrackInfo(final String title, final String artist, final String album, final String year) {
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    removeDialog(3);
                    trackInfoTitle = item.title;
                    trackInfoAlbum = album;
                    trackInfoArtist = artist;
                    trackInfoYear = year;
                    trackInfoShoutcast = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                  }
                });
              }
            }
          };
          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(listener);
            trackInfoTask = task;
            try {
              String path = item.uri;
              // Example: folder radio and uri a.mp3 open radio/a.mp3 from the assets; an empty or
              // null folder uses the uri alone.
              String folder = playlist != null ? playlist.folder : null;
              if (folder != null && !"".equals(folder)) {
                path = folder + "/" + path;
              }
              AssetFileDescriptor input = getAssets().openFd(path);
              task.execute(new AssetFileDescriptor[] { input });
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    removeDialog(3);
                    showTrackInfo(item, null);
                  }
                });
              }
            }
          } else {
            RemoteInfoTask task = new RemoteInfoTask(listener);
            trackInfoTask = task;
            task.execute(new String[] { item.uri });
          }
        }
      } else {
        // With no item to fetch, the progress dialog is just removed.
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

  @Override
  protected void onRestart() {
    super.onRestart();
    // For expandable playlists, reads the manager's last status: EXPANDED re-expands and SAVED
    // reloads the saved file with the 24-hour age limit; other statuses do nothing.
    if (playlistIsExpandable) {
      AdManager.refresh();
      PlaylistStatus status = Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // GettingTrackInfo is written only while a fetch is running.
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live dialog only while it shows; otherwise no
    // TrackInfoScrollY key is written and onCreate reads 0.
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
    outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected final String getActivityType() {
    return "Radio";
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Shoutcastradio_1608865327_abbcba11c9_activity_title);
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final boolean shouldShowAds() {
    return sharedHelper.isEnabled(this, "none");
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_main);
  }

  @Override
  protected final void applyColors(int primaryColor, int secondaryColor) {
    // -1 means no primary color; secondaryColor is passed on as the toolbar color, where -1 again
    // means the theme's color.
    if (primaryColor != -1) {
      backgroundColor = primaryColor;
      LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
      if (controls != null) {
        controls.setBackgroundColor(backgroundColor);
      }
    }
    applyThemeColors(secondaryColor);
  }

  @Override
  public final void loadAds() {
    super.loadAds();
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  // Context menu support
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
    // Menu group ids select the action and the item id carries the row position; invalid positions
    // get no items, and track info is added only when the row has an item.
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem audioItem = playlist.getItem(position);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs phone hardware.
      if (canSetRingtone && hasPhoneHardware()) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (canSetNotificationSound) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (canSetAlarmSound) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (canShare) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean result = true;
    Intent intent;

    // The item id is the track index and the group id the action; id -1 or an unknown group goes
    // to super.
    final int trackIndex = item.getItemId();
    if (trackIndex != -1) {
      final int groupId = item.getGroupId();
      switch (groupId) {
        case 1:
          if (canSetRingtone) {
            // Write-settings access is checked first; the storage permission step follows either
            // now or from onActivityResult.
            if (canWriteSettings()) {
              checkStoragePermission(1, trackIndex);
            } else {
              requestWriteSettings(1, trackIndex);
            }
          }
          break;
        case 2:
          if (canSetNotificationSound) {
            if (canWriteSettings()) {
              checkStoragePermission(2, trackIndex);
            } else {
              requestWriteSettings(2, trackIndex);
            }
          }
          break;
        case 3:
          if (canSetAlarmSound) {
            if (canWriteSettings()) {
              checkStoragePermission(3, trackIndex);
            } else {
              requestWriteSettings(3, trackIndex);
            }
          }
          break;
        case 4:
          if (canShare) {
            // label is non-null whenever audioItem is, so its length check is reached only with a
            // label; a missing item or playlist shows an error toast.
            intent = null;
            int errorMessageId = 0;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(trackIndex);
              String label = audioItem != null ? buildTrackLabel(audioItem) : null;
              if (audioItem != null) {
                if (label.length() == 0) {
                  label = getString(R.string.listening_to,
                      ThemeHelper.getThemeName(this, themeId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, label);
              } else {
                errorMessageId = R.string.error_could_not_get_selected_item;
              }
            } else {
              errorMessageId = R.string.error_no_playlist;
            }
            if (intent != null) {
              startActivity(intent);
            } else {
              Toast.makeText(this, errorMessageId, Toast.LENGTH_LONG).show();
            }
          }
          break;
        case 6:
          // Stores the item and shows the progress dialog; onPrepareDialog then starts the fetch.
          AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
          if (audioItem != null) {
            trackInfoItem = audioItem;
            showDialog(3);
          }
          break;
        case 11:
          audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
          // A cacheable, non-live item is downloaded and then played through a pending play intent
          // that carries a pending playlist-load intent; each gets its own code from RequestCodes
          // so the two PendingIntents stay distinct.
          if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
            int requestCode = RequestCodes.next();
            Playlist playlist = this.playlist;
            String title = audioItem.title;
            intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this,
                AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            if (playlist != null) {
              intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlist.id);
            }
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.getActionPrefix());
            if (title != null && !title.isEmpty()) {
              intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
            }
            Intent loadIntent = Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.createLoadIntent(this,
                "Shoutcastradio_1608865327_abbcba11c9_playlist.json");
            PendingIntent pendingLoadIntent = PendingIntent.getService(this, RequestCodes.next(),
                loadIntent, 0);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
            if (pendingIntent != null) {
              // A bound cache service takes the request directly; otherwise a DOWNLOAD intent with
              // autoplay starts the service.
              if (audioCacheService != null) {
                audioCacheService.requestDownload(audioItem.uri, false, true, pendingIntent);
              } else {
                intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent);
                startService(intent);
              }
              buildEventName();
              getString(R.string.Shoutcastradio_1608865327_abbcba11c9_activity_title);
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                  Toast.LENGTH_LONG).show();
            }
          }
          break;
        case 12:
          audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
          // Downloads without autoplay, directly or through a DOWNLOAD intent.
          if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
            if (audioCacheService == null) {
              intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
              intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
              startService(intent);
            } else {
              audioCacheService.download(audioItem.uri);
            }
          }
          break;
        case 13:
          // Cancelling needs the bound cache service.
          if (playlist != null && audioCacheService != null) {
            audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.uri);
            }
          }
          break;
        case 14:
        // Both groups play the chosen track.
        case 15:
          playTrack(trackIndex);
          buildEventName();
          getString(R.string.Shoutcastradio_1608865327_abbcba11c9_activity_title);
          break;
        case 16:
          // Pause and stop act only when the service holds this playlist and the chosen row is its
          // current track.
          if (audioService != null && playlist != null &&
              playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            intent = new Intent(audioService.getPauseAction(), null, this,
                audioService.getClass());
            startService(intent);
          }
          break;
        case 17:
          if (audioService != null && playlist != null &&
              playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            intent = new Intent(audioService.getStopAction(), null, this,
                audioService.getClass());
            startService(intent);
          }
          break;
        case 18:
          // Resets the track's saved progress to 0, first stopping playback when it is the
          // service's current track; the rows redraw only when something changed.
          if (audioService != null && playlist != null) {
            boolean needCacheUpdate = false;
            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              audioService.stopPlayback();
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
              }
              needCacheUpdate = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
              needCacheUpdate = true;
            }
            if (needCacheUpdate) {
              RecyclerView.Adapter adapter = playlistView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 19:
          audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
          // Deletes the cached copy, directly or through a DELETE intent.
          if (audioItem != null) {
            if (audioCacheService == null) {
              intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
              startService(intent);
            } else {
              audioCacheService.delete(audioItem.uri);
            }
          }
          break;
        default:
          result = super.onContextItemSelected(item);
          break;
      }
    } else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 50 comes from requestWriteSettings; with access now granted the stored request
    // continues to the storage check, otherwise it is dropped.
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if (pendingRequestCode != -1 && pendingRequestType != -1) {
          checkStoragePermission(pendingRequestCode, pendingRequestType);
        }
      } else {
        pendingRequestCode = -1;
        pendingRequestType = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The request code is the sound kind and pendingRequestType the track index; a denial or empty
    // result sets nothing, and the pending values are cleared for any code.
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsSound(pendingRequestType, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsSound(pendingRequestType, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsSound(pendingRequestType, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingRequestCode = -1;
    pendingRequestType = -1;
  }

  /**
   * Reconciles the cache service's records for this playlist with files on disk and with the
   * service's playback state, returning true when anything changed so onPostExecute can redraw.
   * The activity field must be set before execute, since doInBackground dereferences it.
   */
  final class CacheSyncTask extends AsyncTask {
    Shoutcastradio_1608865327_abbcba11c9 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
      boolean result = false;
      if (activity.playlist != null && activity.audioCacheService != null) {
        boolean useCache = CacheSettings.isCacheEnabled();
        boolean preCache = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          boolean isServicePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
          // When the service holds another playlist, tracks are compared against the empty item
          // instead of its current one.
          AudioItem itemWas = isServicePlaylist
              ? activity.audioService.getCurrentItem()
              : AudioItem.empty();
          for (int i = 0, size = activity.playlist.size(); i < size && !isCancelled(); i++) {
            AudioItem audioItem = activity.playlist.getItem(i);
            if (audioItem != null) {
              String audioFile = audioItem.uri;
              boolean sameTrack = audioItem.isSameAs(itemWas);
              if (activity.audioCacheService.hasItem(audioFile)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(audioFile);
                if (cacheItem.cached) {
                  // With caching disabled isFile is false, so each cached item is marked
                  // incomplete.
                  boolean isFile = (useCache && activity.audioCacheService != null
                      && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                      && new File(activity.audioCacheService.getPath(cacheItem.fileName)).exists());
                  if (!isFile) {
                    activity.audioCacheService.setComplete(audioFile, false);
                    result = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  boolean isFile = (useCache && activity.audioCacheService != null
                      && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                      && new File(activity.audioCacheService.getPath(cacheItem.fileName)).exists());
                  if (isFile) {
                    activity.audioCacheService.setComplete(audioFile, true);
                  } else {
                    activity.audioCacheService.setState(audioFile, CacheItem.CacheState.NONE);
                  }
                  result = true;
                }
                CacheItem.CacheState state = cacheItem.state;
                // With auto-download on, queued cacheable non-live items start downloading.
                if (preCache && state == CacheItem.CacheState.QUEUED) {
                  if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                    activity.audioCacheService.download(audioItem.uri);
                  }
                } else if (state == CacheItem.CacheState.PLAYING ||
                    state == CacheItem.CacheState.STREAMING) {
                  // A PLAYING or STREAMING record for any track other than the service's current
                  // one, or on another playlist, is set to STOPPED.
                  if (!isServicePlaylist || !sameTrack) {
                    activity.audioCacheService.setState(audioFile, CacheItem.CacheState.STOPPED);
                    result = true;
                  }
                }
              }
              // The current track's record mirrors the service: STREAMING or PLAYING while
              // playing, PAUSED while paused.
              if (isServicePlaylist && sameTrack) {
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    activity.audioCacheService
                        .setState(audioFile, CacheItem.CacheState.STREAMING);
                  } else {
                    activity.audioCacheService
                        .setState(audioFile, CacheItem.CacheState.PLAYING);
                  }
                  result = true;
                } else if (activity.audioService.isPaused()) {
                  activity.audioCacheService.setState(audioFile, CacheItem.CacheState.PAUSED);
                  result = true;
                }
              }
            }
          }
        } else {
          // Without the audio service only files are reconciled; continue skips items that need no
          // change, so result stays false for them.
          for (int i = 0, size = activity.playlist.size(); i < size && !isCancelled(); i++) {
            AudioItem audioItem = activity.playlist.getItem(i);
            if (audioItem != null) {
              String trackFile = audioItem.uri;
              if (activity.audioCacheService.hasItem(trackFile)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(trackFile);
                if (cacheItem.cached) {
                  boolean isFile = (useCache && activity.audioCacheService != null
                      && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                      && new File(activity.audioCacheService.getPath(cacheItem.fileName)).exists());
                  if (!isFile) {
                    activity.audioCacheService.setComplete(trackFile, false);
                  } else {
                    continue;
                  }
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  boolean isFile = (useCache && activity.audioCacheService != null
                      && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                      && new File(activity.audioCacheService.getPath(cacheItem.fileName)).exists());
                  if (isFile) {
                    activity.audioCacheService.setComplete(trackFile, true);
                  } else {
                    activity.audioCacheService.setState(trackFile, CacheItem.CacheState.NONE);
                  }
                }
                result = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService service = activity.audioCacheService;
      }
      return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
      boolean changed = (Boolean) result;
      // A cancelled task leaves the list as it is.
      if (!isCancelled() && changed && activity.playlistView != null) {
        RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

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

  private void setAsSound(final int trackIndex, final int soundType) {
    // Checks run in order: external storage, playlist, valid index, not a live stream, and phone
    // hardware for ringtones; each failure shows a toast naming the problem.
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (audioItem != null) {
          if (audioItem.type.isLiveStream()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)),
                Toast.LENGTH_LONG).show();
          } else if (!hasPhoneHardware() && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
          } else {
            // The service receives the item, the playlist folder and the RingtoneManager type, and
            // reports back through the SetRingtoneService broadcasts.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)),
          Toast.LENGTH_LONG).show();
    }
  }

  private String soundTypeName(final int type) {
    // Maps the three RingtoneManager types to names for messages; any other value throws
    // IllegalArgumentException.
    int resourceId;
    switch (type) {
      case RingtoneManager.TYPE_NOTIFICATION:
        resourceId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_RINGTONE:
        resourceId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_ALARM:
        resourceId = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return getString(resourceId);
  }
}
