/*
 * Runs playlist load, expand and save jobs one after another on an IntentService worker thread,
 * and keeps the current playlist in a static field that later jobs and later service instances
 * read. A load reads a file through Playlist.PlaylistLoader, checks the file's age and keeps the
 * result. An expand feeds that held playlist and four string-array resources into
 * Playlist.PlaylistExpander, and can then save the result. Every outcome goes through setStatus
 * before any broadcast, because the broadcasts copy the status field. Cancel requests skip the
 * queue: onStartCommand flags the running loader or expander, and the worker checks those flags
 * after each job returns.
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

/**
 * IntentService that runs load, expand and save requests one at a time on its worker thread. It
 * reports each outcome as a local broadcast, and it keeps the last status in shared preferences so
 * other components can query it without binding.
 */
public class Shoutcastradio_1608867471_ac91d8db37_PlaylistManager extends IntentService {
    /**
     * Used for the action and broadcast names and as the shared preferences file name, so changing
     * it orphans any status already stored.
     */
    private static final String PREFIX =
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867471_ac91d8db37.PlaylistManager";
    /**
     * Extras use this shorter prefix, not PREFIX, so extra keys cannot be built from getPrefix.
     * Receivers must use the EXTRA_ constants.
     */
    private static final String EXTRA_PREFIX =
            "com.brivatro.biblie.reina.valera1960.PlaylistManager";

    /**
     * onHandleIntent compares actions with equals. An intent with any other action, or with no
     * action, passes every branch and does nothing.
     */
    public static final String ACTION_LOAD   = PREFIX + ".action.LOAD";
    public static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
    public static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";
    public static final String ACTION_SAVE   = PREFIX + ".action.SAVE";

    /**
     * Every broadcast goes through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
     * registered with that manager in this process get them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED    = PREFIX + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED  = PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED     = PREFIX + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR              = PREFIX + ".broadcast.ERROR";

    /**
     * The four _RES_ID extras are read only by ACTION_EXPAND. EXTRA_STATUS is never read from
     * incoming intents. The service writes it into error and not-loaded broadcasts as a
     * PlaylistStatus name.
     */
    public static final String EXTRA_FILENAME                     = EXTRA_PREFIX + ".extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID                 = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID                = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID          = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID           = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID                  = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS                       = EXTRA_PREFIX + ".extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS            = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING         = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

    /**
     * Key inside the preferences file named PREFIX. Its value is a PlaylistStatus constant name,
     * which getStatus turns back into an enum with valueOf.
     */
    public static final String PREF_STATUS  = "STATUS";

    /**
     * Adds a trailing dot, so getPrefix() + "action.LOAD" equals ACTION_LOAD. The extras do not
     * share this prefix.
     */
    public static String getPrefix() { return PREFIX + "."; }

    /**
     * Assigned in onCreate. Every broadcast helper uses it without a null check, so they all
     * depend on onCreate having run first.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * The field is volatile because onDestroy and onStartCommand read it on the main thread while
     * onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * This field is static, so the loaded or expanded playlist outlives any one service instance.
     * ACTION_EXPAND and ACTION_SAVE work on whatever it holds.
     */
    private static Playlist currentPlaylist;
    /**
     * Each load and each save replaces it with a new loader. onDestroy and a cancel therefore
     * reach only the most recent loader. It is volatile because the main thread reads it while the
     * worker writes it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Set only in the expand branch and never cleared. It still holds the last expander when a
     * later load tests isCancelled on it.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set on the main thread by ACTION_CANCEL. It stays set for the life of this service instance.
     */
    private volatile boolean cancelled;

