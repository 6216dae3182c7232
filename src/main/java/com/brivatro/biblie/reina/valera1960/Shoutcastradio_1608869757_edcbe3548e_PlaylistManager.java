/*
 * Runs playlist work on a single background queue: load intents read a saved playlist file, expand
 * intents build a fuller playlist from string-array resources, save intents write the current
 * playlist, and cancel intents stop whatever is running. Each step records a PlaylistStatus twice:
 * in a volatile field, which the broadcasts use, and in shared preferences under "STATUS", which
 * the static isLoading/isSaving/isExpanding queries read from any context. Results go out as local
 * broadcasts that carry the filename, the playlist id and the status name. The static mPlaylist
 * holds the last loaded or expanded playlist, and expand and save read it, so a load or
 * setCurrentPlaylist must come first. Cancel intents are caught in onStartCommand, on the main
 * thread, before they are queued, so they can reach a loader or expander while the worker thread
 * is still busy.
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

public class Shoutcastradio_1608869757_edcbe3548e_PlaylistManager extends IntentService
{
  /**
   * Action and broadcast names use this prefix, but extras use EXTRA_PREFIX, so receivers must
   * match each string exactly; getActionPrefix returns this one.
   */
  private static final String ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager.";
  private static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.";
  /**
   * Preferences file holding the single "STATUS" key that setStatus writes and getStatus reads.
   */
  private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869757_edcbe3548e.PlaylistManager";
  private static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  private static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.FILES_RES_ID";
  private static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  private static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  private static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  private static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  private static final String LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
  private static final String EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";
  private static final String SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
  private static final String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";
  private static final String PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";
  private static final String FILENAME_EXTRA = EXTRA_PREFIX + "extra.FILENAME";
  private static final String STATUS_EXTRA = EXTRA_PREFIX + "extra.STATUS";
  /**
   * Value in milliseconds; onHandleIntent uses 86400000 (24 hours) when the extra is absent, and
   * createLoadIntent sets 0, which turns the age check off.
   */
  private static final String MAX_AGE_EXTRA = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  /**
   * Static, so the playlist stays set after this service instance is destroyed and is shared with
   * the next one and with setCurrentPlaylist/getCurrentPlaylist callers.
   */
  private static Playlist mPlaylist;
  /**
   * Written on the worker thread and read by onDestroy and broadcastError; volatile so each thread
   * sees the latest value.
   */
  private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
  /**
   * Set from onStartCommand on the main thread and read by the load and expand branches on the
   * worker thread.
   */
  private volatile boolean mCancelled;
  private LocalBroadcastManager mBroadcaster;
  /**
   * Volatile because onStartCommand and onDestroy, on the main thread, cancel whichever loader or
   * expander the worker thread last stored here.
   */
  private volatile Playlist.PlaylistLoader mLoader;
  private volatile Playlist.PlaylistExpander mExpander;

  public Shoutcastradio_1608869757_edcbe3548e_PlaylistManager()
  {
    // The name passed to IntentService is used for its worker thread.
    super(Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.class.getSimpleName());
  }

  static Intent createLoadIntent(Context context, String filename)
  {
    // An explicit intent to this service; with max age 0 a file of any age is accepted as FRESH.
    Intent loadIntent = new Intent(LOAD_ACTION, null, context, Shoutcastradio_1608869757_edcbe3548e_PlaylistManager.class);
    loadIntent.putExtra(FILENAME_EXTRA, filename);
    loadIntent.putExtra(MAX_AGE_EXTRA, 0L);
    return loadIntent;
  }

  /**
   * Returns null when the file is missing, unreadable, stale, cancelled or failed. Cancelled
   * reads change no status, so the status stays LOADING; failed reads give ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;
    // A new loader for each call, stored in the field so that a cancel arriving on the main thread
    // can mark it cancelled mid-load.
    mLoader = new Playlist.PlaylistLoader();
    if (mLoader != null)
      try
      {
        // The clock is read before loading so the time the load takes does not count toward the
        // file's age.
        long startLoadingFromUrl = System.currentTimeMillis();
        mLoader.load(this, filename);
        if (!mLoader.isCancelled() && !mLoader.isFailed())
        {
          // Example: load starts at 10000, the file's timestamp is 4000, so age is 6000; with
          // maxAge 5000 this is STALE, with maxAge 0 it loads.
          long age = startLoadingFromUrl - this.mLoader.timestamp;
          // A positive maxAge rejects playlists older than maxAge or dated in the future
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.mLoader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService gets the playlist here, before onHandleIntent stores it in mPlaylist and
          // sends the loaded broadcast.
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (mLoader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
        return playlist;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return playlist;
  }

  /**
   * Reads the persisted value, so it answers even when no service instance is running; a stored
   * string that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    if ((prefs != null) && (prefs.contains("STATUS")))
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    mPlaylist = playlist;
  }

  /**
   * A null playlist, or a null or empty filename, skips the write and goes straight to
   * ERROR_SAVING plus an error broadcast; an IOException ends the same way.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.mLoader = new Playlist.PlaylistLoader(playlist);
      if (this.mLoader == null)
        return;
      try
      {
        this.mLoader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * commit() writes synchronously, so the preference already holds the new status when the next
   * step or broadcast runs.
   */
  private void setStatus(PlaylistStatus status)
  {
    mStatus = status;
    saveStatusPref("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent playlistLoaded = new Intent();
    playlistLoaded.setAction(PLAYLIST_SAVED_BROADCAST);
    playlistLoaded.addCategory("android.intent.category.DEFAULT");
    playlistLoaded.putExtra(FILENAME_EXTRA, filename);
    this.mBroadcaster.sendBroadcast(playlistLoaded);
  }

  private void saveStatusPref(String key, PlaylistStatus value)
  {
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * The status extra is read from mStatus when the broadcast is sent, so each caller sets the
   * error status first.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent error = new Intent();
    error.setAction(ERROR_BROADCAST);
    error.addCategory("android.intent.category.DEFAULT");
    error.putExtra(STATUS_EXTRA, mStatus.name());
    if (filename != null)
      error.putExtra(FILENAME_EXTRA, filename);
    if (playlistId != null)
      error.putExtra(PLAYLIST_ID_EXTRA, playlistId);
    this.mBroadcaster.sendBroadcast(error);
  }

  static Playlist getCurrentPlaylist()
  {
    return mPlaylist;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    // EXPANDING also counts as loading here.
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    // EXPANDING also counts as saving, since an expand can end with a save.
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper uses this instance, so none may run before onCreate.
    this.mBroadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader is left alone while SAVING so that destroying the service does not cut off a save;
    // otherwise a running or pending loader is marked cancelled through its state field.
    if ((mStatus != PlaylistStatus.SAVING) && (this.mLoader != null) && ((this.mLoader.isRunning()) || (this.mLoader.isPending())))
      this.mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.mExpander != null) && ((this.mExpander.isRunning()) || (this.mExpander.isPending())))
      this.mExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    String action = intent.getAction();
    if (LOAD_ACTION.equals(action))
    {
      // LOADING is persisted before the filename is checked, so a bad request still passes briefly
      // through LOADING before ERROR_LOADING.
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra(FILENAME_EXTRA);
      long maxAge = intent.getLongExtra(MAX_AGE_EXTRA, 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAge);
      // Checked after loading: the cancel flag, a cancelled loader, or an expander left cancelled
      // by an earlier cancel all give CANCELLED_LOADING, even when a playlist was read, and
      // mPlaylist is left unchanged.
      if ((mCancelled) || ((this.mLoader != null) && (this.mLoader.isCancelled())) || ((this.mExpander != null) && (this.mExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist == null)
      {
        // The status that explains the failure travels with the broadcast: NOT_FOUND, STALE
        // or ERROR_LOADING.
        Intent playlistNotLoaded = new Intent();
        playlistNotLoaded.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
        playlistNotLoaded.addCategory("android.intent.category.DEFAULT");
        playlistNotLoaded.putExtra(STATUS_EXTRA, mStatus.name());
        playlistNotLoaded.putExtra(FILENAME_EXTRA, filename);
        this.mBroadcaster.sendBroadcast(playlistNotLoaded);
        return;
      }
      if (playlist != null)
      {
        Intent playlistLoaded = new Intent();
        playlistLoaded.setAction(PLAYLIST_LOADED_BROADCAST);
        playlistLoaded.addCategory("android.intent.category.DEFAULT");
        // mPlaylist is set before the broadcast, so receivers that call getCurrentPlaylist see the
        // new playlist.
        mPlaylist = playlist;
        playlistLoaded.putExtra(FILENAME_EXTRA, filename);
        playlistLoaded.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
        this.mBroadcaster.sendBroadcast(playlistLoaded);
        return;
      }
    }
    else if (EXPAND_ACTION.equals(action))
    {
      // Expansion starts from the static mPlaylist, not from anything in the intent.
      setStatus(PlaylistStatus.EXPANDING);
      Playlist playlist = mPlaylist;
      if (playlist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlist.id;
      // A missing resource-id extra gives 0, which getStringArray rejects with
      // Resources.NotFoundException.
      int filesActivity = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
      int titlesActivity = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
      int descActivity = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
      int typesActivity = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
      String filename = intent.getStringExtra(FILENAME_EXTRA);
      boolean savePlaylist = false;
      // A save follows only when the flag is set and the filename is not empty; a null filename
      // passes this test, but savePlaylist then reports ERROR_SAVING.
      if (!"".equals(filename))
        savePlaylist = intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
      Resources res = null;
      Playlist expanded = null;
      if (mCancelled)
      {
        expanded = null;
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      }
      else if (playlist != null)
      {
        res = getResources();
        if (res != null)
        {
          // The expander keeps the current playlist's id, name, description, artwork, author and
          // category, and takes the four resource arrays as its track data.
          this.mExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
          if (this.mExpander != null)
          {
            String[] files = res.getStringArray(filesActivity);
            String[] titles = res.getStringArray(titlesActivity);
            String[] descriptions = res.getStringArray(descActivity);
            String[] trackTypes = res.getStringArray(typesActivity);
            this.mExpander.description = playlist.description;
            this.mExpander.artwork = playlist.artwork;
            this.mExpander.author = playlist.author;
            this.mExpander.category = playlist.category;
            expanded = this.mExpander.expand(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // A cancel that arrives during expand() is caught here, before the result is published.
      if ((this.mExpander != null) && (this.mExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expanded != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService receives the expanded playlist, the same one mPlaylist becomes.
        AudioService.onPlaylistExpanded(expanded);
        if (expanded != null)
        {
          Intent playlistExpanded = new Intent();
          playlistExpanded.setAction(PLAYLIST_EXPANDED_BROADCAST);
          playlistExpanded.addCategory("android.intent.category.DEFAULT");
          // mPlaylist is replaced before the broadcast, so receivers see the expanded playlist.
          mPlaylist = expanded;
          playlistExpanded.putExtra(PLAYLIST_ID_EXTRA, expanded.id);
          this.mBroadcaster.sendBroadcast(playlistExpanded);
        }
        // The save runs after the expanded broadcast and reports on its own, with a SAVED or error
        // broadcast.
        if (savePlaylist)
          savePlaylist(expanded, filename);
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
    }
    else if (SAVE_ACTION.equals(action))
    {
      // Saves whatever mPlaylist holds; if it is null, savePlaylist reports ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(mPlaylist, intent.getStringExtra(FILENAME_EXTRA));
    }
    else if (CANCEL_ACTION.equals(action))
    {
      // Cancelling is handled in onStartCommand
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && (CANCEL_ACTION.equals(intent.getAction())))
    {
      // Runs on the main thread while the worker may be busy, so the flag and the cancel calls
      // reach a load or expand already in progress.
      mCancelled = true;
      if (this.mLoader != null)
        this.mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.mExpander != null)
        this.mExpander.cancel();
      // stopSelf asks the service to stop; the cancel intent is still handed to super and reaches
      // the empty CANCEL branch.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
