/*
 * Requests come in as intents, with LOAD, EXPAND and SAVE carried out in turn on the worker
 * thread. LOAD reads a file, rejects it when older than the given maximum age, tells AudioService
 * and publishes the result as the static current playlist. EXPAND builds a new playlist from the
 * current one and four string-array resources, publishes it and may save it. SAVE writes the
 * current playlist. Each outcome sets the status before a local broadcast, because sendError and
 * the not-loaded broadcast send the status field. CANCEL flips a shared flag and marks the live
 * loader or expander cancelled, and the worker checks these after each stage.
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
 * IntentService runs LOAD, EXPAND and SAVE one at a time on a worker thread, while CANCEL is acted
 * on in onStartCommand on the main thread. The status is mirrored into shared preferences so the
 * static helpers can read it without a service instance.
 */
public class Shoutcastradio_1608869307_380ff5e968_PlaylistManager extends IntentService
{
  /**
   * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
   * them on the worker thread.
   */
  private volatile boolean cancelled;
  /**
   * Created only by EXPAND and never cleared, so later loads in the same instance also check its
   * cancel state.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Replaced by every load and save, so onStartCommand and onDestroy act on the most recent one.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Static, so the playlist outlives each service instance and is shared with every caller of
   * getLoadedPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Starting at UNKNOWN means sendError always has a name to send.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set in onCreate. Every broadcast goes through it, so receivers must register with
   * LocalBroadcastManager in this process.
   */
  private LocalBroadcastManager broadcaster;

