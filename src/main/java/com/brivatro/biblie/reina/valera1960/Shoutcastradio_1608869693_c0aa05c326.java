/*
 * Runs a radio-style audio screen. It lists a playlist in a RecyclerView, sends play, pause, stop,
 * next and previous requests to AudioService as intents, and updates its controls from local
 * broadcasts. The playlist is either built at once from string-array resources or, when
 * Playlist.isExpandable says so, loaded, expanded and saved through the PlaylistManager service,
 * whose broadcasts replace the playlist field and pass it to the bound service through
 * syncServicePlaylist. onStart binds AudioService and registers three receivers, and onStop undoes
 * both, so the controls only follow playback while the activity is started. Context-menu actions
 * show a track-info dialog filled by background lookups, set a track as a system sound once
 * permissions are granted, and queue, cancel or delete cached downloads.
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

public class Shoutcastradio_1608869693_c0aa05c326 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {

  /**
   * -1 means not resolved yet. onCreate fills it from ThemeHelper.getThemeId, and share texts use
   * it to get a theme name when no track text is available. The themeId parameter of applyColors
   * shadows this field and does not change it.
   */
  int themeId = -1;

  // Android permission request codes
  private static final int PERMISSION_REQUEST_RINGTONE = 1;
  /**
   * The codes 1 to 3 are both the request codes passed to ActivityCompat.requestPermissions and
   * the values stored in pendingPermissionType, so onRequestPermissionsResult and
   * setSoundWithPermission switch on the same constants. They must stay distinct from each other
   * and from 50, the request code used for the write-settings screen.
   */
  private static final int PERMISSION_REQUEST_NOTIFICATION_SOUND = 2;
  private static final int PERMISSION_REQUEST_ALARM_SOUND = 3;

  /**
   * Together with pendingTrackIndex, this remembers which sound action and which track are waiting
   * on a permission while the system dialog or the settings screen is open. -1 in either field
   * means nothing is pending. onActivityResult continues only when both are set, and the denial
   * and cancel paths put both back to -1.
   */
  private int pendingPermissionType = -1;
  private int pendingTrackIndex = -1;

  // Player type
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * One Toast is reused, so quick repeated mode changes replace its text instead of queueing
   * several toasts. showToast creates it on first use.
   */
  private Toast toast = null;

  // Tint colors
  private int toolbarColor = 0xDFFFFFFF;
  private int toolbarAccentColor = 0xDFFFFFFF;

  // Ad page key and ad helper

  private static final String AD_PAGE = "none";
  private static boolean sDefaultEnabled = true;

  /**
   * Static, so all instances of this activity share one AdHelper. shouldShowAds asks it with the
   * AD_PAGE key.
   */
  private static AdHelper sLicenseChecker = new AdHelper();

  // Audio service
  private AudioService audioService;
  /**
   * serviceBound is set in onServiceConnected and cleared on disconnect or in onStop.
   * bindRequested stops onStart from calling bindService again while a bind is already pending.
   * onStop resets both after unbinding, so the next onStart binds again.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;

    // Playlist
    private Playlist playlist;
    private PlaylistLoader cachedPlaylist;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

  /**
   * Each flag controls both whether onCreateTrackContextMenu adds the matching entry and whether
   * onContextItemSelected acts on it. An item whose flag is false therefore does nothing even if
   * it reaches the handler.
   */
  private boolean showRingtoneOption = false;
  private boolean showNotificationOption = false;
  private boolean showAlarmOption = false;
  private boolean showContextShare = true;
  private boolean showShareAction = true;

  // Audio Cache service
  private AudioCacheService audioCacheService;
  private boolean cacheServiceBound;

  // Broadcast receiver for audio play back changes
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * Each receiver field is non-null only while it is registered with broadcastManager. onStart
   * creates and registers a receiver only when its field is null, and onStop unregisters it and
   * sets the field to null, so each start gets exactly one registration.
   */
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set first in onCreate, because onStart and onStop use it to register and unregister all
     * three receivers.
     */
    private LocalBroadcastManager broadcastManager;

  // UI elements
  private TextView trackTitleView;
  private TextView currentTimeView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private SeekBar seekBar;

    /**
     * Cancelled and dropped in onStop. CacheSyncTask checks isCancelled before each playlist item,
     * so a cancel takes effect before the next item.
     */
    private CacheSyncTask cacheTask;

  // Blink timer - used to blink current time view at regular intervals when paused
  private boolean blinkVisible = false;

    /**
     * startProgressWhenReady records a refresh-progress request made before the options menu
     * existed, and onCreateOptionsMenu replays it once refreshMenuItem is found. needRefreshAction
     * decides whether the refresh item stays in the menu. Both are saved and restored with the
     * instance state.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
  /**
   * Each tick toggles currentTimeView between visible and invisible, so the time blinks while
   * playback is paused. The Paused state starts the blinker. Preparing, Playing and Stopped stop
   * it and force the view visible, because stopping mid-cycle could leave the time hidden.
   */
  private BlinkTimer blinker = new BlinkTimer(new Runnable() {
    @Override public final void run() {
      // currentTimeView is looked up lazily in setTimeText, so a tick can arrive before the view
      // is known.
      if(currentTimeView != null) {
        currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
        blinkVisible =  !blinkVisible;
      }
    }
  });

    // Refresh action
    private MenuItem refreshMenuItem;

    /**
     * The track-info dialog's content is kept in these fields rather than only in the view.
     * onSaveInstanceState can then store it, and onPrepareDialog can refill a recreated dialog.
     * showingTrackInfo is true from showTrackInfo until OK or cancel. pendingTrackInfoItem is
     * non-null only while a lookup is requested or running.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last stream whose status lookup reported an error. isNewTrack compares against
     * it, so asking again for the same stream skips the network query and shows empty stream info.
     * The value is written from the StreamInfoTask error callback and kept across recreation under
     * the LastBad7Html key.
     */
    volatile String lastBadHtml;


    // Handler
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, recorded in onCreate. It stays -1 if no display was
     * returned.
     */
    private int displayRotation = -1;

    // Auto-play track Id (if any)
    private int autoPlayTrack = -1;


    /**
     * True when the playlist comes from the PlaylistManager service instead of being built from
     * resources. It decides whether onCreate loads, onRestart reloads or expands, and onStop
     * saves.
     */
    private boolean playlistExpandable;
    /**
     * onCreate sets this false. onServiceConnected and refreshList start track 0 when it is true
     * and then clear it.
     */
    private boolean playFirstOnLoad;
    /**
     * Set when the system retains a non-configuration instance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Last text passed to setTrackTitle. It is saved with the instance state and compared against
     * the no_track string to decide whether a stopped or empty state should blank the title.
     */
    private String statusText;
    /**
     * Color given to applyColors for the music controls' background.
     */
    private int backgroundColor;


    /**
     * Runs after the base class loads its ads and fills contentAdLayout with a content ad.
     * onCreate also loads a content ad into the same layout.
     */
    @Override
  public final void loadAds() {
        super.loadAds();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /* Getters */
  @Override
  protected final String getActivityType() { return "Radio"; }

  @Override
  protected final String getActivityTitle() { return getString(R.string.Shoutcastradio_1608869693_c0aa05c326_activity_title); }

  /* Manages white or accent background color based on page theme */
  @Override
  protected final void applyColors(int themeId, int tintColor) {

      // Set background color
      if (themeId != -1) {
          // The value passed as themeId here is used as a color for the controls' background, and
          // -1 leaves the background as it is. It does not change this.themeId.
          this.backgroundColor = themeId;
          // onCreate replaces the ViewStub with the inflated controls, so this id may no longer
          // find a view. The null check skips coloring in that case.
          LinearLayout musicControls = (LinearLayout) this.findViewById(R.id.music_controls);
          if (musicControls != null) {
              musicControls.setBackgroundColor(this.backgroundColor);
          }
      }

      // Set tint color
      applyThemeColor(tintColor);
  }

  @Override
  protected final boolean shouldShowAds() { return sLicenseChecker.isEnabled(this, AD_PAGE); }

  @Override
  protected final void setContentLayout() { setContentView(R.layout.audio_main); }

  /**
   * Handles the return from the write-settings screen opened by requestSettingsPermission with
   * code 50. resultCode is not used: canWriteSettings checks the permission again. If it is
   * granted and a track is pending, setSoundWithPermission continues, which may still ask for the
   * storage permission. Otherwise the pending request is dropped. Every result, including code 50,
   * is then passed to the base class.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if(requestCode == 50) {
      if(this.canWriteSettings()) {
        // Do actual setting
        if(this.pendingPermissionType != -1 && this.pendingTrackIndex != -1) {
          this.setSoundWithPermission(this.pendingPermissionType, this.pendingTrackIndex);
        }
      } else {
        this.pendingPermissionType = -1;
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
   * Dispatches the control buttons by view id. Play, pause and stop take their action strings and
   * class from the bound service, so they do nothing until onServiceConnected has set
   * audioService. Prev and next go through the service only when it is playing this playlist.
   * Otherwise they move the local playlist index and redraw the list, so the selection moves
   * without starting playback.
   */
  @Override
  public void onClick(View view) {

    if(view == null) {
      return;
    }

    int id = view.getId();

    if(id == R.id.play) {
      if(this.audioService != null) {
          // The playlist is handed to the service by a direct call before the intent is delivered,
          // so the service already holds it when it handles TRACK_INDEX. With no playlist the
          // index sent is 0.
          this.audioService.setPlaylist(this.playlist);
        this.audioService.playerType = 3;
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
        this.startService(intent);

          String eventType = Shoutcastradio_1608869693_c0aa05c326.this.getEventName();
          String pageTitle = Shoutcastradio_1608869693_c0aa05c326.this.getString(R.string.Shoutcastradio_1608869693_c0aa05c326_activity_title);
      }
    }  else if(id == R.id.pause) {
      if(this.audioService != null) {
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
    } else if(id == R.id.stop) {
      if(this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
    } else if(id == R.id.prev) {
      // isPlaybackOfThisPlaylist being true implies audioService is non-null, so the service calls
      // in this branch cannot hit a null reference.
      if(this.isPlaybackOfThisPlaylist()) {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
      } else if(this.playlist != null) {
        this.playlist.previous();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if(adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if(id == R.id.next) {
      if(this.isPlaybackOfThisPlaylist()) {
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
      } else if(this.playlist != null) {
        this.playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if(adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if(id == R.id.indicator_shuffle) {
      // Any mode other than SEQUENTIAL counts as on, so the toggle switches it to SEQUENTIAL. The
      // toast text comes from string resources.
      if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if(id == R.id.indicator_repeat) {
      // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no playlist the current
      // mode counts as OFF, so the first press selects ONE_TRACK, which setRepeatMode then gives
      // only to the service and the preferences.
      Playlist.RepeatMode repeat = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
      switch (repeat) {
        case OFF:
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
      }
    }
  }

  /**
   * Builds the controls, restores the saved UI state, then decides where the playlist comes from.
   * The order matters. broadcastManager must exist before onStart. The ViewStub must be inflated
   * before the buttons are looked up. The saved state must be read before the playlist decision,
   * because showingTrackInfo and a pending lookup choose the cache age passed to loadPlaylist.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    broadcastManager = LocalBroadcastManager.getInstance(this);


    setActivityTitle(R.string.Shoutcastradio_1608869693_c0aa05c326_activity_title);
    // Inflate controls
    ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
    // The stub is only found while it has not been inflated yet. setInflatedId(NO_ID) leaves the
    // inflated root with its own id. If inflation yields no view, the stub is hidden so it takes
    // no space.
    if(stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // Each button is looked up only while its field is still null. All three use this activity as
    // the listener, and onClick dispatches on the view id.
    if(playButton == null) {
      playButton = (ImageButton)this.findViewById(R.id.play);
    }
    if(playButton != null) {
      playButton.setOnClickListener(this);
    }
    if(pauseButton == null){
      pauseButton = (ImageButton) this.findViewById(R.id.pause);
    }
    if(pauseButton != null) {
      pauseButton.setOnClickListener(this);
      }
      if (this.stopButton == null) {
          this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
          this.stopButton.setOnClickListener(this);
            }
            // The RecyclerView is used without a null check here and in several later methods, so
            // the audio_main layout must contain R.id.recycler.
            recyclerView = (RecyclerView) findViewById(R.id.recycler);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // The theme id is resolved only once per instance. It later supplies the theme name
            // for share texts.
            if (themeId == -1) {
                themeId = ThemeHelper.getThemeId(this);
            }

            // Restore UI state
            boolean loadingTrackInfo = false;
            // These keys must match those written in onSaveInstanceState, including the spelling
            // LastBad7Html. A non-null GettingTrackInfo item means a lookup was pending when the
            // old instance went away. Here that only sets loadingTrackInfo, which affects the
            // cache age below.
            if (savedInstanceState != null) {
                showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
                lastBadHtml = savedInstanceState.getString("LastBad7Html");
                pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
                if (pendingTrackInfoItem != null) {
                    loadingTrackInfo = true;
                }
                // Get saved track info
                trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
                trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
                trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
                trackInfoYear = savedInstanceState.getString("TrackInfoYear");
                trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
                trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
                this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
                this.statusText = savedInstanceState.getString("StatusText");
                // Putting the saved text back at once keeps the title visible after a rotation,
                // before the service reconnects.
                if (this.statusText != null) {
                    this.setTrackTitle(this.statusText);
                }
                this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
                this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
                this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            }

            // Get intent
            Intent intent = this.getIntent();
            if (intent != null) {
                // A non-negative AutoPlayTrack extra is a track index to start once both the
                // playlist and the service are ready. refreshList and onServiceConnected consume
                // it and reset it to -1.
                this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
                intent.getBooleanExtra("fromNotification", false);
            }

            // No automatic start of the first track on this path. onServiceConnected and
            // refreshList check this flag.
            this.playFirstOnLoad = false;

            // Check if playlist manager already has a playlist - if not, need to load a playlist
            if (!Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.isLoadingOrExpanding(this)) {
                // Sets playlist expandable flag
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869693_c0aa05c326_track_types,
                        R.array.Shoutcastradio_1608869693_c0aa05c326_track_files);

                // This branch runs only when the manager service is not already loading or
                // expanding this page's playlist. An expandable playlist is requested from storage
                // and arrives later as a broadcast. Otherwise the playlist is built right away
                // from the track resource arrays.
                if (this.playlistExpandable) {
                    this.needRefreshAction = true;
                    // Need to load stored playlist
                    long cacheTimeMillis = (!this.showingTrackInfo && !loadingTrackInfo)
                            ? 86400000
                            : 0;

                    // The maximum age is 86400000 ms, which is 24 hours, on a normal start. It is
                    // 0 when the track-info dialog is showing or a lookup was pending. It travels
                    // as MAX_AGE_MILLISECS in the LOAD intent, and PLAYLIST_LOADED or
                    // PLAYLIST_NOT_LOADED reports the outcome.
                    this.loadPlaylist(cacheTimeMillis);
                } else {

                    // Build the playlist from the track resources
                    Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                    // Same path, expand mode and repeat mode as expandPlaylist, so both routes set
                    // up the expander the same way.
                    playlistExpander.path = "Shoutcastradio_1608869693_c0aa05c326/radio_playlist_119";
                    playlistExpander = playlistExpander.addTracks(this,
                            R.array.Shoutcastradio_1608869693_c0aa05c326_track_files,
                            R.array.Shoutcastradio_1608869693_c0aa05c326_track_titles,
                            R.array.Shoutcastradio_1608869693_c0aa05c326_track_descriptions,
                            R.array.Shoutcastradio_1608869693_c0aa05c326_track_types);

                    playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                    // In a fresh instance both this.playlist and audioService are still null here,
                    // so getPlaylistMode returns SEQUENTIAL.
                    playlistExpander.shuffleMode = getPlaylistMode();
                    playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                    playlistExpander.ownerClassName = this.getClass().getName();
                    playlist = playlistExpander.build();
                    // This creates the adapter. audioService is still null, so refreshList returns
                    // before its auto-play step, and onServiceConnected handles auto-play later.
                    this.refreshList();
                }
            } else {
                // Sets playlist expandable flag
                if (savedInstanceState == null) {
                    // The flags are recomputed only without saved state. After recreation, the
                    // restored PlaylistIsExpandable and NeedRefreshAction values are kept.
                    this.playlistExpandable = Playlist.isExpandable(this,
                            R.array.Shoutcastradio_1608869693_c0aa05c326_track_types,
                            R.array.Shoutcastradio_1608869693_c0aa05c326_track_files);

                    this.needRefreshAction = this.playlistExpandable;
                }

                // A running expansion shows refresh progress. If the options menu is not created
                // yet, startRefreshProgress only records the request.
                if (Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.isExpanding(this)) {
                    this.startRefreshProgress();
                }
            }

            // Volume control stream
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Main ad
       AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));


            // getSystemService for WINDOW_SERVICE is cast without a check, and only the display
            // may be null.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                this.displayRotation = display.getRotation();
            }

            // With -1 the tint is taken from the toolbar theme. This runs after the controls are
            // inflated, so the play, pause and stop icons exist to be tinted.
            this.applyThemeColor(-1);
        }


  /**
   * Cancels any running lookup and clears the pending item, so showTrackInfo is not asked to open
   * a dialog for a destroyed activity. The blinker is stopped so it no longer toggles
   * currentTimeView. The audioService reference is dropped here, not in onStop.
   */
  @Override
  public void onDestroy() {

      if (this.trackInfoTask != null) {
          this.trackInfoTask.cancel(true);
          this.trackInfoTask = null;
      }
      this.pendingTrackInfoItem = null;
      this.blinker.stop();
      this.audioService = null;

    super.onDestroy();
  }



  /**
   * Each time the activity leaves the foreground, the list position and the playlist's playback
   * state and current index are written to the activity's private preferences.
   */
  @Override
  public void onPause() {

    super.onPause();

    this.saveListPosition();

    this.retainingInstance = false;
  }


  @Override
  protected void onUserLeaveHint() {}


  /* Method: onCreateDialog
   * Description:
   * Creates the track info dialog and the progress dialog shown while track info is retrieved.
   */
  @Override
  protected Dialog onCreateDialog(int id) {

    Dialog dialog = null;

    // Id 2 is the track-info dialog. Its content view is kept in trackInfoView so onPrepareDialog
    // can fill it and onSaveInstanceState can read its scroll position.
    if(id == 2) {
        this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this)
        .setTitle(R.string.audio_context_menu_track_info)
        .setView(this.trackInfoView)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override public final void onClick(DialogInterface dialog, int which) {
              // OK and cancel both clear showingTrackInfo, so a later onPrepareDialog or
              // onSaveInstanceState treats the dialog as closed.
              Shoutcastradio_1608869693_c0aa05c326.this.showingTrackInfo = false;
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override public final void onCancel(DialogInterface dialog) {
            showingTrackInfo = false;
          }
        })
        .create();
    } else if(id == 3){
        // Id 3 is the indeterminate progress dialog shown while a lookup runs. onPrepareDialog is
        // what starts the lookup.
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
            // Cancelling stops the lookup, clears the pending item and removes dialog 3, so the
            // next showDialog(3) builds a new dialog and runs onPrepareDialog again. If no task is
            // running, cancelling only dismisses the dialog.
            if (Shoutcastradio_1608869693_c0aa05c326.this.trackInfoTask != null) {
                Shoutcastradio_1608869693_c0aa05c326.this.trackInfoTask.cancel(true);
                    Shoutcastradio_1608869693_c0aa05c326.this.trackInfoTask = null;
                    Shoutcastradio_1608869693_c0aa05c326.this.pendingTrackInfoItem = null;
                    Shoutcastradio_1608869693_c0aa05c326.this.removeDialog(3);
                }
            }
        });
    } else {
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /* Method: onCreateOptionsMenu
   * Description:
   * Initialize the contents of the Activity's standard options menu.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

      MenuInflater mi = this.getMenuInflater();
      mi.inflate(R.menu.radio_list_options_menu, menu);

      // When share is enabled the item is pinned to the action bar with a share icon. Otherwise it
      // is removed from the inflated menu.
      if (this.showShareAction) {

          MenuItem shareMenuItem = menu.findItem(R.id.share);
          if (shareMenuItem != null) {

              shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

              shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
              shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
          }
      } else {
          menu.removeItem(R.id.share);
      }

      // Save refresh menu item (if there is one)
      if (this.needRefreshAction) {
          // Keeping the item lets startRefreshProgress and stopRefreshProgress expand and collapse
          // its action view later. A request made before this point is replayed through
          // startProgressWhenReady.
          this.refreshMenuItem = menu.findItem(R.id.refresh);
          if (this.startProgressWhenReady) {
              this.startRefreshProgress();

          }
      } else {
          // Without a refresh action the field is set to null, so the progress methods only update
          // startProgressWhenReady.
          this.refreshMenuItem = null;
          menu.removeItem(R.id.refresh);
      }

      return super.createOptionsMenu(mi, menu);
  }

  /* Method: onOptionsItemSelected
   * Description:
   * The action bar calls onOptionsItemSelected method when an item in the action bar is clicked.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Items not marked consumed fall through to the base class. The two shuffle cases leave
    // consumed false, so the base class also receives those items after the mode changes.
    boolean consumed = false;

    switch(item.getItemId()) {

      case R.id.stop: {
        if(this.audioService != null) {
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        consumed = true;
      } break;

      // This item only shows the no_current_track toast. It does not scroll the list.
      case R.id.goto_current_track: {

        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

        consumed = true;
      } break;

      case R.id.shuffle_mode_on: {
        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
      } break;

      case R.id.shuffle_mode_off: {
        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      } break;

      // The three repeat items need a playlist. Without one they are not consumed and go to the
      // base class.
      case R.id.repeat_mode_off: {
        if(this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.OFF, null);
          consumed = true;
        }
      } break;

      case R.id.repeat_mode_single: {
        if(this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          consumed = true;
        }
      } break;

      case R.id.repeat_mode_all: {
        if(this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          consumed = true;
        }
      } break;


      // The share text prefers the service's now-playing text, then adds the URI of a remote
      // current item. Example: title "Song A" with remote URI U gives the listening_to text for
      // "Song A", a space, then U. Without a loaded service track, the local playlist's current
      // item is formatted by getNowPlayingText.
      case R.id.share: {
        String shareText = "";
        if(audioService != null && audioService.hasTrack()) {
          String title = audioService.getNowPlayingText();
          // The no_track placeholder is excluded, so it is never shared as if it were a title.
          if(title != null && title.length() > 0 && title.equals(getString(R.string.no_track)) == false) {
            shareText = getString(R.string.listening_to, title);
          }
          AudioItem currentItem = audioService.getCurrentItem();
          // Only remote items add their URI. A local asset path means nothing to the person
          // receiving the share.
          if(currentItem != null && currentItem.isRemote()) {
            if(shareText.length() > 0) {
              shareText += " ";
            }
            shareText += currentItem.uri;
          }
        } else {
            // -1 as the current index means no track is selected. The text then stays empty and
            // the fallback below applies.
            if (this.playlist == null || this.playlist.getCurrentIndex() == -1) {
                shareText = "";
            } else {
                AudioItem track = this.playlist.getCurrentItem();
                shareText = this.getNowPlayingText(track);
            }
        }

          // getNowPlayingText always wraps its result in listening_to, so this theme-name fallback
          // is reached from the service branch when there is neither a usable title nor a remote
          // item.
          if (shareText.length() == 0) {
              shareText = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeId));
          }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(intent);
        consumed = true;
      } break;

       // The list position is saved first, because expansion replaces the playlist and refreshList
       // then scrolls back to the saved listIndex.
       case R.id.refresh:
              this.saveListPosition();
              this.expandPlaylist();
              consumed = true;
              String eventType = Shoutcastradio_1608869693_c0aa05c326.this.getEventName();
              String pageTitle = Shoutcastradio_1608869693_c0aa05c326.this.getString(R.string.Shoutcastradio_1608869693_c0aa05c326_activity_title);
              break;
    }

    if(consumed == false) {
      consumed = super.onOptionsItemSelected(item);
    }

    return consumed;
  }

  /**
   * Applies the mode to both this activity's playlist and the service's playlist, which can be
   * different objects. It then stores the mode name under PLAYLIST_MODE in the shared
   * AudioActivity preferences. commit writes synchronously on the calling thread. A null or empty
   * status skips the toast, which is how the options-menu items call it.
   */
  private void setPlaylistMode(Playlist.ShuffleMode mode, String status) {

    if(this.playlist != null) {
      this.playlist.shuffleMode = mode;
    }

      // This local variable shadows the playlist field and holds the service's playlist, which may
      // be null when the service has none.
      Playlist playlist = null;
    if(this.audioService != null) {
        playlist = this.audioService.getPlaylist();
    }

    if (playlist != null) {
        playlist.shuffleMode = mode;
    }

      SharedPreferences prefs = this.getPrefs();
      if (prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();
          if (editor != null) {
              editor.putString("PLAYLIST_MODE", mode.name());
              // commit blocks until written. Its boolean result is ignored, so a failed write is
              // silent.
              editor.commit();
          }
      }

      if(status != null && status.length() > 0) {
        this.showToast(status);
      }
  }

  /**
   * Like setPlaylistMode, but the service is updated through its setRepeatMode method and the name
   * goes under REPEAT_MODE. The service is updated even when this activity has no playlist yet.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String status) {

    if(this.audioService != null) {
        this.audioService.setRepeatMode(mode);
    }

    if(this.playlist != null) {
      this.playlist.repeatMode = mode;
    }


      SharedPreferences prefs = this.getPrefs();
      if(prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();
          if(editor != null) {
              editor.putString("REPEAT_MODE", mode.name());
              editor.commit();
          }
      }

      if(status != null && status.length() > 0) {
        this.showToast(status);
      }
  }

  /**
   * Fills the managed dialogs each time they are shown. For id 2 it copies the stored track-info
   * fields into the view. For id 3 it starts the background lookup for pendingTrackInfoItem, so
   * showing the progress dialog is what starts the lookup.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {

    super.onPrepareDialog(id, dialog);

    if(id == 2) {
        // If the dialog is recreated while not marked as showing, or before its view exists, its
        // previous text is left as it was.
        if (this.showingTrackInfo == false || this.trackInfoView == null) {
            return;
        }
        View view = this.trackInfoView;

        TextView textView = (TextView) view.findViewById(R.id.title_text);
        if (textView != null) {

            String title = this.trackInfoTitle;
            // A null or empty title shows the track_has_no_title string, so the title row is never
            // blank.
            if (title == null || title.length() <= 0) {
                title = getString(R.string.track_has_no_title);
            }
            textView.setText(title);
        }

        // Each optional section is a heading, a divider and a text view. All three are hidden when
        // the value is null or empty and shown otherwise. The album, year, stream-status and
        // description blocks below repeat this pattern.
        View labelView = view.findViewById(R.id.artist_heading);
        View horizontalLine = view.findViewById(R.id.artist_line);
        View infoView = view.findViewById(R.id.artist_text);
        if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.GONE);
            }
            if (infoView != null) {
                infoView.setVisibility(View.GONE);
            }
        } else {
            if (labelView != null) {
                labelView.setVisibility(View.VISIBLE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.VISIBLE);
            }
            if (infoView != null) {
                textView = (TextView)infoView;
                textView.setText(this.trackInfoArtist);
                infoView.setVisibility(View.VISIBLE);
            }
        }

        labelView = view.findViewById(R.id.album_heading);
        horizontalLine = view.findViewById(R.id.album_line);
        infoView = view.findViewById(R.id.album_text);
        if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.GONE);
            }
            if (infoView != null) {
                infoView.setVisibility(View.GONE);
            }
        } else {
            if (labelView != null) {
                labelView.setVisibility(View.VISIBLE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.VISIBLE);
            }
            if (infoView != null) {
                textView = (TextView)infoView;
                textView.setText(this.trackInfoAlbum);
                infoView.setVisibility(View.VISIBLE);
            }
        }

        labelView = view.findViewById(R.id.year_heading);
        horizontalLine = view.findViewById(R.id.year_line);
        infoView = view.findViewById(R.id.year_text);
        if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.GONE);
            }
            if (infoView != null) {
                infoView.setVisibility(View.GONE);
            }
        } else {
            if (labelView != null) {
                labelView.setVisibility(View.VISIBLE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.VISIBLE);
            }
            if (infoView != null) {
                textView = (TextView)infoView;
                textView.setText(this.trackInfoYear);
                infoView.setVisibility(View.VISIBLE);
            }
        }

        // This section shows the multi-line status text built by showTrackInfo from StreamInfo. It
        // is empty, and so hidden, for files and for streams without stream data.
        labelView = view.findViewById(R.id.shoutcast_heading);
        horizontalLine = view.findViewById(R.id.shoutcast_line);
        infoView = view.findViewById(R.id.shoutcast_text);
        if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.GONE);
            }
            if (infoView != null) {
                infoView.setVisibility(View.GONE);
            }
        } else {
            if (labelView != null) {
                labelView.setVisibility(View.VISIBLE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.VISIBLE);
            }
            if (infoView != null) {
                textView = (TextView)infoView;
                textView.setText(this.trackInfoShoutcast);
                infoView.setVisibility(View.VISIBLE);
            }
        }

        labelView = view.findViewById(R.id.description_heading);
        horizontalLine = view.findViewById(R.id.description_line);
        infoView = view.findViewById(R.id.description_text);
        if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.GONE);
            }
            if (infoView != null) {
                infoView.setVisibility(View.GONE);
            }
        } else {
            if (labelView != null) {
                labelView.setVisibility(View.VISIBLE);
            }
            if (horizontalLine != null) {
                horizontalLine.setVisibility(View.VISIBLE);
            }
            if (infoView != null) {
                textView = (TextView)infoView;
                textView.setText(this.trackInfoDescription);
                infoView.setVisibility(View.VISIBLE);

                // Scroll to previous position
                final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // The scroll is posted so it runs after layout, when the ScrollView knows its
                    // content height and can reach the saved offset. It sits inside the
                    // description branch, so the position is restored only when a description is
                    // shown.
                    scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            scrollView.scrollTo(0, Shoutcastradio_1608869693_c0aa05c326.this.trackInfoScrollY);
                        }
                    });

                }
            }
        }

    } else if(id == 3) {

        // With nothing pending, the progress dialog is removed through a post, so the removal
        // happens after the current showDialog call has finished.
        if (this.pendingTrackInfoItem == null) {
            // Nothing to look up, close the progress dialog
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1608869693_c0aa05c326.this.removeDialog(3);
                    }
                });
            }
            return;
        }

        final AudioItem track = this.pendingTrackInfoItem;
        // Live streams query the stream's status unless the stream failed before. Files and remote
        // tracks read their tags instead.
        if (track.type.isLiveStream() == true) {

            // Stream
            if (isNewTrack(track.uri)) {
                // Need to check with stream
                this.pendingTrackInfoItem = track;
                // A failed status read remembers the url, and the dialog still opens with the empty
                // info.
                StreamInfoTask.TrackListener callback = new StreamInfoTask.TrackListener() {
                    @Override
                    public final void onStreamInfo(StreamInfo info) {
                        Shoutcastradio_1608869693_c0aa05c326.this.showTrackInfo(track, info, null);
                    }

                    @Override
                    public final void onError(String url, int code) {
                        // Remember the stream whose status page could not be read
                        Shoutcastradio_1608869693_c0aa05c326.this.lastBadHtml = track.uri;
                        Shoutcastradio_1608869693_c0aa05c326.this.showTrackInfo(track, StreamInfo.empty(), null);
                    }
                };

                // A stream whose URI equals lastBadHtml skips this query and shows empty stream
                // info. Example: after stream U failed once, the next info request for U goes
                // straight to the else branch, while a different stream V is queried.
                this.trackInfoTask = new StreamInfoTask(callback);
                this.trackInfoTask.execute(track.uri);
            }  else {
                this.showTrackInfo(track, StreamInfo.empty(), null);
            }

        } else {

            // For assets and remote files the dialog shows the retrieved tags with the item's own
            // fields.
            InfoCallback callback = new InfoCallback() {
                @Override
                public final void onTrackInfo(TrackInfo info) {
                    Shoutcastradio_1608869693_c0aa05c326.this.showTrackInfo(track, null, info);
                }
            };

            // Asset paths are relative to the playlist's folder when it has a non-empty one.
            // Example: folder "radio" and URI "a.mp3" open "radio/a.mp3".
            if (track.isAsset()) {
                // Local asset
                this.trackInfoTask = new AssetInfoTask(callback);
                try {

                    String filePath = track.uri;
                    String folder = this.playlist != null ? this.playlist.folder : null;
                    if (folder != null && !"".equals(folder)) {
                        filePath = folder + "/" + filePath;
                    }
                    // openFd fails for a missing asset or one stored compressed in the package.
                    // The catch then shows the dialog with only the item's own fields.
                    AssetFileDescriptor afd = this.getAssets().openFd(filePath);
                    this.trackInfoTask.execute(afd);
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                    // The task and pending item are cleared before the post, so a save during that
                    // gap does not record a lookup that will not run.
                    this.trackInfoTask = null;
                    this.pendingTrackInfoItem = null;
                    if (this.handler != null) {
                        this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                Shoutcastradio_1608869693_c0aa05c326.this.showTrackInfo(track, null, null);
                            }
                        });
                    }
                }

            } else {
                // Remote
                this.trackInfoTask = new RemoteInfoTask(callback);
                // Remote files pass the URI to the task, which reads the tags in the background
                // and reports through the callback.
                this.trackInfoTask.execute(track.uri);
            }
        }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /* Method: onRequestPermissionsResult
   * Description:
   * Callback for the result from requesting permissions. This method
   * is invoked for every call on requestPermissions
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    // grantResults can be empty when the request is interrupted, hence the length check. Only the
    // first entry is checked because setSoundWithPermission asks for one permission at a time. The
    // request code is the pending type, and pendingTrackIndex, set before the request, identifies
    // the track.
    switch (requestCode) {
      case PERMISSION_REQUEST_RINGTONE: {
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
      } break;
      case PERMISSION_REQUEST_NOTIFICATION_SOUND: {
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
      } break;
      case PERMISSION_REQUEST_ALARM_SOUND: {
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
      } break;
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      } break;
    }

    // The pending request is cleared after any result, whether granted, denied or passed to the
    // base class.
    this.pendingPermissionType = -1;
    this.pendingTrackIndex = -1;
  }

  /* Method: onRestart
   * Description:
   * Called after your activity has been stopped, prior to it being started again.
   * Always followed by onStart()
   */
  @Override
  protected void onRestart() {
    // On return from the stopped state, an expandable playlist is expanded again if the manager
    // reports EXPANDED, or reloaded with the 24-hour maximum age if it reports SAVED. Any other
    // status changes nothing. The ad refresh also only happens for expandable playlists.
    super.onRestart();

    if(this.playlistExpandable) {
      AdManager.refresh();
      PlaylistStatus status = Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        this.expandPlaylist();
      } else if (status == PlaylistStatus.SAVED){
        this.loadPlaylist(86400000);
      }
    }
  }

  /* Method: onRestoreInstanceState
   * Description:
   * This method is called after onStart() when the activity is being re-initialized from a
   * previously saved state, given here in savedInstanceState.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /* Method: onResume
   * Description:
   * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause(), for your activity to start interacting
   * with the user.
   */
  @Override
  public void onResume() {
    super.onResume();
  }

  /* Method: onRetainCustomNonConfigurationInstance
   * Description:
   * Called by the system, as part of destroying an activity due to a configuration change,
   * when it is known that a new instance will immediately be created for the new configuration.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks a teardown for a configuration change. onPause clears the flag.
    this.retainingInstance = true;

    return super.onRetainCustomNonConfigurationInstance();
  }

  /* Method: onSaveInstanceState
   * Description:
   * Called to retrieve per-instance state from an activity before being killed so that
   * the state can be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle)
   */
  @Override
  public void onSaveInstanceState (Bundle outState) {
    // The scroll offset is read from the live dialog view only while the dialog is showing.
    // Otherwise the field keeps its last value, which is saved only in that case. These keys must
    // match those read in onCreate.
    super.onSaveInstanceState(outState);

    if (this.pendingTrackInfoItem != null){
      outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
    }

    outState.putString("LastBad7Html",this.lastBadHtml);
    outState.putBoolean("ShowingTrackInfo",this.showingTrackInfo);
    // The offset is saved only while the dialog is showing. onCreate falls back to 0 when the key
    // is missing.
    if (this.showingTrackInfo && this.trackInfoView != null) {
      View view = this.trackInfoView.findViewById(R.id.scrollview);
      if (view != null) {
        this.trackInfoScrollY = view.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }

    // Save track info
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

    outState.putString("StatusText", this.statusText);
  }

  /**
   * Clears the pending lookup first, so a second lookup cannot start while this result is being
   * shown. Tags are the file's, or null for a stream.
   */
  private void showTrackInfo(final AudioItem track, final StreamInfo streamInfo, final TrackInfo tags) {

    // Lookup tasks call this from their callbacks, so only the field updates happen directly.
    // Everything that touches views or dialogs is posted.
    this.trackInfoTask = null;
    this.pendingTrackInfoItem = null;

    if (this.handler != null) {
      // The handler was created with the activity on the main thread, so the posted work runs
      // there. removeDialog(3) closes the progress dialog before dialog 2 opens.
      this.handler.post(new Runnable() {
        @Override
        public final void run() {

          removeDialog(3);

          String title = "";
          String shoutcast = "";

          // StreamInfo.empty() is compared with ==, so only that same object counts as having no
          // stream data. In that case the title is the track's own and the stream section stays
          // empty.
          if(streamInfo == null || streamInfo == StreamInfo.empty()) {
            title = track.title;
            shoutcast = "";
          } else {

            String newline = System.getProperty("line.separator");

            if(streamInfo.getSongTitle().length() > 0) {
              // Example: track title "Radio X" and song title "Song Y" give "Radio X", two line
              // breaks, then "Song Y". An empty song title leaves the track title alone.
              title = track.title + newline + newline + streamInfo.getSongTitle();
            } else {
              title = track.title;
            }

            // The status block has five lines: online when status is non-zero and offline when it
            // is 0, then current and unique listeners, peak listeners, maximum listeners and
            // bitrate.
            shoutcast += getString(streamInfo.status != 0 ? R.string.metadata_status_online:R.string.metadata_status_offline) + newline;
            shoutcast += getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + newline;
            shoutcast += getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + newline;
            shoutcast += getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + newline;
            shoutcast += getString(R.string.metadata_bitrate, streamInfo.bitrate);
          }

          Shoutcastradio_1608869693_c0aa05c326.this.trackInfoTitle = title;
          Shoutcastradio_1608869693_c0aa05c326.this.trackInfoShoutcast = shoutcast;
          // Without tags, artist, album and year are set to empty here. onPrepareDialog therefore
          // hides those three sections for any track shown this way.
          Shoutcastradio_1608869693_c0aa05c326.this.trackInfoArtist = tags != null ? tags.artist : "";
          Shoutcastradio_1608869693_c0aa05c326.this.trackInfoAlbum = tags != null ? tags.album : "";
          Shoutcastradio_1608869693_c0aa05c326.this.trackInfoYear = tags != null ? tags.year : "";
          // The description always comes from the item itself. The scroll offset is reset to 0 so
          // a newly shown dialog starts at the top.
          Shoutcastradio_1608869693_c0aa05c326.this.trackInfoDescription = track.description;
          Shoutcastradio_1608869693_c0aa05c326.this.trackInfoScrollY = 0;
          Shoutcastradio_1608869693_c0aa05c326.this.showingTrackInfo = true;
          // showDialog(2) creates the dialog once and then runs onPrepareDialog, which copies the
          // fields set just above into the view.
          Shoutcastradio_1608869693_c0aa05c326.this.showDialog(2);

          Shoutcastradio_1608869693_c0aa05c326.this.isNewTrack(track.uri);
        }
      });
    }
  }



  /**
   * The menu item id carries the track index and the group id selects the action.
   * onContextItemSelected decodes both. An invalid index or a missing playlist adds nothing, not
   * even a header. The track-info entry, group 6, is added only when the item exists.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {

    if(this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
      AudioItem item = this.playlist.getItem(trackIndex);
      if(item != null) {
        menu.setHeaderTitle(item.title);
          // Group 6 leads to a lookup started by showDialog(3).
          menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if(showRingtoneOption) {
        // The ringtone entry also needs a phone radio. setTrackAsSound refuses ringtones on
        // devices without one as well.
        if(this.hasPhoneRadio()) {
            menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
        }
      }
      if(showNotificationOption) {
          menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
      }
      if(showAlarmOption) {
          menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
      }
      if(showContextShare) {
          menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Negative indexes, such as a click that maps to no row, are ignored.
   */
  @Override
  public final void onTrackClick(int trackIndex) {

    if(trackIndex < 0) {
      return;
    }

    this.playTrack(trackIndex);

      String eventType = Shoutcastradio_1608869693_c0aa05c326.this.getEventName();
      String pageTitle = Shoutcastradio_1608869693_c0aa05c326.this.getString(R.string.Shoutcastradio_1608869693_c0aa05c326_activity_title);
  }

  /**
   * The item id is the track index and the group id the action, as set in onCreateTrackContextMenu
   * and by the adapter's menus. Handled groups return true. Unknown groups, and items whose id is
   * -1, go to the base class.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {

    int itemId = item.getItemId();
    // -1 is the default item id for entries added without one, so such items carry no track index.
    if(itemId != -1) {
      int groupId = item.getGroupId();
      Intent intent;
      switch(groupId) {

          case 1: {
              // Ringtone
              if(this.showRingtoneOption) {
                  // Sound actions need two permissions in turn. Write-settings is checked first
                  // here, and storage is checked inside setSoundWithPermission. The request for
                  // write-settings resumes in onActivityResult.
                  if(this.canWriteSettings()) {
                      this.setSoundWithPermission(PERMISSION_REQUEST_RINGTONE, itemId);
                  } else {
                      this.requestSettingsPermission(PERMISSION_REQUEST_RINGTONE, itemId);
                  }
              }
          } break;

          case 2: {
              // Notification sound
              if(this.showNotificationOption) {
                  if (this.canWriteSettings()) {
                      this.setSoundWithPermission(PERMISSION_REQUEST_NOTIFICATION_SOUND, itemId);
                  } else {
                      this.requestSettingsPermission(PERMISSION_REQUEST_NOTIFICATION_SOUND, itemId);
                  }
              }
          } break;

          case 3: {
              // Alarm sound
              if(this.showAlarmOption) {
                  if (this.canWriteSettings()) {
                      this.setSoundWithPermission(PERMISSION_REQUEST_ALARM_SOUND, itemId);
                  } else {
                      this.requestSettingsPermission(PERMISSION_REQUEST_ALARM_SOUND, itemId);
                  }
              }
          } break;

          case 4: {
              // Share
              if(this.showContextShare) {
                  Intent shareIntent = null;
                  // The text comes from getNowPlayingText for the chosen track, not the playing
                  // one. Missing items and a missing playlist each show their own error toast
                  // instead of sharing.
                  if(this.playlist != null) {
                      AudioItem track = this.playlist.getItem(itemId);
                      if(track != null) {
                          String text = this.getNowPlayingText(track);
                          if (text.length() == 0) {
                              text = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeId));
                          }
                          shareIntent = new Intent(Intent.ACTION_SEND);
                          shareIntent.setType("text/plain");
                          shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                      } else {
                          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                      }
                  } else {
                      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (shareIntent != null) {
                      startActivity(shareIntent);
                  }
              }
          } break;

          case 6: {
              AudioItem audioItem;
              if (this.playlist != null) {
                  audioItem = this.playlist.getItem(itemId);
                  if (audioItem != null) {
                      // Storing the item and then showing dialog 3 starts the lookup in
                      // onPrepareDialog. A missing playlist or item does nothing.
                      this.pendingTrackInfoItem = audioItem;
                      showDialog(3);
                  }
              }
          } break;

          // Download then play: a PLAY intent for this track is wrapped in a PendingIntent and
          // handed to the cache service. Live streams and items that are not downloadable are
          // skipped.
          case 11:
              if (this.playlist != null) {
                  AudioItem audioItem = this.playlist.getItem(itemId);
                  if (audioItem != null && audioItem.isDownloadable() && audioItem.type.isLiveStream() == false) {
                      String downloadUri = audioItem.uri;

                      // Get play intent to be used after download completes
                      int requestCode = RequestCodes.next();
                      Playlist playlist = this.playlist;
                      int trackIndex = itemId;
                      String title = audioItem.title;
                      // Each PendingIntent gets its own code from RequestCodes.next.
                      // PendingIntents whose intents differ only in extras would otherwise be
                      // matched and reused by the system.
                      Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                      playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
                      playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                      if (playlist != null) {
                          playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlist.id);
                      }
                      playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.getPrefix());
                      if (title != null && !title.isEmpty()) {
                          playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                      }

                      // The play intent also carries a PendingIntent for the manager's LOAD action
                      // on this page's playlist file, along with the manager prefix and playlist
                      // id.
                      Intent loadIntent = Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608869693_c0aa05c326_playlist.json");
                      PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                      playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                      // Flags 0 means an existing PendingIntent with the same code and intent is
                      // returned as it is, without its extras being replaced.
                      PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                      if (playPendingIntent != null) {
                          // When the cache service is bound the request is a direct call.
                          // Otherwise the same URI and play PendingIntent go to it as a DOWNLOAD
                          // intent with AUTOPLAY true.
                          if (this.audioCacheService != null) {
                              this.audioCacheService.requestDownload(downloadUri,false, true, playPendingIntent);
                          } else {
                              Intent service = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                              service.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", downloadUri);
                              service.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                              service.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playPendingIntent);
                              this.startService(service);
                          }

                          String eventType = Shoutcastradio_1608869693_c0aa05c326.this.getEventName();
                          String pageTitle = Shoutcastradio_1608869693_c0aa05c326.this.getString(R.string.Shoutcastradio_1608869693_c0aa05c326_activity_title);
                      } else {
                          Toast t = Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG);
                          t.show();
                      }
                  }
              }
              break;


          // Download only, with no play afterwards. The bound service is called directly, or a
          // DOWNLOAD intent with AUTOPLAY false is started when it is not bound.
          case 12: {
              if (this.playlist != null) {
                  AudioItem audioItem = this.playlist.getItem(itemId);
                  // Live streams and items that are not downloadable are skipped without a
                  // message.
                  if (audioItem != null && audioItem.isDownloadable() && audioItem.type.isLiveStream() == false) {
                      String downloadUri = audioItem.uri;
                      if (this.audioCacheService != null) {
                          this.audioCacheService.download(downloadUri);
                      } else {
                          intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                          intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", downloadUri);
                          intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                          startService(intent);
                      }
                  }
              }
          } break;

          case 13: {
              // Cancel track
              if (this.playlist != null && this.audioCacheService != null) {
                  // Cancelling needs the cache service to be bound. Unlike download and delete, no
                  // intent is sent when it is not bound.
                  AudioItem audioItem = this.playlist.getItem(itemId);
                  if (audioItem != null) {
                      this.audioCacheService.cancelDownload(audioItem.uri);
                  }
              }
          } break;

          // Both groups play the chosen track through playTrack, which also selects it in the
          // local playlist.
          case 14:
          case 15: {
              // Play selected track
              this.playTrack(itemId);

              String eventType = Shoutcastradio_1608869693_c0aa05c326.this.getEventName();
              String pageTitle = Shoutcastradio_1608869693_c0aa05c326.this.getString(R.string.Shoutcastradio_1608869693_c0aa05c326_activity_title);
          } break;


          // Pauses only when the chosen track is the current one in the playlist the service is
          // playing. Autoplay is turned off before the PAUSE intent is sent.
          case 16: {

              // Pause selected track
              if (this.audioService != null && this.playlist != null) {
                  boolean isPlaying = false;

                  // Manage current playlist
                  if(this.playlist.matches(this.audioService.getPlaylist())) {
                      isPlaying = this.playlist.isCurrentIndex(itemId);
                  }

                  // For any other track nothing happens, so pausing a row that is not playing has
                  // no effect.
                  if (isPlaying) {
                      this.audioService.playerType = 3;
                      this.audioService.setAutoPlay(false);
                      intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                      startService(intent);
                  }
              }
          } break;

          case 17: {

              // Stop selected track
              if (this.audioService != null && this.playlist != null) {
                  boolean isPlaying = false;

                  // Manage current playlist
                  if(this.playlist.matches(this.audioService.getPlaylist())) {
                      isPlaying = this.playlist.isCurrentIndex(itemId);
                  }

                  if (isPlaying) {
                      this.audioService.playerType = 3;
                      this.audioService.setAutoPlay(false);
                      intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                      startService(intent);
                  }
              }
          } break;

          // Resets the track's saved progress to 0. If the track is the one playing, playback is
          // stopped first through a direct call rather than an intent.
          case 18: {

              if (this.audioService != null && this.playlist != null) {
                  boolean isPlaying = false;
                  boolean requiresUpdate = false;

                  // Manage current playlist
                  if(this.playlist.matches(this.audioService.getPlaylist())) {
                      isPlaying = this.playlist.isCurrentIndex(itemId);
                  }

                  // requiresUpdate makes the list redraw so the row shows the reset progress.
                  // Without a bound cache service, a track that is not current changes nothing and
                  // nothing is redrawn.
                  if (isPlaying) {
                      this.audioService.playerType = 3;
                      this.audioService.setAutoPlay(false);
                      this.audioService.stopPlayback();
                      if(this.audioCacheService != null) {
                          this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                      }
                      requiresUpdate = true;
                  } else {
                      // The URI comes from playlist.getUri for the same index, the key the cache
                      // service uses for its progress.
                      if(this.audioCacheService != null) {
                          this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                          requiresUpdate = true;
                      }
                  }

                  // notifyDataSetChanged redraws every row, because only the index is known here.
                  if(requiresUpdate) {
                      RecyclerView.Adapter adapter = recyclerView.getAdapter();
                      if(adapter != null) {
                          adapter.notifyDataSetChanged();
                      }
                  }
              }
          } break;

          // Deletes the cached copy of the chosen track, directly or through a DELETE intent when
          // the cache service is not bound.
          case 19: {
              // Delete track
              if (this.playlist != null) {
                  AudioItem audioItem = this.playlist.getItem(itemId);
                  if (audioItem != null) {
                      if(this.audioCacheService != null) {
                          this.audioCacheService.delete(audioItem.uri);
                      } else {
                          intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                          intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                          startService(intent);
                      }
                  }
              }
          } break;

          // Unknown groups are passed to the base class, which decides the return value.
          default: {
              return super.onContextItemSelected(item);
          }
      }

      return true;
    }

    return super.onContextItemSelected(item);
  }


  /**
   * Reads the player type preference, binds AudioService if needed, registers the three local
   * receivers, then refreshes the controls. The binding completes later in onServiceConnected, so
   * the refresh here can only use an audioService reference that is still held from an earlier
   * bind.
   */
  @Override
  public void onStart() {

    super.onStart();

    // The preference is stored in playerType. The intents and service calls in this class use the
    // value 3 instead.
    this.playerType = PodcastPreferences.getPlayerType(this);

    // Bind to our service
    if (this.serviceBound == false && this.bindRequested == false) {
      // BIND_AUTO_CREATE creates the service if it is not running. The START action and
      // PLAYER_TYPE extra go with the bind intent.
      this.bindRequested = true;
      Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Create the receiver to listen for playback state changes

    if (this.audioServiceReceiver == null) {
      // The receivers are registered only with LocalBroadcastManager, so they see only broadcasts
      // sent in this process through it.
      IntentFilter playbackFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
      playbackFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
      playbackFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
      playbackFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
      playbackFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
      playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null) {
          this.broadcastManager.registerReceiver(this.audioServiceReceiver, playbackFilter);
      }

    }

    // Create the receiver to listen for ringtone set events

    if (this.setRingtoneReceiver == null) {
      IntentFilter ringtoneFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.setRingtoneReceiver = new Shoutcastradio_1608869693_c0aa05c326.SetRingtoneReceiver();
      if (this.setRingtoneReceiver != null) {
          this.broadcastManager.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
      }
    }

    // Create the receiver to listen for playlist manager broadcasts
    if (this.playlistManagerReceiver == null) {
        IntentFilter trackIntentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.PLAYLIST_LOADED");
        trackIntentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        trackIntentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.PLAYLIST_SAVED");
        trackIntentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        trackIntentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.ERROR");
        trackIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        this.playlistManagerReceiver = new Shoutcastradio_1608869693_c0aa05c326.PlaylistManagerReceiver();
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.registerReceiver(this.playlistManagerReceiver, trackIntentFilter);
        }
    }



    // Brings the title, time and buttons up to date with whatever the service reference reports.
    this.refreshPlaybackState();
  }

  /* Method: onStop
   * Description:
   * The activity is no longer visible (it is now "stopped")
   */
  @Override
  public void onStop() {

    // Saves an expandable playlist, cancels the cache sync, unbinds from AudioService and
    // unregisters all three receivers. trackTitleView and seekBar are set to null so they are
    // looked up again later. A null trackTitleView is also the signal refreshPlaybackState uses to
    // rewrite the title.
    super.onStop();

      // The save is skipped while the manager is already saving or expanding, so a second save
      // does not start on top of a running one.
      if (this.playlistExpandable && !Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.isSavingOrExpanding(this)) {
          this.savePlaylist();
      }

    // cancel(true) lets the worker be interrupted. The loop also checks isCancelled between items.
    if(this.cacheTask != null) {
      this.cacheTask.cancel(true);
      cacheTask = null;
    }

    // Release the service binding
    if (this.serviceBound) {
      unbindService(this.audioServiceConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }

    // Stop receiving broadcasts and free up any resource
    if(this.audioServiceReceiver != null) {
        this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    // Stop receiving broadcasts and free up any resource
    if(this.setRingtoneReceiver != null) {
        this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }

    if(this.playlistManagerReceiver != null) {
        this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }


    // The views are looked up again on the next use. refreshPlaybackState rewrites the title only
    // when trackTitleView is null.
    this.trackTitleView = null;
    this.seekBar = null;

    // Collapses the refresh action and drops any recorded progress request.
    this.stopRefreshProgress();
  }

  /**
   * True for a non-null URI that differs from the last failed stream. Null counts as not new.
   * Example: with lastBadHtml "u1", "u1" gives false and "u2" gives true.
   */
  private boolean isNewTrack(String url) {
    return url != null ? !url.equals(this.lastBadHtml) : false;
  }




  /* Android M permission handling */

  // Manage permissions
  private void setSoundWithPermission(int type, int trackIndex) {

      // The pending request is stored first, because a grant arrives later in
      // onRequestPermissionsResult, which needs pendingTrackIndex. When the storage permission is
      // missing and the user denied it before, a confirm dialog explains first. Without an earlier
      // denial, the system dialog is requested at once. The request code is the type itself, so
      // the result handler can switch on it.
      this.pendingPermissionType = type;
      this.pendingTrackIndex = trackIndex;

      // Writing the track out for the system sound needs external storage, so this permission is
      // checked separately from write-settings.
      String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

          // Check for if user has denied the permission before
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

              // Confirm permission request with user first
              this.showConfirmDialog(this.getString(R.string.file_save_permission_request),
                  new DialogInterface.OnClickListener() {
                      @Override
                      public final void onClick(DialogInterface di, int which) {

                          switch (which) {
                              case Dialog.BUTTON_POSITIVE: {
                                  // The request code is read from the field when the button is
                                  // pressed. It matches the type stored at the start of this
                                  // method.
                                  ActivityCompat.requestPermissions(Shoutcastradio_1608869693_c0aa05c326.this,
                                          new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                          Shoutcastradio_1608869693_c0aa05c326.this.pendingPermissionType);
                              } break;

                              case Dialog.BUTTON_NEGATIVE: {
                                  // Clear permission type
                                  Shoutcastradio_1608869693_c0aa05c326.this.pendingPermissionType = -1;
                                  Shoutcastradio_1608869693_c0aa05c326.this.pendingTrackIndex = -1;
                              } break;

                              default: {
                                  // Clear permission type
                                  pendingPermissionType = -1;
                                  pendingTrackIndex = -1;
                              } break;
                          }
                      }
                  }, new DialogInterface.OnCancelListener() {
                      @Override
                      public final void onCancel(DialogInterface di) {
                          // Clear permission type
                          Shoutcastradio_1608869693_c0aa05c326.this.pendingPermissionType = -1;
                          Shoutcastradio_1608869693_c0aa05c326.this.pendingTrackIndex = -1;
                      }
                  });
              return;
          }

          // After this return, the pending values stay set until onRequestPermissionsResult clears
          // them.
          ActivityCompat.requestPermissions(this, new String[]{permission}, type);
          return;
      }

      // Permission is granted, set the sound now
      switch (type) {
          case PERMISSION_REQUEST_RINGTONE:
              this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
              break;
          case PERMISSION_REQUEST_NOTIFICATION_SOUND:
              this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
              break;
          case PERMISSION_REQUEST_ALARM_SOUND:
              this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
              break;
          default:
              break;
      }

      // Reached only when the permission was already granted, so the request is finished here.
      this.pendingPermissionType = -1;
      this.pendingTrackIndex = -1;
    }

  /**
   * Stores the pending request and asks for confirmation. The positive button opens the system
   * write-settings page for this package with request code 50, and onActivityResult continues from
   * there. No or cancel drops the request.
   */
  private void requestSettingsPermission(int type, int trackIndex) {

    // Ask the user to grant the write settings permission

    this.pendingPermissionType = type;
    this.pendingTrackIndex = trackIndex;

    this.showConfirmDialog(this.getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface di, int which) {

            switch (which) {
              case Dialog.BUTTON_POSITIVE: {
                  // The data URI names this app's package, so the settings page opens on this
                  // app's entry.
                  Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                  intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                  startActivityForResult(intent, 50);
              } break;

              case Dialog.BUTTON_NEGATIVE: {
                // Clear permission type
                Shoutcastradio_1608869693_c0aa05c326.this.pendingPermissionType = -1;
                Shoutcastradio_1608869693_c0aa05c326.this.pendingTrackIndex = -1;
              } break;

              default: {
                // Clear permission type
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
              } break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface di) {
            // Clear permission type
            Shoutcastradio_1608869693_c0aa05c326.this.pendingPermissionType = -1;
            Shoutcastradio_1608869693_c0aa05c326.this.pendingTrackIndex = -1;
          }
        });
  }

  // Shows a message with the same listener on both buttons
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
    // Callers tell the buttons apart through the which argument, BUTTON_POSITIVE or
    // BUTTON_NEGATIVE. Dismissing without a button goes to cancelListener instead.
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
  }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it records the
     * request, which onCreateOptionsMenu replays once the item is found.
     */
    private void startRefreshProgress() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * The flag is cleared even without a menu item, so a request recorded earlier is not replayed
     * by a later onCreateOptionsMenu.
     */
    private void stopRefreshProgress() {

        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);

        }
        this.startProgressWhenReady = false;
    }

  /**
   * The view is looked up on first use and cached. Before the layout has it, the call does
   * nothing.
   */
  private void setTimeText(String timeString) {
    if(this.currentTimeView == null) {
        this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
    }
    if(this.currentTimeView != null) {
      this.currentTimeView.setText(timeString);
    }
  }

  /**
   * statusText is updated even when no title view exists, so the text is still saved and can be
   * restored.
   */
  private void setTrackTitle(String title) {
      this.statusText = title;
      if(this.trackTitleView == null) {
        this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
    }
      if(this.trackTitleView != null) {
      this.trackTitleView.setText(title);
    }
  }



    /**
     * Selects the index in the local playlist, then continues only if the adapter has an item at
     * that index and the service reference exists. Autoplay is turned off and PLAY is sent with
     * TRACK_INDEX. If the service is not bound yet, the same intent is used to bind, so
     * onServiceConnected refreshes the controls when the bind completes.
     */
    private void playTrack(int index) {

    // Set playlist position
    if(this.playlist != null) {
        // The selection moves even if nothing is played afterwards, for example when the service
        // is not connected.
        this.playlist.setCurrentIndex(index);
    }

      // Get selected item
      PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
      AudioItem selectedItem = null;
      // The adapter cast assumes refreshList installed a PlaylistAdapter. It is only null before
      // refreshList has run.
      if (adapter != null) {
          selectedItem = (AudioItem) adapter.getItem(index);
      }
      if(selectedItem != null) {
          if (this.audioService != null) {
              this.audioService.setPlaylist(this.playlist);
              this.audioService.playerType = 3;
              // setPlaylist runs before the intent, so the index in TRACK_INDEX refers to this
              // playlist.
              this.audioService.setAutoPlay(false);
              Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
              intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
              this.startService(intent);

              // Clearing the cached view makes refreshPlaybackState write the new track's title.
              this.trackTitleView = null;
              if (!this.serviceBound) {
                  // Service is not bound already, so we will start our service and bind to it
                  this.bindRequested = true;
                  bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
              } else {
                  // Service is bound already so just refresh the play back state
                  this.refreshPlaybackState();
              }
          }
      }
    }

  /**
   * Checks, in this order: external storage is mounted, a playlist exists, the index is valid, the
   * item is not a live stream, and for ringtones the device has a phone radio. Each failure shows
   * a toast and stops. Otherwise the item, its folder and the RingtoneManager type go to
   * SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts SetRingtoneReceiver listens for.
   */
  private void setTrackAsSound(final int trackIndex, final int type) {

    // Validate if we can save file on external storage - else alert user and return
    if(isExternalStorageMounted()) {
      if (this.playlist != null) {

        AudioItem selectedItem = null;

        if(this.playlist.isValidIndex(trackIndex)) {
          selectedItem = this.playlist.getItem(trackIndex);
        }

        if (selectedItem != null) {

          // Cannot set live stream to ringtone. No length
          if (selectedItem.type.isLiveStream() == true) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
          }

          // Only ringtones need a phone radio. Notification and alarm sounds still go ahead on
          // such devices.
          if(!this.hasPhoneRadio()) {
            // Wifi does not allow a ringtone
            if(type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
              return;
            }
          }


          // Save track
          Intent intent = new Intent(this, SetRingtoneService.class);
          // The playlist folder is sent along so the service can locate asset tracks the same way
          // onPrepareDialog does.
          intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", selectedItem);
          intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
          intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
          this.startService(intent);
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }

   /**
    * The expander is handed to the manager through a static setter before startService, because
    * the intent does not carry it. The intent carries the resource ids of the four track arrays,
    * the JSON file name, and a request to save after expanding. Results come back as
    * PLAYLIST_EXPANDED or ERROR broadcasts.
    */
   private void expandPlaylist() {

       // Launch PlaylistManager service
       Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.class);

       // Expander to get list of audio items
       Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
       // Same path and modes as the expander built in onCreate for playlists that are not
       // expandable.
       expander.path = "Shoutcastradio_1608869693_c0aa05c326/radio_playlist_119";
       expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
       expander.shuffleMode = getPlaylistMode();
       expander.repeatMode = Playlist.RepeatMode.OFF;
       expander.ownerClassName = this.getClass().getName();

       // Pass expander to playlist manager
       Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.setPlaylist(expander.build());
       // Set audio groups and options
       intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869693_c0aa05c326_track_files);
       intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869693_c0aa05c326_track_titles);
       intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869693_c0aa05c326_track_descriptions);
       intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869693_c0aa05c326_track_types);
       intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869693_c0aa05c326_playlist.json");
       // Saving after expanding means a later LOAD of the same file can find the expanded list.
       intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
       this.startService(intent);

       // Shows refresh progress until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
       this.startRefreshProgress();
   }

    /**
     * Only the file name and maximum age go in the intent. The result arrives through
     * PlaylistManagerReceiver, where PLAYLIST_NOT_LOADED falls back to expandPlaylist.
     */
    private void loadPlaylist(long cacheExpiresMs) {

        // Launch PlaylistManager service
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869693_c0aa05c326_playlist.json");
        // 0 and 86400000 are the two values passed in this class.
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheExpiresMs);
        this.startService(intent);
    }

    /**
     * Hands the current playlist to the manager through the same static setter expandPlaylist
     * uses, then asks it to save under this page's file name. The playlist as it is at call time
     * is what gets stored.
     */
    private void savePlaylist() {

        // Launch PlaylistManager service
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869693_c0aa05c326_playlist.json");
        // Set before startService, because the SAVE intent carries only the file name.
        Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.setPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Builds the title followed by the non-empty album, artist and year in brackets, separated by
     * commas. It adds the URI for remote items and wraps the result in listening_to. Example:
     * title "T", no album, artist "A", year "1999" gives "T (A, 1999)". Without a title the URI
     * alone is used. A null track gives listening_to with an empty string.
     */
    private String getNowPlayingText(AudioItem track) {
        String trackInfo = "";
        if (track != null) {
            if (track != null && track.title != null && track.title.length() > 0) {
                boolean hasAlbum = false;
                boolean hasArtist = false;
                boolean hasYear = false;
                String newLine = ", ";

                String trackTitle = track.title;
                String trackAlbum = track.album;
                String trackArtist = track.artist;
                String trackYear = track.year;

                // Title
                if (trackTitle != null && trackTitle.length() > 0) {

                    // Album
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        hasAlbum = true;
                    }

                    // Artist
                    if (trackArtist != null && trackArtist.length() > 0) {
                        hasArtist = true;
                    }

                    // Year
                    if (trackYear != null && trackYear.length() > 0) {
                        hasYear = true;
                    }

                    // The brackets are added only when at least one extra field is present, so a
                    // title alone stays plain. Fields appear in the order album, artist, year.
                    if (hasAlbum || hasArtist || hasYear){
                        trackTitle += " (";
                        if (hasAlbum) {
                            trackTitle += trackAlbum;
                            if (hasArtist) {
                                trackTitle += newLine + trackArtist;
                            }
                            if (hasYear) {
                                trackTitle += newLine + trackYear;
                            }
                        } else if (hasArtist) {
                            trackTitle += trackArtist;
                            if (hasYear) {
                                trackTitle += newLine + trackYear;
                            }
                        } else if (hasYear) {
                            trackTitle += trackYear;
                        }
                        trackTitle += ")";
                    }

                    trackInfo = trackTitle;
                }

                // Link
                if (track.isRemote()) {

                    // The URI is separated from the title by one space, matching the share text
                    // built in onOptionsItemSelected.
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += track.uri;
                }
            } else {
                // Items without a title fall back to the URI alone, whether local or remote.
                if (track.uri != null && track.uri.length() > 0) {
                    trackInfo = track.uri;
                }
            }
        }

       // The text is always wrapped, so the result is never empty unless the listening_to string
       // itself is empty.
       return this.getString(R.string.listening_to, trackInfo);
    }

    /**
     * -1 takes the tint from the toolbar theme. If that attribute resolves to 0, toolbarColor
     * keeps its previous value, starting with the field's initial color. The accent starts equal
     * to the tint and is replaced when the toolbar theme provides one. The icons are tinted with
     * SRC_IN, which replaces their color and keeps their shape.
     */
    private void applyThemeColor(int tintColor) {

        // Callers pass -1 from onCreate. applyColors passes whatever tint it receives.
        if (tintColor == -1) {

            int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {

                // Set contextual toolbar colors based on accent color
                Context toolbarContext = ThemeUtils.getThemedContext(this, toolbarTheme);

                // Adjust tint based on accent
                tintColor = ThemeUtils.getColor(toolbarContext);

                this.toolbarColor = tintColor;

            }

        } else {
            this.toolbarColor = tintColor;
        }

        // The accent color starts as the tint and is replaced by the toolbar theme's accent when
        // that theme has one.
        this.toolbarAccentColor = this.toolbarColor;
        // The theme attribute is resolved a second time here, so the accent is derived even when
        // an explicit tint was passed.
        int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {

            // Set contextual toolbar colors based on accent color
            Context themeContext = ThemeUtils.getThemedContext(this, toolbarTheme);

            // Adjust tint based on accent
            this.toolbarAccentColor = ThemeUtils.getColorOrDefault(themeContext, this.toolbarColor);
        }

        // Only play, pause, stop, the title and the current time are colored. Views missing from
        // the inflated controls are skipped.
        ImageView playIcon = (ImageView) this.findViewById(R.id.play);
        if(playIcon != null) {
            playIcon.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseIcon = (ImageView) this.findViewById(R.id.pause);
        if(pauseIcon != null) {
            pauseIcon.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) this.findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.toolbarColor);
        }

        TextView currentTime = (TextView) this.findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.toolbarColor);
        }

        ImageView stopIcon = (ImageView) this.findViewById(R.id.stop);
        if(stopIcon != null) {
            stopIcon.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }



    /**
     * Before API 23 (M) the write-settings permission was not granted at runtime, so it counts as
     * granted. From M on, Settings.System.canWrite reports whether the user has allowed it.
     */
    private boolean canWriteSettings() {
        boolean permissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionGranted = Settings.System.canWrite(Shoutcastradio_1608869693_c0aa05c326.this);
        } else {
            permissionGranted = true;
        }
        return permissionGranted;
    }


     /**
      * A background pass that lines up the cache service's records for each playlist item with the
      * files on disk and with what the audio service is playing. It returns true when any record
      * changed, and onPostExecute then redraws the list. activity must be assigned before execute,
      * because doInBackground reads its fields.
      */
     final class CacheSyncTask extends AsyncTask {

      Shoutcastradio_1608869693_c0aa05c326 activity;

      @Override
      protected final Object doInBackground(Object[] params) {

        boolean bResult = false;

        // Both the playlist and a bound cache service are needed. Otherwise the result is false
        // and nothing changes.
        if (activity.playlist != null && activity.audioCacheService != null) {

          // Get policy
          boolean isCachePolicyOn = CacheSettings.isCacheEnabled();
          boolean isDownloadPolicyOn = CacheSettings.isAutoDownloadEnabled();

          // With a service reference, playing state is also synced. Without one, only the cache
          // records are checked against the disk.
          if (activity.audioService != null) {
            // Check if current track is in this playlist
            boolean currentTrackIsInThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            AudioItem currentTrack;
            if (currentTrackIsInThisPlaylist) {
              currentTrack = activity.audioService.getCurrentItem();
            } else {
              // AudioItem.empty() stands in when the service plays another playlist, so isSameAs
              // compares each item against it.
              currentTrack = AudioItem.empty();
            }

            int count = activity.playlist.size();
            for (int i = 0;i < count && !isCancelled();i++) {
              AudioItem item = activity.playlist.getItem(i);
              if (item != null) {
                String filename = item.uri;
                boolean isCurrent = item.isSameAs(currentTrack);
                // Only items the cache service already knows are checked against the disk.
                if(activity.audioCacheService.hasItem(filename)) {

                  CacheItem cacheItem = activity.audioCacheService.getItem(filename);
                  // A record marked cached is marked incomplete when its file is missing, and also
                  // whenever the cache policy is off, since fileExists then stays false. Example:
                  // policy on and getPath(fileName) not on disk leads to setComplete(uri, false).
                  if (cacheItem.cached) {

                    // Check if caching is off or file deletion was detected
                    boolean fileExists = false;
                    if (isCachePolicyOn) {

                      if (activity.audioCacheService != null) {
                        if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                          String cachePath = activity.audioCacheService.getPath(cacheItem.fileName);
                          File cacheFile = new File(cachePath);
                          if (cacheFile.exists()) {
                            fileExists = true;
                          }
                        }
                      }
                    }

                    if (fileExists == false) {
                      activity.audioCacheService.setComplete(filename, false);
                      bResult = true;
                    }

                  } else {
                    // A DOWNLOADED record that is not marked cached is marked complete if its file
                    // exists, or reset to NONE otherwise. Both count as a change.
                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                      // Check if caching is off or file deletion was detected
                      boolean fileExists = false;
                      if (isCachePolicyOn) {
                        if (activity.audioCacheService != null) {
                          if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                            String cachePath = activity.audioCacheService.getPath(cacheItem.fileName);
                            File cacheFile = new File(cachePath);
                            if (cacheFile.exists()) {
                              fileExists = true;
                            }
                          }
                        }
                      }
                      if (fileExists == true) {
                        activity.audioCacheService.setComplete(filename, true);
                      } else {
                        activity.audioCacheService.setState(filename, CacheItem.CacheState.NONE);
                      }
                      bResult = true;
                    }
                  }

                  // A QUEUED item starts downloading when auto-download is on. A record still
                  // marked PLAYING or STREAMING for a track that is no longer current becomes
                  // STOPPED.
                  CacheItem.CacheState cacheState = cacheItem.state;
                  if (isDownloadPolicyOn && cacheState == CacheItem.CacheState.QUEUED) {
                    // Download this file now
                    if (item.isDownloadable() == true && item.type.isLiveStream() == false) {
                      activity.audioCacheService.download(item.uri);
                    }
                  } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                          && (!currentTrackIsInThisPlaylist || !isCurrent)) {
                    // Not the current track anymore
                    activity.audioCacheService.setState(filename, CacheItem.CacheState.STOPPED);
                    bResult = true;
                  }
                }

                // The current track's record follows the service: STREAMING or PLAYING while it
                // plays, PAUSED while it is paused, unchanged otherwise.
                if (currentTrackIsInThisPlaylist && isCurrent) {
                  if (activity.audioService.isPlaying()) {
                    if (activity.audioService.isStreaming()) {
                      activity.audioCacheService.setState(filename, CacheItem.CacheState.STREAMING);
                    } else {
                      activity.audioCacheService.setState(filename, CacheItem.CacheState.PLAYING);
                    }
                    bResult = true;
                  } else if(activity.audioService.isPaused()) {
                    activity.audioCacheService.setState(filename, CacheItem.CacheState.PAUSED);
                    bResult = true;
                  }
                }
              }
            }
          } else {

            // Without a service only the file checks run. continue skips items whose state needs
            // no change.
            int count = activity.playlist.size();
            for (int i = 0;i < count && !isCancelled();i++) {
              AudioItem item = activity.playlist.getItem(i);
              if (item != null) {
                String filename = item.uri;
                if(activity.audioCacheService.hasItem(filename)) {
                  CacheItem cacheItem = activity.audioCacheService.getItem(filename);
                  if (cacheItem.cached) {

                    // Check if caching is off or file deletion was detected
                    boolean fileExists = false;
                    if (isCachePolicyOn) {

                      if (activity.audioCacheService != null) {
                        if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                          String cachePath = activity.audioCacheService.getPath(cacheItem.fileName);
                          File cacheFile = new File(cachePath);
                          if (cacheFile.exists()) {
                            fileExists = true;
                          }
                        }
                      }
                    }

                    // A cached record whose file is still there needs no update.
                    if (fileExists) {
                      continue;
                    }

                    activity.audioCacheService.setComplete(filename, false);
                    bResult = true;
                  } else {
                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                      // Check if caching is off or file deletion was detected
                      boolean fileExists = false;
                      if (isCachePolicyOn) {
                        if (activity.audioCacheService != null) {
                          if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                            String cachePath = activity.audioCacheService.getPath(cacheItem.fileName);
                            File cacheFile = new File(cachePath);
                            if (cacheFile.exists()) {
                              fileExists = true;
                            }
                          }
                        }
                      }
                      if (fileExists == true) {
                        activity.audioCacheService.setComplete(filename, true);
                      } else {
                        activity.audioCacheService.setState(filename, CacheItem.CacheState.NONE);
                      }
                      bResult = true;
                    } else {
                      continue;
                    }
                  }
                }
              }
            }
          }
        } else if (activity.playlist != null) {
          AudioCacheService service = activity.audioCacheService;
        }

        return Boolean.valueOf(bResult);
      }

      @Override
      protected final void onCancelled() {

      }

      @Override
      protected final void onPostExecute(Object result) {
        // The task always returns a Boolean, so the cast holds. The redraw is skipped after
        // cancel.
        Boolean bResult = (Boolean) result;
        if(!isCancelled() && bResult) {
          if (activity.recyclerView != null) {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
      }
    }


    /**
     * Ignores every broadcast unless the service is playing this activity's playlist, so another
     * page's playback does not change these controls. STATE_CHANGED updates the buttons, blinker,
     * seek bar and time, then redraws the list so the row indicators follow the state.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // With no service or no playlist this check is false as well, so nothing updates before
        // the first bind.
        if (isPlaybackOfThisPlaylist() == false) {
          return;
        }

        if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
          String newState = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
          intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);

          // valueOf needs the STATE extra to be an exact constant name. A missing or unknown name
          // throws an exception instead of falling to default.
          switch (AudioService.PlaybackState.valueOf(newState)) {
            // Preparing resets the progress to 0:00 and already shows the pause button, before the
            // audio starts.
            case Preparing: {
              if (audioService != null) {
                setTrackTitle(audioService.getNowPlayingText());
              }
              updatePlayPauseButtons(true);
              if(blinker != null && currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
              }
              if(seekBar != null) {
                seekBar.setProgress(0);
              }
              setTimeText("0:00");
            }
            break;
            case Playing: {
              refreshPlaybackState();
              updatePlayPauseButtons(true);
              if(blinker != null && currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
              }
            }
            break;
            // Paused keeps the last position and starts the blinker so the frozen time flashes.
            case Paused: {
              updatePlayPauseButtons(false);
              if(blinker != null) {
                blinker.start();
              }
            }
            break;
            case Stopped: {
              // The seek bar is looked up again because onStop set it to null.
              if(seekBar == null) {
                seekBar = (SeekBar) Shoutcastradio_1608869693_c0aa05c326.this.findViewById(R.id.seekbar);
              }
              if(seekBar != null) {
                seekBar.setProgress(0);
              }
              setTimeText("0:00");
              updatePlayPauseButtons(false);
              if(blinker != null && currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
              }
              // The title is blanked on stop unless it already shows the no_track placeholder.
              if(statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
                setTrackTitle("");
              }
            }
            break;
            default:
              break;
          }

          // The list is redrawn after any STATE_CHANGED, including states with no case above.
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if(adapter != null) {
            adapter.notifyDataSetChanged();
          }

        } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
          // A missing SEEK_POSITION counts as 0. The time text is updated even without a seek bar.
          if(seekBar != null) {
            int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
            seekBar.setProgress(position);
            setTimeText(TimeFormatter.format(position));
          } else {
            int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
            setTimeText(TimeFormatter.format(position));
          }

        } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String newText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
          // An empty or missing text shows no_track. A non-empty text is blanked while the service
          // is stopped, unless the title currently shows no_track.
          if(newText ==null || newText.length() == 0) {
            newText = getString(R.string.no_track);
          } else if(audioService != null) {
            // This keeps the title empty after a stop, as the Stopped state leaves it.
            if(audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
              newText = "";
            }
          }
          setTrackTitle(newText);

        } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {

        } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
          // The error message replaces the title. A broadcast without a message changes nothing.
          String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
          if(errorMessage != null) {
            setTrackTitle(errorMessage);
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

    // Hands a newly loaded playlist to the audio service, keeping its current track selected
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Nothing happens unless both the service and the new playlist exist. Callers assign
        // this.playlist to the new playlist before calling, so this.playlist and loadedPlaylist
        // are the same object here.
        if (this.audioService != null && loadedPlaylist != null) {

            Playlist oldPlaylist = this.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepare();
                // When the service's playlist is not identical to the new one, its current track
                // is carried over. When it is identical, only the playback state is copied.
                if (!oldPlaylist.isIdentical(this.playlist)) {
                    // If the service plays a playlist that does not match, the method returns
                    // without touching the service, so another page's playback continues.
                    if (!oldPlaylist.matches(loadedPlaylist)) {
                        return;
                    }

                    // Get selected item in old playlist
                    int currentIndex = oldPlaylist.getCurrentIndex();

                    // The old index is kept when it still points at the service's current item.
                    // Otherwise the current item is searched in the new list, first as an item and
                    // then by URI. Example: the service plays URI U, the old index is stale, and U
                    // sits at index 5 in the new list, so 5 is selected. If the index is still
                    // invalid, the new list's selection is left unchanged.
                    if (currentIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(currentIndex), this.audioService.getCurrentItem())) {
                        AudioItem lastSelectedItem = this.audioService.getCurrentItem();
                        if (lastSelectedItem != null) {

                            // Try the item itself
                            currentIndex = loadedPlaylist.indexOf(lastSelectedItem);

                            // Otherwise look it up by its url
                            if (currentIndex == -1) {
                                currentIndex = loadedPlaylist.indexOfUri(lastSelectedItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // Set the new selected item id
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // Retain previous player state
                loadedPlaylist.playbackState = this.audioService.getState();
            }

            // Set loaded playlist
            this.audioService.setPlaylist(loadedPlaylist);
            // The service receives the new playlist even when it had none before. The value 3 is
            // the same one used at the other places in this class that hand a playlist to the
            // service.
            this.audioService.playerType = 3;
        }
    }

    /**
     * Applies the manager's results. LOADED and EXPANDED replace this.playlist, reset repeat to
     * OFF, keep the current shuffle mode, sync the service and refresh the list. NOT_LOADED falls
     * back to a full expansion. An ERROR with status ERROR_EXPANDING stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // isPlaying is computed before this.playlist is replaced, against the old list. It
                // is true when the service has no playlist or plays a matching one.
                boolean isPlaying = false;

                // Reset playlist state
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // The shuffle mode is read from the old playlist, or from the service or the
                // SEQUENTIAL default when there is none, before the field changes.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // Save previous state
                if (Shoutcastradio_1608869693_c0aa05c326.this.audioService != null &&
                        (Shoutcastradio_1608869693_c0aa05c326.this.audioService.getPlaylist() == null || Shoutcastradio_1608869693_c0aa05c326.this.audioService.getPlaylist().matches(Shoutcastradio_1608869693_c0aa05c326.this.playlist))) {
                    isPlaying = true;

                }

                // Get the loaded playlist
                Playlist loadedPlaylist = Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.getPlaylist();
                // If the manager holds no playlist, the loaded broadcast changes nothing.
                if (loadedPlaylist != null) {

                    Shoutcastradio_1608869693_c0aa05c326.this.playlist = loadedPlaylist;

                    // Use last known repeat and shuffle mode
                    Shoutcastradio_1608869693_c0aa05c326.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608869693_c0aa05c326.this.playlist.shuffleMode = shuffleMode;

                    // Update audio service
                    Shoutcastradio_1608869693_c0aa05c326.this.syncServicePlaylist(Shoutcastradio_1608869693_c0aa05c326.this.playlist);

                    // The adapter receives the new playlist, the saved scroll position is
                    // restored, and any pending auto-play is handled.
                    Shoutcastradio_1608869693_c0aa05c326.this.refreshList();

                    // The loaded playlist is written back through the manager with the modes just
                    // set.
                    Shoutcastradio_1608869693_c0aa05c326.this.savePlaylist();

                    // A service that had no playlist, or a matching one, is given the new object
                    // directly, after syncServicePlaylist has possibly done the same.
                    if (isPlaying == true) {
                        Shoutcastradio_1608869693_c0aa05c326.this.audioService.setPlaylist(Shoutcastradio_1608869693_c0aa05c326.this.playlist);
                        Shoutcastradio_1608869693_c0aa05c326.this.audioService.playerType = 3;
                    }

                    Shoutcastradio_1608869693_c0aa05c326.this.refreshPlaybackState();

                    // After a reload while paused, the blinker is restarted so the frozen time
                    // flashes again.
                    if (Shoutcastradio_1608869693_c0aa05c326.this.audioService != null && isPlaybackOfThisPlaylist()) {
                        if(Shoutcastradio_1608869693_c0aa05c326.this.audioService.getState() == AudioService.PlaybackState.Paused) {

                            // Start the blinker
                            if(Shoutcastradio_1608869693_c0aa05c326.this.blinker != null) {
                                Shoutcastradio_1608869693_c0aa05c326.this.blinker.start();
                            }
                        }
                    }
                }

            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the saved file could not be loaded, the playlist is built afresh with
                // expandPlaylist, which shows refresh progress.
                Shoutcastradio_1608869693_c0aa05c326.this.expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the loaded case, except no save here, because the EXPAND request
                // already asked the manager to save afterwards.
                boolean isPlaying = false;

                // Reset playlist state
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // Save previous state
                if (Shoutcastradio_1608869693_c0aa05c326.this.audioService != null &&
                        (Shoutcastradio_1608869693_c0aa05c326.this.audioService.getPlaylist() == null || Shoutcastradio_1608869693_c0aa05c326.this.audioService.getPlaylist().matches(Shoutcastradio_1608869693_c0aa05c326.this.playlist))) {
                    isPlaying = true;

                }

                // Get the loaded playlist
                Playlist loadedPlaylist = Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {

                    Shoutcastradio_1608869693_c0aa05c326.this.playlist = loadedPlaylist;

                    // Use last known repeat and shuffle mode
                    Shoutcastradio_1608869693_c0aa05c326.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608869693_c0aa05c326.this.playlist.shuffleMode = shuffleMode;

                    // Update audio service
                    Shoutcastradio_1608869693_c0aa05c326.this.syncServicePlaylist(Shoutcastradio_1608869693_c0aa05c326.this.playlist);

                    Shoutcastradio_1608869693_c0aa05c326.this.refreshList();

                    if (isPlaying == true) {
                        Shoutcastradio_1608869693_c0aa05c326.this.audioService.setPlaylist(Shoutcastradio_1608869693_c0aa05c326.this.playlist);
                        Shoutcastradio_1608869693_c0aa05c326.this.audioService.playerType = 3;
                    }

                }
                // Progress stops even if the manager has no playlist to hand over.
                Shoutcastradio_1608869693_c0aa05c326.this.stopRefreshProgress();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf needs the STATUS extra to be an exact PlaylistStatus name. Only
                    // ERROR_EXPANDING is acted on.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {

                        case ERROR_EXPANDING:
                            Shoutcastradio_1608869693_c0aa05c326.this.stopRefreshProgress();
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
     * Reposts itself every 1000 ms while the service reports playing, on the seek bar when there
     * is one and otherwise on currentTimeView. Once playback stops, the next run does not repost,
     * which ends the loop. A position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
    @Override
    public final void run() {
      if (audioService != null) {
              if(seekBar != null) {
                  int pos = audioService.getPosition();
                  // -1 means the service has no position to report.
                  if (pos != -1) {
              seekBar.setProgress(pos);
              setTimeText(TimeFormatter.format(pos));
          } else {
            seekBar.setProgress(pos);
                      setTimeText("0:00");
                  }

                  // The next run is scheduled only while playing, so a paused player leaves the
                  // time frozen for the blinker.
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
    /* Description:
     * With Service.bindService() you can establish a persistent connection to a service.
     * For this purpose you need to implement ServiceConnection and override the onServiceConnected()
     * and onServiceDisconnected() callbacks.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Takes the service from the binder's serviceRef and refreshes the controls. If the
        // service has no playlist or an empty one, it receives this one. If it holds a matching
        // playlist, the activity adopts the service's object, so both share the current index and
        // state. A pending auto-play track starts only when the service is stopped, or paused on
        // another playlist, and is cleared either way.
        @Override public final void onServiceConnected(ComponentName cName, IBinder binder) {


            // The binder must be a ServiceBinder whose reference still holds the service. The cast
            // assumes this connection is used only with AudioService.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // Refresh track title

            refreshPlaybackState();

            // Start the blinker
            if(audioService != null && isPlaybackOfThisPlaylist()) {
                if(audioService.getState() == AudioService.PlaybackState.Paused) {
                    if(blinker != null) {
                        blinker.start();
                    }
                }
            }

            // Assign playlist to service
            if (playlist != null && audioService != null) {

                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service playlist is replaced as well, so a fresh service starts with
                // this page's tracks.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {

                    // Set service's current playlist
                    audioService.setPlaylist(playlist);

                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                } else {

                    // Detect if playlists are the same or not
                    if (playlist.matches(servicePlaylist)) {

                        // Update playlist
                        playlist = servicePlaylist;

                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        // Update the adapter's playlist
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        // The adapter is pointed at the service's object too, so the rows show the
                        // state the service keeps.
                        if(adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Example: AutoPlayTrack 2 and a stopped service play track 2. If the service is
                // paused on this same playlist, nothing starts but the request is still cleared.
                // Without a track request, playFirstOnLoad starts track 0.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        Shoutcastradio_1608869693_c0aa05c326.this.playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFirstOnLoad = false;
                } else if (playFirstOnLoad) {
                    Shoutcastradio_1608869693_c0aa05c326.this.playTrack(0);
                    playFirstOnLoad = false;
                }

            }
        }

        // Called when a connection to the Service has been lost
        @Override public final void onServiceDisconnected(ComponentName cName) {
            // Only the flag is cleared. audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    // Cache service
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    // The service comes from the binder's serviceRef. select picks the shared audio_cache.dat file
    // before this page's own cache file is merged into it, so the order of the two calls matters.
    @Override public final void onServiceConnected(ComponentName cName, IBinder binder) {
      audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
      cacheServiceBound = true;

      // audioCacheService is used right after the cast with no null check, so serviceRef must
      // still hold the service.
      audioCacheService.select("audio_cache.dat");
      audioCacheService.mergeFile("Shoutcastradio_1608869693_c0aa05c326_cache.dat");
    }

    @Override public final void onServiceDisconnected(ComponentName cName) {
      cacheServiceBound = false;
      // The cached playlist reference is dropped along with the connection.
      Shoutcastradio_1608869693_c0aa05c326.this.cachedPlaylist = null;
    }
  };

  // Refresh track title, time and buttons from the service
  private void refreshPlaybackState() {

    // Does nothing unless the service plays this playlist. The title is written only when
    // trackTitleView is null, which onStop, playTrack and a fresh start arrange. The time comes
    // from the position, with -1 shown as 0:00. While playing, progressUpdater is scheduled after
    // 1000 ms.
    if(this.audioService != null && isPlaybackOfThisPlaylist()) {
      if(this.audioService.hasTrack()) {

        // setTrackTitle also caches the view, so the title is written once until something sets
        // the cached view back to null.
        if(this.trackTitleView == null) {
          this.setTrackTitle(this.audioService.getNowPlayingText());
        }

        // This runs only when the service has a track. Without one, the time is simply reset to
        // 0:00.
        int pos = this.audioService.getPosition();
        String timeString = pos != -1 ? TimeFormatter.format(pos): "0:00";
        this.setTimeText(timeString);

        // Scheduling needs currentTimeView, so before setTimeText has found it the progress loop
        // does not start.
        if (this.audioService.isPlaying()) {
          if(this.currentTimeView != null) {
            this.currentTimeView.postDelayed(progressUpdater, 1000);
          }
        }
      } else {
        this.setTimeText("0:00");
      }

      // The buttons are updated even when the service has no track, so play shows after a stop.
      this.updatePlayPauseButtons(this.audioService.isPlaying());

    }

  }

  /**
   * Null or empty text shows nothing. Otherwise the shared toast's text is replaced and shown
   * again.
   */
  private void showToast(String status) {

    if(status != null && status.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(status);
        toast.show();
      }
    }
  }

  /**
   * Precedence: this playlist's mode, then the service's, then SEQUENTIAL when neither exists.
   */
  private Playlist.ShuffleMode getPlaylistMode() {

    Playlist.ShuffleMode shuffleMode = null;

    if(shuffleMode == null) {
      if (this.playlist != null) {
        shuffleMode = this.playlist.shuffleMode;
      } else if (this.audioService != null) {
        shuffleMode = this.audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }

    return shuffleMode;
  }

  /**
   * Exactly one of play and pause is visible when both exist. Pause is shown only when playing is
   * true and the service plays this playlist.
   */
  private void updatePlayPauseButtons(boolean playing) {

    // Other pages' playback never shows the pause button here, even if the caller passes true.
    boolean makeVisible = (playing && isPlaybackOfThisPlaylist());

    if(playButton == null) {
      playButton = (ImageButton)this.findViewById(R.id.play);
    }
    if(playButton != null) {
      if(makeVisible) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if(pauseButton == null) {
      pauseButton = (ImageButton)this.findViewById(R.id.pause);
    }
    if(pauseButton != null) {
      if(makeVisible) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // Save list position
  private void saveListPosition() {

    // Stores the first fully visible row, the playlist's playback state name and its current index
    // in the activity's private preferences. restoreListPosition reads back only listIndex.
    if(layoutManager != null) {
      int currentPosition = 0;
      int index = 0;
        // Example: the top row is half hidden and row 4 is the first fully visible one, so 4 is
        // stored.
        index = layoutManager.findFirstCompletelyVisibleItemPosition();
        currentPosition = index;
      if (currentPosition == -1) {
        currentPosition = 0; // -1 means no completely visible item
      }

      // getPreferences uses a file private to this activity, unlike getPrefs, which opens a named
      // shared file.
      SharedPreferences prefs =  this.getPreferences(MODE_PRIVATE);
      if(prefs != null) {

        SharedPreferences.Editor editor = prefs.edit();
        if(editor != null) {

          // Save position
          editor.putInt("listIndex", currentPosition);

          if (this.playlist != null) {
            editor.putString("playerState", this.playlist.playbackState.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }

          // Apply
          editor.commit();
        }
      }
    }
  }

    // Get prefs

    private SharedPreferences getPrefs() {
        // The file name is fixed rather than derived from this class, and both setPlaylistMode and
        // setRepeatMode write their modes here.
        return this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    // Restore playlist position
  private void restoreListPosition() {

    // Scrolls to the saved first visible row, or to row 0 when nothing was saved.
    SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
    if (prefs != null) {

      int index = 0;
        index = prefs.getInt("listIndex", 0);


      if(this.layoutManager != null) {
        this.layoutManager.scrollToPosition(index);
      }
    }
  }

  /**
   * False whenever the service or the playlist is missing. Otherwise the result is what
   * Playlist.matches reports for the service's playlist.
   */
  private boolean isPlaybackOfThisPlaylist() {
    boolean result = false;
    if(this.audioService != null && this.playlist != null) {
      if(this.playlist.matches(this.audioService.getPlaylist())) {
        result = true;
      }
    }
    return result;
  }


    /**
     * Creates the adapter once, with this activity as click and context-menu listener, and
     * afterwards only swaps its playlist. Both paths restore the saved scroll position. Auto-play
     * then runs only when both the playlist and the service exist.
     */
    private void refreshList() {

        if(this.recyclerView == null) {
            return;
        }

        // Sets playlist data
        if (this.recyclerView.getAdapter() == null) {
            // The row layout is specific to this page.
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608869693_c0aa05c326);
           this.recyclerView.setAdapter(adapter);
            this.restoreListPosition();
        } else {

            // Swapping the playlist on the same adapter keeps the RecyclerView setup while the
            // rows change.
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
            this.restoreListPosition();
        }

        // Without a service the auto-play request stays pending for onServiceConnected.
        if (this.playlist == null || this.audioService == null) {
            return;
        }

        // Example: AutoPlayTrack 2 with a stopped service plays track 2. If the service is paused
        // on this same playlist, nothing starts. The request is cleared either way.
        if (this.autoPlayTrack >= 0) {
            boolean isPlaying = this.playlist.matches(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || (this.audioService.isPaused() && isPlaying == false)) {
                this.playTrack(this.autoPlayTrack);
            }
            this.autoPlayTrack = -1;
        } else if (this.playFirstOnLoad == false) {
            return;
        } else {
            // playFirstOnLoad starts track 0 under the same conditions as an auto-play track.
            boolean isPlaying = this.playlist.matches(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || (this.audioService.isPaused() && isPlaying == false)) {
                this.playTrack(0);
            }
        }

        // Any request handled above counts as used, whether or not it started playback.
        this.playFirstOnLoad = false;
    }

    /**
     * Lowercases the fixed activity type, so the result is "radio_event".
     */
    private static String getEventName() {
        return ("Radio").toLowerCase() + "_event";
    }

  /**
   * Only MEDIA_MOUNTED counts. A read-only mount is refused.
   */
  private static boolean isExternalStorageMounted(){
    // Get state of external storage
    String storageState = Environment.getExternalStorageState();
      return (Environment.MEDIA_MOUNTED.equals(storageState));
  }

  /**
   * Returns true unless the telephony service reports PHONE_TYPE_NONE. If that service is
   * unavailable, the device is treated as having a phone radio.
   */
  private boolean hasPhoneRadio() {
    boolean hasPhoneRadio = true;
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if(tm != null) {
      // PHONE_TYPE_NONE marks devices without a phone radio, which cannot take a ringtone here.
      if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
        hasPhoneRadio = false;
      }
    }
    return hasPhoneRadio;
  }

  /**
   * Maps the three RingtoneManager types to their display names, used in the error toasts of
   * setTrackAsSound.
   */
  private String getSoundTypeName(int ringtoneType) {
    String output = "";
    int res = 0;

    switch(ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE: {
        res = R.string.ringtone;
      } break;
      case RingtoneManager.TYPE_NOTIFICATION: {
        res = R.string.notification_sound;
      } break;
      case RingtoneManager.TYPE_ALARM: {
        res = R.string.alarm_sound;
      } break;
      // Any other type throws, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
      // TYPE_ALARM.
      default: {
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
    }

    output = getString(res);

    return output;
  }
}
