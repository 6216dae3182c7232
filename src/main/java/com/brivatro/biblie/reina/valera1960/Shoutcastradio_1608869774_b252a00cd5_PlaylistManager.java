/*
 * Runs playlist work on the IntentService worker thread. A load reads a playlist file and checks
 * its age, an expand builds a larger playlist from the current one plus four string-array
 * resources, and a save writes the current playlist to a file. Each step records a PlaylistStatus
 * in a volatile field and in private SharedPreferences, so the static isLoading, isExpanding and
 * isSaving helpers can read progress from any context. Results go out as local broadcasts carrying
 * a filename, playlist id or status name. The loaded or expanded playlist is kept in a static
 * field that expand and save read. A cancel intent is handled in onStartCommand, before it is
 * queued, and flags the running loader or expander.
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

public class Shoutcastradio_1608869774_b252a00cd5_PlaylistManager extends IntentService {

  /**
   * Prefix shared by action, broadcast and preference names; getActionPrefix returns it with a
   * trailing dot so receivers can match actions by prefix.
   */
  private static final String S = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869774_b252a00cd5.PlaylistManager";

  /**
   * Sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers registered in this
   * process get them.
   */
  private static final String BROADCAST_PLAYLIST_LOADED = S + ".broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = S + ".broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = S + ".broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = S + ".broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = S + ".broadcast.ERROR";
  
  /**
   * Extra keys use a prefix without the Shoutcastradio segment, so they differ from the action
   * prefix; receivers must use these exact keys.
   */
  private static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  private static final String ACTION_LOAD = S + ".action.LOAD";
  private static final String ACTION_EXPAND = S + ".action.EXPAND";
  private static final String ACTION_SAVE = S + ".action.SAVE";
  private static final String ACTION_CANCEL = S + ".action.CANCEL";

  /**
   * The preferences file holds the single STATUS key, which stores a PlaylistStatus name.
   */
  private static final String PREFS_NAME = S;
  private static final String PREFS_STATUS = "STATUS";

  private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";

  private LocalBroadcastManager broadcaster;
  /**
   * Static, so it outlives a single service instance; a successful load or expand sets it, and
   * expand and save read it.
   */
  private static Playlist currentPlaylist;

  /**
   * Written on the main thread by onStartCommand and read on the worker thread, so volatile makes
   * the flag visible across threads.
   */
  private volatile boolean cancelled;
  /**
   * Starts as UNKNOWN for each new instance, while the persisted copy keeps the last value written
   * by any instance.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Hold the job in progress so that onStartCommand and onDestroy can flag it as cancelled from
   * the main thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;

  public Shoutcastradio_1608869774_b252a00cd5_PlaylistManager() {
    super("Shoutcastradio_1608869774_b252a00cd5_PlaylistManager");
  }

  /**
   * An expansion counts as loading here and also as saving in isSaving, because both helpers
   * accept EXPANDING.
   */
  static boolean isLoading(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Gives UNKNOWN when the key was never written; Enum.valueOf throws IllegalArgumentException for
   * a stored string that is not a PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains(PREFS_STATUS)) {
        status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
    }

    return status;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * A max age of 0 makes loadPlaylist accept a file of any age; the 86400000 ms default in
   * onHandleIntent applies only when this extra is absent.
   */
  static Intent createLoadIntent(Context context, String filename) {
    final Intent load = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869774_b252a00cd5_PlaylistManager.class);
    load.putExtra(EXTRA_FILENAME, filename);
    load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return load;
  }

  public static String getActionPrefix() {
    return S + ".";
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Created before any intent is handled, so every broadcast sent from onHandleIntent has a
    // broadcaster.
    broadcaster = LocalBroadcastManager.getInstance(Shoutcastradio_1608869774_b252a00cd5_PlaylistManager.this);
  }

  @Override
  public void onDestroy() {
    // While SAVING, the loader is doing the save, so it is not marked cancelled; the expander is
    // cancelled whenever it is pending or running.
    if (status != PlaylistStatus.SAVING && loader != null) {
      if (loader.isPending() || loader.isRunning()) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (expander != null) {
      if (expander.isPending() || expander.isRunning()) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }

  /**
   * Runs on the main thread before the intent is queued, so CANCEL can reach a job still running
   * in onHandleIntent; the intent is still passed to super and later reaches onHandleIntent, where
   * it does nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // Persisted before any work, so isLoading reports true for the whole load.
        setStatus(PlaylistStatus.LOADING);

        Intent broadcast = null;

        final String filename = intent.getStringExtra(EXTRA_FILENAME);

        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

        // A null filename leaves EXTRA_FILENAME out of the error broadcast, while an empty one is
        // sent as is.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        final Playlist p = loadPlaylist(filename, maxAgeMillisecs);

        // Any of the three cancel sources overrides whatever status loadPlaylist set, and the
        // result is reported as CANCELLED_LOADING.
        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        // On success the status stays FRESH as set by loadPlaylist, and the playlist becomes the
        // current one for later expand and save intents.
        if (p != null) {
          if (p != null) {
            broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = p;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
            broadcaster.sendBroadcast(broadcast);
          }
          return;
        } else {
          // EXTRA_STATUS carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
          // ERROR_LOADING, so receivers can tell why nothing loaded.
          broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra(EXTRA_STATUS, status.name());
          broadcast.putExtra(EXTRA_FILENAME, filename);
          broadcaster.sendBroadcast(broadcast);
          return;
        }
      } else if (ACTION_EXPAND.equals(action)) {
        // Expansion needs a current playlist; without one the error broadcast carries neither a
        // filename nor an id.
        setStatus(PlaylistStatus.EXPANDING);

        final Playlist from = currentPlaylist;

        String filename;
        int filesResId;
        int titlesResId;

        if (from != null) {
          final String from_playlist_id = from.id;

          // All four resource ids must be supplied, because a missing extra reads as 0 and
          // getStringArray cannot resolve id 0.
          filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          filename = intent.getStringExtra(EXTRA_FILENAME);

          // A save follows only when the flag is set and the filename is not empty; a null
          // filename passes this test, but savePlaylist then rejects it with ERROR_SAVING.
          final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          Playlist p = null;

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, from.id);
            return;
          } else if (from != null) {
            final Resources res = getResources();
            if (res != null) {
              // The expander starts from the source's id and name and copies its author, artwork,
              // description and extras, so the expanded playlist keeps the source's metadata.
              expander = new Playlist.PlaylistExpander(from.id, from.name);
              if (expander != null) {

                final String[] files = res.getStringArray(filesResId);
                final String[] titles = res.getStringArray(titlesResId);
                final String[] descriptions = res.getStringArray(descriptionsResId);
                final String[] trackTypes = res.getStringArray(trackTypesResId);

                expander.author = from.author;
                expander.artwork = from.artwork;
                expander.description = from.description;
                expander.extras = from.extras;

                p = expander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // A cancel that arrives during expand is reported with the source playlist id, not with
          // the id of any partial result.
          boolean expandingCancelled = (expander != null && expander.isCancelled());

          if (expandingCancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, from.id);
            return;
          }

          if (p != null) {
            // EXPANDED is set before AudioService and receivers are told; the expanded playlist
            // replaces the current one, so a later SAVE writes it. An optional save then moves the
            // status on to SAVING and then SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);

            // AudioService is given the expanded playlist.
            AudioService.onPlaylistExpanded(p);

            if (p != null) {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = p;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
              broadcaster.sendBroadcast(broadcast);
            }

            if (saveAfterExpanding) {
              savePlaylist(p, filename);
            }
            return;
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, from_playlist_id);
            return;
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Saves whatever playlist is current; a null playlist or filename ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);

        final Playlist p = currentPlaylist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);

        savePlaylist(p, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Do nothing here. This is acted upon in onStartCommand
      }
    }
  }

  /**
   * Returns null when the file is stale, missing, unreadable, cancelled or in error. On cancel the
   * status is left unchanged; a loader error gives ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {

    Playlist p = null;

    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The time is read before loading, so time spent reading the file does not add to the
        // playlist's age.
        final long now = System.currentTimeMillis();

        loader.load(this, filename);
        boolean loaderCancelled = loader.isCancelled();
        boolean loaderError = loader.isFailed();
        if (!loaderCancelled && !loaderError) {
          long lastModified = loader.timestamp;
          // Example: with a max age of 86400000 and a timestamp 1000 ms before now, age is 1000
          // and the playlist is FRESH; a timestamp after now gives a negative age, which is STALE
          // unless the max age is 0 or less.
          long age = now - lastModified;
          // A non-positive max age accepts a playlist of any age
          if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
            p = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(p);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (loaderError) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return p;
  }

  private void savePlaylist(Playlist p, String filename) {

    if (p != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field, which is why onDestroy skips cancelling it while the status is
      // SAVING.
      loader = new Playlist.PlaylistLoader(p);
      if (loader != null) {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Reached on invalid input or an IOException; the error broadcast includes the filename when
    // it is not null.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Updates the field used by broadcasts and the persisted copy read by readStatus; commit writes
   * synchronously, so the new value is stored before the next step runs.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    storeStatus(PREFS_STATUS, status);
  }

  private void storeStatus(String key, PlaylistStatus value) {
    final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(broadcast);
  }

  /**
   * EXTRA_STATUS reads the current field, so callers set the status before calling; null arguments
   * leave their extras out.
   */
  private void broadcastError(String filename, String playlist_id) {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcast.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlist_id != null) {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
    }
    broadcaster.sendBroadcast(broadcast);
  }
}
