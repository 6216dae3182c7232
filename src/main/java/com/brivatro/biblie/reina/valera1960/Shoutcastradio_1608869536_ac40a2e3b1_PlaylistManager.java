/*
 * Runs playlist load, expand and save requests as an IntentService, one queued intent at a time,
 * with action, broadcast and extra names written out as string literals. LOAD reads a saved
 * playlist through a PlaylistLoader, checks its age and stores it as the static current playlist.
 * EXPAND rebuilds that playlist from four string-array resources with a PlaylistExpander and can
 * then save it, while SAVE writes the current playlist. Each step records its status through
 * setStatus and reports its outcome as a local broadcast. A CANCEL intent, acted on in
 * onStartCommand, sets the cancelled flag and marks the live loader or expander.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles one queued request at a time on the IntentService worker thread. Each step's status is
 * stored in preferences so other components can poll it through the static helpers, and results go
 * out as local broadcasts.
 */
public class Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager
  extends IntentService
{
  // Last loaded or expanded playlist, shared between requests.
  private static Playlist currentPlaylist = null;
  /**
   * Set in onCreate, which the framework runs before any intent reaches onHandleIntent, and used
   * for every broadcast.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onStartCommand and onDestroy write these on the main thread while
   * onHandleIntent reads them on the worker thread.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * The expander of the current EXPAND, kept in a field so onStartCommand and onDestroy can cancel
   * it while it builds.
   */
  private volatile Playlist.PlaylistExpander playlistBuilder;
  /**
   * Holds the loader of the latest LOAD, or the one wrapping the playlist being saved.
   */
  private volatile Playlist.PlaylistLoader playlistFile;

  public Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager()
  {
    // The name passed to super becomes the name of the IntentService worker thread.
    super("Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager");
  }
  
  /**
   * Builds a LOAD intent. The caller must still start the service with it.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1608869536_ac40a2e3b1_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
    // A max age of 0 accepts a saved playlist of any age.
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the file is stale, missing or unreadable; status then holds the reason. If
   * storage ends cancelled after open, null is returned and status keeps the caller's value; if
   * it ends failed, status is ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    // Stored in the field before load, so a CANCEL arriving during the read can mark it CANCELLED.
    this.playlistFile = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader storage = this.playlistFile;
    Playlist playlist = null;
    if (storage != null)
    {
      PlaylistStatus failureStatus;
      try
      {
        // The clock is read before open. With now = 1,000,000 and a timestamp of 900,000, the age
        // is 100,000 ms, which is stale when maxAge is 60,000.
        long age = System.currentTimeMillis();
        this.playlistFile.load(this, filename);
        // A cancelled load returns null from here, and onHandleIntent then turns it into
        // CANCELLED_LOADING.
        if ((!this.playlistFile.isCancelled()) && (!this.playlistFile.isFailed()))
        {
          age -= this.playlistFile.timestamp;
          // A negative age means the saved timestamp lies in the future.
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.playlistFile.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService hears of the playlist before onHandleIntent checks the cancelled flag, so
          // it may hear of one that is then reported as CANCELLED_LOADING.
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (this.playlistFile.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        // FileNotFoundException is caught before its supertype IOException, so a missing file
        // reports NOT_FOUND.
        failureStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }
      // Reached only from the two catch blocks, because the try always returns.
      setStatus(failureStatus);
    }
    return playlist;
  }
  
  /**
   * Status lives in preferences rather than in the service instance, so any context can read it.
   * Returns UNKNOWN before the first status is written.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      // valueOf throws IllegalArgumentException on a name that is not a PlaylistStatus constant.
      // putStatus only ever writes name() values under this key.
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return defaultStatus;
  }
  
  /**
   * Matches the action and broadcast names, not the extra keys, which use a shorter prefix.
   */
  public static String getPrefix()
  {
    return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * A null playlist, a null or empty filename, or a write IOException all end in ERROR_SAVING plus
   * an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // The new loader replaces playlistFile, so a CANCEL marks this save. onDestroy leaves it
      // alone while the status is SAVING.
      this.playlistFile = new Playlist.PlaylistLoader(playlist);
      if (this.playlistFile == null) {
        return;
      }
      try
      {
        this.playlistFile.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Keeps the field, which broadcasts carry, and the stored copy, which the static helpers read,
   * in step.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    putStatus("STATUS", newStatus);
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    // Sent only after save returns without an IOException.
    Intent intent = new Intent();
    intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void putStatus(String key, PlaylistStatus value)
  {
    // This must be the same preferences name that readStatus opens, or the static helpers never
    // see the status.
    SharedPreferences preferences = getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit blocks until written, so a poll made right after sees the new value. Every caller
        // shown runs on the worker thread.
        editor.commit();
      }
    }
  }
  
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    // Callers must set the status before calling this, because the broadcast reports it.
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
    // A null filename or playlistId leaves that extra out, so receivers must handle either one
    // missing.
    if (filename != null) {
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Reads the stored status, which may come from an earlier run of the service.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as busy here and in isBusySaving, since an expand may end with a save.
   */
  static boolean isBusyLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus currentStatus = readStatus(contextWrapper);
    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isBusySaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus currentStatus = readStatus(contextWrapper);
    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A save that is in progress is left to finish rather than marked cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null) && ((this.playlistFile.isPending()) || (this.playlistFile.isRunning()))) {
      this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    // Only a running or pending expander is cancelled, so a finished one keeps its state.
    if ((this.playlistBuilder != null) && ((this.playlistBuilder.isPending()) || (this.playlistBuilder.isRunning()))) {
      this.playlistBuilder.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // IntentService can pass a null intent, so it is ignored.
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
      // Without the extra the limit is 86,400,000 ms, which is 24 hours. createLoadIntent always
      // sends 0.
      long maxAge = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      // A missing or empty filename fails at once with an ERROR broadcast, not
      // PLAYLIST_NOT_LOADED.
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAge);
      // A CANCEL handled in onStartCommand may land during the read, so cancellation overrides
      // whatever the load returned.
      if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist != null)
      {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_LOADED");
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        // Set before the broadcast so receivers calling getCurrentPlaylist see the new playlist.
        currentPlaylist = playlist;
        loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        this.broadcastManager.sendBroadcast(loadedIntent);
        return;
      }
      // Reached for STALE, NOT_FOUND and ERROR_LOADING. EXTRA_STATUS tells receivers which one.
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
      notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
      this.broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expands whatever the last LOAD or setCurrentPlaylist left behind.
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      // Kept so error broadcasts after this point can name the playlist.
      String playlistId = sourcePlaylist.id;
      // All four resource ids must be supplied; 0 is not a valid resource id.
      int filesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      // Used only for the optional save after expanding.
      String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
      // A null filename passes this test. savePlaylist then reports ERROR_SAVING.
      boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist expandedPlaylist = null;
      // The cancelled flag is checked once, before building. A CANCEL during the build is caught
      // through playlistBuilder.isCancelled below.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        return;
      }
      else if (sourcePlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          this.playlistBuilder = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
          if (this.playlistBuilder != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            this.playlistBuilder.description = sourcePlaylist.description;
            this.playlistBuilder.author = sourcePlaylist.author;
            this.playlistBuilder.artwork = sourcePlaylist.artwork;
            this.playlistBuilder.copyright = sourcePlaylist.copyright;
            expandedPlaylist = this.playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // The builder can be cancelled from onStartCommand while it is building, so this is checked
      // before the result is used.
      if ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null)
        {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          // Replaced before the broadcast, so receivers calling getCurrentPlaylist get the
          // expanded playlist.
          currentPlaylist = expandedPlaylist;
          expandedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this.broadcastManager.sendBroadcast(expandedIntent);
        }
        // The save runs after the EXPANDED broadcast, so the status moves on to SAVING and then
        // SAVED or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, filename);
        }
        return;
      }
      // Reached when no expanded playlist was produced and the build was not cancelled.
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, playlistId);
      return;
    }
    // Writes whatever playlist is current. With no playlist or no filename, savePlaylist reports
    // ERROR_SAVING.
    if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Cancel requests are handled in onStartCommand.
    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.action.CANCEL".equals(action);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // CANCEL is handled here, on the main thread, because in onHandleIntent it would wait behind
    // the running request. The intent is still queued afterwards, and onHandleIntent ignores it.
    if ((intent != null) && ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869536_ac40a2e3b1.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // Nothing shown resets this, so it holds for the rest of this service instance.
      this.cancelled = true;
      if (this.playlistFile != null) {
        this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.playlistBuilder != null) {
        this.playlistBuilder.cancel();
      }
      // stopSelf leads to onDestroy, which again marks a pending or running loader and expander.
      stopSelf();
    }
    // super queues the intent for onHandleIntent and returns the IntentService start mode.
    return super.onStartCommand(intent, flags, startId);
  }
}
