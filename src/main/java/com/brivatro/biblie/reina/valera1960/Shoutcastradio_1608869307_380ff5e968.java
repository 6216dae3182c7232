/*
 * Shows a playlist of audio tracks and drives a bound AudioService to play, pause, stop and skip
 * through them. The playlist comes from the PlaylistManager service, which loads a saved JSON file
 * or builds the list from resource arrays. Its results come back as local broadcasts that replace
 * the playlist field, merge it into the service and redraw the list. onStart binds the service and
 * registers the receivers, and onStop unbinds and unregisters them. The audio and playlist
 * receivers ignore nothing about order, so a maintainer must keep the playlist, audioService and
 * autoplay fields consistent, because the connection callback, refreshList and the receivers all
 * read them. Track info uses dialog 2 and dialog 3 with background fetch tasks, and context-menu
 * group ids select sound, share, cache and playback actions.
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
 * Acts as the click listener for the control buttons and as both adapter callbacks, so refreshList
 * passes this same instance to PlaylistAdapter for all three listener roles.
 */
public class Shoutcastradio_1608869307_380ff5e968 extends AndromoActivity
       implements View.OnClickListener,
                  PlaylistAdapter.OnTrackClickListener,
                  PlaylistAdapter.ContextMenuListener {

  /**
   * Returned as the activity type, and lowercased by getEventCategory.
   */
  private static final String LOGTAG = "Radio";

  /**
   * Static, so every instance of this activity shares one ad gate; shouldShowAds asks it with the
   * key "none".
   */
  private static AndromoActivity.AdHelper adGate = new AndromoActivity.AdHelper();
  private static boolean initialized = true;

  /**
   * Lowercases LOGTAG and appends a suffix, so "Radio" gives "radio_event".
   */
  private static String getEventCategory() {
    return LOGTAG.toLowerCase() + "_event";
  }

  /**
   * Asks the PlaylistManager service to load this activity's saved playlist file, passing through
   * the maximum age it will accept. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
   * broadcast, and the second case makes PlaylistManagerReceiver call expandPlaylist. onCreate
   * passes one day, or 0 when track info was showing or being fetched, and onRestart passes one
   * day.
   */
  private void loadPlaylist(long maxAgeMilliSecs) {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.action.LOAD", null, this,
        Shoutcastradio_1608869307_380ff5e968_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608869307_380ff5e968_playlist.json");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
    startService(intent);
  }

  /**
   * The playlist goes to the manager through the static setPendingPlaylist before startService, so
   * the service has it by the time it handles the SAVE action; swapping these two steps would let
   * the service save whatever was pending before.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.action.SAVE", null, this,
        Shoutcastradio_1608869307_380ff5e968_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608869307_380ff5e968_playlist.json");
    Shoutcastradio_1608869307_380ff5e968_PlaylistManager.setPendingPlaylist(playlist);
    startService(intent);
  }

  /**
   * Starts a rebuild of the playlist from the track resource arrays. The builder holds only the
   * path, modes and owner; the service fills in tracks from the four array ids and, because
   * SAVE_AFTER_EXPANDING is true, writes the result to the same JSON file that loadPlaylist reads.
   * The progress indicator shown here is hidden on PLAYLIST_EXPANDED or on an ERROR whose status
   * is ERROR_EXPANDING.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.action.EXPAND", null, getApplicationContext(),
        Shoutcastradio_1608869307_380ff5e968_PlaylistManager.class);
    // Unlike the builder in onCreate, no tracks are added here; the service adds them from the
    // resource ids sent below.
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.path = "Shoutcastradio_1608869307_380ff5e968/radio_playlist_103";
    builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
    // Taken from the current playlist, then the service, then SEQUENTIAL, so a rebuild keeps the
    // shuffle setting.
    builder.shuffleMode = getPlaylistMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.ownerClassName = getClass().getName();
    Shoutcastradio_1608869307_380ff5e968_PlaylistManager.setPendingPlaylist(builder.build());
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
        R.array.Shoutcastradio_1608869307_380ff5e968_track_files);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Shoutcastradio_1608869307_380ff5e968_track_titles);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Shoutcastradio_1608869307_380ff5e968_track_descriptions);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Shoutcastradio_1608869307_380ff5e968_track_types);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608869307_380ff5e968_playlist.json");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    setProgressVisible();
  }

  /**
   * True only when a service reference exists, this activity has a playlist, and the service's
   * playlist matches it. The receivers, the prev and next buttons and refreshPlaybackState use it
   * so that playback started elsewhere does not change this screen.
   */
  private boolean isServicePlayingPlaylist() {
    return audioService != null
        && this.playlist != null
        && this.playlist.matches(audioService.getPlaylist());
  }

  /**
   * If the options menu has not been built yet there is no refresh item to expand, so the request
   * is remembered in progressWhenReady and onCreateOptionsMenu calls this again once
   * refreshMenuItem is set.
   */
  private void setProgressVisible() {
    progressWhenReady = refreshMenuItem == null;
    if(refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
    }
  }

  /**
   * Clearing progressWhenReady stops a later onCreateOptionsMenu from showing the progress again.
   */
  private void hideProgress() {
    if(refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressWhenReady = false;
  }

  /**
   * Selects the track in this activity's playlist first, so the playlist handed to the service
   * already points at it. Nothing is sent unless the adapter has an item at that index and a
   * service reference exists. If the service is not bound yet the same play intent is also used to
   * bind, and onServiceConnected refreshes the display once the connection arrives.
   */
  private void playTrack(int trackIndex) {
    if(this.playlist != null) {
      this.playlist.setCurrentIndex(trackIndex);
    }

    final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    final AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
    if(audioItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      // The value 3 is set here and sent as the PLAYER_TYPE extra wherever this class hands the
      // service a playlist or starts it.
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
      startService(intent);
      // Clearing the cached view makes refreshPlaybackState set the title again, because it only
      // writes the title when trackTitleView is null.
      trackTitleView = null;
      if(!serviceBound) {
        serviceBindRequested = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        refreshPlaybackState();
      }
    }
  }

  /**
   * False when there is no cache service or the name is null or empty; otherwise checks that the
   * file exists at the path the cache service maps the name to.
   */
  private boolean isFileCached(String cacheFileName) {
    return audioCacheService != null
        && cacheFileName != null
        && cacheFileName.length() > 0
        && new File(audioCacheService.getPath(cacheFileName)).exists();
  }

  /**
   * -1 means not resolved yet; onCreate fills it from ThemeHelper, and the share actions use it
   * for the fallback text.
   */
  int themeColor = -1;
  private int displayRotation = -1;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. It is consumed
   * once, by whichever of onServiceConnected and refreshList first sees both a playlist and a
   * service.
   */
  private int autoPlayTrack = -1;
  /**
   * When set with no autoPlayTrack, track 0 is played once playlist and service are both
   * available; onCreate resets it to false.
   */
  private boolean autoPlayPending;
  /**
   * Set when progress was requested before the refresh menu item existed; saved under
   * "StartProgressWhenActionReady".
   */
  private boolean progressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; true whenever the playlist is
   * expandable.
   */
  private boolean needRefreshAction;
  /**
   * True when the track arrays can be expanded by the manager; it selects load-from-file over
   * building in place and makes onStop and onRestart save or reload.
   */
  private boolean playlistIsExpandable;
  /**
   * Null before the menu is built and when the refresh item was removed.
   */
  private MenuItem refreshMenuItem;

  /**
   * Set by onRetainCustomNonConfigurationInstance and cleared again in onPause.
   */
  private boolean retainingInstance;
  /**
   * 1, 2 or 3 for ringtone, notification or alarm, -1 when nothing is pending; it is also the
   * permission request code, and survives the trip to the permission or settings screen.
   */
  private int pendingRequestType = -1;
  private int pendingTrackIndex = -1;

  /**
   * True while the info dialog (id 2) is showing; cleared by its OK button and by cancel.
   */
  boolean showingTrackInfo;
  /**
   * Compared with a stream URI by isNewBadHtml; when equal, the stream info fetch is skipped.
   * Saved and restored under "LastBad7Html".
   */
  volatile String lastBadHtml;
  /**
   * The track whose info is being fetched; non-null in the saved state means a fetch was running
   * and onCreate treats track info as in progress.
   */
  AudioItem trackInfoItem;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  /**
   * Holds the stream status lines built by applyTrackInfo, empty when there are none, which hides
   * that dialog section.
   */
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Vertical scroll of the info dialog, captured in onSaveInstanceState and applied in
   * onPrepareDialog.
   */
  int trackInfoScrollY;
  /**
   * Taken from the binder's serviceRef when the connection arrives; kept after onStop unbinds and
   * cleared only in onDestroy.
   */
  private AudioService audioService;
  private AudioCacheService audioCacheService;
  private boolean cacheServiceBound;
  /**
   * Cancelled in onDestroy and when the progress dialog is cancelled; cleared when its result is
   * shown.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Cancelled and cleared in onStop.
   */
  private CacheSyncTask cacheUpdateTask;
  private View trackInfoView;
  /**
   * One toast reused by showToast, so a new message replaces the one on screen instead of
   * queueing.
   */
  private Toast toast = null;

  /**
   * Last text put in the title view, kept even when the view is missing and saved under
   * "StatusText". The receivers compare it with the no_track string.
   */
  private String statusText;
  /**
   * Starting colour, replaced by applyThemeColors, which onCreate calls.
   */
  private int toolbarIconColor = -536870913;
  private int toolbarTextColor = -536870913;

  /**
   * Set from the primary colour passed to applyColors when it is not -1.
   */
  private int controlsBackgroundColor;

  /**
   * The list shown by the adapter; replaced when the manager reports a loaded or expanded
   * playlist, and possibly by the service's own instance in onServiceConnected.
   */
  private Playlist playlist;
  /**
   * Cleared when the cache service disconnects.
   */
  private PlaylistLoader metadataLoader;
  /**
   * Read from PodcastPreferences in each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;

  /**
   * Set in onServiceConnected and cleared in onStop and onServiceDisconnected; onStop unbinds only
   * when it is true.
   */
  private boolean serviceBound = false;
  /**
   * Set before bindService so onStart and playTrack do not bind twice while a connection is
   * pending; reset in onStop.
   */
  private boolean serviceBindRequested = false;

  /**
   * These three start false, so the ringtone, notification and alarm entries are not added to the
   * track context menu and their handlers return early.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  /**
   * Share is on by default, both in the track context menu and in the options menu.
   */
  private boolean shareAllowed = true;
  private boolean shareVisible = true;

  /**
   * These views are looked up lazily and set to null in onStop, so the next use finds them again.
   */
  private TextView trackTitleView;
  private TextView currentTimeView;
  private SeekBar seekBar;

  private LocalBroadcastManager localBroadcastManager;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Toggled on each blink tick; the current value is applied before it is flipped.
   */
  private boolean progressVisible = false;

  /**
   * Created with the activity, so posted work runs on the thread that built the activity.
   */
  private final Handler handler = new Handler();

  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  /**
   * Each tick shows or hides the current-time text, so the time blinks while playback is paused.
   * It is started on the Paused state and stopped, with the text made visible again, on Stopped,
   * Playing and Preparing.
   */
  private BlinkTimer progressBlinker = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if(currentTimeView != null) {
        currentTimeView.setVisibility(progressVisible ? View.VISIBLE : View.INVISIBLE);
        progressVisible = !progressVisible;
      }
    }
  });

  /**
   * Reads the service position once a second and shows it in the seek bar and time text. It posts
   * itself again only while the service is playing, so the loop ends on pause or stop; a position
   * of -1 shows "0:00". refreshPlaybackState starts it.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if(audioService != null) {
        int position;
        if(seekBar != null) {
          position = audioService.getPosition();
          if(position != -1) {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setCurrentTime("0:00");
          }
          if(audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          position = audioService.getPosition();
          if (position != -1) {
            setCurrentTime(TimeFormatter.format(position));
          } else {
            setCurrentTime("0:00");
          }
          if(audioService.isPlaying()) {
            currentTimeView.postDelayed(progressUpdater, 1000);
          }
        }
      }
    }
  };

  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      ServiceBinder binder = (ServiceBinder) service;
      audioService = (AudioService)binder.serviceRef.get();
      serviceBound = true;
      refreshPlaybackState();
      final boolean servicePlaying = isServicePlayingPlaylist();
      // Resumes the blinking time text when the service was already paused on this playlist.
      if(audioService != null && servicePlaying
          && audioService.getState() == AudioService.PlaybackState.Paused) {
        if(progressBlinker != null) {
          progressBlinker.start();
        }
      }
      // When the service already holds a non-empty playlist that matches this one, the activity
      // adopts the service's instance so both share the same object; when the service has none or
      // an empty one, it receives this activity's playlist.
      if(playlist != null && audioService != null) {
        final Playlist backgroundList = audioService.getPlaylist();
        final boolean backgroundListValid = backgroundList != null && backgroundList.size() != 0;
        if(backgroundListValid) {
          final boolean isNewPlaylist = playlist.matches(backgroundList);
          if(isNewPlaylist) {
            playlist = backgroundList;
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if(adapter != null) {
              adapter.setPlaylist(backgroundList);
            }
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }
        // The requested track is played only when the service is stopped, or paused on a different
        // playlist, so ongoing playback is not interrupted; the request is consumed either way.
        if(autoPlayTrack >= 0) {
          if(audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
          autoPlayPending = false;
        } else if(autoPlayPending) {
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

  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      ServiceBinder binder = (ServiceBinder)service;
      audioCacheService = (AudioCacheService)binder.serviceRef.get();
      cacheServiceBound = true;
      audioCacheService.select("audio_cache.dat");
      audioCacheService.mergeFile("Shoutcastradio_1608869307_380ff5e968_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // The loader is dropped together with the connection.
      cacheServiceBound = false;
      metadataLoader = null;
    }
  };

  /**
   * False for null; otherwise true when the string differs from lastBadHtml. Example: with
   * lastBadHtml null, any non-null URI gives true.
   */
  private boolean isNewBadHtml(String html) {
    return html != null && !html.equals(lastBadHtml);
  }

  /**
   * Builds share text from an item's tags. Example: title "Hymn", no album, artist "Choir", no
   * year gives "Hymn (Choir)", and a remote item adds a space and its URI. With no title the URI
   * alone is used. The result is always passed through the listening_to string.
   */
  private String buildNowPlayingText(AudioItem audioItem) {
    String nowPlayingText = "";
    if(audioItem != null) {
      String title = audioItem.title;
      if(title != null && title.length() > 0) {
        String album = audioItem.album;
        String artist = audioItem.artist;
        String year = audioItem.year;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        nowPlayingText = title;
        // Tags join with ", " in the fixed order album, artist, year, and the parentheses appear
        // only when at least one is present.
        if(hasAlbum || hasArtist || hasYear) {
          nowPlayingText += " (";

          if(hasAlbum) {
            nowPlayingText += album;

            if(hasArtist) {
              nowPlayingText += ", " + artist;
            }

            if(hasYear) {
              nowPlayingText += ", " + year;
            }
          } else {
            if(hasArtist) {
              nowPlayingText += artist;

              if(hasYear) {
                nowPlayingText += ", " + year;
              }
            } else {
              if(hasYear) {
                nowPlayingText += year;
              }
            }
          }

          nowPlayingText += ")";
        }
        if(audioItem.isRemote()) {
          if(nowPlayingText.length() > 0) {
            nowPlayingText += " ";
          }
          nowPlayingText += audioItem.uri;
        }
      } else {
        // An item without a title falls back to its URI, whether remote or not.
        String trackName = audioItem.uri;
        if(trackName != null && trackName.length() > 0) {
          nowPlayingText = audioItem.uri;
        }
      }
    }

    return getString(R.string.listening_to, nowPlayingText);
  }

  /**
   * Mirrors the audio service's broadcasts onto the controls and list. Every broadcast is dropped
   * unless the service is playing this activity's playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      final boolean servicePlayingPlaylist = isServicePlayingPlaylist();
      if(!servicePlayingPlaylist) { return; }
      if("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
        final String stateText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
        intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
        String title;
        switch(AudioService.PlaybackState.valueOf(stateText)) {
          // Stopped resets the position, shows the play button, ends the blinking, and blanks the
          // title unless it already reads no_track.
          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            if(progressBlinker != null && currentTimeView != null) {
              progressBlinker.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }
            if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
              title = "";
              setTrackTitle(title);
            }
            break;
          // Playing refreshes the state, which also restarts the once-a-second position updates.
          case Playing:
            refreshPlaybackState();
            updatePlayPauseButtons(true);
            if(progressBlinker != null && currentTimeView != null) {
              progressBlinker.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
            updatePlayPauseButtons(false);
            if(progressBlinker != null) {
              progressBlinker.start();
            }
            break;
          // Preparing shows the service's now-playing text and zeroes the position before playback
          // starts.
          case Preparing:
            if(audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            if(progressBlinker != null && currentTimeView != null) {
              progressBlinker.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }
            if(seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          default:
            break;
        }
        // Every state change redraws the list so row state matches the service.
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if(adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
        if(seekBar != null) {
          final int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.format(position));
        } else {
          final int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
          setCurrentTime(TimeFormatter.format(position));
        }
      } else if("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
        // Empty text shows no_track. While the service is stopped and the title is something other
        // than no_track, the title is blanked instead, matching the Stopped case above.
        if(nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = getString(R.string.no_track);
        } else if(audioService != null
            && audioService.getState() == AudioService.PlaybackState.Stopped
            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
          nowPlayingText = "";
        }
        setTrackTitle(nowPlayingText);
      } else if(!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)
          && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
        final String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
        if(errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if(!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Handles the PlaylistManager service's results for load, expand and error.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before the playlist field is replaced: true when the service has no playlist or
        // holds one matching the old playlist, so the new one should take its place.
        final boolean playingPlaylist = audioService != null
            && (audioService.getPlaylist() == null
                || audioService.getPlaylist().matches(playlist));
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        // Read before the field is reassigned, so the shuffle mode carries over from the old
        // playlist or the service.
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        final Playlist loadedPlaylist = Shoutcastradio_1608869307_380ff5e968_PlaylistManager.getLoadedPlaylist();
        if(loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // Merging before refreshList lets the list show the service's current track; merging
          // also hands the playlist to the service.
          mergePlaylist(playlist);
          refreshList();
          // Writes the loaded playlist back, now carrying the merged index and modes.
          savePlaylist();
          if(playingPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          refreshPlaybackState();
          if(audioService != null && isServicePlayingPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused) {
            if(progressBlinker != null) {
              progressBlinker.start();
            }
          }
        }
      } else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No saved playlist was usable, so it is rebuilt from the resource arrays.
        expandPlaylist();
      } else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same handling as a load, except there is no save here, since expandPlaylist asked the
        // manager to save after expanding, and the progress is hidden even when no playlist came
        // back.
        final boolean playingPlaylist = audioService != null
            && (audioService.getPlaylist() == null
                || audioService.getPlaylist().matches(playlist));
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        final Playlist loadedPlaylist = Shoutcastradio_1608869307_380ff5e968_PlaylistManager.getLoadedPlaylist();
        if(loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          mergePlaylist(playlist);
          refreshList();
          if(playingPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        hideProgress();
      } else if(!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
          && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.ERROR".equals(action)) {
        // STATUS must name a PlaylistStatus constant, because valueOf throws
        // IllegalArgumentException for any other text. Only ERROR_EXPANDING hides the progress.
        final String status = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
        if(status != null) {
          final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch(playlistStatus) {
            case ERROR_EXPANDING:
              hideProgress();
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
   * Negative indexes are ignored.
   */
  @Override
  public final void onTrackClick(int trackIndex) {
    if(trackIndex < 0) {
      return;
    }
    playTrack(trackIndex);
    getEventCategory();
    getString(R.string.Shoutcastradio_1608869307_380ff5e968_activity_title);
  }

  /**
   * Adds entries only for a valid index. Each entry's item id is the track index and its group id
   * picks the action that onContextItemSelected runs: 6 info, 1 ringtone, 2 notification sound, 3
   * alarm, 4 share.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int itemIndex) {
    if(playlist != null && playlist.isValidIndex(itemIndex)) {
      final AudioItem audioItem = playlist.getItem(itemIndex);
      if(audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
        menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Ringtone also needs isCdmaPhone, which is true when there is no telephony manager or the
      // phone type is anything but none.
      if(ringtoneAllowed && isCdmaPhone()) {
        menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
      }
      if(notificationAllowed) {
        menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
      }
      if(alarmAllowed) {
        menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
      }
      if(shareAllowed) {
        menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * statusText is updated even when the view cannot be found, so the text still reaches the saved
   * state.
   */
  private void setTrackTitle(String title) {
    statusText = title;
    if(trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if(trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  private void setCurrentTime(String time) {
    if(currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if(currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    setActivityTitle(R.string.Shoutcastradio_1608869307_380ff5e968_activity_title);
    // The controls are inflated from the stub before the buttons are looked up, since the buttons
    // live in the inflated layout.
    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    if(controlsStub != null) {
      controlsStub.setLayoutResource(R.layout.radio_controls);
      // With View.NO_ID the inflated view keeps the id from its own layout instead of
      // taking the stub's.
      controlsStub.setInflatedId(View.NO_ID);
      View controlsView = controlsStub.inflate();
      if (controlsView == null) {
        controlsStub.setVisibility(View.GONE);
      }
    }
    if(playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if(playButton != null) {
      playButton.setOnClickListener(this);
    }
    if(pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if(pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if(stopButton == null) {
      stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if(stopButton != null) {
      stopButton.setOnClickListener(this);
    }

    // The layout must contain the recycler, because the result is used without a null check.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if(themeColor == -1) {
      themeColor = ThemeHelper.getThemeId(this);
    }

    // True when the info dialog was showing or a fetch was in flight before a restart; either case
    // makes the load below accept only a fresh file with maximum age 0.
    boolean gettingTrackInfo = false;
    if(savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      gettingTrackInfo = showingTrackInfo;
      // These keys must stay equal to those written in onSaveInstanceState.
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if(trackInfoItem != null) {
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
      if(statusText != null) {
        setTrackTitle(statusText);
      }
      progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    Intent intent = getIntent();
    if(intent != null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }

    autoPlayPending = false;
    // While the manager is busy no new load is started; its result still arrives through the
    // receivers registered in onStart. Otherwise an expandable playlist is loaded from the file,
    // and a fixed one is built here from the four resource arrays and shown at once.
    if(!Shoutcastradio_1608869307_380ff5e968_PlaylistManager.isBusy(this)) {
      playlistIsExpandable = Playlist.isExpandable(this,
          R.array.Shoutcastradio_1608869307_380ff5e968_track_types,
          R.array.Shoutcastradio_1608869307_380ff5e968_track_files);
      if(playlistIsExpandable) {
        needRefreshAction = true;
        loadPlaylist(!showingTrackInfo && !gettingTrackInfo
            ? 86400000  // one day
            : 0);
      } else {
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Shoutcastradio_1608869307_380ff5e968/radio_playlist_103";
        Playlist.PlaylistExpander trackBuilder = builder
            .addTracks(this, R.array.Shoutcastradio_1608869307_380ff5e968_track_files, R.array.Shoutcastradio_1608869307_380ff5e968_track_titles,
                R.array.Shoutcastradio_1608869307_380ff5e968_track_descriptions, R.array.Shoutcastradio_1608869307_380ff5e968_track_types);
        trackBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        trackBuilder.shuffleMode = getPlaylistMode();
        trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
        trackBuilder.ownerClassName = getClass().getName();
        playlist = trackBuilder.build();
        refreshList();
      }
    } else {
      // After a restart these flags come from the saved state; on a first start while the manager
      // is busy they are computed from the arrays.
      if(savedInstanceState == null) {
        needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
            R.array.Shoutcastradio_1608869307_380ff5e968_track_types,
            R.array.Shoutcastradio_1608869307_380ff5e968_track_files);
      }
      if(Shoutcastradio_1608869307_380ff5e968_PlaylistManager.isExpanding(this)) {
        setProgressVisible();
      }
    }

    // Lets the volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadContentAd(this, adLayout);

    final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    final Display display = windowManager.getDefaultDisplay();
    if(display != null) {
      displayRotation = display.getRotation();
    }

    // -1 makes applyThemeColors resolve the colours from the theme attribute.
    applyThemeColors(-1);
  }

  /**
   * Sets the mode on both this playlist and the service's playlist, which may be separate objects,
   * then stores it under "PLAYLIST_MODE" with a synchronous commit. The toast appears only for a
   * non-empty message.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
    if(playlist != null) {
      playlist.shuffleMode = shuffleMode;
    }
    final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    if(servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
    }
    SharedPreferences prefs = getPrefs();
    if(prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if(editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    if(toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * Takes the mode from this playlist first, then the service, then falls back to SEQUENTIAL.
   */
  private Playlist.ShuffleMode getPlaylistMode() {
    Playlist.ShuffleMode shuffleMode = null;
    if(shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if(audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  /**
   * Sets the mode on the service and on this playlist, then stores it under "REPEAT_MODE"; a toast
   * appears only for a non-empty message.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
    if(audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if(playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    SharedPreferences prefs = getPrefs();
    if(prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if(editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if(toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  @Override
  protected final void applyColors(int colorPrimary, int toolbarTheme) {
    if(colorPrimary != -1) {
      controlsBackgroundColor = colorPrimary;
      LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
      if(controls != null) {
        controls.setBackgroundColor(controlsBackgroundColor);
      }
    }
    applyThemeColors(toolbarTheme);
  }

  /**
   * With -1 the icon colour comes from the toolbar_theme attribute, and stays at its previous
   * value when that attribute resolves to 0. The text colour starts as the icon colour and is
   * replaced by the themed colour when one resolves. The play, pause and stop icons and the title
   * and time text are all tinted with toolbarIconColor.
   */
  private void applyThemeColors(int toolbarTheme) {
    if(toolbarTheme == -1) {
      final int toolbarStyle = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
      if(toolbarStyle != 0) {
        toolbarTheme = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarStyle));
        toolbarIconColor = toolbarTheme;
      }
    } else {
      toolbarIconColor = toolbarTheme;
    }
    toolbarTextColor = toolbarIconColor;

    final int actionBarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
    if(actionBarTheme != 0) {
      toolbarTextColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, actionBarTheme), toolbarIconColor);
    }

    final ImageView playButton = (ImageView) findViewById(R.id.play);
    if(playButton != null) {
      playButton.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
    }
    final ImageView pauseButton = (ImageView) findViewById(R.id.pause);
    if(pauseButton != null) {
      pauseButton.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
    }
    final TextView trackTitle = (TextView) findViewById(R.id.track_title);
    if(trackTitle != null) {
      trackTitle.setTextColor(toolbarIconColor);
    }
    final TextView playTime = (TextView) findViewById(R.id.time_current);
    if(playTime != null) {
      playTime.setTextColor(toolbarIconColor);
    }
    final ImageView stopButton = (ImageView) findViewById(R.id.stop);
    if(stopButton != null) {
      stopButton.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
    }
  }

  @Override
  protected final String getActivityType() {
    return LOGTAG;
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Shoutcastradio_1608869307_380ff5e968_activity_title);
  }

  @Override
  protected final boolean shouldShowAds() {
    // Ads show only when the shared gate allows them for the key "none".
    boolean handled = adGate.isEnabled(this, "none");
    return handled;
  }

  @Override
  protected final void setContentLayout() {
    // The layout must hold the ids looked up in onCreate, including the controls stub and the
    // recycler.
    setContentView(R.layout.audio_main);
  }

  @Override
  public final void loadAds() {
    // Loads the content ad again after the superclass's ads.
    super.loadAds();
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadContentAd(this, adLayout);
  }

  /**
   * This may be called from a background task's callback, so the dialog work is posted to the
   * handler created with the activity. Task and item are cleared first so onSaveInstanceState
   * stops saving a fetch that has finished. Tags are the file's, or null for a stream.
   */
  void showTrackInfoDialog(final AudioItem audioItem, final StreamInfo streamInfo, final TrackInfo tags) {
    trackInfoTask = null;
    trackInfoItem = null;
    if(handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // removeDialog discards the progress dialog instead of hiding it, so the next
          // showDialog(3) builds it again and onPrepareDialog starts a new fetch.
          removeDialog(3);
          applyTrackInfo(audioItem, streamInfo, tags);
          // Resetting the scroll makes a new info dialog start at the top.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewBadHtml(audioItem.uri);
        }
      });
    }
  }

  /**
   * StreamInfo.empty() is compared by identity. Example: title "Radio" with song "Song" gives
   * "Radio", a blank line, then "Song". Without tags, artist, album and year are cleared, so those
   * sections stay hidden.
   */
  private void applyTrackInfo(AudioItem audioItem, StreamInfo streamInfo, TrackInfo tags) {
    if(streamInfo != null && streamInfo != StreamInfo.empty()) {
      final String newLine = System.getProperty("line.separator");
      trackInfoTitle = streamInfo.getSongTitle().length() > 0
          ? audioItem.title + newLine + newLine + streamInfo.getSongTitle()
          : audioItem.title;
      // The status line reads online when status is non-zero; it is followed by lines for current
      // and unique listeners, peak, maximum and bitrate, each separated by the line separator.
      trackInfoShoutcast = getString(
          streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
          + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + newLine
          + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + newLine
          + getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + newLine
          + getString(R.string.metadata_bitrate, streamInfo.bitrate);
    } else {
      trackInfoTitle = audioItem.title;
      trackInfoShoutcast = "";
    }
    trackInfoArtist = tags != null ? tags.artist : "";
    trackInfoAlbum = tags != null ? tags.album : "";
    trackInfoYear = tags != null ? tags.year : "";
    trackInfoDescription = audioItem.description;
  }

  /**
   * Yes and No share one listener, which tells them apart by the button value; the cancel listener
   * covers the back key.
   */
  private void showConfirmDialog(String message, final DialogInterface.OnClickListener listener,
                                 DialogInterface.OnCancelListener cancelListener) {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
    builder
        .setMessage(message)
        .setPositiveButton(android.R.string.yes, listener)
        .setNegativeButton(android.R.string.no, listener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  /**
   * The type and index are stored first, because permission results arrive later through
   * onRequestPermissionsResult, which uses the ringtone type 1, 2 or 3 as the request code. When
   * storage permission is already granted the sound is set at once and the pending pair is
   * cleared; otherwise a rationale dialog may come first.
   */
  private void requestRingtonePermission(int ringtoneType, int trackIndex) {
    pendingRequestType = ringtoneType;
    pendingTrackIndex = trackIndex;
    if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showConfirmDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Shoutcastradio_1608869307_380ff5e968.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestType);
                    break;
                  default:
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                    break;
                }
              }
            }, new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
              }
            });
      } else {
        ActivityCompat.requestPermissions(this,
            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
            pendingRequestType);
      }
    } else {
      switch(pendingRequestType) {
        case 1:
          setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
          break;
      }

      pendingRequestType = -1;
      pendingTrackIndex = -1;
    }
  }

  /**
   * Before Android M no runtime check exists, so this is true there.
   */
  private boolean canWriteSettings() {
    boolean canWriteSettings = true;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWriteSettings = Settings.System.canWrite(this);
    }
    return canWriteSettings;
  }

  /**
   * Opens the system screen for this app's write-settings permission with request code 50;
   * onActivityResult checks again on return and, if allowed, continues to the storage permission
   * step.
   */
  private void requestWriteSettingsPermission(int ringtoneType, final int trackIndex) {
    pendingRequestType = ringtoneType;
    pendingTrackIndex = trackIndex;
    showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch(which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package in this URI must be this app's id, or the screen opens for a
                // different app.
                intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                startActivityForResult(intent, 50);
                break;
              default:
                pendingRequestType = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRequestType = -1;
            pendingTrackIndex = -1;
          }
        });
  }

  /**
   * True when there is no telephony manager or the phone type is anything other than none, so
   * devices without a phone radio give false.
   */
  private boolean isCdmaPhone() {
    TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Checks in order for mounted storage, a playlist, a valid track, a non-live track, and, for
   * ringtones only, a phone; each failure shows a long toast and stops. When all pass,
   * SetRingtoneService receives the item, the playlist folder and the sound type.
   */
  private void setTrackAsSound(int trackIndex, int soundType) {
    if(!isExternalStorageMounted()) {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
          Toast.LENGTH_LONG).show();
      return;
    }
    if(playlist == null) {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }

    final AudioItem track = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
    if(track == null) {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      return;
    }

    if(track.type.isLiveStream()) {
      Toast.makeText(this,
          getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
          Toast.LENGTH_LONG).show();
      return;
    }

    if(!isCdmaPhone()) {
      if (soundType == RingtoneManager.TYPE_RINGTONE) {
        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        return;
      }
    }

    Intent intent = new Intent(this, SetRingtoneService.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", track);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
    startService(intent);
  }

  /**
   * Only the ringtone, notification and alarm types are accepted; any other value throws
   * IllegalArgumentException, and the callers in this class pass only those three.
   */
  private String getSoundTypeName(int soundType) {
    int typeText;
    switch (soundType) {
      case RingtoneManager.TYPE_RINGTONE:
        typeText = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        typeText = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_ALARM:
        typeText = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + soundType);
    }
    return getString(typeText);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(requestCode == 50) {
      if (canWriteSettings()) {
        if(pendingRequestType != -1 && pendingTrackIndex != -1) {
          requestRingtonePermission(pendingRequestType, pendingTrackIndex);
        }
      } else {
        pendingRequestType = -1;
        pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch(requestCode) {
      case 1:
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingRequestType = -1;
    pendingTrackIndex = -1;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    if(shareVisible) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if(shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    if(needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if(progressWhenReady) {
        setProgressVisible();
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
    int itemID = item.getItemId();
    boolean handled = true;
    switch(itemID) {
      case R.id.stop:
        if(audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;
      // Share text comes from the service's now-playing text and remote URI when it has a track,
      // else from this playlist's current item, and falls back to the theme name when empty.
      case R.id.share:
        String nowPlayingText = "";
        if(audioService != null && audioService.hasTrack()) {
          final String title = audioService.getNowPlayingText();
          if(title != null && title.length() > 0
              && !title.equals(getString(R.string.no_track))) {
            nowPlayingText = getString(R.string.listening_to, title);
          }
          final AudioItem audioItem = audioService.getCurrentItem();
          if(audioItem != null && audioItem.isRemote()) {
            if(nowPlayingText.length() > 0) {
              nowPlayingText += " ";
            }
            nowPlayingText += audioItem.uri;
          }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
          nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if(nowPlayingText.length() == 0) {
          nowPlayingText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeColor));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        startActivity(sendIntent);
        break;
      case R.id.refresh:
      {
        // Saving the scroll position first lets refreshList return to it after the rebuilt list
        // arrives.
        saveListPosition();
        expandPlaylist();
        getEventCategory();
        getString(R.string.Shoutcastradio_1608869307_380ff5e968_activity_title);
        break;
      }
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.repeat_mode_off:
        if(playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_all:
        if(playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if(playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        } else {
          handled = false;
        }
        break;
      case R.id.goto_current_track:
        // This entry only shows the no_current_track message.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      default:
        handled = false;
        break;
    }
    return (handled || super.onOptionsItemSelected(item));
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int itemID = item.getItemId();
    if(itemID == -1) {
      return super.onContextItemSelected(item);
    }
    // Item ids were set to the track index in onCreateTrackContextMenu.
    int trackIndex = itemID;
    switch (item.getGroupId()) {
      // Dialog 3 starts the fetch for the stored item in onPrepareDialog.
      case 6:
      {
        if (playlist != null) {
          AudioItem track = playlist.getItem(trackIndex);
          if(track != null) {
            trackInfoItem = track;
            showDialog(3);
          }
        }
        break;
      }
      // Each sound type asks for write-settings access first when it is missing, then for storage
      // permission.
      case 1:
      {
        if(!ringtoneAllowed) {
          break;
        }
        if(canWriteSettings()) {
          requestRingtonePermission(1, trackIndex);
        } else {
          requestWriteSettingsPermission(1, trackIndex);
        }
        break;
      }
      case 2:
      {
        if(!notificationAllowed) {
          break;
        }
        if(canWriteSettings()) {
          requestRingtonePermission(2, trackIndex);
        } else {
          requestWriteSettingsPermission(2, trackIndex);
        }
        break;
      }
      case 3:
      {
        if(!alarmAllowed) {
          break;
        }
        if(canWriteSettings()) {
          requestRingtonePermission(3, trackIndex);
        } else {
          requestWriteSettingsPermission(3, trackIndex);
        }
        break;
      }
      case 4:
      {
        if(!shareAllowed) {
          break;
        }
        Intent sendIntent = null;
        if (this.playlist != null) {
          final AudioItem audioItem = this.playlist.getItem(trackIndex);
          if(audioItem != null) {
            String nowPlayingText = buildNowPlayingText(audioItem);
            if(nowPlayingText.length() == 0) {
              nowPlayingText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeColor));
            }
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
          } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        if(sendIntent != null) {
          startActivity(sendIntent);
        }
        break;
      }
      // The play intent carries the track index, player type, playlist id, manager prefix, title
      // and a PendingIntent that loads the saved playlist file. Each PendingIntent gets a fresh
      // request code from RequestCodes.next(), so one does not replace another with the same
      // intent. The cache service fires it when the download completes, whether it is reached
      // through the bound service or started with the DOWNLOAD action.
      case 11:
      {
        // download the track and play it once it is cached
        if(this.playlist != null) {
          final AudioItem audioItem = this.playlist.getItem(trackIndex);
          if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            final int requestCode = RequestCodes.next();
            final Playlist currentPlaylist = this.playlist;
            final String title = audioItem.title;
            Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                null, this, AudioService.class);
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            if(currentPlaylist != null) {
              playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
            }
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                Shoutcastradio_1608869307_380ff5e968_PlaylistManager.getPrefix());
            if(title != null && !title.isEmpty()) {
              playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
            }
            Intent playlistIntent = Shoutcastradio_1608869307_380ff5e968_PlaylistManager.getLoadIntent(this,
                "Shoutcastradio_1608869307_380ff5e968_playlist.json");
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, RequestCodes.next(), playlistIntent, 0));
            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
            if(pendingIntent != null) {
              if(audioCacheService != null) {
                audioCacheService.requestDownload(audioItem.uri, false, true, pendingIntent);
              } else {
                Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent);
                startService(downloadIntent);
              }
              getEventCategory();
              getString(R.string.Shoutcastradio_1608869307_380ff5e968_activity_title);
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      }
      // Downloads without autoplay, through the bound cache service or by starting it with the
      // DOWNLOAD action.
      case 12:
      {
        if(this.playlist != null) {
          final AudioItem audioItem = this.playlist.getItem(trackIndex);
          if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            if(audioCacheService == null) {
              Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
              downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
              startService(downloadIntent);
            } else {
              audioCacheService.download(audioItem.uri);
            }
          }
        }
        break;
      }
      // Cancelling needs the bound cache service; without it nothing happens.
      case 13:
      {
        if(this.playlist != null && audioCacheService != null) {
          final AudioItem audioItem = this.playlist.getItem(trackIndex);
          if(audioItem != null) {
            audioCacheService.cancelDownload(audioItem.uri);
          }
        }
        break;
      }
      case 14:
      case 15:
      {
        playTrack(trackIndex);
        getEventCategory();
        getString(R.string.Shoutcastradio_1608869307_380ff5e968_activity_title);
        break;
      }
      // Acts only when the service is on this playlist and this track is its current one.
      case 16:
      {
        if(audioService != null && this.playlist != null
            && this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      }
      case 17:
      {
        if(audioService != null && this.playlist != null
            && this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      }
      // Resets the stored progress of the track to 0, and first stops playback when it is the
      // service's current track of this playlist. The list is redrawn only when something changed.
      case 18:
      {
        if(audioService != null && this.playlist != null) {
          boolean listChanged = false;
          if(this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.stopPlayback();
            if(audioCacheService != null) {
              audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
            }
            listChanged = true;
          } else if(audioCacheService != null) {
            audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
            listChanged = true;
          }
          if(listChanged) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if(adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      }
      // Deletes the cached file through the bound cache service, or by starting it with the DELETE
      // action.
      case 19:
      {
        if(this.playlist != null) {
          final AudioItem audioItem = this.playlist.getItem(trackIndex);
          if(audioItem != null) {
            if(audioCacheService == null) {
              Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
              startService(deleteIntent);
            } else {
              audioCacheService.delete(audioItem.uri);
            }
          }
        }
        break;
      }
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Empty or null messages are ignored; the toast is created once and its text replaced each time.
   */
  private void showToast(String message) {
    if(message != null && message.length() > 0) {
      if(toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if(toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  @Override
  public void onClick(View view) {
    if(view == null) {
      return;
    }
    final int itemID = view.getId();
    if(itemID == R.id.play) {
      if(audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null
            ? playlist.getCurrentIndex()
            : 0);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
        startService(intent);
        getEventCategory();
        getString(R.string.Shoutcastradio_1608869307_380ff5e968_activity_title);
      }
    } else if(itemID == R.id.pause) {
      if(audioService != null) {
        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(intent);
      }
    } else if(itemID == R.id.stop) {
      if(audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
    } else if(itemID == R.id.prev) {
      if(isServicePlayingPlaylist()) {
        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        startService(intent);
      } else if(playlist != null) {
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if(itemID == R.id.next) {
      if(isServicePlayingPlaylist()) {
        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        startService(intent);
      } else if(playlist != null) {
        playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if(itemID == R.id.indicator_shuffle) {
      if(getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if(itemID == R.id.indicator_repeat) {
      // Without a playlist the mode counts as OFF, so a click selects ONE_TRACK, which is still
      // sent to the service.
      Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
      switch(repeatMode) {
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

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stores the scroll position so it can be restored the next time the list is refreshed.
    saveListPosition();
    retainingInstance = false;
  }

  @Override
  public void onStop() {
    super.onStop();
    // Saves the expandable playlist unless the manager is already saving or expanding it, so two
    // writes do not overlap.
    if(playlistIsExpandable && !Shoutcastradio_1608869307_380ff5e968_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if(cacheUpdateTask != null) {
      cacheUpdateTask.cancel(true);
      cacheUpdateTask = null;
    }
    // Unbinding and unregistering here pair with the binding and registration in onStart, and the
    // cached views are dropped so they are looked up again.
    if(serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      serviceBindRequested = false;
    }
    if(audioServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if(setRingtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if(playlistManagerReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    hideProgress();
  }

  @Override
  public void onDestroy() {
    if(trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    // Stops the blinker so it no longer changes the time view of a destroyed activity.
    progressBlinker.stop();
    audioService = null;
    super.onDestroy();
  }

  /**
   * Does nothing unless the service is playing this playlist. The title is written only when the
   * view is not cached, which is why playTrack clears it. When a track is loaded the position is
   * shown and, if playing, the once-a-second updates start after one second; the buttons are then
   * set from the playing state.
   */
  private void refreshPlaybackState() {
    if(audioService != null && isServicePlayingPlaylist()) {
      if (audioService.hasTrack()) {
        if(trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        final int position = audioService.getPosition();
        String time;
        time = position != -1 ? TimeFormatter.format(position) : "0:00";
        setCurrentTime(time);
        final boolean progressRunning = audioService.isPlaying();
        if(progressRunning && currentTimeView != null) {
          currentTimeView.postDelayed(progressUpdater, 1000);
        }
      } else {
        setCurrentTime("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * Playing counts only when the service is playing this playlist; the play and pause buttons then
   * show opposite visibility, so one of them is visible when both exist.
   */
  private void updatePlayPauseButtons(boolean playing) {
    final boolean isPlaying = playing && isServicePlayingPlaylist();
    if(playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if(playButton != null) {
      if(isPlaying) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if(pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if(pauseButton != null) {
      if(isPlaying) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected Dialog onCreateDialog(int dialogID) {
    Dialog dialog;
    switch(dialogID) {
      default:
        dialog = super.onCreateDialog(dialogID);
        break;
      case 2:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
          .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                 showingTrackInfo = false;
              }
            }
          ).create();
        break;
      case 3:
        final ProgressDialog wd = new ProgressDialog(this);
        wd.setMessage(getString(R.string.getting_track_info));
        wd.setIndeterminate(true);
        wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if(trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              trackInfoItem = null;
              removeDialog(3);
            }
          }
        });
        dialog = wd;
        break;
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int dialogID, Dialog dialog) {
    super.onPrepareDialog(dialogID, dialog);
    switch(dialogID) {
      case 2:
      {
        // Nothing is filled in unless the info dialog is meant to be showing.
        if(!showingTrackInfo || trackInfoView == null) {
          break;
        }
        final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if(titleText != null) {
          titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
            ? trackInfoTitle
            : getString(R.string.track_has_no_title));
        }
        // For artist, album, year, stream status and description, an empty value hides the
        // heading, the divider line and the text together, so no empty section is left.
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if(artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if(artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if(artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if(artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if(albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if(albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if(albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if(albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if(albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if(albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if(trackInfoYear != null && trackInfoYear.length() > 0) {
          if(yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if(yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if(yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if(yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if(yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if(yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if(shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if(shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if(shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if(shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if(shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if(shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if(descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if(descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if(descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if(scroller != null) {
              final ScrollView fsv = scroller;
              // Posted so the saved scroll is applied after the view has been laid out.
              scroller.post(new Runnable() {
                @Override
                public void run() {
                  fsv.scrollTo(0, Shoutcastradio_1608869307_380ff5e968.this.trackInfoScrollY);
                }
              });
            }
          }
        } else {
          if(descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if(descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if(descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
        break;
      }
      case 3:
      {
        // Without an item the dialog is removed in a posted task, after this call returns. Live
        // streams fetch stream info unless their URI equals lastBadHtml, assets are read through
        // an asset file descriptor, and other items are fetched by URI; every path ends in
        // showTrackInfoDialog.
        final AudioItem audioItem = trackInfoItem;
        if(audioItem == null) {
          if(handler != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                removeDialog(3);
              }
            });
          }
          break;
        }
        if(audioItem.type.isLiveStream()) {
          if(isNewBadHtml(audioItem.uri)) {
            trackInfoItem = audioItem;
            StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
              @Override
              public void onStreamInfo(final StreamInfo info) {
                showTrackInfoDialog(audioItem, info, null);
              }
            };
            final StreamInfoTask task = new StreamInfoTask(callback);
            trackInfoTask = task;
            task.execute(audioItem.uri);
          } else {
            showTrackInfoDialog(audioItem, StreamInfo.empty(), null);
          }
          break;
        }
        trackInfoItem = audioItem;
        InfoCallback callback = new InfoCallback() {
          @Override
          public void onTrackInfo(final TrackInfo info) {
            showTrackInfoDialog(audioItem, null, info);
          }
        };
        if(audioItem.isAsset()) {
          final AssetInfoTask task = new AssetInfoTask(callback);
          trackInfoTask = task;
          try {
            final String assetPath = audioItem.uri;
            final String audioFolder = playlist != null ? playlist.folder : null;
            // Example: folder "music" and path "a.mp3" give "music/a.mp3"; a null or empty folder
            // uses the path alone.
            final String fileName = audioFolder != null && !"".equals(audioFolder)
                ? audioFolder + "/" + assetPath
                : assetPath;
            AssetFileDescriptor assetDescriptor = getAssets().openFd(fileName);
            task.execute(assetDescriptor);
          } catch(IOException e) {
            e.printStackTrace();
            trackInfoTask = null;
            trackInfoItem = null;
            if(handler != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  removeDialog(3);
                  showTrackInfoDialog(audioItem, null, null);
                }
              });
            }
          }
        } else {
          final RemoteInfoTask task = new RemoteInfoTask(callback);
          trackInfoTask = task;
          task.execute(audioItem.uri);
        }
        break;
      }
    }
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public  void onResume() {
    super.onResume();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if(playlistIsExpandable) {
      AdManager.refresh();
      final PlaylistStatus status = Shoutcastradio_1608869307_380ff5e968_PlaylistManager.getStatus(this);
      if(status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if(status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    if(trackInfoItem != null) {
      bundle.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    bundle.putString("LastBad7Html", lastBadHtml);
    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if(showingTrackInfo && trackInfoView != null) {
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        trackInfoScrollY = scroller.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    bundle.putString("TrackInfoTitle", trackInfoTitle);
    bundle.putString("TrackInfoAlbum", trackInfoAlbum);
    bundle.putString("TrackInfoArtist", trackInfoArtist);
    bundle.putString("TrackInfoYear", trackInfoYear);
    bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    bundle.putBoolean("NeedRefreshAction", needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    bundle.putString("StatusText", statusText);
  }

  /**
   * The seek bar is looked up on first use; the time shows "0:00" whether or not it exists.
   */
  private void resetProgress() {
    if(seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if(seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * A named file, unlike getPreferences used for the list position, which belongs to this activity
   * alone.
   */
  private SharedPreferences getPrefs() {
    return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * Creates the adapter on first use, with this activity as all three of its listeners, and
   * otherwise swaps in the current playlist, then restores the scroll position. With a playlist
   * and a service, it handles autoplay the same way as onServiceConnected: the requested track
   * plays only when the service is stopped, or paused on another playlist, and the request is
   * consumed.
   */
  private void refreshList() {
    if(recyclerView == null) {
      return;
    }
    if(recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
          R.layout.audio_list_row_shoutcastradio_1608869307_380ff5e968));
    } else {
      final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if(adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    if(playlist != null && audioService != null) {
      if(autoPlayTrack >= 0) {
        final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
        if(audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else {
        if(!autoPlayPending) {
          // Without a pending autoplay there is nothing left to do.
          return;
        }
        final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
        if(audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
          playTrack(0);
        }
      }
      autoPlayPending = false;
    }
  }

  /**
   * Scrolls to the saved first visible row, or row 0 when none was saved.
   */
  private void restoreListPosition() {
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if(prefs != null) {
      int itemPosition = prefs.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(itemPosition);
      }
    }
  }

  /**
   * Stores the first fully visible row, using 0 when none is fully visible (-1), together with the
   * playlist's playback state name and current index.
   */
  private void saveListPosition() {
    if(layoutManager != null) {
      int itemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
      if(itemPosition == -1) {
        itemPosition = 0;
      }
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if(prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if(editor != null) {
          editor.putInt("listIndex", itemPosition);
          if(playlist != null) {
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    if(!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;
      Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
      startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
      bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    if(audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if(audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }
    if(setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if(setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if(playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if(playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    refreshPlaybackState();
  }

  /**
   * Brings the cache states of the playlist's tracks in line with the cached files and the service's
   * playback state.
   *
   * @return true if any cache state was changed, otherwise false
   */
  final class CacheSyncTask extends AsyncTask {
    Shoutcastradio_1608869307_380ff5e968 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
      boolean mediaChanged = false;
      if(activity.playlist == null || activity.audioCacheService == null) {
        if(activity.playlist != null) {
          AudioCacheService cacheService = activity.audioCacheService;
        }
        return mediaChanged;
      }
      final boolean prefsCacheFiles = CacheSettings.isCacheEnabled();
      final boolean prefsQueueDownloads = CacheSettings.isAutoDownloadEnabled();
      if(activity.audioService != null) {
        final boolean servicePlayingPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
        // An empty item stands in when the service is on another playlist, so no track counts as
        // current.
        final AudioItem servicePlayingItem = servicePlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
        final int playlistSize = activity.playlist.size();
        for (int i = 0; i < playlistSize; i++) {
          if(isCancelled()) {
            break;
          }
          final AudioItem audioItem = activity.playlist.getItem(i);
          if(audioItem == null) {
            continue;
          }
          final String uri = audioItem.uri;
          final boolean isCurrentItem = audioItem.isSameAs(servicePlayingItem);
          if (activity.audioCacheService.hasItem(uri)) {
            CacheItem item = activity.audioCacheService.getItem(uri);
            if (item.cached) {
              // marked as cached: clear the mark if the file is gone
              if (!prefsCacheFiles || !activity.isFileCached(item.fileName)) {
                activity.audioCacheService.setComplete(uri, false);
                mediaChanged = true;
              }
            } else {
              // A finished download counts as complete only when caching is on and the file
              // exists; otherwise its state returns to NONE.
              if (item.state == CacheItem.CacheState.DOWNLOADED) {
                if(!prefsCacheFiles || !activity.isFileCached(item.fileName)) {
                  activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                } else {
                  activity.audioCacheService.setComplete(uri, true);
                }
                mediaChanged = true;
              }
            }
            final CacheItem.CacheState cacheState = item.state;
            // Queued downloads start only when auto-download is enabled and the track can be
            // downloaded and is not a live stream.
            if(prefsQueueDownloads && cacheState == CacheItem.CacheState.QUEUED) {
              if(audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                activity.audioCacheService.download(audioItem.uri);
              }
            } else if((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                && (!servicePlayingPlaylist || !isCurrentItem)) {
              // the service is no longer playing this track
              activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
              mediaChanged = true;
            }
          }
          // The current track becomes STREAMING or PLAYING while playing, or PAUSED while paused;
          // in any other service state it is left alone and not counted as a change.
          if(servicePlayingPlaylist && isCurrentItem) {
            if (activity.audioService.isPlaying()) {
              if (activity.audioService.isStreaming()) {
                activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
              } else {
                activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
              }
            } else if(activity.audioService.isPaused()) {
              activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
            } else {
              continue;
            }
            mediaChanged = true;
          }
        }
      } else {
        // no service, so there is no playing item to check
        final int playlistSize = activity.playlist.size();
        for (int i = 0; i < playlistSize; i++) {
          if(isCancelled()) {
            break;
          }
          final AudioItem audioItem = activity.playlist.getItem(i);
          if(audioItem == null) {
            continue;
          }
          final String uri = audioItem.uri;
          if(activity.audioCacheService.hasItem(uri)) {
            CacheItem item = activity.audioCacheService.getItem(uri);
            if (item.cached) {
              // A cached mark stays when caching is on and the file exists; otherwise it is
              // cleared.
              if(prefsCacheFiles && activity.isFileCached(item.fileName)) { continue; }
              activity.audioCacheService.setComplete(uri, false);
            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
              if (!prefsCacheFiles || !activity.isFileCached(item.fileName)) {
                activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
              } else {
                activity.audioCacheService.setComplete(uri, true);
              }
            } else {
              continue;
            }
          } else {
            continue;
          }
          mediaChanged = true;
        }
      }
      return mediaChanged;
    }

    @Override
    protected final void onPostExecute(Object result) {
      Boolean mediaChanged = (Boolean) result;
      if(!this.isCancelled() && mediaChanged && activity.recyclerView != null) {
        final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if(adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }

    @Override
    protected final void onCancelled() {
    }
  }

  // Hands the playlist to the service, keeping the service's current track selected.
  private void mergePlaylist(Playlist userPlaylist) {
    // Runs only with a service and a playlist, and calls Playlist.prepare first. When the
    // service's playlist is not identical to this one but matches the given one, the service's
    // track is carried over: its current index if that still points at the service's current item,
    // otherwise the item's index found by identity and then by URI. Example: the service plays the
    // item at index 4 but its list now points at 2, and the item is at 4 in the new list, so 4 is
    // selected.
    if(audioService != null && userPlaylist != null) {
      final Playlist servicePlaylist = audioService.getPlaylist();
      if(servicePlaylist != null) {
        Playlist.prepare();
        if(!servicePlaylist.isIdentical(playlist)) {
          // A service playlist that does not match returns at once, so the service keeps its own
          // playlist.
          if(!servicePlaylist.matches(userPlaylist)) {
            return;
          }
          int trackIndex = servicePlaylist.getCurrentIndex();
          if(trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
            final AudioItem currentItem = audioService.getCurrentItem();
            if(currentItem != null) {
              trackIndex = userPlaylist.indexOf(currentItem);
              if(trackIndex == -1) {
                trackIndex = userPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              trackIndex = -1;
            }
          }
          if(userPlaylist.isValidIndex(trackIndex)) {
            userPlaylist.setCurrentIndex(trackIndex);
          }
        }
        // The service's playback state is copied into the playlist before the playlist is handed
        // over.
        userPlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(userPlaylist);
      audioService.playerType = 3;
    }
  }
}
