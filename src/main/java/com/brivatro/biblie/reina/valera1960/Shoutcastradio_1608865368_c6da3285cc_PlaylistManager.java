/*
 * Runs playlist work as an IntentService: LOAD, EXPAND and SAVE intents are queued and handled one
 * at a time on a worker thread in onHandleIntent, while a CANCEL intent is caught earlier in
 * onStartCommand on the main thread. Each step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so the static getStatus, isActive, isExpanding and
 * isSavingOrExpanding can report progress to other components. Outcomes go out as local broadcasts
 * carrying the file name, playlist id or status. A loaded or expanded playlist replaces the static
 * sharedPlaylist that getPlaylist returns and that EXPAND and SAVE work from.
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

public class Shoutcastradio_1608865368_c6da3285cc_PlaylistManager
  extends IntentService
{
  /**
   * The LOAD action string is written inline in createLoadIntent and onHandleIntent instead of
   * being kept as a constant here, so those two literals must stay equal.
   */
  private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.action.SAVE";
  private static final String ACTION_STOP = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.action.CANCEL";
  private LocalBroadcastManager broadcastManager;
  /**
   * Once the CANCEL intent sets this, it stays true for the rest of this service instance, so any
   * later LOAD or EXPAND handled by the same instance ends as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Volatile because the worker thread assigns the expander and loader while onStartCommand and
   * onDestroy read and cancel them on the main thread.
   */
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistLoader;
  /**
   * Static, so it outlives a service instance and is the same object seen by getPlaylist,
   * setPlaylist and the EXPAND and SAVE handlers.
   */
  private static Playlist sharedPlaylist;
  /**
   * Mirrors the last value setStatus wrote to preferences; broadcastError and the not-loaded
   * broadcast read this field, so the status must be set before those broadcasts are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Shoutcastradio_1608865368_c6da3285cc_PlaylistManager()
  {
    super("Shoutcastradio_1608865368_c6da3285cc_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
   * would instead get the one-day default read in onHandleIntent.
   */
  static Intent createLoadIntent(Context paramContext, String fileName)
  {
    Intent localIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.action.LOAD", null, paramContext, Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.class);
    localIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
    localIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  public static String getPrefix()
  {
    return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.";
  }
  
  static Playlist getPlaylist()
  {
    return sharedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    if (getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING) {
      return true;
    }
    return false;
  }
  
  /**
   * Reads the persisted value, so it reflects the last setStatus even after the service has
   * stopped; SAVING does not count as active here.
   */
  static boolean isActive(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    if ((localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING)) {
      return true;
    }
    return false;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    if ((localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING)) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns null for a stale, missing, unreadable, cancelled or failed file. A cancelled read does
   * not change the status here; onHandleIntent checks for cancellation afterwards.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist localPlaylist = null;
    this.playlistLoader = new Playlist.PlaylistLoader();
    if (this.playlistLoader == null) {
      return null;
    }
    PlaylistStatus localPlaylistStatus;
    try
    {
      long startMillis = System.currentTimeMillis();
      this.playlistLoader.load(this, fileName);
      if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.isFailed()))
      {
        // For example, a file stamped 9,000 and read starting at 10,000 has age 1,000 and is STALE
        // under a max age of 500; a stamp of 11,000 gives age -1,000 and is also STALE.
        long age = startMillis - this.playlistLoader.timestamp;
        // A positive max age rejects files older than it or dated in the future
        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
        {
          setStatus(PlaylistStatus.STALE);
          return localPlaylist;
        }
        // Only a fresh, successful read builds a playlist, and AudioService receives it before
        // onHandleIntent stores it in sharedPlaylist and broadcasts it.
        localPlaylist = this.playlistLoader.createPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(localPlaylist);
      }
      else if (this.playlistLoader.isFailed())
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return localPlaylist;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localPlaylistStatus = PlaylistStatus.NOT_FOUND;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
    }
    // Both exceptions leave the result null, so the caller learns NOT_FOUND or ERROR_LOADING only
    // through the status.
    setStatus(localPlaylistStatus);
    return localPlaylist;
  }
  
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    // This preferences file name must match the one in saveStatus. A missing key gives UNKNOWN; a
    // stored string goes to valueOf, which throws IllegalArgumentException for a name that is not
    // a PlaylistStatus constant, so only saveStatus should write this key.
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      if (localSharedPreferences.contains("STATUS")) {
        localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return localPlaylistStatus;
  }
  
  private void savePlaylist(Playlist paramPlaylist, String fileName)
  {
    // A null playlist, or a null or empty file name, skips straight to ERROR_SAVING and an error
    // broadcast; an IOException from save ends there too, after its stack trace is printed.
    if ((paramPlaylist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistLoader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.playlistLoader == null) {
        return;
      }
      try
      {
        this.playlistLoader.save(this, fileName);
        // Success returns here, so the error path below runs only on invalid input or an
        // IOException.
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  private void saveStatus(String key, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(key, paramPlaylistStatus.name());
        // commit writes synchronously, so a getStatus call right after setStatus sees the new
        // value.
        localEditor.commit();
      }
    }
  }
  
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  static void setPlaylist(Playlist paramPlaylist)
  {
    sharedPlaylist = paramPlaylist;
  }
  
  private void broadcastError(String fileName, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      localIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      localIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    // broadcastManager is assigned in onCreate, so this works only once the service has been
    // created.
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any intent is handled, since every broadcast in this service goes through
    // this manager.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // An unfinished loader is marked cancelled unless a save is underway, and an unfinished
    // expander is cancelled, setting the states that the isCancelled checks in onHandleIntent look
    // for.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isPending()) || (this.playlistLoader.isRunning()))) {
      this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning()))) {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String action = paramIntent.getAction();
    if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is stored first so isActive reports true for the whole read.
      setStatus(PlaylistStatus.LOADING);
      String fileName = paramIntent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
      // Defaults to 86,400,000 ms, one day, when the extra is absent.
      long maxAgeMillis = paramIntent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist localPlaylist = loadPlaylist(fileName, maxAgeMillis);
      // Cancellation is checked after the read and overrides whatever status loadPlaylist set; for
      // example, a file found STALE during a cancel still ends as CANCELLED_LOADING.
      if ((this.cancelled) || ((this.playlistLoader != null) && (this.playlistLoader.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (localPlaylist != null)
      {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_LOADED");
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        // Assigned before the broadcast so receivers calling getPlaylist get the new
        // playlist.
        sharedPlaylist = localPlaylist;
        loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
        loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
        this.broadcastManager.sendBroadcast(loadedIntent);
        return;
      }
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      // The status is STALE, NOT_FOUND or ERROR_LOADING.
      notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
      notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
      this.broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if (ACTION_EXPAND.equals(action))
    {
      // EXPANDING is stored first so isExpanding and isSavingOrExpanding report true while the
      // expansion runs.
      setStatus(PlaylistStatus.EXPANDING);
      Playlist sourcePlaylist = sharedPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = sourcePlaylist.id;
      // Each id defaults to 0 when absent, but all four are passed to getStringArray, which throws
      // Resources.NotFoundException for an id that is not a string-array resource.
      int filesResId = paramIntent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = paramIntent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = paramIntent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = paramIntent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = paramIntent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
      boolean saveAfterExpanding = false;
      // "".equals(null) is false, so a null file name with the flag set still enables saving;
      // savePlaylist then rejects it with ERROR_SAVING after the EXPANDED broadcast.
      if ((!"".equals(fileName)) && (paramIntent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist = null;
      // A cancel received before the expansion starts ends the intent here with the source
      // playlist's id.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        return;
      }
      else
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          // The expander starts from the source playlist's id and name and copies four of its
          // other fields; the tracks come from the four resource arrays.
          this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
          if (this.playlistExpander != null)
          {
            String[] files = localResources.getStringArray(filesResId);
            String[] titles = localResources.getStringArray(titlesResId);
            String[] descriptions = localResources.getStringArray(descriptionsResId);
            String[] trackTypes = localResources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander expander = this.playlistExpander;
            expander.description = sourcePlaylist.description;
            expander.artwork = sourcePlaylist.artwork;
            expander.author = sourcePlaylist.author;
            expander.category = sourcePlaylist.category;
            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // A cancel that arrives while expand runs is caught here, after the build.
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // Receives the expanded playlist, before sharedPlaylist is replaced.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        Intent expandedIntent = new Intent();
        expandedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        expandedIntent.addCategory("android.intent.category.DEFAULT");
        sharedPlaylist = expandedPlaylist;
        expandedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
        this.broadcastManager.sendBroadcast(expandedIntent);
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, fileName);
        }
        return;
      }
      // Reached when getResources returned null, which leaves expandedPlaylist null.
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, playlistId);
      return;
    }
    if (ACTION_SAVE.equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // A null sharedPlaylist ends as ERROR_SAVING inside savePlaylist.
      savePlaylist(sharedPlaylist, paramIntent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME"));
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    // Runs on the main thread while the worker may still be inside onHandleIntent, which is why
    // the flags it sets are volatile.
    if ((paramIntent != null) && (ACTION_STOP.equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistLoader != null) {
        this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.playlistExpander != null) {
        this.playlistExpander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed to the superclass and queued; onHandleIntent then matches
    // none of its branches for it.
    return super.onStartCommand(paramIntent, flags, startId);
  }
}
