/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file through
 * Playlist.PlaylistLoader, EXPAND builds a new playlist from four string-array resources through
 * Playlist.PlaylistExpander, and SAVE writes the current playlist to a file. Results live in the
 * static currentPlaylist, which EXPAND and SAVE read, so both rely on an earlier LOAD or
 * setPlaylist. Each step records a PlaylistStatus in the volatile field and in private
 * SharedPreferences, where the static getStatus, isActive, isExpanding and isSaving read it
 * without a service instance. Outcomes go out as local broadcasts. CANCEL is caught in
 * onStartCommand on the main thread and flags the running loader or expander.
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

public class Shoutcastradio_1608869854_1fd06655bc_PlaylistManager
  extends IntentService
{
  private static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.action.CANCEL";
  /**
   * Static, so it is shared by all instances; it is replaced only by a successful load or expand,
   * or by setPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
   * worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set by CANCEL and never reset on this instance, so any later LOAD or EXPAND it handles ends as
   * CANCELLED_LOADING or CANCELLED_EXPANDING.
   */
  private volatile boolean cancelled;
  /**
   * Loader and expander are kept in fields so that onStartCommand and onDestroy, running on the
   * main thread, can flag the one currently working.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  
  public Shoutcastradio_1608869854_1fd06655bc_PlaylistManager()
  {
    super("Shoutcastradio_1608869854_1fd06655bc_PlaylistManager");
  }
  
  /**
   * Passes a maximum age of 0, which turns off the staleness check in loadPlaylist; without this
   * extra, onHandleIntent would use 86400000 ms, which is 24 hours.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1608869854_1fd06655bc_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the file is missing, unreadable or stale, or when the loader is cancelled or
   * fails after open; a cancel leaves the status unchanged, a failure gives ERROR_LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    // Stored in the field before load starts so that a CANCEL arriving mid-load can mark this same
    // loader cancelled.
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader playlistLoader = this.loader;
    Playlist playlist = null;
    if (playlistLoader == null) {
      return playlist;
    }
    PlaylistStatus errorStatus;
    try
    {
      // The clock is read before loading, so age is measured from the start of this call; e.g. a
      // timestamp 1000 ms before now with a maximum of 500 gives age 1000 > 500 and STALE.
      long now = System.currentTimeMillis();
      this.loader.load(this, fileName);
      if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
      {
        long age = now - this.loader.timestamp;
        // with a positive maximum age, files that are too old or dated in the future are rejected
        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = this.loader.createPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService gets the playlist here, before onHandleIntent stores it in currentPlaylist
        // and sends PLAYLIST_LOADED.
        AudioService.onPlaylistLoaded(playlist);
      }
      else if (this.loader.isFailed())
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return playlist;
    }
    catch (FileNotFoundException fileNotFoundException)
    {
      errorStatus = PlaylistStatus.NOT_FOUND;
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
      errorStatus = PlaylistStatus.ERROR_LOADING;
    }
    // Both catch blocks end here; FileNotFoundException must be caught first because it is a
    // subclass of IOException.
    setStatus(errorStatus);
    return playlist;
  }
  
  /**
   * Reads the preferences file that putPreference writes, so any ContextWrapper can query it;
   * gives UNKNOWN when no status has been stored.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    SharedPreferences sharedPreferences = wrapper.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager", Context.MODE_PRIVATE);
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS"))) {
      // valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus name; in
      // the code shown, only putPreference writes this key, using name().
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }
  
  public static String getPrefix()
  {
    // Action and broadcast names start with this prefix; the extra keys use the shorter
    // com.brivatro.biblie.reina.valera1960.PlaylistManager.extra. prefix instead.
    return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.";
  }
  
  /**
   * Success leads to SAVED and a PLAYLIST_SAVED broadcast; a null playlist, a null or empty name,
   * or an IOException falls through to ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field, so onDestroy now sees this saving loader; it skips cancelling
      // it while the status is SAVING.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(fileName, null);
  }
  
  private void sendSavedBroadcast(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Every change goes both to the field, which the broadcasts use, and to preferences, which the
   * static queries read.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    putPreference("STATUS", playlistStatus);
  }
  
  private void putPreference(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously on the calling thread, so a getStatus call made after
        // setStatus returns sees the new value.
        editor.commit();
      }
    }
  }
  
  static void setPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * STATUS always carries the current field, so callers set the status first; FILENAME and
   * PLAYLIST_ID are added only when they are not null.
   */
  private void sendErrorBroadcast(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * True only for LOADING and EXPANDING as stored in preferences; SAVING does not count.
   */
  static boolean isActive(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Counts EXPANDING as well as SAVING.
   */
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Uses LocalBroadcastManager, so the broadcasts reach only receivers registered in this app's
    // process.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // On destroy, a running loader is marked cancelled unless a save is under way; an expander
    // that is running or pending is always cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isRunning())) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    Playlist.PlaylistExpander playlistExpander = this.expander;
    if ((playlistExpander != null) && ((playlistExpander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      // LOADING is stored before the file name is checked, so a null or empty name goes from
      // LOADING straight to ERROR_LOADING.
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
      long maxAgeMillis = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName != null) && (!"".equals(fileName)))
      {
        Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
        // Results are broadcast only if neither the service flag, the loader nor a leftover
        // expander is cancelled; e.g. a CANCEL during load makes loadPlaylist return null, and
        // this branch is skipped in favour of CANCELLED_LOADING.
        if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
        {
          if (playlist != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory("android.intent.category.DEFAULT");
            // currentPlaylist changes only on success; a failed load leaves the previous playlist
            // in place.
            currentPlaylist = playlist;
            loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
            loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(loadedIntent);
            return;
          }
          // Reached for a null result that was not cancelled; the status name (STALE, NOT_FOUND
          // or ERROR_LOADING) tells why.
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoadedIntent.addCategory("android.intent.category.DEFAULT");
          notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
          notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
          this.broadcastManager.sendBroadcast(notLoadedIntent);
          return;
        }
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(fileName, null);
        return;
      }
      setStatus(PlaylistStatus.ERROR_LOADING);
      sendErrorBroadcast(fileName, null);
      return;
    }
    if (ACTION_EXPAND.equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Without a current playlist, EXPAND ends at ERROR_EXPANDING and sends an error broadcast
      // with neither file name nor id.
      Playlist playlist = currentPlaylist;
      if (playlist != null)
      {
        String playlistId = playlist.id;
        int filesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String fileName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
        boolean saveAfterExpanding = false;
        // Saving needs the flag and a name other than ""; a null name still passes this check, and
        // savePlaylist then reports ERROR_SAVING.
        if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
          saveAfterExpanding = true;
        }
        Playlist expandedPlaylist;
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, playlist.id);
          return;
        }
        else
        {
          Resources resources = getResources();
          if (resources != null)
          {
            // The expander is stored before expanding so that CANCEL can reach it, and it takes
            // id, name, author, lastUpdated, description and artwork from the source playlist.
            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
            if (this.expander != null)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              Playlist.PlaylistExpander playlistExpander = this.expander;
              playlistExpander.author = playlist.author;
              playlistExpander.lastUpdated = playlist.lastUpdated;
              playlistExpander.description = playlist.description;
              playlistExpander.artwork = playlist.artwork;
              expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
        }
        // Checked after the build, so a cancel during expand throws away a playlist that may
        // already have been built.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, playlistId);
          return;
        }
        if (expandedPlaylist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService receives the expanded playlist; currentPlaylist is
          // swapped just below.
          AudioService.onPlaylistExpanded(expandedPlaylist);
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869854_1fd06655bc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = expandedPlaylist;
          expandedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this.broadcastManager.sendBroadcast(expandedIntent);
          // The save runs after PLAYLIST_EXPANDED has been sent, and its SAVED or ERROR_SAVING
          // status replaces EXPANDED.
          if (saveAfterExpanding) {
            savePlaylist(expandedPlaylist, fileName);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, playlistId);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      sendErrorBroadcast(null, null);
      return;
    }
    if (ACTION_SAVE.equals(action))
    {
      // Saves whatever currentPlaylist holds at that moment; a null playlist ends as ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME"));
    }
    // ACTION_CANCEL is handled in onStartCommand
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread as each intent arrives, so CANCEL takes effect while onHandleIntent
    // is still busy with earlier work.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      this.cancelled = true;
      Playlist.PlaylistLoader playlistLoader = this.loader;
      if (playlistLoader != null) {
        playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      Playlist.PlaylistExpander playlistExpander = this.expander;
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      stopSelf();
    }
    // CANCEL is still passed to super.onStartCommand like any other intent; onHandleIntent has no
    // branch for it.
    return super.onStartCommand(intent, flags, startId);
  }
}