  public Shoutcastradio_1608869307_380ff5e968_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Shoutcastradio_1608869307_380ff5e968_PlaylistManager");
  }

  /**
   * A maximum age of 0 turns off the staleness check, so a file of any age is loaded.
   */
  static Intent getLoadIntent(Context context, String fileName)
  {
    // An explicit intent with the LOAD action, so onHandleIntent takes the load branch.
    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1608869307_380ff5e968_PlaylistManager.class);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null when the file is stale, missing, unreadable, cancelled or failed. All but a
   * cancel set a status here; a cancel leaves the status as it was.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    // The field and the local point at the same loader. The code below reads the field, which
    // onStartCommand may mark cancelled during load.
    loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader currentLoader = loader;
    Playlist playlist = null;
    if (currentLoader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // The clock is read before the file, so the time spent reading is not counted in the age.
        long now = System.currentTimeMillis();
        // load may throw FileNotFoundException or IOException, and both are caught below.
        loader.load(this, fileName);
        // If the loader was cancelled without failing, no status is set and null is returned.
        // onHandleIntent then reports CANCELLED_LOADING.
        if ((!loader.isCancelled()) && (!loader.isFailed()))
        {
          // a positive maximum age marks older (or future-dated) files as stale
          long age = now - loader.timestamp;
          // Example: with maxAgeMillis 86400000 (24 hours), a file modified 90000000 ms ago is
          // stale, and null is returned without building the playlist.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before the caller publishes this as the current playlist.
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (loader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // Returning inside the try means setStatus(errorStatus) below runs only after an
        // exception.
        return playlist;
      }
      catch (FileNotFoundException notFoundException)
      {
        // This catch must come before the IOException catch because FileNotFoundException is a
        // subclass of IOException.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }

  /**
   * A missing key gives UNKNOWN. A stored string that is not a PlaylistStatus constant name makes
   * valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    // UNKNOWN is also the result when no preferences object is returned.
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    // Mode 0 is MODE_PRIVATE. The preferences name must match the one in writeStatus.
    SharedPreferences preferences = wrapper.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS")))
      playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return playlistStatus;
  }

  /**
   * Every action and broadcast name used here starts with this prefix, including the trailing dot.
   */
  public static String getPrefix()
  {
    // The extra keys used here start with the shorter package-only prefix instead.
    return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.";
  }

  /**
   * Replaces currentPlaylist at once, which is the same field getLoadedPlaylist returns.
   */
  static void setPendingPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty file name skips saving and reports ERROR_SAVING, and so
   * does an IOException. Only success sends PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    // Example: a fileName of "" fails this test and falls through to ERROR_SAVING without creating
    // a loader.
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(fileName);
        // Returning here skips the error report below, so only invalid input or an IOException
        // reaches it.
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendError(fileName, null);
  }

  /**
   * The field and the stored preference are always updated together. sendError and
   * PLAYLIST_NOT_LOADED read the field, so set the status before sending.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    writeStatus("STATUS", playlistStatus);
  }

  private void sendPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_SAVED");
    // With this category on the intent, a receiver's IntentFilter must list DEFAULT too, or the
    // broadcast does not match.
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
    this.broadcaster.sendBroadcast(intent);
  }

  /**
   * playlistStatus must be non-null because name() is called on it. setStatus always passes
   * "STATUS" as the key.
   */
  private void writeStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences preferences = getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so a readStatus right after sees the new value.
        editor.commit();
      }
    }
  }

  /**
   * Sends this.status, so callers must set the failing status first. Null arguments are left out
   * of the extras.
   */
  private void sendError(String fileName, String playlistId)
  {
    // The extras always carry the status, but the file name and playlist id only when they are not
    // null.
    Intent intent = new Intent();
    intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcaster.sendBroadcast(intent);
  }

  /**
   * Null until a load or expand succeeds, or setPendingPlaylist is called. EXPAND and SAVE both
   * handle the null case.
   */
  static Playlist getLoadedPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Reads the persisted status, so it works from any ContextWrapper in the process.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * SAVING does not count as busy, only LOADING and EXPANDING.
   */
  static boolean isBusy(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  /**
   * The loader is only marked cancelled when the status is not SAVING, so a save under way is not
   * cut short when the service is destroyed.
   */
  @Override
  public void onDestroy()
  {
    // Only a running loader is marked here, while the expander below is cancelled when pending or
    // running.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isRunning()))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Each branch returns after its own work, so one intent runs only one action. A null intent or
    // an unmatched action does nothing.
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is published before the file name is checked, so every outcome below overwrites
        // it.
        setStatus(PlaylistStatus.LOADING);
        // The file name is kept for the loaded, not-loaded and error broadcasts below.
        String fileName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
        // Without this extra, files older than 86400000 ms (24 hours) count as stale.
        long maxAgeMillis = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          // loadPlaylist replaces the loader field, and the cancel check below reads that new
          // loader.
          Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
          // A cancel that arrives during the load wins over any result: the playlist is dropped
          // and CANCELLED_LOADING is reported.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (playlist != null)
            {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loadedIntent.addCategory("android.intent.category.DEFAULT");
              // The current playlist is replaced before the broadcast, so receivers calling
              // getLoadedPlaylist see the new one.
              setPendingPlaylist(playlist);
              loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
              loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.broadcaster.sendBroadcast(loadedIntent);
              return;
            }
            // Reached when loadPlaylist returned null and nothing was cancelled.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
            notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", fileName);
            this.broadcaster.sendBroadcast(notLoadedIntent);
            return;
          }
          // Since cancelled is never reset, every later load in this instance also ends here.
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendError(fileName, null);
          return;
        }
        // Reached for a null or empty file name. The error broadcast carries "" but omits null.
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendError(fileName, null);
        return;
      }
      if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.action.EXPAND".equals(action))
      {
        // EXPANDING stays stored until one of the outcomes below, so isExpanding and isBusy report
        // it during the work.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist sourcePlaylist = getLoadedPlaylist();
        if (sourcePlaylist != null)
        {
          // The id is taken from the source playlist, so the error broadcasts below name the
          // source rather than the expanded playlist.
          String playlistId = sourcePlaylist.id;
          boolean saveAfterExpanding = false;
          // A missing resource id defaults to 0, and getStringArray(0) throws
          // Resources.NotFoundException.
          int filesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
          // A null file name passes this check, and savePlaylist then reports ERROR_SAVING.
          if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            saveAfterExpanding = true;
          Playlist expandedPlaylist;
          // This check runs before any resource is read. A later cancel is caught by the expander
          // check after expansion.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, sourcePlaylist.id);
            // Returning here also skips any save that was asked for.
            return;
          }
          else
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Stored in the field so a cancel on the main thread can reach the running
              // expansion.
              this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
              if (this.expander != null)
              {
                // The arrays are read in this order and passed to expand in the same order. An
                // exception from getStringArray leaves the stored status at EXPANDING.
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The source metadata is copied onto the expander so the built playlist carries
                // it.
                expander.author = sourcePlaylist.author;
                expander.description = sourcePlaylist.description;
                expander.artwork = sourcePlaylist.artwork;
                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              // A null Resources leads to ERROR_EXPANDING below.
              expandedPlaylist = null;
            }
          }
          // Checked after expanding, so a cancel during expansion discards its result.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            // EXPANDED is stored before AudioService is told and before the broadcast.
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist before it is made current.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory("android.intent.category.DEFAULT");
            // The expanded playlist replaces the source as current before the broadcast, so a
            // following SAVE or EXPAND uses it.
            setPendingPlaylist(expandedPlaylist);
            expandedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            this.broadcaster.sendBroadcast(expandedIntent);
            if (saveAfterExpanding)
            {
              // Saving runs after the EXPANDED broadcast, so listeners learn of the expansion even
              // if the save fails.
              savePlaylist(expandedPlaylist, fileName);
              return;
            }
          }
          else
          {
            // Reached when getResources returned null.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendError(null, playlistId);
          }
          return;
        }
        // Without a current playlist there is nothing to expand.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        // Neither a file name nor an id is sent, since no source playlist exists.
        sendError(null, null);
        return;
      }
      if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist either sets SAVING again and then SAVED, or sets ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist is current. A null playlist reports ERROR_SAVING.
        savePlaylist(getLoadedPlaylist(), intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME"));
      }
      // CANCEL is handled in onStartCommand
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Handled here because onHandleIntent would only see CANCEL after the running work finished.
    // The intent is still passed to super and queued, and onHandleIntent ignores it.
    if ((intent != null) && ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869307_380ff5e968.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // The flag is never reset in this instance.
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      // stopSelf leads to onDestroy, which also cancels a pending or running expander.
      stopSelf();
    }
    // super queues the intent and returns IntentService's start mode.
    return super.onStartCommand(intent, flags, startId);
  }
}
