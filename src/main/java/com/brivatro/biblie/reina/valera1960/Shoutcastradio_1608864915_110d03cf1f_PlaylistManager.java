/*
 * An IntentService that loads, expands and saves a playlist on its worker thread in answer to
 * LOAD, EXPAND, SAVE and CANCEL intents, and reports each outcome as a local broadcast. Every step
 * records a PlaylistStatus both in a field and in private SharedPreferences, so the static
 * getStatus, isLoading, isExpanding and isSaving helpers can answer without a service instance. A
 * successful load or expand stores its result in the static loadedPlaylist, which EXPAND and SAVE
 * then read, so a LOAD or a setLoadedPlaylist call has to come first. CANCEL is caught in
 * onStartCommand on the main thread and sets volatile flags that the worker checks after a load
 * and before and after an expansion.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistExpander;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistLoader;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608864915_110d03cf1f_PlaylistManager extends IntentService {
  
  /**
   * Shared by all instances and kept after the service is destroyed; written by a successful LOAD
   * or EXPAND and by setLoadedPlaylist, read by EXPAND, SAVE and getLoadedPlaylist.
   */
  private static Playlist loadedPlaylist = null;
  /**
   * These are volatile because onStartCommand and onDestroy set them on the main thread while
   * onHandleIntent uses them on the worker thread.
   */
  private volatile PlaylistLoader loader;
  private volatile PlaylistExpander expander;
  /**
   * Set to true by CANCEL and never reset within this instance.
   */
  private volatile boolean cancelled;

  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * Mirrors the last value written to preferences; broadcastError reads it, so it must be set
   * before an error is broadcast.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Shoutcastradio_1608864915_110d03cf1f_PlaylistManager() {
    super("Shoutcastradio_1608864915_110d03cf1f_PlaylistManager");
  }

  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1608864915_110d03cf1f_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
    // A maximum age of 0 turns off the staleness check in loadPlaylist; an intent without this
    // extra gets 24 hours instead.
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null when the load is cancelled, failed, stale, missing or unreadable. A cancelled load
   * returns without changing status, so it stays LOADING; a failed one sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    loader = new PlaylistLoader();
    if (loader != null) {
      try {        
        // Taken before load runs, so time spent reading the file does not count toward the
        // playlist's age.
        long now = System.currentTimeMillis(); 
        loader.load(this, filename);
        if (loader.isCancelled() || loader.isFailed()) {
          if (loader.isFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return playlist;
        }
        long loadTime = loader.timestamp;
        long age = now - loadTime;
        // Example: with the 24-hour default of 86,400,000 ms, a timestamp 90,000,000 ms before now
        // is STALE; a timestamp later than now gives a negative age and is STALE too.
        if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = loader.createPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService hears of the playlist here, before onHandleIntent stores it in
        // loadedPlaylist and broadcasts it.
        AudioService.onPlaylistLoaded(playlist);
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } 
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }    
    }
    return playlist;
  }

  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      // With no preferences or no STATUS key the answer is UNKNOWN; the stored string is the enum
      // name that saveStatus wrote.
      if (prefs.contains("STATUS")) {
        status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }
  
  public static String getActionPrefix() {
    return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager.";
  }

  static void setLoadedPlaylist(Playlist loaded) {
    loadedPlaylist = loaded;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    // A null playlist or a null or empty filename skips saving and falls through to ERROR_SAVING.
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      loader = new PlaylistLoader(playlist);
      if (loader != null) {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
          // Returning here keeps a successful save from reaching the error report below.
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } 
    setStatus(PlaylistStatus.ERROR_SAVING);
    // The broadcast carries ERROR_SAVING as its status, plus the filename when it is not null.
    broadcastError(filename, null);
  }

  private void setStatus(PlaylistStatus newStatus) {
    // The field and the stored copy change together, so broadcasts from this service and the
    // static queries agree.
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);  
  }
  
  private void saveStatus(String name, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864915_110d03cf1f.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefEditor = prefs.edit();
      if (prefEditor != null) {
        prefEditor.putString(name, status.name());
        // commit writes synchronously, so a getStatus call made after setStatus returns already
        // sees the new value.
        prefEditor.commit();
      }
    }
  }
  
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(getActionPrefix() + "broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Uses whatever status was set last, which is why each caller in this class sets an error or
    // cancelled status just before calling.
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getLoadedPlaylist() {
    return loadedPlaylist;
  }

  static boolean isExpanding(ContextWrapper context) {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    // EXPANDING counts as loading here and also as saving in isSaving.
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // onCreate runs before any intent is handled, so every broadcast below has a manager to send
    // through.
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A running loader is marked cancelled unless a save is under way, in which case it is left
    // untouched.
    if (status != PlaylistStatus.SAVING && loader != null && loader.isRunning()) {
      loader.state = LoaderState.CANCELLED;
    }
    if (expander != null && !expander.isPending()) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Playlist playlist = null;
    if (intent != null) {
      String action = intent.getAction();
      // LOAD sets LOADING before the filename is checked, so an empty request still passes through
      // LOADING on its way to ERROR_LOADING.
      if ((getActionPrefix() + "action.LOAD").equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
        // Default when the extra is absent: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        long maxAgeMillis = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
        if (filename != null && !"".equals(filename)) {
          playlist = loadPlaylist(filename, maxAgeMillis);
          // A CANCEL that arrived during the load wins over its result: the playlist is dropped
          // and CANCELLED_LOADING is reported instead.
          if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
            if (playlist != null) {
              if (playlist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);        

                // Stored before the broadcast so a receiver calling getLoadedPlaylist finds the
                // new playlist.
                loadedPlaylist = playlist;

                broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
              }
            } else {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // This is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
              broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", status.name());
              broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);          
        }
      } else {
        // EXPAND works on loadedPlaylist, so with nothing loaded it goes straight to
        // ERROR_EXPANDING with neither filename nor id in the broadcast.
        if ((getActionPrefix() + "action.EXPAND").equals(action)) {
          setStatus(PlaylistStatus.EXPANDING);
          playlist = loadedPlaylist;
          if (playlist != null) {
            // Captured now because playlist is later replaced by the expanded one or set to null,
            // and the error broadcasts still need the source id.
            String playlistId = playlist.id;
            String[] urlStrings = null;
            String[] titles = null;
            String[] descriptions = null;
            String[] trackTypeIds = null;
            String filename = null;
            boolean saveAfterExpanding = false;
            // Each extra names a string-array resource; a missing extra reads as 0.
            int filesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypeIdsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
            // A null filename passes this check, so saving can be requested with no name;
            // savePlaylist then reports ERROR_SAVING.
            if (!"".equals(filename)) {
              saveAfterExpanding = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            }
            // A CANCEL seen before expansion starts skips the expander entirely.
            if (cancelled) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, playlist.id);
              return;
            } else if (playlist != null) {
              Resources resources = getResources();
              if (resources != null) {
                expander = new PlaylistExpander(playlist.id, playlist.name);
                if (expander != null) {
                  urlStrings = resources.getStringArray(filesResId); 
                  titles = resources.getStringArray(titlesResId); 
                  descriptions = resources.getStringArray(descriptionsResId); 
                  trackTypeIds = resources.getStringArray(trackTypeIdsResId); 
                  // The expander takes the source playlist's description, author, genre and link
                  // so the built playlist keeps them.
                  expander.description = playlist.description;
                  expander.author = playlist.author;
                  expander.genre = playlist.genre;
                  expander.link = playlist.link;
                  playlist = expander.expand(urlStrings, titles, descriptions, trackTypeIds).build();
                } else {
                  playlist = null;
                }
              } else {
                playlist = null;
              }
            }
            // Checked after expand returns, so a cancel during expansion discards the result even
            // when one was built.
            if (expander != null && expander.isCancelled()) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, playlistId);
            } else if (playlist != null) {                            
              setStatus(PlaylistStatus.EXPANDED);            
              // AudioService is passed the expanded playlist, not the source one.
              AudioService.onPlaylistExpanded(playlist);
              if (playlist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);        

                // Replaces the source playlist, so a later SAVE writes the expanded one.
                loadedPlaylist = playlist;
                broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(broadcastIntent);                
              }
              // Saving moves status on to SAVING and then SAVED or ERROR_SAVING, so in that case
              // EXPANDED is not the final status.
              if (saveAfterExpanding) {
                savePlaylist(playlist, filename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            } 
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING); 
            broadcastError(null, null);
          }
        } else {
          if ((getActionPrefix() + "action.SAVE").equals(action)) {
            // savePlaylist sets SAVING again and treats a null loadedPlaylist or filename as
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            playlist = loadedPlaylist;
            savePlaylist(playlist, intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME"));
          } else {
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
              // Cancelling is handled in onStartCommand.
            } 
          }
        }
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      // Handled here on the main thread because onHandleIntent runs queued intents one at a time
      // and would see this one only after the current load or expansion ended.
      if ((getActionPrefix() + "action.CANCEL").equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // The intent is still handed to super below, so it is queued like any other; its branch in
        // onHandleIntent does nothing.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

}
