/*
 * Runs a radio-style audio screen: it lists a playlist in a RecyclerView, drives playback through
 * a bound AudioService, and mirrors the service's state in play and pause buttons, a title line, a
 * seek bar and a blinking time label. The playlist is either built at once from resource arrays
 * or, when it must be expanded, obtained from a separate playlist manager service that loads,
 * expands and saves a JSON file and reports back through local broadcasts handled by
 * PlaylistManagerReceiver. onStart binds the audio service and registers the local receivers;
 * onStop saves, unbinds and unregisters them, so broadcasts only reach the screen between those
 * two calls. Most UI updates first check isPlayingPlaylist, which compares this screen's playlist
 * with the one the service holds. Track context-menu entries set a track as ringtone, notification
 * or alarm sound after a chain of permission steps, share a description, drive cache downloads, or
 * open a track info dialog that background tasks fill.
 */
package com.brivatro.biblie.reina.valera1960;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own click listener for the transport buttons and as PlaylistAdapter's track-click
 * and context-menu listener, which is why refreshPlaylistView passes this for three constructor
 * arguments.
 */
public class Shoutcastradio_1608867485_cc5ec93407 extends AndromoActivity
                                                 implements View.OnClickListener,
                                                            PlaylistAdapter.OnTrackClickListener,
                                                            PlaylistAdapter.ContextMenuListener {
   private static boolean        enabled = true;
   /**
    * Shared by every instance; shouldShowAds asks it whether ads are enabled for this screen,
    * using the key none.
    */
   private static AdHelper       adHelper = new AdHelper();

   /**
    * -1 means not resolved yet; onCreate fills it from ThemeHelper only in that case, and both
    * share actions use it to name the theme when there is no track text.
    */
   int                           themeId = -1;

   /**
    * Scroll offset of the description in the track info dialog, captured in onSaveInstanceState
    * from the live scroll view and reapplied by onPrepareDialog after layout.
    */
   int                           trackInfoScrollY;
   /**
    * Text for the track info dialog. The info callbacks write these before showDialog(2), they are
    * saved and restored with the instance state so a recreated activity can show the dialog again,
    * and onPrepareDialog hides any section whose string is null or empty.
    */
   String                        trackInfoTitle,
                                 trackInfoAlbum,
                                 trackInfoArtist,
                                 trackInfoYear,
                                 trackInfoShoutcast,
                                 trackInfoDescription;
   /**
    * Track whose info is being fetched. It is set just before the progress dialog opens, read by
    * onPrepareDialog to choose the fetch, cleared when the result arrives, and saved under
    * GettingTrackInfo so a recreated activity treats the fetch as still under way.
    */
   AudioItem                     pendingItem;
   /**
    * Background info task in flight; onDestroy and cancelling the progress dialog stop it with
    * cancel(true), and each result path sets it back to null.
    */
   TrackInfoTask                 pendingTask;
   /**
    * isNewBadHtml compares a uri against this, and onPrepareDialog starts a stream info fetch only
    * for a live stream whose uri differs from it. Declared volatile so a write made on another
    * thread is seen by the UI thread.
    */
   volatile String               lastBadHtml;
   /**
    * playlistExpandable is true when the resource arrays say the playlist must be expanded by the
    * playlist manager service; it selects the load path in onCreate and gates the reload in
    * onRestart and the save in onStop. autoPlayPending asks for track 0 to start once the service
    * and playlist are both ready. retainingInstance is set during a configuration change and
    * cleared in onPause.
    */
   private boolean               playlistExpandable,
                                 autoPlayPending,
                                 retainingInstance;
   protected RecyclerView        playlistView;
   protected LinearLayoutManager playlistLayoutManager;
   /**
    * Refresh menu item; null before the options menu is built and whenever needsRefreshAction is
    * false, in which case the item is removed from the menu.
    */
   private MenuItem              refreshItem;
   /**
    * refreshInProgress remembers a request to show refresh progress made while refreshItem did not
    * exist yet, and onCreateOptionsMenu replays it. needsRefreshAction keeps the refresh item in
    * the menu. Both survive recreation through the instance state.
    */
   private boolean               refreshInProgress,
                                 needsRefreshAction;
   /**
    * True while the track info dialog is open; the dialog's OK and cancel handlers clear it, and
    * onCreate uses it to load the playlist with a maximum age of zero.
    */
   boolean                       showingTrackInfo;
   /**
    * The playlist this screen shows. It can be replaced by the service's own matching playlist
    * object when the service connects, and by a loaded or expanded playlist from the manager
    * service.
    */
   private Playlist              playlist;
   private PlaylistLoader        playlistLoader;
   private LocalBroadcastManager broadcastManager;
   private AudioServiceReceiver  audioReceiver;
   private PlaylistManagerReceiver playlistReceiver;
   private SetRingtoneReceiver   ringtoneReceiver;
   /**
    * Set only by cacheConnection; every use checks it for null, and most fall back to starting
    * AudioCacheService with an intent.
    */
   private AudioCacheService     cacheService;
   /**
    * Cancelled and dropped in onStop so a running sync does not outlive the visible screen.
    */
   private CacheSyncTask         cacheSyncTask;
   private boolean               cacheBound;
   /**
    * Content view of the track info dialog, inflated in onCreateDialog; onPrepareDialog fills it
    * and onSaveInstanceState reads its scroll position.
    */
   private View                  trackInfoView;

   /**
    * seekBar and trackTitleView are looked up lazily and set to null in onStop, so the next access
    * finds them in the current layout again.
    */
   private SeekBar               seekBar;
   private TextView              trackTitleView, currentTimeView;
   private ImageButton           playButton, pauseButton, stopButton;
   /**
    * controlsBackgroundColor keeps the last background given to applyColors. permissionRequestCode
    * (1 ringtone, 2 notification, 3 alarm) and pendingTrackIndex carry a set-as-sound request
    * across the permission dialogs, the system settings screen and the permission callback; -1 in
    * either means no request is pending.
    */
   private int                   controlsBackgroundColor,
                                 pendingTrackIndex = -1,
                                 permissionRequestCode = -1;
   /**
    * Initial value only; applyThemeColors, which onCreate calls, replaces it with a color from the
    * theme or from applyColors.
    */
   private int                   playerStatusColor = -0x20000001;
   /**
    * Refreshed from PodcastPreferences on every onStart.
    */
   private PlayerType            playerType = PlayerType.STREAM;
   /**
    * Last text passed to setTrackTitle, kept even when the title view is missing. The stop and
    * now-playing handlers compare it with the no_track string, and it is saved and restored with
    * the instance state.
    */
   private String                statusText;
   /**
    * A single Toast reused by showToast, so a new message replaces the one on screen instead of
    * queueing behind it.
    */
   private Toast                 toast = null;

   /**
    * Set in onServiceConnected and dropped in onDestroy; almost every caller checks it for null
    * first.
    */
   private AudioService          audioService;
   /**
    * Initial value only; applyThemeColors sets it to the themed accent or, failing that, to the
    * status color.
    */
   private int                   accentColor       = -0x20000001;
   /**
    * serviceBound turns true in onServiceConnected. bindRequested is set as soon as bindService is
    * called, so onStart does not bind a second time while the connection is pending; onStop resets
    * both after unbinding.
    */
   private boolean               serviceBound      = false;
   private boolean               bindRequested     = false;
   /**
    * These flags gate the entries of the track context menu and their handlers; with the values
    * set here only the share entry is offered.
    */
   private boolean               ringtoneEnabled   = false;
   private boolean               notificationEnabled = false;
   private boolean               alarmEnabled = false;
   private boolean               shareEnabled = true;
   private boolean               showShareAction = true;

   /**
    * Visibility that blinkRunnable applies on its next tick.
    */
   private boolean               timeVisible      = false;
   /**
    * Created with the activity, so it posts to the thread that built it; the info callbacks post
    * through it to touch views and dialogs from background results.
    */
   private final Handler         handler           = new Handler();

   private int                   displayRotation   = -1;

   /**
    * Track index from the launching intent's AutoPlayTrack extra, -1 when absent. It is consumed
    * once, either in onServiceConnected or in refreshPlaylistView, whichever runs with both the
    * playlist and the service present.
    */
   private int                   autoPlayTrack     = -1;

   /**
    * Mirrors audio service broadcasts into the controls. onStart registers it with the local
    * broadcast manager for the state, position, now-playing text, track change and error actions,
    * and onStop unregisters it.
    */
   public class AudioServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         // Broadcasts are ignored unless the service is bound and plays a playlist matching this
         // screen's, so playback started elsewhere never changes these controls.
         if (!isPlayingPlaylist()) {
            return;
         }

         if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
            intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);

            // The STATE extra must hold a PlaybackState constant name; Enum.valueOf throws for a
            // null or unknown name.
            switch (AudioService.PlaybackState.valueOf(stateStr)) {
            case Playing:
               // Playing: show the pause button and stop the blink, forcing the time label visible
               // because the blink may have stopped on its invisible phase.
               updateNowPlaying();
               setPlayPauseVisible(true);
               if ((blinkHandler != null) &&
                   (currentTimeView != null)) {
                  blinkHandler.stop();
                  currentTimeView.setVisibility(View.VISIBLE);
               }
               break;
            // Paused: the play button returns and the elapsed time starts blinking.
            case Paused:
               setPlayPauseVisible(false);
               if (blinkHandler != null) {
                  blinkHandler.start();
               }
               break;
            case Stopped:
               // onStop clears seekBar, so it is looked up again before being reset to zero.
               if (seekBar == null) {
                  seekBar = (SeekBar)findViewById(R.id.seekbar);
               }
               if (seekBar != null) {
                  seekBar.setProgress(0);
               }
               setTimeText("0:00");
               setPlayPauseVisible(false);
               if ((blinkHandler != null) &&
                   (currentTimeView != null)) {
                  blinkHandler.stop();
                  currentTimeView.setVisibility(View.VISIBLE);
               }

               // The title is blanked only when it shows something other than the no_track text,
               // which is left in place.
               if ((statusText != null) &&
                   !statusText.equals(getString(R.string.no_track))) {
                  String label = "";
                  setTrackTitle(label);
               }
               break;
            case Preparing:
               // Preparing: show the text of the track being prepared and reset the position, with
               // the pause button already showing.
               if (audioService != null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               setPlayPauseVisible(true);
               if ((blinkHandler != null) &&
                   (currentTimeView != null)) {
                  blinkHandler.stop();
                  currentTimeView.setVisibility(View.VISIBLE);
               }
               if (seekBar != null) {
                  seekBar.setProgress(0);
               }
               setTimeText("0:00");
               break;
            default:
               break;
            }

            // Rows are rebound after every state change so the list's per-track indicators follow
            // playback; playlistView is set in onCreate and is dereferenced here without a check.
            RecyclerView.Adapter adapter = playlistView.getAdapter();

            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
            int position;

            // Both branches read the same SEEK_POSITION extra, which feeds the seek bar progress
            // and TimeFormatter alike; without a seek bar only the time label changes.
            if (seekBar != null) {
               position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
               seekBar.setProgress(position);
               setTimeText(TimeFormatter.format(position));
            } else {
               position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
               setTimeText(TimeFormatter.format(position));
            }
         } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");

            // A missing or empty text becomes the no_track message.
            if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
               nowPlayingText = getString(R.string.no_track);
            }
            else {
               // A non-empty text that arrives while the service is stopped and the title shows
               // something other than no_track becomes an empty title, matching what the Stopped
               // state does.
               if (((audioService != null) &&
                    (audioService.getState() == AudioService.PlaybackState.Stopped)) &&
                   ((statusText != null) &&
                    !statusText.equals(getString(R.string.no_track)))) {
                  nowPlayingText = "";
               }
            }

            setTrackTitle(nowPlayingText);
         } else if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action) &&
                    "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
            // TRACK_CHANGED is excluded before the ERROR test, so only an ERROR broadcast that
            // carries a message changes the title.
            String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");

            if (errorMessage != null) {
               setTrackTitle(errorMessage);
            }
         }
      }
   }

   /**
    * Receives the playlist manager service's results for the load, save and expand requests made
    * by loadPlaylist, savePlaylist and expandPlaylist.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean servicePlaying = false;

            // Computed before the playlist field is replaced, so it asks whether the service had
            // no playlist or the one this screen showed until now.
            if ((audioService != null) &&
                ((audioService.getPlaylist() == null) ||
                  audioService.getPlaylist().matches(playlist))) {
               servicePlaying = true;
            }

            // Repeat mode is always reset to OFF on load, while shuffle carries over from the
            // current playlist through getPlaylistMode, read before the playlist is replaced.
            Playlist.RepeatMode repeatMode  = defaultRepeatMode();
            Playlist.ShuffleMode shuffleMode = getPlaylistMode();

            /*
             * Get the playlist we just loaded and assign it to the audio
             * service.
             */
            Playlist loadedPlaylist = Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.getLoadedPlaylist();

            // The manager hands the playlist over through a static slot; a null there leaves the
            // current playlist and the service untouched.
            if (loadedPlaylist != null) {
               playlist = loadedPlaylist;
               playlist.repeatMode  = repeatMode;
               playlist.shuffleMode = shuffleMode;

               // assignPlaylistToService refuses a playlist that does not match the service's, so
               // a service that was playing this screen's list is also handed the new one directly
               // below.
               assignPlaylistToService(playlist);

               refreshPlaylistView();

               /*
                * Save the loaded playlist.
                */
               savePlaylist();

               /*
                * If the audio service is already playing, update it from the
                * playlist.
                */
               if (servicePlaying) {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }

               // Updates title, time and buttons for the new playlist object, and restarts the
               // blink when the service is paused on this playlist.
               updateNowPlaying();

               if ((audioService != null) &&
                   isPlayingPlaylist()) {
                  AudioService.PlaybackState state = audioService.getState();

                  if (state == AudioService.PlaybackState.Paused) {
                     /*
                      * We were paused, so we need to show the Play button.
                      */
                     if (blinkHandler != null) {
                        blinkHandler.start();
                     }
                  }
               }
            }
         } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so the resource arrays are expanded instead;
            // success comes back as PLAYLIST_EXPANDED.
            expandPlaylist();

         } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean servicePlaying = false;

            // The inverted test gives the same result as in the LOADED branch: servicePlaying is
            // true when the service exists and has either no playlist or one matching the current
            // playlist.
            if ((audioService == null) ||
                ((audioService.getPlaylist() != null) &&
                 !audioService.getPlaylist().matches(playlist))) {
            }
            else {
               servicePlaying = true;
            }

            Playlist.RepeatMode repeatMode  = defaultRepeatMode();
            Playlist.ShuffleMode shuffleMode = getPlaylistMode();

            Playlist loadedPlaylist = Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.getLoadedPlaylist();

            if (loadedPlaylist != null) {
               playlist = loadedPlaylist;
               playlist.repeatMode  = repeatMode;
               playlist.shuffleMode = shuffleMode;

               assignPlaylistToService(playlist);

               refreshPlaylistView();

               /*
                * If the audio service is already playing, update it from the
                * playlist.
                */
               if (servicePlaying) {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }
            }

            // Progress stops even when no expanded playlist was handed over.
            stopRefreshProgress();
         } else if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED is excluded first, so this branch handles ERROR only. The STATUS
            // extra must name a PlaylistStatus constant because valueOf throws otherwise, and only
            // ERROR_EXPANDING has an effect.
            String statusStr = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");

            if (statusStr != null) {
               PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

               switch (status) {
               case ERROR_EXPANDING:
                  stopRefreshProgress();
                  break;
               default:
                  break;
               }
            }
         }
      }
   }

   /**
    * Registered in onStart for the two results SetRingtoneService broadcasts.
    */
   public class SetRingtoneReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         // No feedback is shown for either result.
         if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
         }
      }
   }

   public class AudioCacheServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
      }
   }

   /**
    * Reconciles each playlist track's cache record with the files on disk and with live playback,
    * off the UI thread, and returns whether any record changed so onPostExecute can refresh the
    * list. The activity field must be set before execute, because doInBackground dereferences it
    * without a check.
    */
   final class CacheSyncTask extends AsyncTask {
      Shoutcastradio_1608867485_cc5ec93407 activity;

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPostExecute(Object o) {
         // The result is the Boolean built by doInBackground; rows are rebound only when the task
         // was not cancelled and a record changed.
         Boolean didUiChanges = (Boolean)o;

         if (!isCancelled() && didUiChanges) {
            if (activity.playlistView != null) {
               RecyclerView.Adapter adapter = activity.playlistView.getAdapter();

               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
         }
      }

      @Override
      protected final Object doInBackground(Object[] oArray) {
         // Reads the activity's fields from the background thread; the loops below index
         // activity.playlist directly, so they see any replacement made while they run.
         Playlist currentPlaylist = activity.playlist;
         boolean outer = false;

         if ((currentPlaylist != null) &&
             (activity.cacheService != null)) {
            // From preferences
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            // Both cache flags are read once per run, so a settings change takes effect on the
            // next sync.
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

            // Without an audio service no track can be current, so only the on-disk checks run and
            // no playback states are written.
            if (activity.audioService == null) {
               /*
                * We're not playing, so the new playlist is current, regardless.
                */
               for (int i = 0, size = activity.playlist.size(); i < size; ++i) {
                  // cancel(true) from onStop is checked between tracks; a cancelled task keeps the
                  // changes already written, but AsyncTask calls onCancelled instead of
                  // onPostExecute, so the rows are not refreshed.
                  if (isCancelled()) {
                     break;
                  }

                  AudioItem item = activity.playlist.getItem(i);

                  if (item != null) {
                     String fromUri = item.uri;
                     boolean exists;

                     if (activity.cacheService.hasItem(fromUri)) {
                        // Get the item from the cache and see if it is valid.
                        CacheItem cacheItem = activity.cacheService.getItem(fromUri);

                        // A record marked cached whose file is gone is marked incomplete. With
                        // caching disabled the file is never checked and exists stays false, so
                        // every cached record in the playlist is marked incomplete.
                        if (cacheItem.cached) {
                           /*
                            * The cached item should still exist in the
                            * cache.
                            */
                           exists = false;

                           if (cacheEnabled &&
                               (activity.cacheService != null) &&
                               (cacheItem.fileName != null) &&
                               (cacheItem.fileName.length() > 0)) {
                              File file = new File(activity.cacheService.getPath(cacheItem.fileName));

                              exists = file.exists();
                           }
                           if (!exists) {
                              activity.cacheService.setComplete(fromUri, false);
                              outer = true;
                           }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           // A DOWNLOADED record not yet marked cached is promoted to complete
                           // when its file exists and reset to NONE when it does not; either way
                           // it counts as a change.
                           exists = false;

                           if (cacheEnabled &&
                               (activity.cacheService != null) &&
                               (cacheItem.fileName != null) &&
                               (cacheItem.fileName.length() > 0)) {
                              File file = new File(activity.cacheService.getPath(cacheItem.fileName));

                              exists = file.exists();
                           }
                           if (exists) {
                              activity.cacheService.setComplete(fromUri, true);
                           }
                           else {
                              activity.cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                           }
                           outer = true;
                        }
                     }
                  }
               }
            }
            else {
               /*
                * There is an audio service, so let's check which playlist is
                * current.
                */
               boolean isCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
               AudioItem currentItem;

               // Only when the service plays a matching playlist can a track here be its current
               // one.
               if (isCurrentPlaylist) {
                  /*
                   * Get the current track
                   */
                  currentItem    = activity.audioService.getCurrentItem();
               }
               else {
                  // A placeholder item stands in for the current item, so isSameAs below is given
                  // a non-null argument when the service plays another playlist.
                  currentItem = AudioItem.empty();
               }

               for (int i = 0, size = activity.playlist.size(); i < size; ++i) {
                  if (isCancelled()) {
                     break;
                  }

                  AudioItem item = activity.playlist.getItem(i);

                  if (item != null) {
                     String fromUri = item.uri;
                     boolean isCurrentTrack = item.isSameAs(currentItem);
                     boolean exists;

                     if (activity.cacheService.hasItem(fromUri)) {
                        // Get the item from the cache and see if it is valid.
                        CacheItem cacheItem = activity.cacheService.getItem(fromUri);

                        if (cacheItem.cached) {
                           /*
                            * The cached item should still exist in the
                            * cache.
                            */
                           exists = false;

                           if (cacheEnabled &&
                               (activity.cacheService != null) &&
                               (cacheItem.fileName != null) &&
                               (cacheItem.fileName.length() > 0)) {
                              File file = new File(activity.cacheService.getPath(cacheItem.fileName));

                              exists = file.exists();
                           }
                           if (!exists) {
                              activity.cacheService.setComplete(fromUri, false);
                              outer = true;
                           }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           exists = false;

                           if (cacheEnabled &&
                               (activity.cacheService != null) &&
                               (cacheItem.fileName != null) &&
                               (cacheItem.fileName.length() > 0)) {
                              File file = new File(activity.cacheService.getPath(cacheItem.fileName));

                              exists = file.exists();
                           }
                           if (exists) {
                              activity.cacheService.setComplete(fromUri, true);
                           }
                           else {
                              activity.cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                           }
                           outer = true;
                        }

                        CacheItem.CacheState state = cacheItem.state;

                        // With auto download on, a QUEUED record starts downloading, but only for
                        // cacheable tracks that are not live streams.
                        if (autoDownload &&
                            (state == CacheItem.CacheState.QUEUED)) {
                           if (item.isCacheable() &&
                               !item.type.isLiveStream()) {
                              activity.cacheService.download(item.uri);
                           }
                        }
                        else if (((state == CacheItem.CacheState.PLAYING) ||
                                  (state == CacheItem.CacheState.STREAMING)) &&
                                 (!isCurrentPlaylist || !isCurrentTrack)) {
                           // A record left in PLAYING or STREAMING for a track that is not the
                           // service's current one becomes STOPPED, clearing a stale indicator.
                           activity.cacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                           outer = true;
                        }
                     }

                     // The current track takes its state from the service: STREAMING or PLAYING
                     // while playing, PAUSED when paused; a stopped service writes nothing here.
                     if (isCurrentPlaylist && isCurrentTrack) {
                        if (activity.audioService.isPlaying()) {
                           if (activity.audioService.isStreaming()) {
                              activity.cacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
                              outer = true;
                           }
                           else {
                              activity.cacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
                              outer = true;
                           }
                        }
                        else if (activity.audioService.isPaused()) {
                           activity.cacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
                           outer = true;
                        }
                     }
                  }
               }
            }
         }
         else if (activity.playlist != null) {
            AudioCacheService service = activity.cacheService;
         }

         // Autoboxed to Boolean for onPostExecute; true as soon as any record was written above.
         return outer;
      }
   }

   /**
    * Each tick flips the time view between visible and invisible; timeVisible holds the state the
    * next tick applies.
    */
   private final Runnable blinkRunnable = new Runnable() {
      @Override
      public void run() {
         if (currentTimeView != null) {
            if (timeVisible) {
               currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
               currentTimeView.setVisibility(View.INVISIBLE);
            }
            timeVisible = !timeVisible;
         }
      }
   };

   /**
    * Drives blinkRunnable; the audio receiver starts it on pause and stops it on play, stop and
    * prepare, and onDestroy stops it.
    */
   private BlinkTimer blinkHandler =
                  new BlinkTimer(blinkRunnable);

   /**
    * Polls the service once a second while it plays: each run updates the seek bar and time, then
    * reschedules itself only if isPlaying is still true, so the loop ends by itself after a pause
    * or stop. A position of -1 means none and shows 0:00.
    */
   private Runnable progressRunnable = new Runnable() {
      @Override
      public void run() {
         if (audioService != null) {
            int position;

            if (seekBar != null) {
               position = audioService.getPosition();

               if (position != -1) {
                  seekBar.setProgress(position);
                  setTimeText(TimeFormatter.format(position));
               }
               else {
                  seekBar.setProgress(position);
                  setTimeText("0:00");
               }

               if (audioService.isPlaying()) {
                  // The next run is posted on the seek bar when there is one, otherwise on the
                  // time label.
                  seekBar.postDelayed(progressRunnable, 1000);
               }
            }
            else {
               position = audioService.getPosition();

               if (position != -1) {
                  setTimeText(TimeFormatter.format(position));
               }
               else {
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
    * Brings title, time and play/pause buttons in line with the service, doing nothing unless the
    * service plays this screen's playlist; with no track only the time is reset.
    */
   private void updateNowPlaying() {
      if ((audioService != null) &&
          isPlayingPlaylist()) {
         if (audioService.hasTrack()) {
            int position;

            // The title is fetched only when the cached view reference is null, as it is after
            // onStop or playTrack; setTrackTitle then looks the view up again.
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }

            position = audioService.getPosition();

            if (position != -1) {
               setTimeText(TimeFormatter.format(position));
            }
            else {
               setTimeText("0:00");
            }

            // Starts the one-second position poll for a playing service.
            if (audioService.isPlaying()) {
               if (currentTimeView != null) {
                  currentTimeView.postDelayed(progressRunnable, 1000);
               }
            }
         }
         else {
            setTimeText("0:00");
         }

         setPlayPauseVisible(audioService.isPlaying());
      }
   }

   /**
    * Hands the playlist to the manager through its static pending slot and asks it to write the
    * JSON file named in the FILENAME extra; loadPlaylist, expandPlaylist and the download autoplay
    * intent use the same file name.
    */
   private void savePlaylist() {
      Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.action.SAVE",
                                 null, this, Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.class);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                      "Shoutcastradio_1608867485_cc5ec93407_playlist.json");
      Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.setPendingPlaylist(playlist);
      startService(intent);
   }

   /**
    * Builds the share text for a track: the title, then artist, album and year in parentheses with
    * empty parts left out, then the uri for remote tracks; with no title it falls back to the uri.
    * The result is always wrapped in the listening_to string. Example: title Hymn, no artist,
    * album Live, year 1999 gives Hymn (Live, 1999) before wrapping.
    */
   private String describeTrack(AudioItem track) {
      String nowPlaying = "";

      if (track != null) {
         String title = track.title;

         if ((title != null) &&
             (title.length() > 0)) {
            String artist = track.artist;
            String album  = track.album;
            String year   = track.year;
            boolean hasArtist,
                    hasAlbum,
                    hasYear;

            hasArtist = (artist != null) &&
                        (artist.length() > 0);
            hasAlbum  = (album != null) &&
                        (album.length() > 0);
            hasYear   = (year != null) &&
                        (year.length() > 0);

            // Parentheses are added only when at least one detail exists, so a bare title is never
            // followed by empty brackets.
            if (hasArtist ||
                hasAlbum ||
                hasYear) {
               nowPlaying = title + " (";

               if (hasArtist) {
                  nowPlaying += artist;

                  if (hasAlbum) {
                     nowPlaying += ", " + album;
                  }
                  if (hasYear) {
                     nowPlaying += ", " + year;
                  }
               }
               else if (hasAlbum) {
                  nowPlaying += album;

                  if (hasYear) {
                     nowPlaying += ", " + year;
                  }
               }
               else if (hasYear) {
                  nowPlaying += year;
               }

               nowPlaying += ")";
            }
            else {
               nowPlaying = title;
            }

            // Remote tracks also carry their uri, separated by one space.
            if (track.isRemote()) {
               if (nowPlaying.length() > 0) {
                  nowPlaying += " ";
               }

               nowPlaying += track.uri;
            }
         }
         else {
            String uri = track.uri;

            if ((uri != null) &&
                (uri.length() > 0)) {
               nowPlaying = track.uri;
            }
         }
      }

      nowPlaying = getString(R.string.listening_to, nowPlaying);

      return nowPlaying;
   }

   /**
    * Asks the manager service to load the saved JSON playlist, passing the maximum age in
    * milliseconds it may have; PlaylistManagerReceiver handles the answer.
    */
   private void loadPlaylist(long maxAgeMs) {
      Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.action.LOAD",
                                 null, this, Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.class);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                      "Shoutcastradio_1608867485_cc5ec93407_playlist.json");
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
      startService(intent);
   }

   private ServiceConnection audioConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName classname, IBinder binder) {
         // The binder is cast to ServiceBinder and the service taken from its serviceRef; later
         // steps check the result for null.
         audioService  = (AudioService)((ServiceBinder)binder).serviceRef.get();
         serviceBound  = true;

         updateNowPlaying();

         if ((audioService != null) &&
             isPlayingPlaylist()) {
            AudioService.PlaybackState state = audioService.getState();

            if (state == AudioService.PlaybackState.Paused) {
               /*
                * We were paused, so we need to show the Play button.
                */
               if (blinkHandler != null) {
                  blinkHandler.start();
               }
            }
         }

         // When the service already holds a non-empty matching playlist, its object replaces this
         // screen's so both share one cursor and one set of modes, and the adapter is pointed at
         // it; otherwise the service is given this screen's playlist.
         if (playlist != null) {
            if (audioService != null) {
               Playlist audioPlaylist = audioService.getPlaylist();

               if ((audioPlaylist != null) &&
                   (audioPlaylist.size() != 0)) {
                  if (playlist.matches(audioPlaylist)) {
                     playlist = audioPlaylist;

                     audioService.playerType = 3;
                     /*
                      * This indicates in the service that it should not reset the
                      * state of the player.
                      */
                     audioService.setAutoPlay(false);

                     // Update the playlist in case the user was playing with the track options.
                     PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();

                     if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                     }
                  }
               }
               else {
                  /*
                   * There was no current playlist for the service.
                   */
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
                  /*
                   * This indicates in the service that it should not reset the
                   * state of the player.
                   */
                  audioService.setAutoPlay(false);
               }

               // Autoplay from the launching intent starts only when the service is stopped, or
               // paused on a different playlist, so current playback is not interrupted; the
               // request is consumed either way. Example: AutoPlayTrack 2 with the service paused
               // on this playlist plays nothing and resets autoPlayTrack to -1.
               if (autoPlayTrack >= 0) {
                  if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                     playTrack(autoPlayTrack);
                  }
                  autoPlayTrack = -1;
                  autoPlayPending = false;
               }
               else if (autoPlayPending) {
                  // Without a requested index, a pending autoplay starts the first track whatever
                  // the service is doing.
                  playTrack(0);
                  autoPlayPending = false;
               }
            }
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName classname) {
         // Only the flag is cleared; audioService keeps its last reference until onDestroy.
         serviceBound = false;
      }
   };

   private ServiceConnection cacheConnection =
                           new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         // The cache is switched to audio_cache.dat before this screen's own cache file is merged,
         // so the merge goes into the selected cache.
         cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
         cacheBound = true;

         cacheService.select("audio_cache.dat");
         cacheService.mergeFile(
            "Shoutcastradio_1608867485_cc5ec93407_cache.dat");
      }

      @Override
      public void onServiceDisconnected(ComponentName classname) {
         cacheBound     = false;
         // playlistLoader is dropped together with the cache connection.
         playlistLoader = null;
      }
   };

   /**
    * Finishes a live-stream info request. Both pending fields are cleared first so a later
    * onPrepareDialog does not start the fetch again; the rest is posted to the handler, which
    * removes the progress dialog, fills the dialog fields and shows the track info dialog.
    */
   private void showTrackInfo(final AudioItem item,
                              final StreamInfo stream) {
      pendingTask = null;
      pendingItem = null;

      if (handler != null) {
         handler.post(new Runnable() {
            /*
             * Runs on the UI thread
             */
            @Override
            public void run() {
               removeDialog(3);

               // StreamInfo.empty() is compared by identity, as the sentinel passed when no fetch
               // was made.
               if ((stream == null) ||
                   (stream == StreamInfo.empty())) {
                  trackInfoTitle       = item.title;

                  trackInfoShoutcast   = "";
               }
               else {
                  String sep = System.getProperty("line.separator");

                  // With a song title the dialog title is the item title, a blank line and the
                  // song. Example: item Radio One with song Hymn gives Radio One, two line
                  // separators, then Hymn; an empty song title leaves just Radio One.
                  trackInfoTitle = stream.getSongTitle().length() > 0 ? item.title + sep + sep + stream.getSongTitle() : item.title;

                  // Any non-zero status reads as online.
                  String resStringStatus = stream.status != 0 ?
                     getString(R.string.metadata_status_online) :
                     getString(R.string.metadata_status_offline);
                  String resStringListeners = getString(R.string.metadata_current_listeners,
                                                        stream.currentListeners, stream.uniqueListeners);
                  String resStringPeakListeners = getString(R.string.metadata_peak_listeners,
                                                            stream.peakListeners);
                  String resStringMaxListeners = getString(R.string.metadata_max_listeners,
                                                           stream.maxListeners);
                  String resStringBitrate = getString(R.string.metadata_bitrate,
                                                      stream.bitrate);
                  // The five metadata lines are joined with the platform line separator into one
                  // dialog section.
                  trackInfoShoutcast   = resStringStatus + sep +
                                         resStringListeners + sep +
                                         resStringPeakListeners + sep +
                                         resStringMaxListeners + sep +
                                         resStringBitrate;
               }

               // Stream info has no artist, album or year, so onPrepareDialog hides those
               // sections.
               trackInfoArtist      = "";
               trackInfoAlbum       = "";
               trackInfoYear        = "";
               trackInfoDescription = item.description;
               trackInfoScrollY = 0;
               showingTrackInfo = true;

               showDialog(2);
               isNewBadHtml(item.uri);
            }
         });
      }
   }

   /**
    * Applies a shuffle mode to this screen's playlist and to the service's playlist, which may be
    * the same object, then stores its name under PLAYLIST_MODE with a synchronous commit. The
    * toast appears only for a non-empty message, which is why the menu actions pass null.
    */
   private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
      if (playlist != null) {
         playlist.shuffleMode = mode;
      }

      Playlist p = audioService != null ? audioService.getPlaylist() : null;

      if (p != null) {
         p.shuffleMode = mode;
      }

      SharedPreferences prefs = getPrefs();

      if (prefs != null) {
         SharedPreferences.Editor ed = prefs.edit();

         if (ed != null) {
            ed.putString("PLAYLIST_MODE", mode.name());
            ed.commit();
         }
      }

      /*
       * Show message
       */
      if ((message != null) &&
          (message.length() > 0)) {
         showToast(message);
      }
   }

   /**
    * Same pattern as setShuffleMode for the repeat mode, except the service is updated through
    * setRepeatMode and the preference key is REPEAT_MODE.
    */
   private void setRepeatMode(Playlist.RepeatMode mode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }

      if (playlist != null) {
         playlist.repeatMode = mode;
      }

      SharedPreferences prefs = getPrefs();

      if (prefs != null) {
         SharedPreferences.Editor ed = prefs.edit();

         if (ed != null) {
            ed.putString("REPEAT_MODE", mode.name());
            ed.commit();
         }
      }

      /*
       * Show message
       */
      if ((message != null) &&
          (message.length() > 0)) {
         showToast(message);
      }
   }

   /**
    * One listener handles yes and no, telling them apart by its which argument; the cancel
    * listener covers a dismissal without either button.
    */
   private void showConfirmDialog(String message,
                                  DialogInterface.OnClickListener listener,
                                  DialogInterface.OnCancelListener cancelListener) {
      new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
   }

   /**
    * Visible counts only while the service plays this screen's playlist: then pause shows and play
    * hides, otherwise the reverse. The buttons are looked up on first use.
    */
   private void setPlayPauseVisible(boolean visible) {
      boolean playing = visible &&
                        isPlayingPlaylist();

      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (playButton != null) {
         if (playing) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (pauseButton != null) {
         if (playing) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * True for a non-null url that differs from lastBadHtml; a null url yields false, so no fetch
    * starts for it.
    */
   private boolean isNewBadHtml(String url) {
      return (url != null) &&
             !url.equals(lastBadHtml);
   }

   /**
    * Records the request, then either acts at once when storage permission is already granted, or
    * asks for it, after a rationale dialog when the platform says one should be shown. The request
    * code doubles as the permission request code, so onRequestPermissionsResult maps 1, 2 and 3
    * back to ringtone, notification and alarm.
    */
   private void requestStoragePermission(int requestCode,
                                         int trackIndex) {
      permissionRequestCode = requestCode;
      pendingTrackIndex     = trackIndex;

      switch (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      case PackageManager.PERMISSION_GRANTED:
         /*
          * Storage permission already granted
          */
         switch (permissionRequestCode) {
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

         // A completed request is cleared so a later callback cannot repeat it.
         permissionRequestCode = -1;
         pendingTrackIndex     = -1;
         break;
      case PackageManager.PERMISSION_DENIED:
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            /*
             * Show an explanation to the user asynchronously. After the user
             * sees the explanation, try again to request the permission.
             */
            showConfirmDialog(getString(R.string.file_save_permission_request),
                              new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog,
                                   int which) {
                  switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                     // Prompt the user once explanation has been shown
                     ActivityCompat.requestPermissions(Shoutcastradio_1608867485_cc5ec93407.this,
                                                       new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                       permissionRequestCode);
                     break;
                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                     permissionRequestCode = -1;
                     pendingTrackIndex     = -1;
                     break;
                  }
               }
            }, new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                     permissionRequestCode = -1;
                     pendingTrackIndex = -1;
                  }
            });
         }
         else {
            /*
             * No explanation needed, we can request the permission.
             */
            ActivityCompat.requestPermissions(this,
                                              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                              permissionRequestCode);
         }
         break;
      }
   }

   /**
    * Shows a rationale, then opens the system screen that grants write-settings access for this
    * package with request code 50, where onActivityResult picks the request up again. Declining or
    * cancelling clears the pending request.
    */
   private void requestWriteSettingsPermission(int requestCode,
                                               int trackIndex) {
      permissionRequestCode = requestCode;
      pendingTrackIndex     = trackIndex;

      /*
       * Show an explanation to the user asynchronously before sending
       * them to the system settings.
       */
      showConfirmDialog(getString(R.string.write_settings_permission_request),
                        new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog,
                             int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
               /*
                * Prompt the user once explanation has been shown
                */
               Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
               intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
               startActivityForResult(intent, 50);
               break;
            case DialogInterface.BUTTON_NEGATIVE:
            default:
               permissionRequestCode = -1;
               pendingTrackIndex     = -1;
               break;
            }
         }
      }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               permissionRequestCode = -1;
               pendingTrackIndex = -1;
            }
      });
   }

   @Override
   public void onActivityResult(int requestCode,
                                int resultCode,
                                Intent data) {
      // The settings screen's result code is not used; access is checked again directly.
      if (requestCode == 50) {
         if (canWriteSettings()) {
            /*
             * We got permission to write settings, continue with what we
             * were trying to do before.
             */
            if ((permissionRequestCode != -1) &&
                (pendingTrackIndex != -1)) {
               requestStoragePermission(permissionRequestCode, pendingTrackIndex);
            }
         }
         else {
            /*
             * The user didn't give us permission, so we will abandon ship.
             */
            permissionRequestCode = -1;
            pendingTrackIndex     = -1;
         }
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode,
                                          String permissions[],
                                          int[] grantResults) {
      // Codes 1 to 3 are the ones requestStoragePermission uses. The action runs only on a grant,
      // and any result, granted or not, clears the pending request afterwards.
      switch (requestCode) {
      case 1:
      case 2:
      case 3: {
         /*
          * If request is cancelled, the result arrays are empty.
          */
         if ((grantResults.length > 0) &&
             (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            /*
             * Permission was granted.
             */
            switch (requestCode) {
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
         }
         break;
      }
      default:
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         break;
      }

      permissionRequestCode = -1;
      pendingTrackIndex     = -1;
   }

   /**
    * Before Android M there is no write-settings grant to ask for, so access is assumed.
    */
   private boolean canWriteSettings() {
      boolean result;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
         result = Settings.System.canWrite(this);
      }
      else {
         result = true;
      }

      return result;
   }

   /**
    * A device without a TelephonyManager counts as a phone; one reporting PHONE_TYPE_NONE does
    * not, which hides the ringtone entry and blocks setting a ringtone.
    */
   private boolean isPhoneDevice() {
      boolean result;

      TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

      result = (telephonyManager == null) ||
               (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

      return result;
   }

   /**
    * Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
    */
   private static boolean isExternalStorageMounted() {
      String state = Environment.getExternalStorageState();
      boolean result;

      if (Environment.MEDIA_MOUNTED.equals(state)) {
         result = true;
      }
      else {
         result = false;
      }

      return result;
   }

   /**
    * Null or empty text is ignored; the single toast is created lazily with empty text and then
    * given each message.
    */
   private void showToast(String text) {
      if ((text != null) &&
          (text.length() > 0)) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if (toast != null) {
            toast.setText(text);
            toast.show();
         }
      }
   }

   /**
    * Resolves the controls' color and applies it to the play, pause and stop icons, the title and
    * the time. Color.WHITE means take the color from the toolbar theme attribute; if that
    * attribute is missing, playerStatusColor keeps its previous value. accentColor becomes the
    * themed color when the theme resolves, defaulting to the status color.
    */
   private void applyThemeColors(int statusColor) {
      if (statusColor == Color.WHITE) {
         int themeColors = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
         if (themeColors != 0) {
            statusColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeColors));
            playerStatusColor = statusColor;
         }
      }
      else {
         playerStatusColor = statusColor;
      }

      accentColor = playerStatusColor;

      int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
      if (theme != 0) {
         accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, theme), playerStatusColor);
      }

      ImageView playImageView = (ImageView)findViewById(R.id.play);

      if (playImageView != null) {
         playImageView.setColorFilter(playerStatusColor, PorterDuff.Mode.SRC_IN);
      }

      ImageView pauseImageView = (ImageView)findViewById(R.id.pause);

      if (pauseImageView != null) {
         pauseImageView.setColorFilter(playerStatusColor, PorterDuff.Mode.SRC_IN);
      }

      // These local lookups shadow the fields of the same names, so the cached references are not
      // changed here.
      TextView trackTitleView = (TextView)findViewById(R.id.track_title);

      if (trackTitleView != null) {
         trackTitleView.setTextColor(playerStatusColor);
      }

      TextView currentTimeView = (TextView)findViewById(R.id.time_current);

      if (currentTimeView != null) {
         currentTimeView.setTextColor(playerStatusColor);
      }

      ImageView stopImageView = (ImageView)findViewById(R.id.stop);

      if (stopImageView != null) {
         stopImageView.setColorFilter(playerStatusColor, PorterDuff.Mode.SRC_IN);
      }
   }

   @Override
   protected final void applyColors(int backgroundColor,
                                        int statusColor) {
      // -1 means keep the current background; any other value is stored and painted on the
      // controls row.
      if (backgroundColor != -1) {
         controlsBackgroundColor = backgroundColor;
         LinearLayout playerControls = (LinearLayout)findViewById(R.id.music_controls);
         if (playerControls != null) {
            playerControls.setBackgroundColor(controlsBackgroundColor);
         }
      }
      applyThemeColors(statusColor);
   }

   @Override
   public final String[] getActivityClasses() {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected final boolean shouldShowAds() {
      return adHelper.isEnabled(this, "none");
   }

   @Override
   protected final void setContentLayout() {
      setContentView(R.layout.audio_main);
   }

   @Override
   public final void loadAds() {
      super.loadAds();
      AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   protected final String getActivityType() {
      return "Radio";
   }

   @Override
   protected final String getActivityTitle() {
      return getString(R.string.Shoutcastradio_1608867485_cc5ec93407_activity_title);
   }

   /**
    * Records the text even when the view cannot be found, so statusText stays usable for
    * comparisons and for the saved state.
    */
   private void setTrackTitle(String message) {
      statusText = message;
      if (trackTitleView == null) {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(message);
      }
   }

   private void setTimeText(String message) {
      if (currentTimeView == null) {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(message);
      }
   }

   @Override
   public void onClick(View view) {
      if (view == null) {
         return;
      }

      switch (view.getId()) {
      // Play hands this screen's playlist to the service before starting its play action at the
      // playlist's current index, or 0 without a playlist, so the service plays this list even if
      // it held another.
      case R.id.play:
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;

            Intent intent = new Intent(audioService.getPlayAction(),
                                       null,
                                       this,
                                       audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            startService(intent);
            analyticsEventName();
            getString(R.string.Shoutcastradio_1608867485_cc5ec93407_activity_title);
         }
         break;
      case R.id.pause:
         if (audioService != null) {
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

            startService(intent);
         }
         break;
      case R.id.stop:
         if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(),
                                       null, this, audioService.getClass());

            startService(intent);
         }
         break;
      case R.id.prev:
         // Previous and next go to the service only while it plays this playlist; otherwise they
         // move the local cursor and rebind the rows, and without a playlist a toast says so.
         if (isPlayingPlaylist()) {
            Intent intent = new Intent(audioService.getPreviousAction(),
                                       null,
                                       this,
                                       audioService.getClass());

            startService(intent);
         }
         else if (playlist != null) {
            playlist.previous();
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
         break;
      case R.id.next:
         if (isPlayingPlaylist()) {
            Intent intent = new Intent(audioService.getNextAction(),
                                       null,
                                       this,
                                       audioService.getClass());

            startService(intent);
         }
         else if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
         break;
      case R.id.indicator_shuffle:
         /*
          * Flip the play mode
          */
         Playlist.ShuffleMode shuffle = getPlaylistMode();
         if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                           getString(R.string.audio_shuffle_is_on));
         }
         else {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                           getString(R.string.audio_shuffle_is_off));
         }
         break;
      case R.id.indicator_repeat:
         // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a missing playlist counting as
         // OFF.
         Playlist.RepeatMode repeat = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

         switch (repeat) {
         case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                          getString(R.string.repeating_current_song));
            break;
         case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                          getString(R.string.repeating_all_songs));
            break;
         case ALL_TRACKS:
            setRepeatMode(Playlist.RepeatMode.OFF,
                          getString(R.string.repeat_is_off));
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Each entry's group id names the action and its item id carries the playlist position, which
    * onContextItemSelected reads back. Track info (group 6) is offered only for a non-null track,
    * and the ringtone entry also needs a phone.
    */
   @Override
   public final void onCreateTrackContextMenu(ContextMenu menu,
                                              int position) {
      /*
       * Only add entries for a valid audio item.
       */
      if ((playlist != null) &&
          playlist.isValidIndex(position)) {
         AudioItem track = playlist.getItem(position);

         if (track != null) {
            menu.setHeaderTitle(track.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneEnabled &&
             isPhoneDevice()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * The item id is the playlist position, and an id equal to INVALID_POSITION goes to the
    * superclass. Groups 1 to 4 and 6 match the entries added by onCreateTrackContextMenu, the
    * others trigger cache and playback actions for the same position, and unknown groups go to the
    * superclass. A handled group returns true even when its checks let nothing happen.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item) {
      /*
       * Check to see if it is our entry.
       */
      if (ListView.INVALID_POSITION != item.getItemId()) {
         int position = item.getItemId();
         AudioItem track;
         boolean added = false;

         switch (item.getGroupId()) {
         case 1:
            // Each sound entry goes through the write-settings grant first when it is missing,
            // then through the storage permission, before setTrackAsSound runs.
            if (ringtoneEnabled) {
               if (canWriteSettings()) {
                  requestStoragePermission(1, position);
               }
               else {
                  requestWriteSettingsPermission(1, position);
               }
            }
            break;
         case 2:
            if (notificationEnabled) {
               if (canWriteSettings()) {
                  requestStoragePermission(2, position);
               }
               else {
                  requestWriteSettingsPermission(2, position);
               }
            }
            break;
         case 3:
            if (alarmEnabled) {
               if (canWriteSettings()) {
                  requestStoragePermission(3, position);
               }
               else {
                  requestWriteSettingsPermission(3, position);
               }
            }
            break;
         case 4:
            if (shareEnabled) {
               Intent shareIntent = null;

               if (playlist != null) {
                  track = playlist.getItem(position);

                  if (track != null) {
                     // describeTrack always wraps its text in listening_to; the theme-name text is
                     // used only when its result is empty.
                     String nowPlaying = describeTrack(track);

                     /*
                      * Go ahead even if the user isn't actually listening to a
                      * track, we still invite them to listen.
                      */
                     if (nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.listening_to,
                                               ThemeHelper.getThemeName(this, themeId));
                     }

                     shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                  }
                  else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }

               if (shareIntent != null) {
                  startActivity(shareIntent);
               }
            }
            break;
         // Requests a download of a non-live cacheable track together with an autoplay intent. The
         // PLAY intent names the track index, player type, playlist id, manager prefix, optional
         // title and a nested PendingIntent that loads the saved playlist file.
         // RequestCodes.next() gives each PendingIntent its own request code, since PendingIntents
         // whose intents differ only in extras would otherwise resolve to the same one.
         case 11:
            if (playlist != null) {
               track = playlist.getItem(position);

               if ((track != null) &&
                   track.isCacheable()) {
                  boolean liveStream = track.type.isLiveStream();
                  if (!liveStream) {
                     int playCode = RequestCodes.next();
                     Playlist currentPlaylist = playlist;
                     String title = track.title;

                     Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                                                    null, this, AudioService.class);
                     playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
                     playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                     if (currentPlaylist != null) {
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
                                            currentPlaylist.id);
                     }
                     playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                         Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.getPrefix());
                     if ((title != null) &&
                         !title.isEmpty()) {
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                     }

                     Intent loadIntent = Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.createLoadIntent(this,
                                                                        "Shoutcastradio_1608867485_cc5ec93407_playlist.json");
                     playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                         PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                     PendingIntent autoplayIntent = PendingIntent.getService(this, playCode, playIntent, 0);

                     if (autoplayIntent != null) {
                        // Without a bound cache service the download is started by intent, passing
                        // the autoplay flag and intent as extras.
                        if (cacheService != null) {
                           cacheService.requestDownload(track.uri, false, true, autoplayIntent);
                        }
                        else {
                           // Cache service is not running, so use direct download
                           Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                                      null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                           intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                           intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoplayIntent);
                           startService(intent);
                        }
                        analyticsEventName();
                        getString(R.string.Shoutcastradio_1608867485_cc5ec93407_activity_title);
                     }
                     else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
                             .show();
                     }
                  }
               }
            }
            break;
         // Plain download without autoplay, with the same bound-service-or-intent fallback.
         case 12:
            if (playlist != null) {
               track = playlist.getItem(position);

               if ((track != null) &&
                   track.isCacheable()) {
                  boolean liveStream = track.type.isLiveStream();
                  if (!liveStream) {
                     if (cacheService != null) {
                        cacheService.download(track.uri);
                     }
                     else {
                        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                                   null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
            }
            break;
         // Cancelling needs the bound cache service; there is no intent fallback.
         case 13:
            if ((playlist != null) &&
                (cacheService != null)) {
               track = playlist.getItem(position);

               if (track != null) {
                  cacheService.cancelDownload(track.uri);
               }
            }
            break;
         // Both groups start the chosen track through playTrack.
         case 14:
         case 15:
            playTrack(position);
            analyticsEventName();
            getString(R.string.Shoutcastradio_1608867485_cc5ec93407_activity_title);
            break;
         // Pause acts only when the position is the current track of the playlist the service
         // plays; otherwise the entry does nothing.
         case 16:
            if ((audioService != null) &&
                (playlist != null) &&
                playlist.matches(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(position)) {
               audioService.playerType = 3;
               audioService.setAutoPlay(false);

               Intent intent = new Intent(audioService.getPauseAction(),
                                          null,
                                          this,
                                          audioService.getClass());

               startService(intent);
            }
            break;
         case 17:
            if ((audioService != null) &&
                (playlist != null) &&
                playlist.matches(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(position)) {
               audioService.playerType = 3;
               audioService.setAutoPlay(false);

               Intent intent = new Intent(audioService.getStopAction(),
                                          null,
                                          this,
                                          audioService.getClass());
               startService(intent);
            }
            break;
         // Resets the track's saved progress to 0, first stopping playback if it is the service's
         // current track; rows are rebound only when something was reset.
         case 18:
            if ((audioService != null) &&
                (playlist != null)) {
               added = false;

               if (playlist.matches(audioService.getPlaylist()) &&
                   playlist.isCurrentIndex(position)) {
                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);
                  audioService.stopPlayback();

                  if (cacheService != null) {
                     cacheService.setProgress(playlist.getUri(position), 0);
                  }
                  added = true;
               }
               else {
                  if (cacheService != null) {
                     cacheService.setProgress(playlist.getUri(position), 0);
                     added = true;
                  }
               }
               if (added) {
                  RecyclerView.Adapter adapter = playlistView.getAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         // Removes the cached copy, through the bound service or a DELETE intent.
         case 19:
            if (playlist != null) {
               track = playlist.getItem(position);

               if (track != null) {
                  if (cacheService != null) {
                     cacheService.delete(track.uri);
                  }
                  else {
                     Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                                null, getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                     startService(intent);
                  }
               }
            }
            break;
         // Stores the track and opens the progress dialog; onPrepareDialog for that dialog starts
         // the actual fetch.
         case 6:
            if (playlist != null) {
               track = playlist.getItem(position);

               if (track != null) {
                  pendingItem = track;
                  showDialog(3);
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
         }

         return true;
      }
      else {
         return super.onContextItemSelected(item);
      }
   }

   /**
    * Sets up the screen in order: inflates the radio controls, wires the buttons, creates the
    * list, restores the instance state, reads the autoplay extra and obtains a playlist, then
    * applies theme colors.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      broadcastManager = LocalBroadcastManager.getInstance(this);

      setActivityTitle(R.string.Shoutcastradio_1608867485_cc5ec93407_activity_title);

      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         // The inflated controls keep the ids from radio_controls, which the lookups below rely
         // on.
         stub.setInflatedId(View.NO_ID);

         View inflatedMusicControls = stub.inflate();

         // If inflation yields no view the stub is hidden, and the button lookups below then find
         // nothing.
         if (inflatedMusicControls == null) {
            stub.setVisibility(View.GONE);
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

      // The layout must contain R.id.recycler, since the next call dereferences it.
      playlistView = (RecyclerView)findViewById(R.id.recycler);
      playlistView.setHasFixedSize(true);

      playlistLayoutManager = new LinearLayoutManager(this);
      playlistView.setLayoutManager(playlistLayoutManager);

      if (themeId == -1) {
         themeId = ThemeHelper.getThemeId(this);
      }

      boolean gettingTrackInfo;

      // Restores what onSaveInstanceState wrote under the same keys; a saved pending item also
      // counts as a track info fetch under way.
      if (savedInstanceState != null) {
         gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         showingTrackInfo = gettingTrackInfo;
         lastBadHtml      = savedInstanceState.getString ("LastBad7Html");
         pendingItem      = savedInstanceState.getParcelable("GettingTrackInfo");

         if (pendingItem != null) {
            gettingTrackInfo = true;
         }

         trackInfoTitle        = savedInstanceState.getString ("TrackInfoTitle");
         trackInfoAlbum        = savedInstanceState.getString ("TrackInfoAlbum");
         trackInfoArtist       = savedInstanceState.getString ("TrackInfoArtist");
         trackInfoYear         = savedInstanceState.getString ("TrackInfoYear");
         trackInfoShoutcast    = savedInstanceState.getString ("TrackInfoShoutcast");
         trackInfoDescription  = savedInstanceState.getString ("TrackInfoDescription");
         trackInfoScrollY  = savedInstanceState.getInt    ("TrackInfoScrollY", 0);
         statusText        = savedInstanceState.getString ("StatusText");

         // The title is restored at once, before any service or broadcast updates it.
         if (statusText != null) {
            setTrackTitle(statusText);
         }

         refreshInProgress   = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needsRefreshAction   = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable  = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      else {
         gettingTrackInfo = false;
      }

      Intent intent = getIntent();
      if (intent != null) {
         autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
         intent.getBooleanExtra("fromNotification", false);
      }
      // Autoplay of track 0 is not requested on creation; only an explicit AutoPlayTrack extra
      // starts playback.
      autoPlayPending       = false;

      // When the manager service is idle, an expandable playlist is loaded from its saved file and
      // a plain one is built synchronously from the resource arrays. While it is busy, the flags
      // are only recomputed on a fresh start, progress shows if it is expanding, and the playlist
      // arrives later through PlaylistManagerReceiver.
      if (!Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.isBusy(this)) {
         playlistExpandable = Playlist.isExpandable(this,
            R.array.Shoutcastradio_1608867485_cc5ec93407_track_types,
            R.array.Shoutcastradio_1608867485_cc5ec93407_track_files);

         if (playlistExpandable) {
            needsRefreshAction = true;
            // The maximum age is one day, but 0 while a track info dialog is shown or being
            // fetched. Example: recreating with the info dialog open passes 0L.
            loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L); // 24 * 60 * 60 * 1000
         }
         else {
            /*
             * Load the playlist in this thread
             */
            Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
            playlistExpander.path = "Shoutcastradio_1608867485_cc5ec93407/radio_playlist_99";

            Playlist.PlaylistExpander resourceExpander = playlistExpander.addTracks(this,
                                                      R.array.Shoutcastradio_1608867485_cc5ec93407_track_files,
                                                      R.array.Shoutcastradio_1608867485_cc5ec93407_track_titles,
                                                      R.array.Shoutcastradio_1608867485_cc5ec93407_track_descriptions,
                                                      R.array.Shoutcastradio_1608867485_cc5ec93407_track_types);
            // The built playlist uses automatic expansion, the current shuffle mode and no repeat,
            // and records this class as its owner.
            resourceExpander.expandMode        = Playlist.ExpandMode.AUTOMATIC;
            resourceExpander.shuffleMode       = getPlaylistMode();
            resourceExpander.repeatMode        = Playlist.RepeatMode.OFF;
            resourceExpander.ownerClassName = getClass().getName();
            playlist = resourceExpander.build();
            refreshPlaylistView();
         }
      }
      else {
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
               R.array.Shoutcastradio_1608867485_cc5ec93407_track_types,
               R.array.Shoutcastradio_1608867485_cc5ec93407_track_files);
            needsRefreshAction = playlistExpandable;
         }
         if (Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.isExpanding(this)) {
            startRefreshProgress();
         }
      }

      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

      if (display != null) {
         displayRotation = display.getRotation();
      }

      // Color.WHITE makes applyThemeColors take the color from the theme.
      applyThemeColors(Color.WHITE);
   }

   /**
    * Stops the info fetch and the blink and drops the service reference; unbinding is done
    * earlier, in onStop.
    */
   @Override
   public void onDestroy() {
      if (pendingTask != null) {
         pendingTask.cancel(true);
         pendingTask = null;
      }

      pendingItem = null;

      blinkHandler.stop();
      audioService = null;
      super.onDestroy();
   }

   /**
    * Saves the list position and clears the flag set by onRetainCustomNonConfigurationInstance.
    */
   @Override
   public void onPause() {
      super.onPause();
      saveListPosition();
      retainingInstance = false;
   }

   /**
    * Creates the adapter on first use and afterwards swaps its playlist, then restores the scroll
    * position and handles a pending autoplay. The autoplay rule matches onServiceConnected: play
    * only when the service is stopped or paused on another playlist.
    */
   private void refreshPlaylistView() {
      if (playlistView == null) {
         return;
      }

      if (playlistView.getAdapter() == null) {
         PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                                                       playlist, R.layout.audio_list_row_shoutcastradio_1608867485_cc5ec93407);
         playlistView.setAdapter(adapter);
      }
      else {
         PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
         if (adapter != null) {
            adapter.setPlaylist(playlist);
         }
      }

      restoreListPosition();

      if ((playlist != null) &&
          (audioService != null)) {
         if (autoPlayTrack >= 0) {
            boolean playerHasPlaylist = playlist.matches(audioService.getPlaylist());

            if (audioService.isStopped() ||
                (audioService.isPaused() &&
                 !playerHasPlaylist)) {
               playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
         }
         else {
            // With no index and nothing pending there is nothing to start.
            if (!autoPlayPending) {
               return;
            }

            boolean playerHasPlaylist = playlist.matches(audioService.getPlaylist());

            if (audioService.isStopped() ||
                (audioService.isPaused() &&
                 !playerHasPlaylist)) {
               playTrack(0);
            }
         }
         autoPlayPending = false;
      }
   }

   /**
    * Holds the shuffle and repeat preferences; the list position is kept through getPreferences, a
    * different file.
    */
   private SharedPreferences getPrefs() {
      return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity",
                                  Context.MODE_PRIVATE);
   }

   /**
    * Yields radio_event.
    */
   private static String analyticsEventName() {
      return "Radio".toLowerCase() + "_event";
   }

   private static Playlist.ShuffleMode defaultPlaylistMode() {
      return Playlist.ShuffleMode.SEQUENTIAL;
   }

   /**
    * Precedence: this screen's playlist, then the service's shuffle mode, then SEQUENTIAL.
    */
   private Playlist.ShuffleMode getPlaylistMode() {
      Playlist.ShuffleMode result = null;

      if (result == null) {
         if (playlist != null) {
            result = playlist.shuffleMode;
         }
         else if (audioService != null) {
            result = audioService.getShuffleMode();
         }
         else {
            result = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }

      return result;
   }

   private static Playlist.RepeatMode defaultRepeatMode() {
      return Playlist.RepeatMode.OFF;
   }

   /**
    * True only when the service is bound and its playlist matches this screen's; nearly every UI
    * update is gated on it.
    */
   private boolean isPlayingPlaylist() {
      boolean result;

      if ((audioService == null) ||
          (playlist == null)) {
         result = false;
      }
      else {
         Playlist currentPlaylist = audioService.getPlaylist();

         result = playlist.matches(currentPlaylist);
      }

      return result;
   }

   /*
    * Hands a newly loaded playlist to the audio service, keeping the
    * current track if the service already plays the same playlist.
    */
   private void assignPlaylistToService(Playlist newPlaylist) {
      if ((audioService != null) &&
          (newPlaylist != null)) {
         // Playlist.prepare() and the index mapping run only when the service already holds a
         // playlist; otherwise the new one is assigned directly.
         Playlist oldPlaylist = audioService.getPlaylist();

         if (oldPlaylist != null) {
            Playlist.prepare();

            // Callers set the playlist field to newPlaylist before calling, so this compares the
            // service's playlist with the new one, and identical lists need no index mapping. A
            // list that does not even match is refused, leaving the service untouched.
            if (!oldPlaylist.isIdentical(playlist)) {
               if (!oldPlaylist.matches(newPlaylist)) {
                  return;
               }

               /*
                * Find the index of the current track in the new playlist
                */
               int trackNumber = oldPlaylist.getCurrentIndex();

               if ((trackNumber == -1) ||
                   !AudioItem.areSame(oldPlaylist.getItem(trackNumber),
                                      audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();

                  if (currentItem != null) {
                     trackNumber = newPlaylist.indexOf(currentItem);

                     if (trackNumber == -1) {
                        trackNumber = newPlaylist.indexOfUri(currentItem.uri);
                     }
                  }
                  else {
                     trackNumber = -1;
                  }
               }

               /*
                * If the track is found, we need to set it so
                * the audio service will pick up the correct
                * track change.
                */
               if (newPlaylist.isValidIndex(trackNumber)) {
                  newPlaylist.setCurrentIndex(trackNumber);
               }
            }

            // The new list takes over the service's playback state.
            newPlaylist.playbackState = audioService.getState();
         }

         audioService.setPlaylist(newPlaylist);
         audioService.playerType = 3;
      }
   }

   /**
    * Starts the manager's EXPAND action: the expander settings travel through the static pending
    * slot, the intent names the resource arrays to expand and the file to save into, and refresh
    * progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
    */
   private void expandPlaylist() {
      Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.action.EXPAND",
                                 null, getApplicationContext(), Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.class);

      Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);

      playlistExpander.path              = "Shoutcastradio_1608867485_cc5ec93407/radio_playlist_99";
      playlistExpander.expandMode        = Playlist.ExpandMode.AUTOMATIC;
      playlistExpander.shuffleMode       = getPlaylistMode();
      playlistExpander.repeatMode        = Playlist.RepeatMode.OFF;
      playlistExpander.ownerClassName = getClass().getName();

      Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.setPendingPlaylist(playlistExpander.build());

      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                      R.array.Shoutcastradio_1608867485_cc5ec93407_track_files);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                      R.array.Shoutcastradio_1608867485_cc5ec93407_track_titles);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                      R.array.Shoutcastradio_1608867485_cc5ec93407_track_descriptions);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                      R.array.Shoutcastradio_1608867485_cc5ec93407_track_types);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                      "Shoutcastradio_1608867485_cc5ec93407_playlist.json");
      // Save the results to the file as soon as we've got them
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      // Start the task
      startService(intent);

      startRefreshProgress();
   }

   /**
    * Expands the refresh item's action view when the menu exists; otherwise records the request so
    * onCreateOptionsMenu can replay it.
    */
   private void startRefreshProgress() {
      if (refreshItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
         refreshInProgress = false;
      }
      else {
         refreshInProgress = true;
      }
   }

   /**
    * Clears any recorded request even when there is no menu item.
    */
   private void stopRefreshProgress() {
      if (refreshItem != null) {
         android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
      }

      refreshInProgress = false;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = getMenuInflater();

      menuInflater.inflate(R.menu.radio_list_options_menu, menu);

      // With sharing on, the share item is always shown as an action with its icon; otherwise it
      // is removed.
      if (showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);

         if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (shareItem != null) {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }

      // The refresh item is kept only while needsRefreshAction is set, and a progress request
      // recorded earlier is replayed on it.
      if (needsRefreshAction) {
         refreshItem = menu.findItem(R.id.refresh);

         if (refreshInProgress) {
            startRefreshProgress();
         }
      }
      else {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.createOptionsMenu(menuInflater, menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;

      switch (item.getItemId()) {
      // Always answers with the no_current_track message.
      case R.id.goto_current_track:
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      // Saves the scroll position before expanding, so the list can return to it when the expanded
      // playlist replaces the contents.
      case R.id.refresh:
         saveListPosition();
         expandPlaylist();
         analyticsEventName();
         getString(R.string.Shoutcastradio_1608867485_cc5ec93407_activity_title);
         handled = true;
         break;
      // Repeat entries are handled only with a playlist; without one they fall through to the
      // superclass.
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            handled = true;
         }
         else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_off:
         if (playlist != null) {
            setRepeatMode(Playlist.RepeatMode.OFF, null);
            handled = true;
         }
         else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            handled = true;
         }
         else {
            handled = false;
         }
         break;
      case R.id.share: {
         // Prefers the service's now-playing text when it has a track, ignoring the no_track text
         // and adding the uri of a remote item; otherwise describes the playlist's current item.
         // Example: service text Hymn for a remote item gives the listening_to text for Hymn, a
         // space and the uri.
         String nowPlaying = "";

         if ((audioService != null) &&
             audioService.hasTrack()) {
            String text = audioService.getNowPlayingText();

            if ((text != null) &&
                (text.length() > 0) &&
                !text.equals(getString(R.string.no_track))) {
               nowPlaying = getString(R.string.listening_to, text);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if ((currentItem != null) &&
                currentItem.isRemote()) {
               if (nowPlaying.length() > 0) {
                  nowPlaying += " ";
               }

               nowPlaying += currentItem.uri;
            }
         }
         else if ((playlist != null) &&
                  (playlist.getCurrentIndex() != -1)) {
            nowPlaying = describeTrack(playlist.getCurrentItem());
         }

         /*
          * Go ahead even if the user isn't actually listening to a
          * track, we still invite them to listen.
          */
         String shareText = nowPlaying.length() == 0 ?
                            getString(R.string.listening_to,
                                      ThemeHelper.getThemeName(this, themeId)) :
                            nowPlaying;

         Intent shareIntent = new Intent(Intent.ACTION_SEND);
         shareIntent.setType("text/plain");
         shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
         startActivity(shareIntent);
         handled = true;
         break;
      }
      // The shuffle entries change the mode but report the item as not handled, so the superclass
      // also receives them.
      case R.id.shuffle_mode_off:
         setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.shuffle_mode_on:
         setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
         handled = false;
         break;
      // Stop is sent only with a bound service, but the item counts as handled either way.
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

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   /**
    * Fills a dialog just before it shows. For the track info dialog each optional section,
    * heading, rule and text, is shown only when its string is non-empty; for the progress dialog
    * it starts the info fetch for pendingItem.
    */
   @Override
   protected void onPrepareDialog(int id,
                                  Dialog dialog) {
      super.onPrepareDialog(id, dialog);

      switch (id) {
      case 2:
         if (showingTrackInfo &&
             (trackInfoView != null)) {
            TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
               // An empty title shows the track_has_no_title text instead of hiding the section.
               String text = (trackInfoTitle != null) &&
                             (trackInfoTitle.length() > 0) ?
                             trackInfoTitle :
                             getString(R.string.track_has_no_title);
               textView.setText(text);
            }

            boolean visible;

            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line    = trackInfoView.findViewById(R.id.artist_line);
            textView     = (TextView)trackInfoView.findViewById(R.id.artist_text);
            visible      = (trackInfoArtist != null) &&
                           (trackInfoArtist.length() > 0);
            if (visible) {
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
            }
            else {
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
            line    = trackInfoView.findViewById(R.id.album_line);
            textView     = (TextView)trackInfoView.findViewById(R.id.album_text);
            visible      = (trackInfoAlbum != null) &&
                           (trackInfoAlbum.length() > 0);
            if (visible) {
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
            }
            else {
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
            line    = trackInfoView.findViewById(R.id.year_line);
            textView     = (TextView)trackInfoView.findViewById(R.id.year_text);
            visible      = (trackInfoYear != null) &&
                           (trackInfoYear.length() > 0);
            if (visible) {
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
            }
            else {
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
            line    = trackInfoView.findViewById(R.id.shoutcast_line);
            textView     = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            visible      = (trackInfoShoutcast != null) &&
                           (trackInfoShoutcast.length() > 0);
            if (visible) {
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
            }
            else {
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
            line    = trackInfoView.findViewById(R.id.description_line);
            textView     = (TextView)trackInfoView.findViewById(R.id.description_text);
            visible      = (trackInfoDescription != null) &&
                           (trackInfoDescription.length() > 0);
            if (visible) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null) {
                  line.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);

                  // The saved offset is applied by posting to the scroll view, so it runs after
                  // the new text has been laid out.
                  final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                           scrollView.scrollTo(0, trackInfoScrollY);
                        }

                     });
                  }
               }
            }
            else {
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
         break;
      case 3:
         if (pendingItem != null) {
            // Get stream info prior to popping up the dialog
            if (pendingItem.type.isLiveStream()) {
               // Live streams: stream info is fetched only for a uri different from lastBadHtml;
               // otherwise the dialog shows at once with the data already held.
               if (isNewBadHtml(pendingItem.uri)) {
                  final AudioItem item = pendingItem;

                  pendingItem = item;
                  pendingTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                     @Override
                     public void onStreamInfo(final StreamInfo info) {
                        showTrackInfo(item, info);
                     }
                  });
                  ((StreamInfoTask)pendingTask).execute(item.uri);
               }
               else {
                  // Give them the track info we have
                  showTrackInfo(pendingItem, StreamInfo.empty());
               }
            }
            else {
               final AudioItem item = pendingItem;

               pendingItem = item;

               // Shared by the asset and remote tasks. It clears the pending fields, then posts to
               // the UI thread to close the progress dialog and open the info dialog; a null
               // result shows only the item title.
               InfoCallback callback = new InfoCallback() {
                     @Override
                     public void onTrackInfo(final TrackInfo info) {
                        /*
                         * Run this on the UI thread
                         */
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null) {
                           handler.post(new Runnable() {
                              @Override
                              public void run() {
                                 removeDialog(3);
                                 if (info == null) {
                                    trackInfoTitle        = item.title;
                                    trackInfoAlbum        = "";
                                    trackInfoArtist       = "";
                                    trackInfoYear         = "";
                                    trackInfoShoutcast    = "";
                                    trackInfoDescription  = "";
                                 }
                                 else {
                                    trackInfoTitle        =    info.title;
                                    trackInfoAlbum        =    info.album;
                                    trackInfoArtist       =    info.artist;
                                    trackInfoYear         =    info.year;
                                    String  shoutcast     =    info.shoutcast;
                                    String  description   =    info.description;

                                    // Missing metadata and description are replaced by explanatory
                                    // strings, so a successful result never hides those sections.
                                    if ((shoutcast == null) ||
                                        (shoutcast.length() == 0)) {
                                       shoutcast = getString(R.string.no_metadata);
                                    }

                                    if ((description == null) ||
                                        (description.length() == 0)) {
                                       description = getString(R.string.no_description_metadata);
                                    }
                                    // Stream metadata applies only to live streams; other tracks
                                    // show not_supported there.
                                    if (item.type.isLiveStream()) {
                                       /*
                                        * Live stream
                                        */
                                       trackInfoShoutcast = shoutcast;
                                    }
                                    else {
                                       trackInfoShoutcast = getString(R.string.not_supported);
                                    }
                                    trackInfoDescription  = description;

                                    // Year is not normalized here; onPrepareDialog treats null the
                                    // same as empty.
                                    if (trackInfoTitle == null) {
                                       trackInfoTitle = "";
                                    }
                                    if (trackInfoAlbum == null) {
                                       trackInfoAlbum = "";
                                    }
                                    if (trackInfoArtist == null) {
                                       trackInfoArtist = "";
                                    }
                                    if (trackInfoShoutcast == null) {
                                       trackInfoShoutcast = "";
                                    }
                                    if (trackInfoDescription == null) {
                                       trackInfoDescription = "";
                                    }
                                 }
                                 showingTrackInfo = true;

                                 showDialog(2);
                              } });
                        }
                     }
               };
               // Assets are opened under the playlist folder when it is non-empty. A failure to
               // open the file ends the fetch and shows the dialog with the
               // unable_to_get_track_info text.
               if (pendingItem.isAsset()) {
                  pendingTask = new AssetInfoTask(callback);
                  try {
                     String assetFile = pendingItem.uri;
                     String folder = playlist != null ? playlist.folder : null;

                     if ((folder != null) &&
                         !"".equals(folder)) {
                        assetFile = folder + '/' + assetFile;
                     }
                     ((AssetInfoTask)pendingTask).execute(getAssets().openFd(assetFile));
                  }
                  catch (IOException exception) {
                     exception.printStackTrace();
                     pendingTask = null;
                     pendingItem = null;
                     if (handler != null) {
                        handler.post(new Runnable() {
                           @Override
                           public void run() {
                              removeDialog(3);
                              trackInfoTitle        = item.title;
                              trackInfoAlbum        = "";
                              trackInfoArtist       = "";
                              trackInfoYear         = "";
                              trackInfoShoutcast    = getString(R.string.unable_to_get_track_info);
                              trackInfoDescription  = "";
                              showingTrackInfo      = true;
                              showDialog(2);
                           } });
                     }
                  }
               }
               else {
                  // Tracks that are not assets are read from their uri by RemoteInfoTask.
                  pendingTask = new RemoteInfoTask(callback);
                  ((RemoteInfoTask)pendingTask).execute(pendingItem.uri);
               }
            }
         }
         else {
            // With no pending item, as after a recreation once the fetch finished, the progress
            // dialog is simply removed.
            if (handler != null) {
               handler.post(new Runnable() {
                  @Override
                  public void run() {
                     removeDialog(3);
                  } });
            }
         }
         break;
      }
   }

   /**
    * Dialog 2 is the track info dialog and dialog 3 the indeterminate progress shown while info is
    * fetched.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;

      switch (id) {
      case  2:
         // The view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                                                           null);
         dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                           showingTrackInfo = false;
                        } })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                           showingTrackInfo = false;
                        } })
                    .create();
         break;
      case  3:
         {
            final ProgressDialog progressDialog = new ProgressDialog(this);

            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
                  // Cancelling stops the running fetch and clears the pending item, so a recreated
                  // activity does not restart it.
                  if (pendingTask != null) {
                     pendingTask.cancel(true);
                     pendingTask = null;
                     pendingItem = null;
                     removeDialog(3);
                  } }
            });
         }
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }

      return dialog;
   }

   /**
    * For an expandable playlist, an EXPANDED status triggers a new expansion and a SAVED one a
    * load with a one-day maximum age; other statuses leave the list as it is.
    */
   @Override
   protected void onRestart() {
      super.onRestart();

      if (playlistExpandable) {
         AdManager.refresh();

         PlaylistStatus status = Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.getStatus(this);

         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L); // 24 * 60 * 60 * 1000
         }
      }
   }

   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      // Marks that the instance is being retained across a configuration change; onPause clears
      // it.
      retainingInstance = true;

      return super.onRetainCustomNonConfigurationInstance();
   }

   /**
    * Writes the keys onCreate reads back. The scroll offset is taken from the live dialog only
    * while it shows, so a closed dialog stores no offset.
    */
   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);

      if (pendingItem != null) {
         bundle.putParcelable("GettingTrackInfo", pendingItem);
      }
      bundle.putString ("LastBad7Html", lastBadHtml);
      bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

      /*
       * Save scroll position of stream info text view
       */
      if (showingTrackInfo &&
          (trackInfoView != null)) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      bundle.putString("TrackInfoTitle",       trackInfoTitle      );
      bundle.putString("TrackInfoAlbum",       trackInfoAlbum      );
      bundle.putString("TrackInfoArtist",      trackInfoArtist     );
      bundle.putString("TrackInfoYear",        trackInfoYear       );
      bundle.putString("TrackInfoShoutcast",   trackInfoShoutcast  );
      bundle.putString("TrackInfoDescription", trackInfoDescription);

      bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      bundle.putBoolean("NeedRefreshAction", needsRefreshAction);
      bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
      bundle.putString("StatusText", statusText);
   }

   @Override
   public void onStart() {
      super.onStart();

      playerType = PodcastPreferences.getPlayerType(this);

      // Binds once per start; the START intent carries player type 3, and BIND_AUTO_CREATE creates
      // the service when it is not running.
      if (!serviceBound &&
          !bindRequested) {
         bindRequested = true;

         Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START",
                                    null, this, AudioService.class);
         intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
         bindService   (intent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      // Create a new receiver
      if (audioReceiver == null) {
         // Each receiver is registered only when absent, and onStop nulls it after unregistering,
         // so repeated starts never register twice.
         IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         audioReceiver = new AudioServiceReceiver();

         if (audioReceiver != null) {
            broadcastManager.registerReceiver(audioReceiver, intentFilter);
         }
      }

      if (ringtoneReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         ringtoneReceiver = new SetRingtoneReceiver();

         if (ringtoneReceiver != null) {
            broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
         }
      }

      if (playlistReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867485_cc5ec93407.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistReceiver = new PlaylistManagerReceiver();

         if (playlistReceiver != null) {
            broadcastManager.registerReceiver(playlistReceiver, intentFilter);
         }
      }
      // Syncs the controls right away; while the service is not yet bound this does nothing, and
      // onServiceConnected repeats it.
      updateNowPlaying();
   }

   @Override
   public void onStop() {
      super.onStop();

      // An expandable playlist is saved on stop unless the manager is already saving or expanding
      // it.
      if (playlistExpandable &&
          !Shoutcastradio_1608867485_cc5ec93407_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }

      if (cacheSyncTask != null) {
         cacheSyncTask.cancel(true);
         cacheSyncTask = null;
      }

      // Unbinds only after a completed connection, resetting bindRequested so the next onStart
      // binds again.
      if (serviceBound) {
         unbindService(audioConnection);
         serviceBound  = false;
         bindRequested = false;
      }

      // Destroy the receivers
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

      // Cached view references are dropped so the next access looks them up again.
      trackTitleView  = null;
      seekBar         = null;

      stopRefreshProgress();
   }

   @Override
   protected void onUserLeaveHint() {
      // The super class is intentionally not called.
   }

   /*
    * Read the last saved list position from the activity's preferences
    */
   private void restoreListPosition() {
      // Scrolls to the saved listIndex, or to the top when none was saved.
      SharedPreferences sharedPreferences = getPreferences(Activity.MODE_PRIVATE);

      if (sharedPreferences != null) {
         int visibleIndex = sharedPreferences.getInt("listIndex", 0);

         if (playlistLayoutManager != null) {
            playlistLayoutManager.scrollToPosition(visibleIndex);
         }
      }
   }

   /*
    * Save activity state.
    */
   private void saveListPosition() {
      // Stores the first fully visible row, or 0 when none is, along with the playlist's playback
      // state name and current index.
      if (playlistLayoutManager != null) {
         /*
          * Get the position of the first visible item
          */
         int firstVisibleItem = playlistLayoutManager.findFirstCompletelyVisibleItemPosition();
         int visibleIndex = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : firstVisibleItem;
         SharedPreferences playlistSharedPreferences = getPreferences(Activity.MODE_PRIVATE);
         if (playlistSharedPreferences != null) {
            SharedPreferences.Editor ed = playlistSharedPreferences.edit();

            if (ed != null) {
               ed.putInt("listIndex", visibleIndex);

               if (playlist != null) {
                  ed.putString("playerState",  playlist.playbackState.name());
                  ed.putInt("currentTrack", playlist.getCurrentIndex());
               }
               ed.commit();
            }
         }
      }
   }

   /**
    * Moves the playlist cursor, then plays the item at that position through the service, provided
    * the adapter has the item and the service is present. trackTitleView is cleared so
    * updateNowPlaying fetches the new title, and when the connection is not complete the play
    * intent is also used to bind.
    */
   private void playTrack(int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }

      PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
      AudioItem currentItem = adapter != null ? (AudioItem)adapter.getItem(position) : null;

      if ((currentItem != null) &&
          (audioService != null)) {
         audioService.setPlaylist(playlist);
         audioService.playerType = 3;
         audioService.setAutoPlay(false);

         Intent intent = new Intent(audioService.getPlayAction(),
                                    null,
                                    this,
                                    audioService.getClass());
         intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
         startService(intent);
         trackTitleView = null;
         if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         } else {
            updateNowPlaying();
         }
      }
   }

   @Override
   public final void onTrackClick(int position) {
      // Negative positions are ignored.
      if (position >= 0) {
         playTrack(position);
         analyticsEventName();
         getString(R.string.Shoutcastradio_1608867485_cc5ec93407_activity_title);
      }
   }

   /**
    * Checks external storage, the playlist, the index, that the track is not a live stream and,
    * for a ringtone, that the device is a phone, showing a toast for each failure; otherwise
    * SetRingtoneService receives the track, the playlist folder and the RingtoneManager type.
    */
   private void setTrackAsSound(int trackIndex,
                                int soundType) {
      if (isExternalStorageMounted()) {
         if (playlist != null) {
            AudioItem track = null;
            if (playlist.isValidIndex(trackIndex)) {
               track = playlist.getItem(trackIndex);
            } else {
               track = null;
            }

            if (track != null) {
               boolean ok = true;

               /*
                * A live stream cannot be used as a sound.
                */
               if (track.type.isLiveStream()) {
                  Toast.makeText(this,
                                 getString(R.string.unable_to_set_live_stream,
                                           soundTypeName(soundType)),
                                 Toast.LENGTH_LONG)
                       .show();

                  ok = false;
               }
               else if (!isPhoneDevice() &&
                        (soundType == RingtoneManager.TYPE_RINGTONE)) {
                  Toast.makeText(this,
                                 R.string.unable_to_set_ringtone_on_wifi,
                                 Toast.LENGTH_LONG)
                       .show();
                  ok = false;
               }

               if (ok) {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", track);
                  intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                  intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
                  startService(intent);
               }
            }
            else {
               Toast.makeText(this,  R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else {
         Toast.makeText(this,
                        getString(R.string.unable_to_set_no_external_storage,
                                  soundTypeName(soundType)),
                        Toast.LENGTH_LONG)
              .show();
      }
   }

   /**
    * Maps a RingtoneManager type to its display name; any other type throws
    * IllegalArgumentException.
    */
   private String soundTypeName(int soundType) {
      String name = null;

      switch (soundType) {
      case RingtoneManager.TYPE_RINGTONE:
         name = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         name = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         name = getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + soundType);
      }

      return name;
   }
}