    // Intent to start this service to load a playlist
    // Broadcasts BROADCAST_PLAYLIST_LOADED if successful
    // Broadcasts BROADCAST_PLAYLIST_NOT_LOADED if nothing was loaded
    // Broadcasts BROADCAST_ERROR if an error occurred
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component class makes this intent start this service whatever the action
        // string is.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608867471_ac91d8db37_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Without this extra, onHandleIntent defaults to 86400000 ms (24 hours).
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l); // zero disables the staleness check
        return intent;
    }

    /**
     * Returns null when the loader is cancelled, reports an error, or finds the file stale,
     * missing or unreadable. The status explains which case occurred.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stays null on every path except a fresh load with no error and no cancel.
        Playlist playlist = null;
        // Create a new loader
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) return playlist;
        try {
            // The clock is read before load, so time spent reading the file does not count toward
            // the age. For example, with a timestamp of 1000 and a read that starts at 2000 and
            // takes 500 ms, the age is 1000, not 1500.
            long now = System.currentTimeMillis();
            // A cancel from the main thread does not throw here. It shows up as isCancelled after
            // load returns. File problems arrive as the exceptions caught below.
            playlistLoader.load(Shoutcastradio_1608867471_ac91d8db37_PlaylistManager.this, filename);
            // If the loader has neither been cancelled nor run into an error
            if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                // A negative age means the stored timestamp is in the future, and it counts as
                // stale. For example, with a 1000 ms limit, ages of -5 and 1001 are stale, but
                // 1000 is not.
                long age = now - playlistLoader.timestamp;
                // A limit of 0 or less skips the age test entirely. STALE leaves playlist null, so
                // onHandleIntent sends BROADCAST_PLAYLIST_NOT_LOADED with EXTRA_STATUS set to
                // STALE.
                if (maxAgeMillis > 0l && (age < 0l || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // createPlaylist is reached only after the age test passes, so a stale file
                    // never becomes a Playlist.
                    playlist = playlistLoader.createPlaylist(Shoutcastradio_1608867471_ac91d8db37_PlaylistManager.this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist here on the worker thread. This happens
                    // before onHandleIntent stores it or checks for a cancel, so AudioService
                    // receives it even when the load is then reported as CANCELLED_LOADING.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } else if (!playlistLoader.isCancelled()) {
                // A cancelled loader sets no status here. onHandleIntent's cancel check sets
                // CANCELLED_LOADING afterwards.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this catch must come before
            // the IOException one or it would never be reached.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            // Both ERROR_LOADING paths return null. onHandleIntent then sends
            // BROADCAST_PLAYLIST_NOT_LOADED, not BROADCAST_ERROR, with this status attached.
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * SAVING is set before the write so that onDestroy leaves this loader running to completion.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist covers ACTION_SAVE arriving when nothing has been loaded or expanded. An
        // empty or null filename is also rejected, before any write is tried.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // ACTION_SAVE has already stored SAVING. This call matters on the save-after-expand path,
        // where the status is still EXPANDED up to this point.
        setStatus(PlaylistStatus.SAVING);

        // The loader wraps the given playlist for writing. Storing it in playlistLoader means a
        // cancel or onDestroy now targets this saver, not any earlier loader.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) return;
        try {
            playlistLoader.save(Shoutcastradio_1608867471_ac91d8db37_PlaylistManager.this, filename);
            // SAVED is stored before the broadcast. A receiver calling getStatus therefore already
            // sees SAVED.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Callers must set the status before broadcasting, because broadcastError and
     * broadcastPlaylistNotLoaded read this field into EXTRA_STATUS.
     */
    private void setStatus(PlaylistStatus s) {
        // Both copies change together. The field serves this instance's broadcasts and onDestroy,
        // and the preference serves getStatus callers in other components.
        status = s;
        // Store the last status in shared preferences
        putStatusPref(PREF_STATUS, status);
    }

    /**
     * Unlike the error and not-loaded broadcasts, this one carries no EXTRA_STATUS, only the
     * filename.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Broadcast using local broadcast manager
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatusPref(String key, PlaylistStatus value) {
        // Uses the same file name and private mode that getStatus reads, so both sides see the
        // same store.
        SharedPreferences prefs = getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                // The enum name is stored, so renaming a PlaylistStatus constant makes getStatus's
                // valueOf throw IllegalArgumentException for values stored under the old name.
                edit.putString(key, value.name());
                // commit() writes synchronously, so a static getStatus call sees the new value as
                // soon as setStatus returns.
                edit.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has ever been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
        // The contains check together with the default name means a missing key yields UNKNOWN
        // without parsing.
        if (prefs != null && prefs.contains(Shoutcastradio_1608867471_ac91d8db37_PlaylistManager.PREF_STATUS)) {
                String statusStr = prefs.getString(Shoutcastradio_1608867471_ac91d8db37_PlaylistManager.PREF_STATUS,
                        PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string matches no
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    /**
     * EXTRA_STATUS comes from the field, so after setStatus(CANCELLED_LOADING) it carries
     * "CANCELLED_LOADING". Filename and playlist id are left out when null, so receivers must
     * allow for either extra being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Broadcast using local broadcast manager
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Replaces the playlist that the next expand or save job will use. The load and expand
     * branches also overwrite it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
     }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
     }

    /**
     * Reads the stored preference, not the in-memory field. It works from any component and
     * returns the last status written, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * LOADING and EXPANDING both count. SAVING does not, so this returns false during a save.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.LOADING ||
               playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Both EXPANDING and SAVING count, because an expand may end with a save of the result.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.SAVING ||
               playlistStatus == PlaylistStatus.EXPANDING;
    }

    public Shoutcastradio_1608867471_ac91d8db37_PlaylistManager() {
        // The string names the IntentService worker thread.
        super("Shoutcastradio_1608867471_ac91d8db37_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched here, not in the constructor, because the service's Context is not attached
        // until onCreate.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * This runs on the main thread and can fire while the worker is still inside load or expand.
     * Those tasks only observe the cancelled state.
     */
    @Override
    public void onDestroy() {
        // Cancel any running loader that may be loading
        // (only necessary if not saving). If saving, run
        // saver to completion.
        if (status != PlaylistStatus.SAVING &&
            playlistLoader != null &&
            (playlistLoader.isPending() || playlistLoader.isRunning())) {
            // The loader is cancelled by writing its state directly. The isCancelled checks in
            // loadPlaylist and onHandleIntent then see CANCELLED.
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Cancel any running expander
        if (playlistExpander != null &&
            (playlistExpander.isPending() || playlistExpander.isRunning())) {
            // The expander is cancelled whatever the status, even mid-expand. The worker's
            // isCancelled check then reports CANCELLED_EXPANDING.
            playlistExpander.cancel();
        }
        // IntentService's onDestroy ends the worker looper, so intents still waiting in the queue
        // are not handled.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so getStatus briefly reports
            // loading even for an invalid request.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMillis = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Load the playlist
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);

            // This check runs after loading, so a cancel that arrives mid-load reports
            // CANCELLED_LOADING even if a playlist was read.
            if (cancelled ||
                    (playlistLoader != null && playlistLoader.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled())) {
                // This overrides whatever loadPlaylist stored, including FRESH, and the playlist
                // just read is not kept as currentPlaylist.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                // Save currently loaded playlist
                currentPlaylist = playlist;
                // Broadcast successful load using local broadcast manager
                broadcastPlaylistLoaded(currentPlaylist, filename);
                return;
            }
            // Broadcast unsuccessful load using local broadcast manager
            broadcastPlaylistNotLoaded(filename);
            return;
        } else if (ACTION_EXPAND.equals(action)) {
            // EXPANDING is stored before any check, so isExpanding and both combined checks return
            // true from this point until an outcome is stored.
            setStatus(PlaylistStatus.EXPANDING);
            String playlistId = null;
            // Get playlist to expand
            Playlist playlist = null;
            Playlist expandedPlaylist = null;
            // Expansion only works on the playlist already held in memory, so a load must have
            // succeeded earlier in this process.
            playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Captured here so that later cancel and error broadcasts can name the playlist even
            // though expandedPlaylist may stay null.
            playlistId = playlist.id;
            // All four resource ids are required. A missing extra defaults to 0, and
            // getStringArray(0) throws Resources.NotFoundException.
            final int filesResId =
                    intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId =
                    intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId =
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId =
                    intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            // Only an empty string is excluded below. A null filename with the flag set still
            // gives saveAfterExpanding true, and savePlaylist then reports ERROR_SAVING after
            // EXPANDED has been broadcast.
            final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
            // Save after expanding if requested
            final boolean saveAfterExpanding =
                    (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            // A cancel that arrived before expansion started skips the resource reads and the
            // expander entirely.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // Create a new expander
                    playlistExpander = new Playlist.PlaylistExpander(
                            playlist.id,
                            playlist.name);
                    if (playlistExpander != null) {
                        String[] filenames =
                                resources.getStringArray(filesResId);
                        String[] titles =
                                resources.getStringArray(titlesResId);
                        String[] descriptions =
                                resources.getStringArray(descriptionsResId);
                        String[] trackTypes =
                                resources.getStringArray(trackTypesResId);
                        // Copies these fields from the source playlist so the expanded playlist
                        // keeps its counter, timestamps and MIME type.
                        playlistExpander.adHocCounter = playlist.adHocCounter;
                        playlistExpander.createdTimeMillis = playlist.createdTimeMillis;
                        playlistExpander.mimeType = playlist.mimeType;
                        // Genre is carried over the same way as the fields above.
                        playlistExpander.genre =
                                playlist.genre;
                        // currentPlaylist still holds the source playlist here. It is replaced
                        // only after expansion succeeds and no cancel is seen.
                        expandedPlaylist = playlistExpander.expand(
                                filenames, titles,
                                descriptions, trackTypes).build();
                    }
                }
            }
            // Checked after expand returns, so a cancel during expansion is reported as
            // CANCELLED_EXPANDING rather than as success or as an error.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expandedPlaylist != null) {
                // EXPANDED is stored before AudioService is notified and before the broadcast, so
                // both already see the final status.
                setStatus(PlaylistStatus.EXPANDED);
                // Send playlist to service
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    // Save currently loaded playlist
                    currentPlaylist = expandedPlaylist;
                    // Broadcast successful expansion using local broadcast manager
                    broadcastPlaylistExpanded(currentPlaylist);
                }
                // The save runs on this same worker pass, after the expanded playlist has become
                // currentPlaylist and its broadcast has been sent.
                if (saveAfterExpanding) {
                    // savePlaylist sends its own SAVED or ERROR broadcast after
                    // BROADCAST_PLAYLIST_EXPANDED, so one expand request can produce two
                    // broadcasts.
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                // Reached when no expander result was built and no cancel was seen.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is stored before savePlaylist validates its inputs, so a save with nothing
            // loaded briefly reads as SAVING before ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever playlist is current. If none is loaded, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
            return;
        } else if (ACTION_CANCEL.equals(action)) {
            // Playlist loading is cancelled in onStartCommand()
            // Playlist expanding is cancelled in onStartCommand()
        }
    }

    /**
     * IntentService queues intents behind the job in progress. Cancel is acted on here, on the
     * main thread, so it takes effect immediately instead of waiting its turn.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle cancel requests here rather than in the worker queue
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is never reset, so any intent this instance handles later is treated as
                // cancelled.
                cancelled = true;
                if (playlistLoader != null) {
                    // Unlike onDestroy, this does not check for SAVING, so a loader created for a
                    // save is also marked cancelled.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf with no start id stops the service even if other intents are queued.
                // onDestroy then cancels again and ends the worker queue.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, but onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The loaded broadcast carries filename and playlist id but no status.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        // onHandleIntent calls this only with a non-null playlist, so this guard never fires from
        // there.
        if (playlist == null) return;
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        // Broadcast using local broadcast manager
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS tells receivers why nothing loaded, for example STALE, NOT_FOUND or
     * ERROR_LOADING.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        // Broadcast using local broadcast manager
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries only the playlist id. Receivers get the expanded playlist itself through
     * getCurrentPlaylist.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist == null) return;
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        // Broadcast using local broadcast manager
        broadcastManager.sendBroadcast(intent);
    }
}
