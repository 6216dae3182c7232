/*
 * Activity that lists a radio playlist in a RecyclerView and controls a bound AudioService by
 * sending it play, pause, stop, next and previous intents. The playlist is either built at once
 * from resource arrays or loaded, expanded and saved by the PlaylistManager service, whose results
 * come back as local broadcasts to PlaylistManagerReceiver. AudioServiceReceiver turns playback
 * broadcasts into title, time, button and row updates, but only while the service holds this
 * activity's playlist. onCreate builds the views and starts a load, onStart binds the service and
 * registers the receivers, and onStop saves the list, unbinds and unregisters. Context-menu
 * actions set a track as a ringtone after permission steps, share text, open a track-info dialog
 * or drive the download cache.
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

public class Shoutcastradio_1608869414_ba0e2f3ca8 extends AndromoActivity
   implements View.OnClickListener,
    PlaylistAdapter.OnTrackClickListener,
    PlaylistAdapter.ContextMenuListener
{
   private static final String AUDIO_NAME = "Radio";
   private static boolean enabled = true;
   /**
    * Static, so one helper is shared by every instance of this activity; shouldShowAds asks it
    * with the key "none".
    */
   private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
   private int backgroundColor;
   /**
    * Last text passed to setTrackTitle. It is saved and restored with the instance state and
    * checked against the no_track string when playback stops or the now-playing text changes.
    */
   private String statusText;
   private AudioService audioService;
   private Shoutcastradio_1608869414_ba0e2f3ca8.AudioServiceReceiver audioServiceReceiver;
   private boolean cacheServiceBound;
   /**
    * Set only when cacheConnection connects. While it is null, the download and delete menu
    * actions start AudioCacheService with an intent instead of calling it.
    */
   private AudioCacheService audioCacheService;
   private Shoutcastradio_1608869414_ba0e2f3ca8.SetRingtoneReceiver setRingtoneReceiver;
   private Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManagerReceiver playlistManagerReceiver;
   private LocalBroadcastManager localBroadcastManager;
   private Shoutcastradio_1608869414_ba0e2f3ca8.CacheSyncTask cacheTask;
   private View trackInfoView;
   /**
    * Scroll offset of the track-info dialog. onSaveInstanceState reads it from the live view,
    * onPrepareDialog restores it by a posted scrollTo, and applyTrackMetadata resets it to 0 for
    * fresh data.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Track whose info is being fetched for the dialog. While non-null it is saved as
    * "GettingTrackInfo", and onCreate then loads the playlist with a max age of 0 instead of 24
    * hours.
    */
   AudioItem pendingTrack;
   /**
    * Running info task, kept so the progress dialog's cancel and onDestroy can cancel it;
    * applyTrackMetadata clears it when a result arrives.
    */
   TrackInfoTask metadataTask;
   /**
    * Volatile because info callbacks may touch it off the main thread. isNewHtml compares a stream
    * uri against it; a match skips the network fetch and shows empty stream info.
    */
   volatile String lastErrorHtml;
   /**
    * True when the track arrays need expansion by PlaylistManager. It decides whether onStop saves
    * the list, onRestart reloads it and the refresh menu item is kept.
    */
   private boolean playlistExpandable;
   private boolean pendingAutoPlay;
   private boolean retainingInstance;
   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;
   private MenuItem refreshItem;
   /**
    * True when a refresh spinner was asked for before the menu item existed; onCreateOptionsMenu
    * replays it once refreshItem is found.
    */
   private boolean refreshSpinning;
   private boolean needRefreshAction;
   boolean showingTrackInfo;
   private Playlist playlist;
   private PlaylistLoader pendingLoader;
   private SeekBar seekBar;
   private TextView currentTimeView;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   /**
    * Theme id used by the share actions to build fallback text when no track text is available; -1
    * means not yet read.
    */
   int shareIndex = -1;
   /**
    * These two carry a ringtone request across permission dialogs and the settings screen. -1 in
    * either means no request is pending.
    */
   private int pendingRequestCode = -1;
   private int pendingTrackIndex = -1;
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * One Toast reused by showToast, so a new message replaces the text of the one on screen
    * instead of queueing another.
    */
   private Toast toast = null;
   /**
    * ARGB colours applied to the player controls; applyToolbarColors replaces both with theme
    * colours.
    */
   private int accentColor = 0xDFFFFFFF;
   private int secondaryColor = 0xDFFFFFFF;
   private boolean serviceBound = false;
   private boolean bindRequested = false;
   private boolean ringtoneAllowed = false;
   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = true;
   private boolean shareMenuVisible = true;
   /**
    * Blink phase flag; each blinker tick applies it and then flips it.
    */
   private boolean blinkVisible = false;
   /**
    * Created while the activity is constructed, so runnables posted to it run on that thread,
    * which is where the dialog and view calls below must run.
    */
   private final Handler handler = new Handler();
   private int displayRotation = -1;
   /**
    * Track index from the launch intent's "AutoPlayTrack" extra, or -1. It is consumed once by
    * setupPlaylistAdapter or onServiceConnected, whichever sees both list and service first.
    */
   private int autoPlayTrack = -1;

   private void refreshPlaybackUi() {
      // Acts only when the service is bound and holds this activity's list; otherwise the controls
      // are left as they are.
      if (audioService != null && isPlayingCurrentPlaylist()) {
         if (audioService.hasTrack()) {
            // playTrack and onStop clear trackTitleView, so a null reference means the title must
            // be re-read from the service here.
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }

            int seekPosition = audioService.getPosition();
            // A position of -1 means the service has none, and the label shows 0:00 instead.
            if (seekPosition != -1) {
               setCurrentTime(TimeFormatter.format(seekPosition));
            } else {
               setCurrentTime("0:00");
            }

            if (audioService.isPlaying() && currentTimeView != null) {
               // Starts the one-second loop: progressUpdater posts itself again after each tick
               // while the service is playing.
               currentTimeView.postDelayed(progressUpdater, 1000L);
            }
         } else {
            setCurrentTime("0:00");
         }

         // Buttons follow the service's real state; updatePlayPauseButtons also requires that the
         // service holds this list.
         updatePlayPauseButtons(audioService.isPlaying());
      }

   }

   private void savePlaylist() {
      // The SAVE intent carries only the file name; the list itself travels through the manager's
      // static setPlaylist, which must be set before startService so the service finds it.
      Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.class);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869414_ba0e2f3ca8_playlist.json");
      Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.setPlaylist(playlist);
      startService(intent);
   }

   /**
    * Builds share text as "title (artist, album, year)", leaving out empty parts, and appends the
    * uri for remote items. Example: title "Song", artist "A", no album, year "1999" gives "Song
    * (A, 1999)". With no title the uri alone is used, and a null item gives an empty string. The
    * result is always wrapped in the listening_to format.
    */
   private String buildNowPlayingText(AudioItem item) {
      String artistAlbum = "";
      if(item != null) {
         String title = item.title;
         if(title != null && title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // The parenthesis is only added when at least one detail exists, so a bare title stays
            // without brackets.
            if(hasArtist || hasAlbum || hasYear) {
               String details = title + " (";
               if(hasArtist) {
                  details = details + artist;
                  if(hasAlbum) {
                     details = details + ", " + album;
                  }

                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasAlbum) {
                  details = details + album;
                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasYear) {
                  details = details + year;
               }

               title = details + ")";
            }

            // A remote item gets a space and its uri after the title, so the shared text points at
            // the stream.
            if(item.isRemote()) {
               artistAlbum = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
               artistAlbum = title;
            }
         } else {
            String url = item.uri;
            if(url != null && url.length() > 0) {
               artistAlbum = item.uri;
            }
         }
      }

      return this.getString(R.string.listening_to, artistAlbum);
   }

   private void loadPlaylist(long maxAgeMillis) {
      // maxAgeMillis is passed to the manager as an extra. The outcome comes back as a
      // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by PlaylistManagerReceiver.
      Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.class);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869414_ba0e2f3ca8_playlist.json");
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }

   /**
    * Receives the result of a track-info task. The task and pending track are cleared at once, so
    * a state save from here on no longer records a fetch in progress. The UI work is posted to the
    * main handler. Artist, album and year are the file's tags, or null for a stream.
    */
   void applyTrackMetadata(final AudioItem item, final StreamInfo info, final String artist, final String album, final String year) {
      // Cleared before posting, so a state save taken before the posted work runs no longer stores
      // the track.
      this.metadataTask = null;
      this.pendingTrack = null;
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            @Override
            public final void run() {
               String metadata = "";
               // Dismisses the progress dialog 3 before the info dialog 2 is shown.
               Shoutcastradio_1608869414_ba0e2f3ca8.this.removeDialog(3);
               // StreamInfo.empty() is compared by identity and marks no stream data; null means
               // the fetch failed. In both cases only the item title is set and the stream section
               // stays empty.
               if(info != null && info != StreamInfo.empty()) {
                  String br = System.getProperty("line.separator");
                  // With a song title the dialog title becomes the item title, a blank line, then
                  // the song. Example: item "Radio One" and song "Tune" give two lines with an
                  // empty line between.
                  if(info.getSongTitle().length() > 0) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoTitle = item.title + br + br + info.getSongTitle();
                  } else {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoTitle = item.title;
                  }

                  // Five lines joined by the system line separator: online or offline (status 0
                  // means offline), current and unique listeners, peak, max and bitrate.
                  metadata = Shoutcastradio_1608869414_ba0e2f3ca8.this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + br + Shoutcastradio_1608869414_ba0e2f3ca8.this.getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)) + br + Shoutcastradio_1608869414_ba0e2f3ca8.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)) + br + Shoutcastradio_1608869414_ba0e2f3ca8.this.getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)) + br + Shoutcastradio_1608869414_ba0e2f3ca8.this.getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
               } else {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoTitle = item.title;
               }

               Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoShoutcast = metadata;
               // A null or empty artist, album or year hides that row in the info dialog.
               Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoArtist = artist;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoAlbum = album;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoYear = year;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoDescription = item.description;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoScrollY = 0;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.showingTrackInfo = true;
               // showDialog creates dialog 2 the first time and calls onPrepareDialog every time,
               // which fills the views from the fields set just above.
               Shoutcastradio_1608869414_ba0e2f3ca8.this.showDialog(2);
               Shoutcastradio_1608869414_ba0e2f3ca8.this.isNewHtml(item.uri);
            }
         });
      }

   }

   /**
    * Writes the shuffle mode to the activity list, to the service's list (it may be a separate
    * object) and to the player preferences, so getPlaylistMode and later expansions see it.
    */
   private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
      if(this.playlist != null) {
         this.playlist.shuffleMode = mode;
      }

      Playlist servicePlaylist = null;
      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      }

      if(servicePlaylist != null) {
         servicePlaylist.shuffleMode = mode;
      }

      SharedPreferences prefs = this.getPlayerPreferences();
      if(prefs != null) {
         SharedPreferences.Editor prefsEditor = prefs.edit();
         if(prefsEditor != null) {
            prefsEditor.putString("PLAYLIST_MODE", mode.name());
            // commit writes synchronously, so the mode is stored before the toast appears.
            prefsEditor.commit();
         }
      }

      // The menu paths pass null for a silent change; the indicator button passes a message.
      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   private void setRepeatMode(Playlist.RepeatMode mode, String message) {
      // The service's mode is set through setRepeatMode instead of the field, then the activity
      // list and preferences follow.
      if(this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }

      if(this.playlist != null) {
         this.playlist.repeatMode = mode;
      }

      SharedPreferences prefs = this.getPlayerPreferences();
      if(prefs != null) {
         SharedPreferences.Editor prefsEditor = prefs.edit();
         if(prefsEditor != null) {
            prefsEditor.putString("REPEAT_MODE", mode.name());
            prefsEditor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   private void showChoiceDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
      (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
   }

   /**
    * Exactly one of play and pause is visible. Pause shows only while playing and while the
    * service holds this list. Views are looked up lazily and may be
    * absent from the layout.
    */
   private void updatePlayPauseButtons(boolean isPlaying) {
      // Pause is shown only when playing and the service holds this list; otherwise play shows, so
      // another list playing still offers play here.
      boolean showPause = isPlaying && this.isPlayingCurrentPlaylist();
      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(showPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   // True when the cached file for the given name is present on disk.
   private boolean isValidTrack(String filename) {
      return this.audioCacheService != null && filename != null && filename.length() > 0
            && new File(this.audioCacheService.getPath(filename)).exists();
   }

   private boolean isNewHtml(String html) {
      // True for any non-null value that differs from lastErrorHtml; when lastErrorHtml is null
      // every non-null uri counts as new.
      return html != null && !html.equals(this.lastErrorHtml);
   }

   /**
    * requestCode 1, 2 or 3 maps to sound type 1, 2 or 4 (ringtone, notification, alarm). The code
    * and index are stored first so that onRequestPermissionsResult and the dialogs can finish or
    * clear the request.
    */
   private void checkPermissionAndSetRingtone(int requestCode, int trackIndex) {
      this.pendingRequestCode = requestCode;
      this.pendingTrackIndex = trackIndex;
      // 0 is PERMISSION_GRANTED, so this branch runs while storage writes are not yet granted.
      if(android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
         // When the platform asks for a rationale, a Yes/No dialog explains the need before the
         // system prompt; No or cancel drops the request.
         if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            this.showChoiceDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  switch(which) {
                  // One listener serves both buttons because showChoiceDialog passes it for each.
                  case DialogInterface.BUTTON_NEGATIVE:
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingRequestCode = -1;
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingTrackIndex = -1;
                     break;
                  case DialogInterface.BUTTON_POSITIVE:
                     // The stored code is reused as the request code, so
                     // onRequestPermissionsResult can map it back to the sound type.
                     ActivityCompat.requestPermissions(Shoutcastradio_1608869414_ba0e2f3ca8.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingRequestCode);
                     break;
                  default:
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingRequestCode = -1;
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingTrackIndex = -1;
                  }

               }
            }, new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface dialog) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingRequestCode = -1;
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingTrackIndex = -1;
               }
            });
         } else {
            // No rationale needed: the system prompt is shown at once and the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
         }
      } else {
         // Already granted: act at once. Example: code 3 with track 5 calls setAsSound(5, 4), the
         // alarm type.
         switch(requestCode) {
         case 1:
            this.setAsSound(trackIndex, 1);
            break;
         case 2:
            this.setAsSound(trackIndex, 2);
            break;
         case 3:
            this.setAsSound(trackIndex, 4);
         }

         // Cleared after acting so a later settings result cannot run the request again.
         this.pendingRequestCode = -1;
         this.pendingTrackIndex = -1;
      }

   }

   // Keeps the service's position in a newly loaded playlist when it is playing the same list.
   private void setCurrentPlaylistInternal(Playlist newPlaylist) {
      // Without a service or a list there is nothing to sync, and the service keeps what it has.
      if(this.audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if(servicePlaylist != null) {
            Playlist.prepare();
            // At the receiver call sites this.playlist is already newPlaylist, so this compares
            // the service list with the list just loaded. When it holds that very list, the loaded
            // index is kept and only the playback state is copied over.
            if(!servicePlaylist.isIdentical(this.playlist)) {
               if(!servicePlaylist.matches(newPlaylist)) {
                  // The service holds an unrelated list: it returns without handing the new list
                  // over, so that playback is left alone.
                  return;
               }

               // Picks the track the service is really on. The service index is kept if it points
               // at the current item; otherwise the item is searched in the new list, first as the
               // same item, then by uri. Example: service index 2 on a different item, found at 5
               // in the new list, gives index 5.
               int index = servicePlaylist.getCurrentIndex();
               if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                  AudioItem current = this.audioService.getCurrentItem();
                  if(current != null) {
                     index = newPlaylist.indexOf(current);
                     if(index == -1) {
                        index = newPlaylist.indexOfUri(current.uri);
                     }
                  } else {
                     index = -1;
                  }
               }

               // An index of -1 or out of range leaves the new list's own index unchanged.
               if(newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // Copies the service state so rows and the saved "playerState" match what is playing.
            newPlaylist.playbackState = this.audioService.getState();
         }

         this.audioService.setPlaylist(newPlaylist);
         // Player type 3 is the value every path in this activity gives the service when it hands
         // over a list.
         this.audioService.playerType = 3;
      }
   }

   private void showToast(String message) {
      // Null or empty messages are ignored; the single toast is made on first use with empty text
      // and reused afterwards.
      if(message != null && message.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
         }
      }

   }

   /**
    * toolbarColor -1 means take the colour from the toolbar theme attribute; if that attribute
    * does not resolve, accentColor keeps its previous value. The secondary colour falls back to
    * the accent.
    */
   private void applyToolbarColors(int toolbarColor) {
      if(toolbarColor == -1) {
         int toolbarThemeResourceId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
         if(toolbarThemeResourceId != 0) {
            toolbarColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarThemeResourceId));
            this.accentColor = toolbarColor;
         }
      } else {
         this.accentColor = toolbarColor;
      }

      this.secondaryColor = this.accentColor;
      int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
      if(themeResId != 0) {
         this.secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeResId), this.accentColor);
      }

      ImageView play = (ImageView)this.findViewById(R.id.play);
      if(play != null) {
         // SRC_IN keeps each icon's alpha shape and replaces its colour with the accent.
         play.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

      ImageView pause = (ImageView)this.findViewById(R.id.pause);
      if(pause != null) {
         pause.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

      TextView trackTitle = (TextView)this.findViewById(R.id.track_title);
      if(trackTitle != null) {
         trackTitle.setTextColor(this.accentColor);
      }

      TextView currentTime = (TextView)this.findViewById(R.id.time_current);
      if(currentTime != null) {
         currentTime.setTextColor(this.accentColor);
      }

      ImageView stop = (ImageView)this.findViewById(R.id.stop);
      if(stop != null) {
         stop.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

   }

   /**
    * On API 23 and later, changing system sounds needs the write-settings grant, which is given on
    * a system screen rather than through a runtime prompt. The request is stored and resumed in
    * onActivityResult with request code 50.
    */
   private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
      this.pendingRequestCode = requestCode;
      this.pendingTrackIndex = trackIndex;
      this.showChoiceDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            switch(which) {
            case DialogInterface.BUTTON_NEGATIVE:
               Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingRequestCode = -1;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingTrackIndex = -1;
               break;
            case DialogInterface.BUTTON_POSITIVE:
               Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
               // The package uri opens the settings page for this app rather than the general
               // list.
               intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
               Shoutcastradio_1608869414_ba0e2f3ca8.this.startActivityForResult(intent, 50);
               break;
            default:
               Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingRequestCode = -1;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingTrackIndex = -1;
            }

         }
      }, new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dialog) {
            Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingRequestCode = -1;
            Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingTrackIndex = -1;
         }
      });
   }

   private void setCurrentTime(String text) {
      // The view is found lazily and cached; it stays null when the layout lacks it, and the call
      // then does nothing.
      if(this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.currentTimeView != null) {
         this.currentTimeView.setText(text);
      }

   }

   /**
    * The list index is set first so the service, which receives this same list, starts on the
    * chosen track.
    */
   private void playTrack(int index) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(index);
      }

      // recyclerView is set in onCreate and is assumed non-null here; the item comes from the
      // adapter, which shows the same list.
      PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
      AudioItem item = null;
      if(adapter != null) {
         item = (AudioItem)adapter.getItem(index);
      }

      if(item != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.playerType = 3;
         // Autoplay is turned off so the service plays only this explicit request.
         this.audioService.setAutoPlay(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
         // Started as well as bound, so the service keeps playing after onStop unbinds it.
         this.startService(intent);
         // Forces refreshPlaybackUi to fetch the new now-playing text.
         this.trackTitleView = null;
         // Binding when not yet bound lets onServiceConnected refresh the UI; when already bound,
         // the refresh runs at once.
         if(!this.serviceBound) {
            this.bindRequested = true;
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
         } else {
            this.refreshPlaybackUi();
         }
      }

   }

   /**
    * Checks run in order: storage mounted, a list, a valid index, not a live stream, and phone
    * service for ringtones. Only then is SetRingtoneService started; each failed check shows its
    * own toast. soundType is 1, 2 or 4 here.
    */
   private void setAsSound(int trackIndex, int soundType) {
      if(isExternalStorageMounted()) {
         if(this.playlist != null) {
            AudioItem item = null;
            if(this.playlist.isValidIndex(trackIndex)) {
               item = this.playlist.getItem(trackIndex);
            }

            if(item != null) {
               if(item.type.isLiveStream()) {
                  // getSoundTypeName is also used for this message, so soundType must be 1, 2 or 4
                  // or it throws.
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
               } else if(!this.hasPhoneService() && soundType == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                  // The folder goes along because asset paths are relative to the playlist folder,
                  // as in the asset info lookup.
                  intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                  intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
      }

   }

   private void setTrackTitle(String text) {
      this.statusText = text;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(text);
      }

   }

   /**
    * Maps 1 to ringtone, 2 to notification sound and 4 to alarm sound. 3 shares the default
    * branch, so 3 or any other value throws IllegalArgumentException.
    */
   private String getSoundTypeName(int soundType) {
      int resId;
      switch(soundType) {
      case 1:
         resId = R.string.ringtone;
         break;
      case 2:
         resId = R.string.notification_sound;
         break;
      case 3:
      default:
         throw new IllegalArgumentException("Invalid type: " + soundType);
      case 4:
         resId = R.string.alarm_sound;
      }

      return this.getString(resId);
   }

   private static String getEventName() {
      return AUDIO_NAME.toLowerCase() + "_event";
   }

   private void expandPlaylist() {
      // Expansion runs in the manager service. Only the list settings are built here and passed
      // through the static setPlaylist, while the track arrays go as resource ids in the intent.
      Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.class);
      Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
      expander.path = "Shoutcastradio_1608869414_ba0e2f3ca8/radio_playlist_107";
      expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
      expander.shuffleMode = this.getPlaylistMode();
      // Expanded lists start with repeat off; shuffle follows getPlaylistMode, which is read
      // before the new list replaces the current one.
      expander.repeatMode = Playlist.RepeatMode.OFF;
      expander.ownerClassName = this.getClass().getName();
      Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.setPlaylist(expander.build());
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_files);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_titles);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_descriptions);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_types);
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869414_ba0e2f3ca8_playlist.json");
      // The manager saves the expanded list itself, which is why the PLAYLIST_EXPANDED handler
      // does not call savePlaylist.
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      this.startService(intent);
      // Shows the spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
      this.showRefreshAction();
   }

   /**
    * The adapter is created once with this activity as click and context-menu listener; later
    * lists are swapped into it. It then restores the saved scroll position and runs any pending
    * auto-play.
    */
   private void setupPlaylistAdapter() {
      if(this.recyclerView != null) {
         PlaylistAdapter adapter;
         if(this.recyclerView.getAdapter() == null) {
            adapter = new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608869414_ba0e2f3ca8);
            this.recyclerView.setAdapter(adapter);
         } else {
            adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if(adapter != null) {
               adapter.setPlaylist(this.playlist);
            }
         }

         this.restoreListPosition();
         if(this.playlist != null && this.audioService != null) {
            boolean sameList;
            // An explicit track from the launch intent wins over pendingAutoPlay, which plays
            // track 0.
            if(this.autoPlayTrack >= 0) {
               sameList = this.playlist.matches(this.audioService.getPlaylist());
               // Starts only when the service is stopped, or paused on another list, so a track
               // already playing or paused here is not interrupted. Either way the request is
               // consumed.
               if(this.audioService.isStopped() || this.audioService.isPaused() && !sameList) {
                  this.playTrack(this.autoPlayTrack);
               }

               this.autoPlayTrack = -1;
               this.pendingAutoPlay = false;
            } else if(this.pendingAutoPlay) {
               sameList = this.playlist.matches(this.audioService.getPlaylist());
               if(this.audioService.isStopped() || this.audioService.isPaused() && !sameList) {
                  this.playTrack(0);
               }

               this.pendingAutoPlay = false;
            }
         }

      }
   }

   @Override
   public final void onTrackClick(int trackIndex) {
      // Negative indexes are ignored.
      if(trackIndex >= 0) {
         this.playTrack(trackIndex);
         getEventName();
         this.getString(R.string.Shoutcastradio_1608869414_ba0e2f3ca8_activity_title);
      }

   }

   @Override
   protected final void applyColors(int backgroundColor, int toolbarColor) {
      // -1 keeps the current background; the toolbar colour is always passed on, where -1 means
      // use the theme.
      if(backgroundColor != -1) {
         this.backgroundColor = backgroundColor;
         LinearLayout musicControls = (LinearLayout)this.findViewById(R.id.music_controls);
         if(musicControls != null) {
            musicControls.setBackgroundColor(this.backgroundColor);
         }
      }

      this.applyToolbarColors(toolbarColor);
   }

   @Override
   public final void onCreateTrackContextMenu(ContextMenu menu, int id) {
      // The menu item id carries the track index and the group id names the action, as read in
      // onContextItemSelected: 6 info, 1 ringtone, 2 notification, 3 alarm and 4 share.
      if(this.playlist != null && this.playlist.isValidIndex(id)) {
         AudioItem item = this.playlist.getItem(id);
         if(item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, id, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry also needs telephony, matching the check in setAsSound.
         if(this.ringtoneAllowed && this.hasPhoneService()) {
            menu.add(1, id, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationAllowed) {
            menu.add(2, id, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmAllowed) {
            menu.add(3, id, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareAllowed) {
            menu.add(4, id, 0, R.string.audio_context_menu_share);
         }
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
      return this.getString(R.string.Shoutcastradio_1608869414_ba0e2f3ca8_activity_title);
   }

   @Override
   protected final boolean shouldShowAds() {
      return adHelper.isEnabled(this, "none");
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
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 50 is the code given when the write-settings screen was opened. If the grant now holds,
      // the stored request moves on to the storage permission step; otherwise it is dropped.
      if(requestCode == 50) {
         if(this.canWriteSettings()) {
            if(this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
               this.checkPermissionAndSetRingtone(this.pendingRequestCode, this.pendingTrackIndex);
            }
         } else {
            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
         }
      }

      // super still runs for every request code, including 50.
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Local broadcasts connect this activity to the audio, ringtone and playlist services;
      // receivers are registered in onStart.
      this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
      this.setActivityTitle(R.string.Shoutcastradio_1608869414_ba0e2f3ca8_activity_title);
      // Inflates the radio controls into the stub. With View.NO_ID the inflated view keeps
      // the id from its own layout instead of taking one from the stub.
      ViewStub musicControls = (ViewStub)this.findViewById(R.id.music_controls);
      if(musicControls != null) {
         musicControls.setLayoutResource(R.layout.radio_controls);
         musicControls.setInflatedId(View.NO_ID);
         View playerControls = musicControls.inflate();
         // If inflation gives no view, the stub area is hidden.
         if(playerControls == null) {
            musicControls.setVisibility(View.GONE);
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      if(this.stopButton == null) {
         this.stopButton = (ImageButton)this.findViewById(R.id.stop);
      }

      if(this.stopButton != null) {
         this.stopButton.setOnClickListener(this);
      }

      this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
      // Rows do not change the RecyclerView's own size, so it can skip relayout when the adapter
      // changes.
      this.recyclerView.setHasFixedSize(true);
      this.layoutManager = new LinearLayoutManager(this);
      this.recyclerView.setLayoutManager(this.layoutManager);
      if(this.shareIndex == -1) {
         // Read only once; the theme id feeds the fallback share text.
         this.shareIndex = ThemeHelper.getThemeId(this);
      }

      boolean loadingTrackInfo = false;
      // Restores the dialog and title state saved by onSaveInstanceState; the keys must stay
      // identical on both sides.
      if(savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.lastErrorHtml = savedInstanceState.getString("LastBad7Html");
         this.pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if(this.pendingTrack != null) {
            // A fetch that was running when the state was saved makes the playlist load below use
            // max age 0.
            loadingTrackInfo = true;
         }

         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if(this.statusText != null) {
            // Puts the old title back before the service reconnects.
            this.setTrackTitle(this.statusText);
         }

         this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      Intent intent = this.getIntent();
      if(intent != null) {
         // The "fromNotification" extra is read but does not change behaviour.
         this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
         intent.getBooleanExtra("fromNotification", false);
      }

      this.pendingAutoPlay = false;
      // When the manager is idle, an expandable list is loaded from its saved JSON; otherwise the
      // list is built at once from the resource arrays and bound.
      if(!Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.isBusy(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_types, R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_files);
         if(this.playlistExpandable) {
            this.needRefreshAction = true;
            // 86400000 ms is 24 hours. 0 is passed instead while the info dialog was showing or
            // its fetch pending.
            long maxAge = !this.showingTrackInfo && !loadingTrackInfo?86400000L:0L;
            this.loadPlaylist(maxAge);
         } else {
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            expander.path = "Shoutcastradio_1608869414_ba0e2f3ca8/radio_playlist_107";
            expander = expander.addTracks(this, R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_files, R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_titles, R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_descriptions, R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_types);
            expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
            expander.shuffleMode = this.getPlaylistMode();
            expander.repeatMode = Playlist.RepeatMode.OFF;
            expander.ownerClassName = this.getClass().getName();
            this.playlist = expander.build();
            this.setupPlaylistAdapter();
         }
      } else {
         // The manager is busy: its result will arrive through the receiver registered in onStart.
         // On a fresh start the expandable flag is computed here because no saved value exists.
         if(savedInstanceState == null) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_types, R.array.Shoutcastradio_1608869414_ba0e2f3ca8_track_files);
            this.needRefreshAction = this.playlistExpandable;
         }

         if(Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.isExpanding(this)) {
            this.showRefreshAction();
         }
      }

      // Stream 3 is the music stream, so the volume keys adjust playback volume on this screen.
      this.setVolumeControlStream(3);
      AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
      WindowManager windowManager = (WindowManager)this.getSystemService("window");
      Display display = windowManager.getDefaultDisplay();
      if(display != null) {
         // The rotation is kept in displayRotation.
         this.displayRotation = display.getRotation();
      }

      // -1 makes the control colours come from the toolbar theme.
      this.applyToolbarColors(-1);
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      // These dialogs are managed: each is created once here and refreshed by onPrepareDialog on
      // every showDialog call.
      switch(id) {
      case 2:
         // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
         // read its scroll offset.
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = (new android.support.v7.app.AlertDialog.Builder(this)).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
               // OK and cancel both clear the flag, so a state save after closing does not reopen
               // the dialog.
               Shoutcastradio_1608869414_ba0e2f3ca8.this.showingTrackInfo = false;
            }
         }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
               Shoutcastradio_1608869414_ba0e2f3ca8.this.showingTrackInfo = false;
            }
         }).create();
         break;
      case 3:
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
               // Cancelling the progress dialog stops the fetch and clears the pending track, so
               // the info dialog does not open later.
               if(Shoutcastradio_1608869414_ba0e2f3ca8.this.metadataTask != null) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.metadataTask.cancel(true);
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.metadataTask = null;
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingTrack = null;
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.removeDialog(3);
               }
            }
         });
         break;
      default:
         dialog = super.onCreateDialog(id);
      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      // When share is visible it is forced into the action bar with its icon; otherwise the item
      // is removed from the inflated menu.
      if(this.shareMenuVisible) {
         MenuItem item = menu.findItem(R.id.share);
         if(item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if(item != null) {
               item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               item.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      // refreshItem is kept only when refresh is needed, so showRefreshAction can expand its
      // action view later. A spin asked for before the menu existed is replayed here.
      if(this.needRefreshAction) {
         this.refreshItem = menu.findItem(R.id.refresh);
         if(this.refreshSpinning) {
            this.showRefreshAction();
         }
      } else {
         this.refreshItem = null;
         menu.removeItem(R.id.refresh);
      }

      // Ends in the base class's createOptionsMenu, which receives the same inflater and menu.
      return super.createOptionsMenu(inflater, menu);
   }

   @Override
   public void onDestroy() {
      // The metadata task is cancelled and the blinker stopped so neither acts on this activity
      // after destruction; unbinding already happened in onStop.
      if(this.metadataTask != null) {
         this.metadataTask.cancel(true);
         this.metadataTask = null;
      }

      this.pendingTrack = null;
      this.blinker.stop();
      this.audioService = null;
      super.onDestroy();
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      boolean result = true;
      int trackIndex = item.getItemId();
      Intent intent;
      // An item id of -1 means no track and goes straight to the base class.
      if(trackIndex != -1) {
         switch(item.getGroupId()) {
         case 1:
            // Groups 1 to 3 each need their allowed flag. Without the write-settings grant the
            // settings screen is requested first; with it the storage permission step follows.
            // Example: group 3 on track 2 leads to setAsSound(2, 4).
            if(this.ringtoneAllowed) {
               if(this.canWriteSettings()) {
                  this.checkPermissionAndSetRingtone(1, trackIndex);
               } else {
                  this.requestWriteSettingsPermission(1, trackIndex);
               }
            }
            break;
         case 2:
            if(this.notificationAllowed) {
               if(this.canWriteSettings()) {
                  this.checkPermissionAndSetRingtone(2, trackIndex);
               } else {
                  this.requestWriteSettingsPermission(2, trackIndex);
               }
            }
            break;
         case 3:
            if(this.alarmAllowed) {
               if(this.canWriteSettings()) {
                  this.checkPermissionAndSetRingtone(3, trackIndex);
               } else {
                  this.requestWriteSettingsPermission(3, trackIndex);
               }
            }
            break;
         case 4:
            if(this.shareAllowed) {
               Intent shareIntent = null;
               if(this.playlist != null) {
                  AudioItem track = this.playlist.getItem(trackIndex);
                  if(track != null) {
                     String subject = this.buildNowPlayingText(track);
                     // Falls back to a theme-based listening_to text when the built subject is
                     // empty.
                     if(subject.length() == 0) {
                        subject = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.shareIndex));
                     }

                     shareIntent = new Intent("android.intent.action.SEND");
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra("android.intent.extra.TEXT", subject);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }

               if(shareIntent != null) {
                  this.startActivity(shareIntent);
               }
            }
            break;
         // Sets the track, then shows the progress dialog; its onPrepareDialog starts the fetch
         // that reads pendingTrack.
         case 6:
            if(this.playlist != null) {
               AudioItem track = this.playlist.getItem(trackIndex);
               if(track != null) {
                  this.pendingTrack = track;
                  this.showDialog(3);
               }
            }
            break;
         case 11:
            if(this.playlist != null) {
               AudioItem track = this.playlist.getItem(trackIndex);
               if(track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                  // A fresh request code keeps this PendingIntent from replacing another one made
                  // with the same intent.
                  int requestCode = RequestCodes.next();
                  Playlist currentPlaylist = this.playlist;
                  String title = track.title;
                  intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                  intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
                  intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                  if(currentPlaylist != null) {
                     intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
                  }

                  intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.getPrefix());
                  if(title != null && !title.isEmpty()) {
                     intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                  }

                  // A second PendingIntent lets whoever fires the play intent reload this playlist
                  // from its JSON file first.
                  Intent loadIntent = Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608869414_ba0e2f3ca8_playlist.json");
                  intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                  PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                  if(pendingIntent != null) {
                     if(this.audioCacheService != null) {
                        // When the download finishes, the cache service fires the play
                        // PendingIntent, which starts the track in AudioService.
                        this.audioCacheService.requestDownload(track.uri, false, true, pendingIntent);
                     } else {
                        // No bound cache service: the same request goes by intent, with AUTOPLAY
                        // set and the PendingIntent as its trigger.
                        intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent);
                        this.startService(intent);
                     }

                     getEventName();
                     this.getString(R.string.Shoutcastradio_1608869414_ba0e2f3ca8_activity_title);
                  } else {
                     Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                  }
               }
            }
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem track = this.playlist.getItem(trackIndex);
               // Live streams and items that are not downloadable are skipped for downloading.
               if(track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(track.uri);
                  } else {
                     intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                     intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                     this.startService(intent);
                  }
               }
            }
            break;
         case 13:
            if(this.playlist != null && this.audioCacheService != null) {
               AudioItem track = this.playlist.getItem(trackIndex);
               if(track != null) {
                  this.audioCacheService.cancelDownload(track.uri);
               }
            }
            break;
         case 14:
         case 15:
            this.playTrack(trackIndex);
            getEventName();
            this.getString(R.string.Shoutcastradio_1608869414_ba0e2f3ca8_activity_title);
            break;
         case 16:
            // Pause and stop act only on the track the service is on in this list; any other row
            // does nothing.
            if(this.audioService != null && this.playlist != null
                  && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
               this.audioService.playerType = 3;
               this.audioService.setAutoPlay(false);
               intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
               this.startService(intent);
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null
                  && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
               this.audioService.playerType = 3;
               this.audioService.setAutoPlay(false);
               intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
               this.startService(intent);
            }
            break;
         case 18:
            if(this.audioService != null && this.playlist != null) {
               boolean changedState = false;
               // Resets a track: stops it first when it is the one playing, then sets its saved
               // progress to 0. The rows are redrawn only when something changed.
               if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                  this.audioService.playerType = 3;
                  this.audioService.setAutoPlay(false);
                  this.audioService.stopPlayback();
                  if(this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                  }

                  changedState = true;
               } else if(this.audioCacheService != null) {
                  this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                  changedState = true;
               }

               if(changedState) {
                  RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                  if(adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if(this.playlist != null) {
               AudioItem track = this.playlist.getItem(trackIndex);
               if(track != null) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.delete(track.uri);
                  } else {
                     intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                     this.startService(intent);
                  }
               }
            }
            break;
         default:
            result = super.onContextItemSelected(item);
         }
      } else {
         result = super.onContextItemSelected(item);
      }

      return result;
   }

   @Override
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         Intent intent;
         if(id == R.id.play) {
            if(this.audioService != null) {
               // Play hands this list to the service and starts at the list's current index, or 0
               // with no list.
               this.audioService.setPlaylist(this.playlist);
               this.audioService.playerType = 3;
               intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               int trackIndex = 0;
               if(this.playlist != null) {
                  trackIndex = this.playlist.getCurrentIndex();
               }

               intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
               intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
               this.startService(intent);
               getEventName();
               this.getString(R.string.Shoutcastradio_1608869414_ba0e2f3ca8_activity_title);
            }
         } else if(id == R.id.pause) {
            if(this.audioService != null) {
               intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
               this.startService(intent);
            }
         } else if(id == R.id.stop) {
            if(this.audioService != null) {
               intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
               this.startService(intent);
            }
         } else {
            if(id == R.id.prev) {
               // When the service holds this list, previous and next go to the service; otherwise
               // only the list's index moves and the rows redraw, and nothing starts playing.
               if(this.isPlayingCurrentPlaylist()) {
                  intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                  this.startService(intent);
                  return;
               }

               if(this.playlist != null) {
                  this.playlist.previous();
                  RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                  if(adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               return;
            }

            if(id == R.id.next) {
               if(this.isPlayingCurrentPlaylist()) {
                  intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                  this.startService(intent);
                  return;
               }

               if(this.playlist != null) {
                  this.playlist.next(Playlist.AdvanceReason.MANUAL);
                  RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                  if(adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               return;
            }

            if(id == R.id.indicator_shuffle) {
               // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
               if(this.getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                  this.setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
               } else {
                  this.setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
               }
               return;
            }

            if(id == R.id.indicator_repeat) {
               // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no list the mode counts
               // as OFF, so the first tap gives ONE_TRACK.
               Playlist.RepeatMode repeatMode = (this.playlist != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
               switch(repeatMode) {
               case OFF:
                  this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                  break;
               case ALL_TRACKS:
                  this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                  break;
               default:
                  break;
               }
            }
         }

      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result;
      switch(item.getItemId()) {
      case R.id.goto_current_track:
         // This item only shows the no_current_track message.
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         result = true;
         break;
      case R.id.refresh:
         // The scroll position is saved before the list is expanded again.
         this.saveListPosition();
         this.expandPlaylist();
         getEventName();
         this.getString(R.string.Shoutcastradio_1608869414_ba0e2f3ca8_activity_title);
         result = true;
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            result = true;
         } else {
            result = false;
         }
         break;
      case R.id.repeat_mode_off:
         if(this.playlist != null) {
            this.setRepeatMode(Playlist.RepeatMode.OFF, null);
            result = true;
         } else {
            result = false;
         }
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            result = true;
         } else {
            result = false;
         }
         break;
      case R.id.share:
         String shareText = "";
         // Text comes from the service's now-playing text, skipping the no_track placeholder, with
         // the uri added for remote items. Without a service track it comes from the list's
         // current item, and as a last resort from the theme name.
         if(this.audioService != null && this.audioService.hasTrack()) {
            String trackName = this.audioService.getNowPlayingText();
            if(trackName != null && trackName.length() > 0 && !trackName.equals(this.getString(R.string.no_track))) {
               shareText = this.getString(R.string.listening_to, trackName);
            }

            AudioItem currentItem = this.audioService.getCurrentItem();
            if(currentItem != null && currentItem.isRemote()) {
               if(shareText.length() > 0) {
                  shareText = shareText + " ";
               }

               shareText = shareText + currentItem.uri;
            }
         } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareText = this.buildNowPlayingText(this.playlist.getCurrentItem());
         }

         if(shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.shareIndex));
         }

         Intent shareIntent = new Intent("android.intent.action.SEND");
         shareIntent.setType("text/plain");
         shareIntent.putExtra("android.intent.extra.TEXT", shareText);
         this.startActivity(shareIntent);
         result = true;
         break;
      case R.id.shuffle_mode_off:
         this.setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
         // The shuffle items return false, so the base class also gets the selection.
         result = false;
         break;
      case R.id.shuffle_mode_on:
         this.setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
         result = false;
         break;
      case R.id.stop:
         if(this.audioService != null) {
            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            this.startService(intent);
         }
         result = true;
         break;
      default:
         result = false;
      }

      // Items not fully handled here fall through to the base class.
      return result || super.onOptionsItemSelected(item);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Saved on every pause so restoreListPosition finds the latest scroll position.
      this.saveListPosition();
      this.retainingInstance = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == 2) {
         // The info dialog is filled from the trackInfo fields each time it is shown, including
         // after a restore.
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               String title;
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  title = this.trackInfoTitle;
               } else {
                  // An empty title shows the track_has_no_title text.
                  title = this.getString(R.string.track_has_no_title);
               }

               titleText.setText(title);
            }

            View heading = this.trackInfoView.findViewById(R.id.artist_heading);
            View line = this.trackInfoView.findViewById(R.id.artist_line);
            TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            // Each section (artist, album, year, stream, description) shows its heading, divider
            // and text only when its value is non-empty. Otherwise all three are GONE.
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoArtist);
                  text.setVisibility(View.VISIBLE);
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.album_heading);
            line = this.trackInfoView.findViewById(R.id.album_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoAlbum);
                  text.setVisibility(View.VISIBLE);
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.year_heading);
            line = this.trackInfoView.findViewById(R.id.year_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoYear);
                  text.setVisibility(View.VISIBLE);
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            line = this.trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoShoutcast);
                  text.setVisibility(View.VISIBLE);
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.description_heading);
            line = this.trackInfoView.findViewById(R.id.description_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoDescription);
                  text.setVisibility(View.VISIBLE);
                  final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     // Posted so the scroll runs after the new text has been laid out; an earlier
                     // scrollTo could be clamped to a shorter view.
                     scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                           scrollView.scrollTo(0, Shoutcastradio_1608869414_ba0e2f3ca8.this.trackInfoScrollY);
                        }
                     });
                  }
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }
         }
      } else if(id == 3) {
         // Dialog 3 starts the fetch as it is shown. Live streams use StreamInfoTask, assets
         // AssetInfoTask and other files RemoteInfoTask; each result goes to applyTrackMetadata.
         final AudioItem item = this.pendingTrack;
         if(item != null) {
            if(item.type.isLiveStream()) {
               // A uri equal to lastErrorHtml skips the fetch and shows empty stream info at once.
               if(this.isNewHtml(item.uri)) {
                  this.pendingTrack = item;
                  StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                     @Override
                     public final void onStreamInfo(StreamInfo info) {
                        Shoutcastradio_1608869414_ba0e2f3ca8.this.applyTrackMetadata(item, info, null, null, null);
                     }
                  });
                  this.metadataTask = streamInfoTask;
                  streamInfoTask.execute(new String[]{item.uri});
               } else {
                  this.applyTrackMetadata(item, StreamInfo.empty(), null, null, null);
               }
            } else {
               this.pendingTrack = item;
               TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                  @Override
                  public final void onTrackInfo(String title, String artist, String album, String year) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.applyTrackMetadata(item, StreamInfo.empty(), artist, album, year);
                  }
               };
               if(item.isAsset()) {
                  AssetInfoTask assetTask = new AssetInfoTask(callback);
                  this.metadataTask = assetTask;

                  try {
                     String fileName = item.uri;
                     String folder = this.playlist != null ? this.playlist.folder : null;
                     // Asset paths are joined with the list folder. Example: folder "radio" and
                     // uri "a.mp3" give "radio/a.mp3"; a null or empty folder leaves "a.mp3".
                     String targetUri = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                     assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(targetUri)});
                  } catch (IOException e) {
                     e.printStackTrace();
                     // A failed open clears the fetch, then posts a call with null info so the
                     // dialog still shows the title and description.
                     this.metadataTask = null;
                     this.pendingTrack = null;
                     if(this.handler != null) {
                        this.handler.post(new Runnable() {
                           @Override
                           public final void run() {
                              Shoutcastradio_1608869414_ba0e2f3ca8.this.applyTrackMetadata(item, null, null, null, null);
                           }
                        });
                     }
                  }
               } else {
                  RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                  this.metadataTask = remoteTask;
                  remoteTask.execute(new String[]{item.uri});
               }
            }
         } else if(this.handler != null) {
            // No pending track: the progress dialog is removed by a posted call, after the current
            // show call returns.
            this.handler.post(new Runnable() {
               @Override
               public final void run() {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.removeDialog(3);
               }
            });
         }
      }

   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch(requestCode) {
         case 1:
            // A result is acted on only when granted (0). An empty result array, as when the
            // request is interrupted, does nothing.
            if(grantResults.length > 0 && grantResults[0] == 0) {
               this.setAsSound(this.pendingTrackIndex, 1);
            }
            break;
         case 2:
            if(grantResults.length > 0 && grantResults[0] == 0) {
               this.setAsSound(this.pendingTrackIndex, 2);
            }
            break;
         case 3:
            if(grantResults.length > 0 && grantResults[0] == 0) {
               // Request code 3 maps to sound type 4, as in checkPermissionAndSetRingtone.
               this.setAsSound(this.pendingTrackIndex, 4);
            }
            break;
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

      // The pending request is cleared whatever the outcome.
      this.pendingRequestCode = -1;
      this.pendingTrackIndex = -1;
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // After returning to the screen, an expanded list is expanded again and a saved one is
      // reloaded with a 24-hour max age; other statuses do nothing.
      if(this.playlistExpandable) {
         AdManager.refresh();
         PlaylistStatus status = Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.getStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      // Marks that a configuration change is keeping this instance; onPause clears the flag.
      this.retainingInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Only stored while a fetch is pending; onCreate checks it to choose the playlist max age.
      if(this.pendingTrack != null) {
         outState.putParcelable("GettingTrackInfo", this.pendingTrack);
      }

      outState.putString("LastBad7Html", this.lastErrorHtml);
      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if(this.showingTrackInfo && this.trackInfoView != null) {
         // The scroll offset is read from the live dialog only while it shows; otherwise the last
         // value stays in the field and is not written.
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

   @Override
   protected void onUserLeaveHint() {
   }

   @Override
   public void onStart() {
      super.onStart();
      // The player type is read from preferences on every start.
      this.playerType = PodcastPreferences.getPlayerType(this);
      // bindRequested stops a second bind while a connection is still pending; onStop resets both
      // flags after unbinding.
      if(!this.serviceBound && !this.bindRequested) {
         this.bindRequested = true;
         Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
         this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
      }

      IntentFilter intentFilter;
      // Each receiver is made and registered only when null; onStop unregisters and nulls them, so
      // each start registers exactly once.
      if(this.audioServiceReceiver == null) {
         intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Shoutcastradio_1608869414_ba0e2f3ca8.AudioServiceReceiver();
         if(this.audioServiceReceiver != null) {
            this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
         }
      }

      if(this.setRingtoneReceiver == null) {
         intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Shoutcastradio_1608869414_ba0e2f3ca8.SetRingtoneReceiver();
         if(this.setRingtoneReceiver != null) {
            this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManagerReceiver();
         if(this.playlistManagerReceiver != null) {
            this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
         }
      }

      // Shows the current state at once if the service is already connected; otherwise
      // onServiceConnected does it.
      this.refreshPlaybackUi();
   }

   @Override
   public void onStop() {
      super.onStop();
      // Saves the expandable list unless the manager is already saving or expanding it.
      if(this.playlistExpandable && !Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.cacheTask != null) {
         this.cacheTask.cancel(true);
         this.cacheTask = null;
      }

      if(this.serviceBound) {
         // Unbinding does not stop playback, since playTrack also started the service.
         this.unbindService(this.audioConnection);
         this.serviceBound = false;
         this.bindRequested = false;
      }

      if(this.audioServiceReceiver != null) {
         this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.setRingtoneReceiver != null) {
         this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      // Cached views are dropped so the next refresh looks them up again and re-reads the title.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshAction();
   }

   private boolean canWriteSettings() {
      boolean canWrite = true;
      // Before API 23 write access to system settings came with the manifest, so it counts as
      // granted.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         canWrite = Settings.System.canWrite(this);
      }

      return canWrite;
   }

   private SharedPreferences getPlayerPreferences() {
      // A named preferences file for shuffle and repeat modes, separate from getPreferences, which
      // holds the list position.
      return this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
   }

   private Playlist.ShuffleMode getPlaylistMode() {
      Playlist.ShuffleMode playlistMode;
      // Order of sources: this list's mode, then the service's mode, then SEQUENTIAL.
      if(this.playlist != null) {
         playlistMode = this.playlist.shuffleMode;
      } else if(this.audioService != null) {
         playlistMode = this.audioService.getShuffleMode();
      } else {
         playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
      }

      return playlistMode;
   }

   private void restoreListPosition() {
      SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
      if(prefs != null) {
         // Defaults to the first row when nothing was saved.
         int listIndex = prefs.getInt("listIndex", 0);
         if(this.layoutManager != null) {
            this.layoutManager.scrollToPosition(listIndex);
         }
      }

   }

   private void saveListPosition() {
      if(this.layoutManager != null) {
         int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
         // -1 means no row is fully visible, and 0 is stored instead.
         if(listIndex == -1) {
            listIndex = 0;
         }

         // getPreferences is private to this activity.
         SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
         if(prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if(prefsEditor != null) {
               prefsEditor.putInt("listIndex", listIndex);
               if(this.playlist != null) {
                  // Also records the playback state name and the current track index of the list.
                  prefsEditor.putString("playerState", this.playlist.playbackState.name());
                  prefsEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
               }

               prefsEditor.commit();
            }
         }
      }

   }

   private boolean isPlayingCurrentPlaylist() {
      // The shared test for "the service is on this list"; it is false when either side is
      // missing.
      return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
   }

   private boolean hasPhoneService() {
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      // A missing manager counts as having phone service.
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   private static boolean isExternalStorageMounted() {
      boolean isMounted = false;
      String externalStorageState = Environment.getExternalStorageState();
      // Only the plain "mounted" state counts; a read-only mount does not.
      if("mounted".equals(externalStorageState)) {
         isMounted = true;
      }

      return isMounted;
   }

   private void showRefreshAction() {
      boolean spin = true;
      // Without a menu item yet, the spin is only remembered in refreshSpinning, and
      // onCreateOptionsMenu performs it later.
      if(this.refreshItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
         spin = false;
      }

      this.refreshSpinning = spin;
   }

   private void hideRefreshAction() {
      if(this.refreshItem != null) {
         android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
      }

      this.refreshSpinning = false;
   }

   private ServiceConnection audioConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder service) {
         // The binder holds a reference to the service; if it gives null, the checks below skip
         // the work.
         Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
         Shoutcastradio_1608869414_ba0e2f3ca8.this.serviceBound = true;
         Shoutcastradio_1608869414_ba0e2f3ca8.this.refreshPlaybackUi();
         // A service paused on this list restarts the time blinker.
         if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService != null && Shoutcastradio_1608869414_ba0e2f3ca8.this.isPlayingCurrentPlaylist() && Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getState() == AudioService.PlaybackState.Paused && Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker != null) {
            Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker.start();
         }

         if(Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist != null && Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService != null) {
            Playlist servicePlaylist = Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getPlaylist();
            // A non-empty service list that matches is adopted as the same object, so index and
            // state changes are seen by both sides. An empty or missing service list gets this
            // one. A different non-empty list is left in place.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
               if(Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist.matches(servicePlaylist)) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist = servicePlaylist;
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.playerType = 3;
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.setAutoPlay(false);
                  PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1608869414_ba0e2f3ca8.this.recyclerView.getAdapter();
                  if(adapter != null) {
                     adapter.setPlaylist(servicePlaylist);
                  }
               }
            } else {
               Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.setPlaylist(Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist);
               Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.playerType = 3;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.setAutoPlay(false);
            }

            // Pending auto-play also runs in setupPlaylistAdapter, whichever first finds both list
            // and service. Both places start a requested track only when the service is stopped or
            // paused on another list, and clear the flags.
            if(Shoutcastradio_1608869414_ba0e2f3ca8.this.autoPlayTrack >= 0) {
               if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.isStopped() || (Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.isPaused() && !Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist.matches(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getPlaylist()))) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.playTrack(Shoutcastradio_1608869414_ba0e2f3ca8.this.autoPlayTrack);
               }
               Shoutcastradio_1608869414_ba0e2f3ca8.this.autoPlayTrack = -1;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingAutoPlay = false;
            } else if(Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingAutoPlay) {
               Shoutcastradio_1608869414_ba0e2f3ca8.this.playTrack(0);
               Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingAutoPlay = false;
            }
         }

      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
         Shoutcastradio_1608869414_ba0e2f3ca8.this.serviceBound = false;
      }
   };
   private ServiceConnection cacheConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder service) {
         Shoutcastradio_1608869414_ba0e2f3ca8.this.audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
         Shoutcastradio_1608869414_ba0e2f3ca8.this.cacheServiceBound = true;
         // The shared cache file is selected first; this activity's own cache file is then merged
         // into it.
         Shoutcastradio_1608869414_ba0e2f3ca8.this.audioCacheService.select("audio_cache.dat");
         Shoutcastradio_1608869414_ba0e2f3ca8.this.audioCacheService.mergeFile("Shoutcastradio_1608869414_ba0e2f3ca8_cache.dat");
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
         Shoutcastradio_1608869414_ba0e2f3ca8.this.cacheServiceBound = false;
         // The loader is dropped together with the connection.
         Shoutcastradio_1608869414_ba0e2f3ca8.this.pendingLoader = null;
      }
   };
   /**
    * Toggles the time view between VISIBLE and INVISIBLE on each tick. INVISIBLE keeps the
    * view's space, so the controls do not shift. It is started on pause; other states stop it and
    * force the view visible.
    */
   private BlinkTimer blinker = new BlinkTimer(new Runnable() {
      @Override
      public final void run() {
         if(Shoutcastradio_1608869414_ba0e2f3ca8.this.currentTimeView != null) {
            int visibility;
            // Each tick applies the current phase and then flips it, so the label alternates every
            // tick.
            if(Shoutcastradio_1608869414_ba0e2f3ca8.this.blinkVisible) {
               visibility = View.VISIBLE;
            } else {
               visibility = View.INVISIBLE;
            }

            Shoutcastradio_1608869414_ba0e2f3ca8.this.currentTimeView.setVisibility(visibility);
            Shoutcastradio_1608869414_ba0e2f3ca8.this.blinkVisible = !Shoutcastradio_1608869414_ba0e2f3ca8.this.blinkVisible;
         }

      }
   });
   private Runnable progressUpdater = new Runnable() {
      @Override
      public final void run() {
         // With no service nothing is updated and the loop ends.
         if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService != null) {
            if(Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar != null) {
               int seekPos = Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getPosition();
               if(seekPos != -1) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar.setProgress(seekPos);
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentTime(TimeFormatter.format(seekPos));
               } else {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar.setProgress(seekPos);
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentTime("0:00");
               }

               // Posts itself again only while playing, so pausing or stopping ends the one-second
               // loop.
               if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.isPlaying()) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar.postDelayed(Shoutcastradio_1608869414_ba0e2f3ca8.this.progressUpdater, 1000L);
               }
            } else {
               int seekPos = Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getPosition();
               if(seekPos != -1) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentTime(TimeFormatter.format(seekPos));
               } else {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentTime("0:00");
               }

               if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.isPlaying()) {
                  // Without a seek bar the loop posts on the time label.
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.currentTimeView.postDelayed(Shoutcastradio_1608869414_ba0e2f3ca8.this.progressUpdater, 1000L);
               }
            }

         }
      }
   };

   // Brings the cache entries of the playlist in line with the files on disk and the player state.
   final class CacheSyncTask extends AsyncTask {
      /**
       * Must be set before execute; doInBackground reads the activity's list and services from the
       * worker thread.
       */
      Shoutcastradio_1608869414_ba0e2f3ca8 activity;

      @Override
      protected final Object doInBackground(Object[] args) {
         Playlist playlist = activity.playlist;
         boolean changed = false;
         if(playlist != null && activity.audioCacheService != null) {
            // Caching and auto-download settings are read once per run.
            boolean cachingEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if(activity.audioService != null) {
               boolean playingCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
               // When the service is on another list, AudioItem.empty() stands for the current
               // track, so no item matches it.
               AudioItem currentTrack = playingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
               int count = activity.playlist.size();
               for(int i = 0; i < count && !this.isCancelled(); ++i) {
                  AudioItem audioItem = activity.playlist.getItem(i);
                  if(audioItem != null) {
                     String itemUrl = audioItem.uri;
                     boolean isCurrentTrack = audioItem.isSameAs(currentTrack);
                     if(activity.audioCacheService.hasItem(itemUrl)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(itemUrl);
                        // A cached entry whose file is missing, or cached while caching is off, is
                        // marked incomplete.
                        if(cacheItem.cached) {
                           if(!(cachingEnabled && activity.isValidTrack(cacheItem.fileName))) {
                              activity.audioCacheService.setComplete(itemUrl, false);
                              changed = true;
                           }
                        } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           if(cachingEnabled && activity.isValidTrack(cacheItem.fileName)) {
                              activity.audioCacheService.setComplete(itemUrl, true);
                           } else {
                              activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.NONE);
                           }

                           changed = true;
                        }

                        CacheItem.CacheState cacheState = cacheItem.state;
                        // With auto-download on, QUEUED downloadable, non-stream items start
                        // downloading.
                        if(autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                           if(audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                              activity.audioCacheService.download(audioItem.uri);
                           }
                        } else if((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!playingCurrentPlaylist || !isCurrentTrack)) {
                           activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.STOPPED);
                           changed = true;
                        }
                     }

                     // The current track gets STREAMING, PLAYING or PAUSED from the service. When
                     // the service is neither playing nor paused, the entry is left unchanged.
                     if(playingCurrentPlaylist && isCurrentTrack) {
                        CacheItem.CacheState newState;
                        if(activity.audioService.isPlaying()) {
                           if(activity.audioService.isStreaming()) {
                              newState = CacheItem.CacheState.STREAMING;
                           } else {
                              newState = CacheItem.CacheState.PLAYING;
                           }
                        } else {
                           if(!activity.audioService.isPaused()) {
                              continue;
                           }

                           newState = CacheItem.CacheState.PAUSED;
                        }

                        activity.audioCacheService.setState(itemUrl, newState);
                        changed = true;
                     }
                  }
               }
            } else {
               // Without a service only the file state is reconciled, with the same rules as
               // above.
               int count = activity.playlist.size();
               for(int i = 0; i < count && !this.isCancelled(); ++i) {
                  AudioItem audioItem = activity.playlist.getItem(i);
                  if(audioItem != null) {
                     String itemUrl = audioItem.uri;
                     if(activity.audioCacheService.hasItem(itemUrl)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(itemUrl);
                        if(cacheItem.cached) {
                           if(cachingEnabled && activity.isValidTrack(cacheItem.fileName)) {
                              continue;
                           }

                           activity.audioCacheService.setComplete(itemUrl, false);
                        } else {
                           if(cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                              continue;
                           }

                           if(cachingEnabled && activity.isValidTrack(cacheItem.fileName)) {
                              activity.audioCacheService.setComplete(itemUrl, true);
                           } else {
                              activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.NONE);
                           }
                        }

                        changed = true;
                     }
                  }
               }
            }
         } else if(activity.playlist != null) {
            AudioCacheService service = activity.audioCacheService;
         }

         return changed;
      }

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPostExecute(Object result) {
         Boolean changed = (Boolean)result;
         // Rows are redrawn only when an entry changed and the task was not cancelled.
         if(!this.isCancelled() && changed && activity.recyclerView != null) {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }

      }
   }

   public class PlaylistManagerReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean playbackSaved = true;
            // playbackSaved is decided against the old list, before it is replaced: false when
            // there is no service or it holds a different non-null list.
            if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService == null || Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getPlaylist() != null && !Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getPlaylist().matches(Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist)) {
               playbackSaved = false;
            }

            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            // Read before the replacement, so the new list takes the shuffle mode of the old list,
            // or of the service, or SEQUENTIAL.
            Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608869414_ba0e2f3ca8.this.getPlaylistMode();
            Playlist newPlaylist = Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.getPlaylist();
            if(newPlaylist != null) {
               Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist = newPlaylist;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist.repeatMode = repeatMode;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist.shuffleMode = shuffleMode;
               // Keeps the service's position, then binds rows and runs any pending auto-play.
               Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentPlaylistInternal(Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist);
               Shoutcastradio_1608869414_ba0e2f3ca8.this.setupPlaylistAdapter();
               // The loaded list is written back through the manager.
               Shoutcastradio_1608869414_ba0e2f3ca8.this.savePlaylist();
               // If the service was on the old list, it receives the new one so next and previous
               // follow the refreshed tracks.
               if(playbackSaved) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.setPlaylist(Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist);
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.playerType = 3;
               }

               Shoutcastradio_1608869414_ba0e2f3ca8.this.refreshPlaybackUi();
               if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService != null && Shoutcastradio_1608869414_ba0e2f3ca8.this.isPlayingCurrentPlaylist() && Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getState() == AudioService.PlaybackState.Paused && Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker != null) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker.start();
               }
            }
         } else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list: it is built again from the resource arrays.
            Shoutcastradio_1608869414_ba0e2f3ca8.this.expandPlaylist();
         } else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as for a loaded list, without savePlaylist because the manager saves
            // after expanding; the spinner is then hidden.
            boolean playbackSaved = true;
            if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService == null || Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getPlaylist() != null && !Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getPlaylist().matches(Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist)) {
               playbackSaved = false;
            }

            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608869414_ba0e2f3ca8.this.getPlaylistMode();
            Playlist newPlaylist = Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.getPlaylist();
            if(newPlaylist != null) {
               Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist = newPlaylist;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist.repeatMode = repeatMode;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist.shuffleMode = shuffleMode;
               Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentPlaylistInternal(Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist);
               Shoutcastradio_1608869414_ba0e2f3ca8.this.setupPlaylistAdapter();
               if(playbackSaved) {
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.setPlaylist(Shoutcastradio_1608869414_ba0e2f3ca8.this.playlist);
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.playerType = 3;
               }
            }

            Shoutcastradio_1608869414_ba0e2f3ca8.this.hideRefreshAction();
         } else {
            if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
               ;
            } else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.broadcast.ERROR".equals(action)) {
               // The status name must match a PlaylistStatus constant, as valueOf throws for any
               // other value. Only ERROR_EXPANDING is acted on, by hiding the spinner.
               String statusName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
               if(statusName != null) {
                  PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                  switch(status) {
                  case ERROR_EXPANDING:
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.hideRefreshAction();
                     break;
                  default:
                  }
               }
            }

         }
      }
   }

   public class SetRingtoneReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Receives the outcome broadcasts of SetRingtoneService; both the success and error
         // actions are matched.
         String action = intent.getAction();
         if("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ;
         } else if("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
            ;
         }

      }
   }

   public class AudioCacheServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
      }
   }

   public class AudioServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // Every broadcast is ignored unless the service holds this activity's list, so another
         // list playing leaves these controls alone.
         if(Shoutcastradio_1608869414_ba0e2f3ca8.this.isPlayingCurrentPlaylist()) {
            if("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
               String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
               intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
               // The state extra must name an AudioService.PlaybackState constant; valueOf throws
               // for null or any other value.
               switch(AudioService.PlaybackState.valueOf(stateName)) {
               // Preparing shows pause at once, resets the time and stops blinking before any
               // position arrives.
               case Preparing:
                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService != null) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.setTrackTitle(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getNowPlayingText());
                  }

                  Shoutcastradio_1608869414_ba0e2f3ca8.this.updatePlayPauseButtons(true);
                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker != null && Shoutcastradio_1608869414_ba0e2f3ca8.this.currentTimeView != null) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker.stop();
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.currentTimeView.setVisibility(View.VISIBLE);
                  }

                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar != null) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar.setProgress(0);
                  }

                  Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentTime("0:00");
                  break;
               // Stopped resets the seek bar and time, shows play and stops blinking. It clears
               // the title unless it holds the no_track text.
               case Stopped:
                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar == null) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar = (SeekBar)Shoutcastradio_1608869414_ba0e2f3ca8.this.findViewById(R.id.seekbar);
                  }

                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar != null) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar.setProgress(0);
                  }

                  Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentTime("0:00");
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.updatePlayPauseButtons(false);
                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker != null && Shoutcastradio_1608869414_ba0e2f3ca8.this.currentTimeView != null) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker.stop();
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.currentTimeView.setVisibility(View.VISIBLE);
                  }

                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.statusText != null && !Shoutcastradio_1608869414_ba0e2f3ca8.this.statusText.equals(Shoutcastradio_1608869414_ba0e2f3ca8.this.getString(R.string.no_track))) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.setTrackTitle("");
                  }
                  break;
               case Playing:
                  // Playing refreshes the UI, which also restarts the one-second progress loop.
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.refreshPlaybackUi();
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.updatePlayPauseButtons(true);
                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker != null && Shoutcastradio_1608869414_ba0e2f3ca8.this.currentTimeView != null) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker.stop();
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  break;
               // Paused shows play and starts the blinker on the time label.
               case Paused:
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.updatePlayPauseButtons(false);
                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker != null) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.blinker.start();
                  }
                  break;
               default:
                  break;
               }

               // Every state change redraws the rows so the current track's row shows the new
               // state.
               RecyclerView.Adapter adapter = Shoutcastradio_1608869414_ba0e2f3ca8.this.recyclerView.getAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else if("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
               if(Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar != null) {
                  // A missing position extra counts as 0.
                  int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.seekBar.setProgress(seekPosition);
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentTime(TimeFormatter.format(seekPosition));
               } else {
                  int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                  Shoutcastradio_1608869414_ba0e2f3ca8.this.setCurrentTime(TimeFormatter.format(seekPosition));
               }
            } else if("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
               if(nowPlayingText != null && nowPlayingText.length() != 0) {
                  // A non-empty text that arrives while stopped is blanked, unless the title
                  // already shows no_track.
                  if(Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService != null && Shoutcastradio_1608869414_ba0e2f3ca8.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1608869414_ba0e2f3ca8.this.statusText != null && !Shoutcastradio_1608869414_ba0e2f3ca8.this.statusText.equals(Shoutcastradio_1608869414_ba0e2f3ca8.this.getString(R.string.no_track))) {
                     nowPlayingText = "";
                  }
               } else {
                  // A null or empty text shows the no_track text.
                  nowPlayingText = Shoutcastradio_1608869414_ba0e2f3ca8.this.getString(R.string.no_track);
               }

               Shoutcastradio_1608869414_ba0e2f3ca8.this.setTrackTitle(nowPlayingText);
            } else {
               if("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
                  ;
               } else if("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                  // Error messages replace the title; a null message leaves it unchanged.
                  String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                  if(errorMessage != null) {
                     Shoutcastradio_1608869414_ba0e2f3ca8.this.setTrackTitle(errorMessage);
                  }
               }

            }
         }
      }
   }
}
