/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step is also written to a status value
 * in SharedPreferences, which the static helpers read from any context. A static shared playlist
 * links the stages: a load or expand stores its result there, an expand uses it as the template,
 * and a save writes it out. Cancel requests arrive on the main thread in onStartCommand(). They
 * mark the loader and expander held in volatile fields, and the worker checks those marks once
 * load or expand returns.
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

public class Shoutcastradio_1608869284_71064e970c_PlaylistManager extends IntentService
{
  private volatile Playlist.PlaylistLoader loader; //Used by loader thread, plus to cancel from either UI thread or onDestroy()
  private volatile Playlist.PlaylistExpander expander; //Used by service thread, plus to cancel from either UI or service thread
  private volatile boolean cancelled; //Set when a cancel request arrives
  /**
   * Mirrors the last value given to setStatus(), so the broadcast helpers can put its name into
   * their extras without reading preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcaster;

  //Playlist handed to other components through this static instead of an Intent extra
  private static Playlist sharedPlaylist;


  public Shoutcastradio_1608869284_71064e970c_PlaylistManager()
  {
    // Names the single worker thread that runs onHandleIntent() for every queued request.
    super("Shoutcastradio_1608869284_71064e970c_PlaylistManager");
  }


  @Override
  public void onCreate()
  {
    super.onCreate();
    // onCreate() runs before any intent is handled, so every broadcast helper can rely on this
    // being set.
    broadcaster = LocalBroadcastManager.getInstance(this);
  }


  @Override
  public void onDestroy()
  {
    //Cancel loader and expander cleanly
    //Will already have been cancelled if service stopped by 'cancel'
    if(status != PlaylistStatus.SAVING)
    {
      if(loader != null && (loader.isPending() || loader.isRunning()))
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if(expander != null && ((expander.isPending() || expander.isRunning())))
      expander.cancel();

    super.onDestroy();
  }


  @Override
  protected void onHandleIntent(Intent iIntent)
  {
    if(iIntent != null)
    {
      final String action = iIntent.getAction();

      if(ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);

        final String filename = iIntent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day when the extra is absent; createLoadIntent() passes 0, which turns
        // the age check off.
        final long max_age = iIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        Playlist playlist = null;

        // A missing or empty filename fails at once with ERROR_LOADING; a null name is left out of
        // the error broadcast, while an empty one is included.
        if(filename != null && !"".equals(filename))
          playlist = loadPlaylist(filename, max_age);
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        // Cancel flags are set from the main thread while load() runs, so they are checked only
        // after it returns; a cancelled loader also makes loadPlaylist() return null.
        if(cancelled || (loader != null && loader.isCancelled())||(expander != null && expander.isCancelled()) ) //Successfully cancelled
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        // A null result here means STALE, NOT_FOUND or ERROR_LOADING, and the not-loaded broadcast
        // carries whichever of these it was.
        if(playlist != null)
        {
          broadcastPlaylistLoaded(playlist, filename);
        }
        else
        {
          //Playlist not loaded successfully (for any reason except manual cancellation) 
          broadcastPlaylistNotLoaded(filename);
        }
      }
      else if(ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);

        // Expanding needs a playlist already stored by an earlier load, expand or
        // setSharedPlaylist() call.
        Playlist template = getSharedPlaylist();
        if(template == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        // Kept so the error broadcasts further down can still name the template's playlist.
        String matchPlaylistId = template.id;
        final int filesResId = iIntent.getIntExtra(EXTRA_FILES_RES_ID, NO_RES_ID);
        final int titlesResId = iIntent.getIntExtra(EXTRA_TITLES_RES_ID, NO_RES_ID);
        final int descriptionsResId = iIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, NO_RES_ID);
        final int trackTypesResId = iIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, NO_RES_ID);
        final String filename = iIntent.getStringExtra(EXTRA_FILENAME);
        // A null filename also passes the empty check here, so with the flag set savePlaylist()
        // runs and ends in ERROR_SAVING.
        final boolean saveAfterExpanding = (!"".equals(filename) && iIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

        Playlist playlist = null;
        // Covers a cancel that arrived before expansion started.
        if(cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, template.id);
          return;
        }
        else if(template != null)
        {
          Resources resources = getResources();
          if(resources != null)
          {
            // Stored in the field before expand() runs, so onStartCommand() or onDestroy() can
            // cancel it mid-expansion.
            expander = new Playlist.PlaylistExpander(template.id, template.name);
            if(expander != null)
            {
              // The four arrays are read from app resources and handed to expand() together.
              final String[] files = resources.getStringArray(filesResId);
              final String[] titles = resources.getStringArray(titlesResId);
              final String[] descriptions = resources.getStringArray(descriptionsResId);
              final String[] trackTypes = resources.getStringArray(trackTypesResId);

              // Artist, genre, album and artwork come from the template, not from the resource
              // arrays.
              expander.artist = template.artist;
              expander.genre = template.genre;
              expander.album = template.album;
              expander.artwork = template.artwork;
              playlist = expander.expand(files, titles, descriptions, trackTypes).build();
            }
          }
        }

        // expand() can return a playlist even after a cancel, so the cancel check comes before the
        // result is used.
        if(expander != null && (expander.isCancelled())) //Cancelled
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, matchPlaylistId);
          return;
        }
        if(playlist != null) //null playlist means error
        {
          // Order matters: the status is set first, AudioService gets the playlist, the broadcast
          // then replaces the shared playlist, and an optional save finally moves the status on to
          // SAVING and then SAVED or ERROR_SAVING.
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService is given the expanded playlist.
          AudioService.onPlaylistExpanded(playlist);
          if(playlist != null)
            broadcastPlaylistExpanded(playlist);
          if(saveAfterExpanding)
            savePlaylist(playlist, filename);
        }
        else
        {
          //Error expanding
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, matchPlaylistId);
        }
      }
      else if(ACTION_SAVE.equals(action)) //Save already-expanded shared playlist
      {
        // Saves whatever playlist is shared right now; if none is shared, savePlaylist() reports
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);

        final String filename = iIntent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(getSharedPlaylist(), filename);
      }
      else if(ACTION_CANCEL.equals(action))
      {
        //Handled in onStartCommand()
      }
    }
  }


  /**
   * Returns the playlist only if it loaded, was not cancelled, and is not older than iMaxAge.
   * Otherwise it returns null, with status STALE, NOT_FOUND or ERROR_LOADING. Cancelled loads
   * leave the status unchanged.
   */
  private Playlist loadPlaylist(final String iFilename, final long iMaxAge)
  {
    Playlist retVal = null;

    loader = new Playlist.PlaylistLoader(); //Save 'loader' in instance scope so it can be cancelled from another thread

    if(loader != null)
    {
      try
      {
        // The time is taken before load() starts, and age is measured from it: with the one-day
        // default of 86,400,000 ms, a file stamped two hours earlier has an age of 7,200,000 and
        // is FRESH.
        final long starting_time = System.currentTimeMillis();
        loader.load(this, iFilename);
        // A load that was cancelled but did not fail matches neither branch, so the status stays
        // LOADING.
        if((!loader.isCancelled() && !loader.isFailed()))  //Loaded successfully
        {
          final long age = starting_time - loader.timestamp;
          // A negative age, from a timestamp later than the start time, counts as STALE unless
          // iMaxAge is 0 or less.
          if(iMaxAge <= 0 || (age >= 0 && age <= iMaxAge)) //Not too old
          {
            retVal = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(retVal);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if(loader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch(FileNotFoundException ex)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch(IOException ex)
      {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return retVal;
  }


  /**
   * Wraps the playlist in a loader to write it, ending with SAVED and a saved broadcast, or with
   * ERROR_SAVING and an error broadcast when input is missing or the write throws.
   */
  private void savePlaylist(final Playlist iPlaylist, final String iFilename)
  {
    boolean success = true;

    if(iPlaylist == null || iFilename == null || "".equals(iFilename))
    {
      success = false;
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);

      // Storing the writer in the loader field lets a cancel request mark it too.
      loader = new Playlist.PlaylistLoader(iPlaylist);
      if(loader == null)
        return;
      try
      {
        loader.save(this, iFilename);
      }
      catch(IOException e)
      {
        //Error saving file
        e.printStackTrace();
        success = false;
      }
    }

    if(success)
    {
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(iFilename);
    }
    else
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(iFilename, null);
    }
  }


  /**
   * The current status name tells receivers which failure happened; filename and playlist id are
   * added only when known.
   */
  private void broadcastError(String iFilename, String iPlaylistId)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if(iFilename != null)
      intent.putExtra(EXTRA_FILENAME, iFilename);
    if(iPlaylistId != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, iPlaylistId);
    broadcaster.sendBroadcast(intent);
  }


  private void broadcastPlaylistLoaded(final Playlist iPlaylist, final String iFilename)
  {
    if(iPlaylist == null)
      return;
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The playlist goes to the static field before the broadcast, because the intent carries only
    // its id and filename; receivers fetch the object with getSharedPlaylist().
    setSharedPlaylist(iPlaylist);
    intent.putExtra(EXTRA_FILENAME, iFilename);
    intent.putExtra(EXTRA_PLAYLIST_ID, iPlaylist.id);
    broadcaster.sendBroadcast(intent);
  }


  private void broadcastPlaylistNotLoaded(final String iFilename)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status extra gives the reason (STALE, NOT_FOUND or ERROR_LOADING).
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, iFilename);
    broadcaster.sendBroadcast(intent);
  }


  private void broadcastPlaylistExpanded(final Playlist iPlaylist)
  {
    if(iPlaylist == null)
      return;
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // As with loading, receivers fetch the expanded playlist through the static field, and the
    // intent carries only its id.
    setSharedPlaylist(iPlaylist);
    intent.putExtra(EXTRA_PLAYLIST_ID, iPlaylist.id);
    broadcaster.sendBroadcast(intent);
  }


  private void broadcastPlaylistSaved(final String iFilename)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, iFilename);
    broadcaster.sendBroadcast(intent);
  }


  /**
   * Runs on the main thread even while the worker is busy, which is why cancellation is done here
   * and not in onHandleIntent().
   */
  @Override
  public int onStartCommand(Intent iIntent, int iFlags, int iStartId)
  {
    //Handles possible 'cancel' case. All other cases are handled by default onStartCommand() behaviour (handing Intent off to worker thread)
    if(iIntent != null)
    {
      final String action = iIntent.getAction();
      if(ACTION_CANCEL.equals(action))
      {
        cancelled = true;
        if(loader != null)
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if(expander != null)
          expander.cancel();
        // stopSelf() leads to onDestroy(), which skips work that is already cancelled.
        stopSelf(); //Stop service immediately (don't wait for thread to auto-terminate)
      }
    }

    // The cancel intent is still queued to the worker, where onHandleIntent() does nothing with
    // it.
    return super.onStartCommand(iIntent, iFlags, iStartId);
  }


  /**
   * commit() writes synchronously, so other components polling getStatus() see the new value at
   * once.
   */
  private void setStatus(PlaylistStatus iStatus)
  {
    status = iStatus;
    putStatus(STATUS, iStatus);
  }


  private void putStatus(String iKey, PlaylistStatus iValue)
  {
    SharedPreferences prefs = getSharedPreferences(LOCAL_PREFS, MODE_PRIVATE);
    if(prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if(editor != null)
      {
        editor.putString(iKey, iValue.name());
        editor.commit();
      }
    }
  }


  public static String getPrefix()
  {
    return ACTION_PREFIX;
  }


  static Playlist getSharedPlaylist()
  {
    return sharedPlaylist;
  }


  static void setSharedPlaylist(Playlist iPlaylist)
  {
    sharedPlaylist = iPlaylist;
  }


  /**
   * Gives UNKNOWN when no status was ever stored; otherwise the stored name is turned back into
   * the enum.
   */
  static PlaylistStatus getStatus(ContextWrapper iWrapper)
  {
    PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = iWrapper.getSharedPreferences(LOCAL_PREFS, MODE_PRIVATE);
    if(prefs != null && prefs.contains(STATUS))
      retVal = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    return retVal;
  }


  static boolean isExpanding(ContextWrapper iWrapper)
  {
    return (getStatus(iWrapper) == PlaylistStatus.EXPANDING);
  }


  /**
   * These helpers read the stored status, so they reflect only the last step recorded, not whether
   * the service is still running.
   */
  static boolean isLoadingOrExpanding(ContextWrapper iWrapper)
  {
    PlaylistStatus status = getStatus(iWrapper);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }


  static boolean isSavingOrExpanding(ContextWrapper iWrapper)
  {
    PlaylistStatus status = getStatus(iWrapper);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  private static final String ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.";
  public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
  static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
  static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
  static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  private static final String LOCAL_PREFS = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager";
  private static final String STATUS = "STATUS";

  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD"; //Load playlist from system storage
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND"; //Expand shared (sparse) playlist instance into full playlist
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE"; //Save currently-shared playlist to file in system storage
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL"; //Cancel any ongoing action (load, expand or save)
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int before widening to long.
   */
  private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; //One day
  private static final int NO_RES_ID = 0;


  //Helper method(s) for creating own Intents to start this service
  static Intent createLoadIntent(Context iContext, String iFilename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, iContext, Shoutcastradio_1608869284_71064e970c_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, iFilename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0); //No maximum age
    return intent;
  }
}
