/*
 * Runs as an IntentService that loads, expands and saves one playlist, handling LOAD, EXPAND and
 * SAVE intents one at a time on its worker thread. The playlist lives in a static field shared by
 * every instance, so EXPAND and SAVE act on what an earlier LOAD, EXPAND or setPlaylist stored
 * there. CANCEL is caught in onStartCommand on the main thread, where it flags the running loader
 * or expander and stops the service. Each step writes its status to SharedPreferences, which the
 * static getStatus and is* helpers read. Results go out as local broadcasts carrying filename,
 * playlist id or status extras.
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

public class Shoutcastradio_1608869693_c0aa05c326_PlaylistManager extends IntentService
{
  /**
   * Also returned by getPrefix(); every action and broadcast name below starts with it.
   */
  private static final String ACTION_PREFIX =
    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager.";

  // extras use a shorter prefix than the actions and broadcasts
  private static final String EXTRA_PREFIX =
    "com.brivatro.biblie.reina.valera1960.PlaylistManager.";

  /**
   * The preferences file that saveStatus writes and getStatus reads, both under the key "STATUS".
   */
  private static final String PREFS_NAME =
    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869693_c0aa05c326.PlaylistManager";

  /**
   * Actions share ACTION_PREFIX. Extra keys use EXTRA_PREFIX, so senders and receivers must use
   * these constants rather than build keys from getPrefix().
   */
  static final String ACTION_CANCEL =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX + "action.CANCEL";
  static final String ACTION_EXPAND =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX + "action.EXPAND";
  static final String ACTION_LOAD =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX + "action.LOAD";
  static final String ACTION_SAVE =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX + "action.SAVE";

  /**
   * Sent through LocalBroadcastManager, so only receivers registered inside this app process get
   * them.
   */
  static final String ACTION_PLAYLIST_EXPANDED =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  static final String ACTION_PLAYLIST_LOADED =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  static final String ACTION_PLAYLIST_NOT_LOADED =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  static final String ACTION_PLAYLIST_SAVED =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  static final String ACTION_ERROR =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX + "broadcast.ERROR";

  /**
   * These four extras name string array resources for EXPAND; a missing extra reads as 0.
   */
  static final String EXTRA_DESCRIPTIONS_RES_ID =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_FILENAME =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PREFIX + "extra.FILENAME";
  static final String EXTRA_FILES_RES_ID =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PREFIX + "extra.FILES_RES_ID";
  /**
   * A value of 0 or less turns off the age check in loadPlaylist.
   */
  static final String EXTRA_MAX_AGE_MILLISECS =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  static final String EXTRA_PLAYLIST_ID =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PREFIX + "extra.PLAYLIST_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  static final String EXTRA_STATUS =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PREFIX + "extra.STATUS";
  static final String EXTRA_TITLES_RES_ID =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PREFIX + "extra.TITLES_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID =
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

  /**
   * Set in onCreate; every broadcast method sends through it.
   */
  private LocalBroadcastManager broadcaster;
  /**
   * Static, so it outlives a single intent and service instance; EXPAND and SAVE work on whatever
   * the last LOAD, EXPAND or setPlaylist left here.
   */
  private static Playlist currentPlaylist;
  /**
   * Written on the main thread by a CANCEL in onStartCommand and read on the worker thread, hence
   * volatile.
   */
  private volatile boolean cancelled;
  /**
   * Reached from onStartCommand and onDestroy on the main thread while onHandleIntent uses it on
   * the worker thread.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Mirrors the last value that setStatus persisted; stays UNKNOWN until the first setStatus.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Shoutcastradio_1608869693_c0aa05c326_PlaylistManager()
  {
    super("Shoutcastradio_1608869693_c0aa05c326_PlaylistManager");
  }

  /**
   * Sets the maximum age to 0, so a load started with this intent never reports STALE, whatever
   * the file's timestamp.
   */
  static Intent createLoadIntent(final Context context,
    final String filename)
  {
    Intent intent = new Intent(
      Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_LOAD, null,
      context, Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.class);

    intent.putExtra(
      Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_FILENAME,
      filename);

    intent.putExtra(
      Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
      0L);

    return intent;
  }

  @Override
  public final void onCreate()
  {
    super.onCreate();
    // onCreate runs before any onHandleIntent, so broadcaster is set before any broadcast is sent.
    this.broadcaster =
      LocalBroadcastManager.getInstance(
        this);
  }

  @Override
  public final void onDestroy()
  {
    // A loader that belongs to a save in progress is not marked cancelled; any other running
    // loader is.
    if ((this.status != PlaylistStatus.SAVING) &&
      (this.loader != null) &&
      (this.loader.isRunning()))
    {
      this.loader.state =
        Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    // The expander is also cancelled while it is still pending, not only while it runs.
    if ((this.expander != null) &&
      ((this.expander.isRunning()) || (this.expander.isPending())))
    {
      this.expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected final void onHandleIntent(final Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();

      if (Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_LOAD.equals(action))
        {
        // Persisted before the work starts, so isLoadingOrExpanding returns true for the whole
        // load.
        this.setStatus(PlaylistStatus.LOADING);

        final String filename = intent
          .getStringExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_FILENAME);
        // Without the extra, the default is 86400000 ms (24 hours).
        final long maxAgeMillisecs = intent
          .getLongExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
          86400000);

        // An empty or missing filename ends with an ERROR broadcast and no NOT_LOADED broadcast.
        if ((filename == null) ||
          ("".equals(filename)))
        {
          this.setStatus(PlaylistStatus.ERROR_LOADING);
          this.broadcastError(filename, null);

          return;
        }

        final Playlist playlist = this.loadPlaylist(filename,
          maxAgeMillisecs);

        // Cancellation wins even when a playlist came back: status becomes CANCELLED_LOADING,
        // replacing whatever loadPlaylist set, and currentPlaylist keeps its old value.
        if (((this.cancelled) ||
          ((this.loader != null) && (this.loader.isCancelled()))) ||
          ((this.expander != null) && (this.expander.isCancelled())))
        {
          this.setStatus(PlaylistStatus.CANCELLED_LOADING);
          this.broadcastError(filename, null);

          return;
        }

        // A non-null result means loadPlaylist has already set FRESH and told AudioService.
        if (playlist != null)
        {
          if (playlist != null)
          {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // Stored before the broadcast, so a receiver calling getPlaylist() already sees
            // the new playlist.
            Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.currentPlaylist =
              playlist;
            broadcastIntent.putExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_FILENAME,
              filename);
            broadcastIntent.putExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PLAYLIST_ID,
              playlist.id);

            this.broadcaster.sendBroadcast(
              broadcastIntent);
          }
        }
        else
        {
          final Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Tells receivers why nothing came back: STALE, NOT_FOUND or ERROR_LOADING.
          broadcastIntent
            .putExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_STATUS,
              this.status.name());
          broadcastIntent.putExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_FILENAME,
            filename);

          this.broadcaster.sendBroadcast(
            broadcastIntent);
        }
      }
      else if (Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_EXPAND
        .equals(action))
      {
        // EXPAND needs a playlist already in currentPlaylist; it does not load one itself.
        this.setStatus(PlaylistStatus.EXPANDING);

        final Playlist playlist = Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.currentPlaylist;

        if (playlist == null)
        {
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, null);

          return;
        }

        final String playlistId = playlist.id;
        // Each of the four ids must name a string array resource; the default 0 names none.
        final int filesResId = intent
          .getIntExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_FILES_RES_ID,
          0);

        final int titlesResId = intent
          .getIntExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_TITLES_RES_ID,
          0);

        final int descriptionsResId = intent
          .getIntExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
          0);

        final int trackTypesResId = intent
          .getIntExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
          0);

        final String filename = intent
          .getStringExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_FILENAME);

        // A null filename still reads the extra, because !"".equals(null) is true; savePlaylist
        // later rejects the null with ERROR_SAVING.
        boolean saveAfterExpanding = (!"".equals(filename) ?
          intent
            .getBooleanExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
            false) :
          false);
        Playlist expandedPlaylist = null;
        final Resources resources = this.cancelled ?
          null :
        (playlist != null ?
          this.getResources() :
        null);

        // A CANCEL that arrived before expansion started ends here, before any expander exists.
        if (this.cancelled)
        {
          this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          this.broadcastError(null, playlist.id);

          return;
        }
        else if ((playlist != null) &&
          (resources != null))
        {
          // Stored in the field rather than a local so that CANCEL and onDestroy can reach it
          // while expand runs.
          this.expander =
            new Playlist.PlaylistExpander(
              playlist.id,
              playlist.name);

          if (this.expander != null)
          {
            // The four arrays are passed to expand in the order files, titles, descriptions, track
            // types.
            String[] audioItemFiles =
              resources.getStringArray(
                filesResId);
            String[] audioItemTitles =
              resources.getStringArray(
                titlesResId);
            String[] audioItemDescriptions =
              resources.getStringArray(
                descriptionsResId);
            String[] audioItemTrackTypes =
              resources.getStringArray(
                trackTypesResId);

            final Playlist.PlaylistExpander playlistExpander = this.expander;
            // Metadata from the loaded playlist is copied onto the expander, so the built playlist
            // carries it.
            playlistExpander.author =
              playlist.author;
            playlistExpander.category =
              playlist.category;
            playlistExpander.description =
              playlist.description;
            playlistExpander.artwork =
              playlist.artwork;

            expandedPlaylist =
              playlistExpander
               .expand(
                  audioItemFiles,
                  audioItemTitles,
                  audioItemDescriptions,
                  audioItemTrackTypes)
                .build();
          }
        }

        // Checked after expand returns: a cancelled expansion discards expandedPlaylist even if it
        // was built. playlistId comes from the input playlist.
        if ((this.expander != null) &&
          (this.expander.isCancelled()))
        {
          this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          this.broadcastError(null, playlistId);

          return;
        }
        else if (expandedPlaylist != null)
        {
          // AudioService hears about the result before currentPlaylist is replaced and before the
          // broadcast goes out.
          this.setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(
            expandedPlaylist);

          if (expandedPlaylist != null)
          {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // From here on, a later SAVE writes the expanded playlist, not the loaded one.
            Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.currentPlaylist =
              expandedPlaylist;
            broadcastIntent.putExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PLAYLIST_ID,
              expandedPlaylist.id);

            this.broadcaster.sendBroadcast(
              broadcastIntent);
          }

          // The save runs after the EXPANDED broadcast and sends its own SAVED or ERROR broadcast;
          // status moves from EXPANDED to SAVING.
          if (saveAfterExpanding)
          {
            this.savePlaylist(expandedPlaylist,
              filename);
          }

          return;
        }

        // Reached when expansion produced no playlist without being cancelled.
        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
        this.broadcastError(null, playlistId);
      }
      else if (Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_SAVE
        .equals(action))
      {
        // SAVE writes whatever currentPlaylist holds; a null there gives ERROR_SAVING inside
        // savePlaylist.
        this.setStatus(PlaylistStatus.SAVING);
        this.savePlaylist(
          Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.currentPlaylist,
          intent
            .getStringExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_FILENAME));
      }
      else if (Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_CANCEL
        .equals(action))
      {
        // handled in onStartCommand
      }
    }
  }

  /**
   * Runs on the main thread for every start, while onHandleIntent waits behind the current intent,
   * so CANCEL can interrupt work already running. The CANCEL intent still goes to super and is
   * queued, and onHandleIntent does nothing with it.
   */
  @Override
  public final int onStartCommand(final Intent intent,
    final int flags,
    final int startId)
  {
    if ((intent != null) &&
      (Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_CANCEL
        .equals(intent
          .getAction())))
    {
      this.cancelled = true;

      if (this.loader != null)
      {
        this.loader.state =
          Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if (this.expander != null)
      {
        this.expander.cancel();
      }

      this.stopSelf();
    }

    return super.onStartCommand(
      intent,
      flags,
      startId);
  }

  /**
   * Returns a playlist only when the load neither failed nor was cancelled and the file is fresh
   * enough; in every other case it returns null with a status set. For example, with maxAge
   * 86400000 and a timestamp 90000000 ms before now, age 90000000 > 86400000 gives STALE. A
   * timestamp later than now gives a negative age, which also counts as STALE.
   */
  private Playlist loadPlaylist(final String filename,
    final long maxAgeMillisecs)
  {
    Playlist playlist = null;

    this.loader = new Playlist.PlaylistLoader();

    if (this.loader != null)
    {
      try
      {
        // Taken before the load, so the time the load itself takes does not count toward the
        // file's age.
        final long now = System.currentTimeMillis();

        this.loader.load(
          this,
          filename);

        // A cancelled load that did not fail leaves status at LOADING; onHandleIntent then sets
        // CANCELLED_LOADING.
        if ((this.loader.isCancelled()) || (this.loader.isFailed()))
        {
          // cancelled or stopped
          if (this.loader.isFailed())
          {
            this.setStatus(PlaylistStatus.ERROR_LOADING);
          }
        }
        else
        {
          final long loadedAgeMillisecs = now - this.loader.timestamp;
          final boolean tooOld = (maxAgeMillisecs > 0) && ((loadedAgeMillisecs < 0) ||
            (loadedAgeMillisecs > maxAgeMillisecs));

          if (tooOld)
          {
            this.setStatus(PlaylistStatus.STALE);
          }
          else
          {
            playlist = this.loader.createPlaylist(
              this);
            this.setStatus(PlaylistStatus.FRESH);
            // AudioService gets the playlist before onHandleIntent stores it in currentPlaylist.
            AudioService.onPlaylistLoaded(
              playlist);
          }
        }
      }
      catch (FileNotFoundException fnfe)
      {
        // FileNotFoundException is a subclass of IOException, so it has to be caught first to get
        // NOT_FOUND instead of ERROR_LOADING.
        this.setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        this.setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Reads the persisted status, so any component can query progress without a service instance.
   * valueOf requires the stored string to be a PlaylistStatus name, which saveStatus always
   * writes.
   */
  static PlaylistStatus getStatus(final ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
      MODE_PRIVATE);

    if ((settings != null) &&
      (settings.contains("STATUS")))
    {
      final String statusName = settings.getString("STATUS",
        PlaylistStatus.UNKNOWN.name());

      status = PlaylistStatus.valueOf(statusName);
    }

    return status;
  }

  public static String getPrefix()
  {
    return Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PREFIX;
  }

  /**
   * Lets callers place a playlist for EXPAND or SAVE without going through LOAD.
   */
  static void setPlaylist(final Playlist playlist)
  {
    Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.currentPlaylist =
      playlist;
  }

  /**
   * Wraps the playlist in a new loader and puts it in the loader field; onDestroy leaves it alone
   * while status is SAVING.
   */
  private void savePlaylist(final Playlist playlist,
    final String filename)
  {
    if ((playlist == null) ||
      (filename == null) ||
      ("".equals(filename)))
    {
      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);

      return;
    }

    this.setStatus(PlaylistStatus.SAVING);
    this.loader = new Playlist.PlaylistLoader(
      playlist);
    
    if (this.loader == null) return;

    try
    {
      this.loader.save(
        this,
        filename);
      this.setStatus(PlaylistStatus.SAVED);
      this.broadcastPlaylistSaved(filename);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);
    }
  }

  /**
   * Carries this.status, so callers set the failure status first. Filename and playlist id are
   * added only when non-null.
   */
  private void broadcastError(final String filename,
    final String playlistId)
  {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_STATUS,
      this.status.name());

    if (filename != null)
    {
      broadcastIntent.putExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_FILENAME,
        filename);
    }

    if (playlistId != null)
    {
      broadcastIntent.putExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_PLAYLIST_ID,
        playlistId);
    }

    this.broadcaster.sendBroadcast(
      broadcastIntent);
  }

  /**
   * Sent only after loader.save returned without an IOException.
   */
  private void broadcastPlaylistSaved(final String filename)
  {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.ACTION_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.EXTRA_FILENAME,
      filename);

    this.broadcaster.sendBroadcast(
      broadcastIntent);
  }

  /**
   * Returns the shared static playlist, which may be null before any LOAD, EXPAND or setPlaylist.
   */
  static Playlist getPlaylist()
  {
    return Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.currentPlaylist;
  }

  /**
   * Updates the field and the preferences together, so broadcastError and getStatus report the
   * same value.
   */
  private void setStatus(final PlaylistStatus status)
  {
    this.status = status;
    this.saveStatus("STATUS",
      status);
  }

  /**
   * Reads the persisted status rather than a live instance, so it reflects the last setStatus from
   * any run.
   */
  static boolean isExpanding(final ContextWrapper context)
  {
    return Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as loading here and as saving in isSavingOrExpanding.
   */
  static boolean isLoadingOrExpanding(final ContextWrapper context)
  {
    final PlaylistStatus status = Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.getStatus(context);

    return ((status == PlaylistStatus.LOADING) ||
      (status == PlaylistStatus.EXPANDING));
  }

  static boolean isSavingOrExpanding(final ContextWrapper context)
  {
    final PlaylistStatus status = Shoutcastradio_1608869693_c0aa05c326_PlaylistManager.getStatus(context);

    return ((status == PlaylistStatus.SAVING) ||
      (status == PlaylistStatus.EXPANDING));
  }

  /**
   * commit() writes synchronously on the worker thread, so getStatus sees the new value as soon as
   * setStatus returns.
   */
  private void saveStatus(final String key,
    final PlaylistStatus value)
  {
    final SharedPreferences settings = this.getSharedPreferences(PREFS_NAME,
      MODE_PRIVATE);

    if (settings != null)
    {
      final SharedPreferences.Editor editor = settings.edit();

      if (editor != null)
      {
        editor.putString(key,
          value.name());
        editor.commit();
      }
    }
  }
}
