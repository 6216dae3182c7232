/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist through Playlist.PlaylistLoader, EXPAND builds a bigger playlist from the current one
 * plus four string-array resources, and SAVE writes the current playlist to a file. Each step
 * records a PlaylistStatus in a field and also in private SharedPreferences, so static helpers
 * such as readStatus and isLoading can check progress from any Context. Results go out as local
 * broadcasts in the DEFAULT category. A successful load or expansion also becomes the static
 * currentPlaylist and is handed to AudioService. A CANCEL intent is acted on in onStartCommand on
 * the main thread by flagging the running loader or expander, and onHandleIntent checks those
 * flags after the work returns.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager extends IntentService {
  /**
   * Prefix for every action and broadcast name below; getActionPrefix returns it to callers
   * outside the class.
   */
  private static final String ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.";

  // Intent extras use a shorter prefix than the actions and broadcasts
  private static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";

  /**
   * Name of the private SharedPreferences file that holds the persisted status under the key
   * STATUS; writeStatus and readStatus must use the same name.
   */
  private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager";
  
  public static String getActionPrefix() {
    return ACTION_PREFIX; 
  }

  /**
   * Shared across the process: broadcastPlaylist sets it after each successful load or expansion,
   * and EXPAND and SAVE read it as their input.
   */
  private static Playlist currentPlaylist = null;
  
  static Playlist getPlaylist() {
    return Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.currentPlaylist;    
  }
  
  static void setPlaylist(Playlist playlist) {
    Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.currentPlaylist = playlist;    
  }
  
  /**
   * Added to every outgoing broadcast; an IntentFilter matches only if it lists all of an intent's
   * categories, so receivers must register with this category too.
   */
  private static final String LISTENER_CATEGORY = "android.intent.category.DEFAULT";

  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  
  /**
   * Loader of the current LOAD or SAVE; volatile because onStartCommand and onDestroy read and
   * flag it on the main thread while onHandleIntent runs on the worker thread.
   */
  private volatile Playlist.PlaylistLoader playlistTask = null;  
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded through
   * this intent is accepted however old it is.
   */
  static Intent buildLoadIntent(Context context, final String filename) {
    final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.class); 
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);   
    return intent;
  }
  
  public Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager() {
    super("Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager");
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
      
    // Created before any intent is handled, since every broadcast method sends through it.
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);      
  }
  
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
      // Called on the main thread for each start, even while onHandleIntent is busy with an
      // earlier intent, which lets CANCEL reach work in progress; the loader is stopped by setting
      // its state, the expander through cancel(), and either may be null.
      if (intent != null) {
          final String action = intent.getAction();
          if (ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (playlistTask != null) {
              playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expandTask != null) {
                expandTask.cancel();
            }
            stopSelf();
          }
      }
  
      // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
      return super.onStartCommand(intent, flags, startId);
  }
 
  
  @Override
  protected void onHandleIntent(Intent intent) {
    
    if (intent != null)
    {
      final String action = intent.getAction();
      
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is stored before the filename is checked, so even an empty filename moves the
        // status through LOADING to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // An intent without this extra gets ONE_DAY; intents from buildLoadIntent carry 0.
        final long maxAgeMillis = intent.getLongExtra(Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
            ONE_DAY);
        if (filename != null && !"".equals(filename))
        {         
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          
          // Cancellation is checked after loading returns, across the service flag and both tasks,
          // because a cancelled loader returns a null playlist without setting a status of its
          // own.
          if (cancelled || (playlistTask != null && playlistTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
              setStatus(PlaylistStatus.CANCELLED_LOADING);
              broadcastError(filename, null);
              
          } else {
          
            if (playlist != null) {      
              broadcastPlaylist(playlist, true /*isLoaded*/, filename, playlist.id /*id*/);
              
            } else {
              // The status sent is whatever loadPlaylist left, such as STALE, NOT_FOUND or
              // ERROR_LOADING.
              broadcastPlaylistNotLoaded(filename, status);
            }
          }
          
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND works only on a playlist that was already loaded or expanded; without one it ends
        // in ERROR_EXPANDING with no id.
        final Playlist playlistOriginal = Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.currentPlaylist;
        if (playlistOriginal != null) {
          final String id = playlistOriginal.id;
          // Each of these four ids must name a string-array resource, because getStringArray
          // throws Resources.NotFoundException otherwise, including for the default 0.
          final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs the extra set to true and a filename other than the empty string; a null
          // filename passes this test, but savePlaylist then rejects it with ERROR_SAVING.
          final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          
          Playlist playlistExpanded = null;
          
          if (cancelled) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, id);
              return;
          } else if (playlistOriginal != null) {
            final Resources resources = getResources();
    
            if (resources != null) {
              // The expander starts from the original id and name and copies the other metadata;
              // expand then merges in the four arrays, and build returns the expanded Playlist.
              expandTask = new Playlist.PlaylistExpander(playlistOriginal.id, playlistOriginal.name);
              if (expandTask != null) {
               
                final String[] files = resources.getStringArray(filesArrayId);
                final String[] titles = resources.getStringArray(titlesArrayId);
                final String[] descriptions = resources.getStringArray(descriptionsArrayId);
                final String[] trackTypes = resources.getStringArray(trackTypesArrayId);
                
                expandTask.name = playlistOriginal.name;
                expandTask.author = playlistOriginal.author;
                expandTask.description = playlistOriginal.description;
                expandTask.category = playlistOriginal.category;
                
                Playlist.PlaylistExpander bob = expandTask.expand(files, titles, descriptions, trackTypes);
                playlistExpanded = bob.build();
              }
            }        
          }
           
          // A cancel that arrives during expand is only seen here, after the work returns.
          if (expandTask != null && expandTask.isCancelled()) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, id);
          } else if (playlistExpanded != null) {
            setStatus(PlaylistStatus.EXPANDED);         
            // AudioService gets the expanded playlist. Listeners get it through the broadcast.
            AudioService.onPlaylistExpanded(playlistExpanded);
            
            // Passing isLoaded false selects the EXPANDED broadcast, which carries only the id,
            // and makes the expanded playlist the new currentPlaylist.
            broadcastPlaylist(playlistExpanded, false /*isLoaded*/, null /*filename*/, playlistExpanded.id /*id*/);
            
            if (saveAfterExpanding) {
              // The EXPANDED broadcast is sent before any broadcast from this save, and the status
              // goes from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
              savePlaylist(playlistExpanded, filename);
            }
            
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, id);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
        
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whichever playlist is current when this intent is handled, which may differ from
        // the one current when it was sent.
        savePlaylist(Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }
 
  
  /**
   * Set by CANCEL on the main thread and read on the worker thread, hence volatile.
   */
  private volatile boolean cancelled;
  
  /**
   * Reads the persisted status, so it works from any component without a reference to the service;
   * an expansion also counts as loading.
   */
  static boolean isLoading(ContextWrapper ctx) {
    final PlaylistStatus status = readStatus(ctx);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Also true while the status is EXPANDING, not only SAVING.
   */
  static boolean isSaving(ContextWrapper ctx) {
    final PlaylistStatus status = readStatus(ctx);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }
  
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

  private static final long ONE_DAY = 1000l * 60 * 60 * 24;
  /**
   * Returns a playlist only when the loader finished without being cancelled or failing and the
   * data is fresh enough; every other path returns null and, except after a cancel, sets a status
   * that says why.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    Playlist playlist = null;
    playlistTask = new Playlist.PlaylistLoader();
    if (playlistTask != null) {
      try {
        // The clock is read before loading, so the time spent in load does not add to the age.
        final long currentTime = System.currentTimeMillis();
        playlistTask.load(this, filename);
        if (!playlistTask.isCancelled() && !playlistTask.isFailed()) {
          final long age = currentTime - playlistTask.timestamp;
          // Example with maxAgeMillis = ONE_DAY (86,400,000): a timestamp 90,000,000 ms before now
          // gives an age above the limit, so STALE; a timestamp in the future gives a negative
          // age, also STALE; a maxAgeMillis of 0 skips the test.
          if (maxAgeMillis > 0l && (age < 0l || age > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          
          } else {
            playlist = playlistTask.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            
            // AudioService gets the playlist here, before onHandleIntent sends the LOADED
            // broadcast.
            AudioService.onPlaylistLoaded(playlist);
          }
        } else if (playlistTask.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
      } catch (FileNotFoundException fnfe) {
        // FileNotFoundException is a subclass of IOException, so it must be caught first to give
        // NOT_FOUND rather than ERROR_LOADING.
        playlist = null;
        setStatus(PlaylistStatus.NOT_FOUND);        
      } catch (IOException ioe) {
        playlist = null;
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);        
      }
      
    }
    return playlist;  
  }
  
  
  private volatile Playlist.PlaylistExpander expandTask = null;
  
  /**
   * Convenience method for quickly checking if an expand is in progress.
   */
  static boolean isExpanding(ContextWrapper ctx) {
    return PlaylistStatus.EXPANDING == readStatus(ctx);
  }

 /**
  * The status of the playlist in its loading lifecycle.
  */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Keeps the status in the field, which broadcastError and onDestroy use, and persists it for the
   * static readers; commit writes synchronously on the worker thread.
   */
  private void setStatus(final PlaylistStatus status) {
    this.status = status;
    writeStatus("STATUS", status); 
  }
 
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  
  private void broadcastPlaylistNotLoaded(final String filename,
      final PlaylistStatus status) {
    final Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    broadcast.addCategory(LISTENER_CATEGORY);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);
  }
  
  
  private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";        
  
  private void broadcastSaved(final String filename) {
    final Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcast.addCategory(LISTENER_CATEGORY);
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);   
  }
 

  
  /**
   * Sends the name of the current status field, so the status must be set before the call;
   * filename and id are added only when they are not null.
   */
  private void broadcastError(final String filename, final String id) {
    final Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(LISTENER_CATEGORY);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      broadcast.putExtra(EXTRA_FILENAME, filename);
    if (id != null) 
      broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
    broadcastManager.sendBroadcast(broadcast);   
  }
  
  /**
   * A null playlist sends nothing and leaves currentPlaylist unchanged; otherwise the playlist
   * becomes currentPlaylist before sending, so receivers calling getPlaylist find it, and only
   * LOADED broadcasts carry the filename.
   */
  private void broadcastPlaylist(Playlist playlistExpanded, boolean isLoaded, String filename, String id) {
    if (playlistExpanded != null) {
      final Intent broadcast = new Intent();
      broadcast.setAction(isLoaded ? BROADCAST_PLAYLIST_LOADED : BROADCAST_PLAYLIST_EXPANDED);
      broadcast.addCategory(LISTENER_CATEGORY);
      setPlaylist(playlistExpanded);
      if (isLoaded) {
        broadcast.putExtra(EXTRA_FILENAME, filename);
      }
      broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
      broadcastManager.sendBroadcast(broadcast);   
    }
  }
  
 
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  
  private void writeStatus(final String key, final PlaylistStatus status) {    
    final SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }
  
  /**
   * Returns UNKNOWN when no status was ever written; stored values come from
   * PlaylistStatus.name(), so valueOf maps them back.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    final SharedPreferences preferences = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (preferences != null && preferences.contains("STATUS")) {
      status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }      
    return status;    
  }

  /**
   * A null playlist or a null or empty path fails without creating a loader; otherwise the
   * playlist is wrapped in a new PlaylistLoader that replaces playlistTask, so a CANCEL or
   * onDestroy during the save acts on it.
   */
  private void savePlaylist(final Playlist playlist, final String savePath) {
    boolean error = false;
    if (playlist != null && savePath != null && !"".equals(savePath)) {
      
      setStatus(PlaylistStatus.SAVING);
      playlistTask = new Playlist.PlaylistLoader(playlist);
      
      if (playlistTask != null) {
        try {
          playlistTask.save(this, savePath);
          // SAVED and its broadcast follow only when save returns without an IOException.
          setStatus(PlaylistStatus.SAVED);     
          broadcastSaved(savePath);
        } catch (IOException e) {
          e.printStackTrace();
          error = true;
        }
      } else {        
       return;
      }
      
    } else {
      error = true;
      
    }
    
    // The error broadcast carries the path as given, which may be null or empty.
    if (error) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(savePath, /*id*/null);      
    }
  }

  @Override
  public void onDestroy() {
    // Don't interrupt a save in progress
    if (status != PlaylistStatus.SAVING) {
      // Only a loader that is still running is flagged; a finished one is left as it is.
      if (playlistTask != null && playlistTask.isRunning()) {
        playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    // The expander is cancelled whether it is still pending or already running.
    if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
      expandTask.cancel();
    }
    
    super.onDestroy();
  }  
}
