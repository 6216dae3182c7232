/*
 * Runs playlist work in the background: LOAD reads a named playlist file and checks its age,
 * EXPAND builds a larger playlist from the last loaded one plus string-array resources, and SAVE
 * writes the current playlist to a file. Callers send intents built from the action and extra
 * constants, and results come back as local broadcasts. Every status change is also persisted, so
 * static helpers such as isLoadingOrExpanding can poll progress from any ContextWrapper. The
 * static loadedPlaylist links the steps: a successful LOAD or EXPAND replaces it, and EXPAND and
 * SAVE read it. CANCEL skips the request queue by setting flags in onStartCommand that the worker
 * checks.
 */
package com.brivatro.biblie.reina.valera1960;

import static com.brivatro.biblie.reina.valera1960.PlaylistStatus.*;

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
 * IntentService that handles load, expand, save and cancel requests one at a time on a worker
 * thread. Results go out as local broadcasts, and the last status is persisted to shared
 * preferences so other components can poll it through readStatus.
 */
public class Shoutcastradio_1608865418_003c0905d8_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names share this prefix, and getPrefix exposes it so receivers can
     * build matching strings.
     */
    private static final String PREFIX =
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865418_003c0905d8.PlaylistManager.";
    /**
     * The service and the static readers both open this one file, so renaming it makes readStatus
     * report UNKNOWN until the next setStatus.
     */
    private static final String PREFS_NAME =
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865418_003c0905d8.PlaylistManager";
    /**
     * Extra keys use a different prefix from actions and broadcasts, so senders must use these
     * constants rather than PREFIX.
     */
    private static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
    /**
     * Actions the service accepts, compared with equals in onHandleIntent; any other action is
     * ignored without a status change.
     */
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * them; every one carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Sent for every failure except a load that returns null, which gets PLAYLIST_NOT_LOADED
     * instead; EXTRA_STATUS tells which operation failed.
     */
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * Resource IDs of the four string arrays that EXPAND passes to the expander; each one defaults
     * to 0 when the extra is absent.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Boolean extra, false when absent; EXPAND also requires the filename to be something other
     * than an empty string before it saves.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Carried on LOADED and EXPANDED broadcasts, and on error broadcasts only when a source
     * playlist existed.
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Long extra in milliseconds; 0 or a negative value turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Name of a PlaylistStatus constant, taken from the status field when an error or NOT_LOADED
     * broadcast is built.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Preference key under which setStatus persists the status name.
     */
    private static final String STATUS = "STATUS";

    // Most recently loaded or expanded playlist; used when expanding and saving.
    private static Playlist loadedPlaylist;

    /**
     * Returns an intent that loads the given playlist file without checking its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component makes the system route this intent to this service; the null data
        // Uri is never read by onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1608865418_003c0905d8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist. Leaving the extra out would
        // fall back to one day in onHandleIntent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status;
    /**
     * These hold the most recent loader and expander so that onStartCommand and onDestroy can
     * reach the one the worker is using.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by CANCEL and never reset, so it stays true for every later request this instance
     * handles.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1608865418_003c0905d8_PlaylistManager() {
        // The name given to super names the worker thread that runs onHandleIntent.
        super("Shoutcastradio_1608865418_003c0905d8_PlaylistManager");
        // Only the in-memory copy is set here; the persisted status is untouched until the first
        // setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns playlist information if everything was okay, or null otherwise.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        // Stays null on every path except a successful load that passes the age check.
        Playlist playlist = null;
        // Stored in the field before loading starts so that a CANCEL arriving on the main thread
        // can mark this loader.
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Captured before the read, so the age is measured from the start of the request
                // rather than from when reading finished.
                long startTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled load leaves the status at LOADING and a failed one sets
                // ERROR_LOADING; both return null.
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // This is the file's age when the load started. A negative value means
                    // loadedAt lies in the future, which also counts as stale. Example: a max age
                    // of 86,400,000 ms and a file loaded 25 hours earlier give delta 90,000,000,
                    // so the result is STALE.
                    long delta = startTime - playlistLoader.timestamp;
                    // With a max age of 0, as createLoadIntent sends, this condition is always
                    // false and any timestamp is accepted.
                    if (maxAgeInMilliseconds > 0 && (delta < 0 || delta > maxAgeInMilliseconds)) {
                        setStatus(STALE);
                    } else {
                        // createPlaylist runs only after the age check passes, so a stale file
                        // never produces a Playlist.
                        playlist = playlistLoader.createPlaylist(this);
                        setStatus(FRESH);
                        // AudioService is notified before onHandleIntent stores the playlist and
                        // sends the LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (!playlistLoader.isCancelled()) {
                    setStatus(ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is NOT_FOUND, kept apart from other I/O failures. Both return
                // null, which leads to a NOT_LOADED broadcast.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return playlist;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Lets other components replace the playlist that EXPAND and SAVE read, without going through
     * a LOAD.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        Shoutcastradio_1608865418_003c0905d8_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * Finishes both EXPAND-with-save and SAVE: success sets SAVED and sends PLAYLIST_SAVED,
     * failure sets ERROR_SAVING and sends an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Null or empty input is rejected with ERROR_SAVING and an error broadcast before any
        // loader is built.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(SAVING);
            // The loader is stored in the field, but onDestroy skips cancelling it while the
            // status is SAVING, so saves run to completion.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                // SAVED is committed before the broadcast, so a receiver that calls readStatus
                // already sees SAVED.
                setStatus(SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Every change is written with commit, which writes synchronously, so static readers see it at
     * once. This runs on the calling thread.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError and the NOT_LOADED broadcast read it
        // rather than taking a parameter.
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the filename is sent; receivers get the saved playlist itself through
        // getLoadedPlaylist.
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    //////////////////////////////////////////////////

    private void saveStatus(String name, PlaylistStatus status) {
        // readStatus opens the same name with MODE_PRIVATE, which is what ties the persisted
        // status to the static helpers.
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp == null) return;
        SharedPreferences.Editor ed = sp.edit();
        if (ed != null) {
            // Only the enum name is stored, so readStatus can rebuild the constant with valueOf.
            ed.putString(name, status.name());
            // setStatus is only called from onHandleIntent and its helpers on the worker thread,
            // so the blocking write of commit never stalls the main thread.
            ed.commit();
        }
    }

    /**
     * Static, so any Activity or other component can read the last persisted status without
     * binding to or starting this service.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus savedStatus = UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // UNKNOWN is returned when nothing has been stored yet, for example before the first
        // request ever ran.
        if (sp == null || !sp.contains(STATUS)) return savedStatus;
        // A missing key yields UNKNOWN. A stored name that is not a PlaylistStatus constant makes
        // valueOf throw IllegalArgumentException.
        return PlaylistStatus.valueOf(sp.getString(STATUS, UNKNOWN.name()));
    }

    //////////////////////////////////////////////////

    private LocalBroadcastManager broadcastManager;

    /**
     * Used for invalid input, cancellation and failed expand or save; a null filename or id is
     * left out instead of being sent as an extra.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This reads the status field, so callers must set the status before broadcasting.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns previously-loaded playlist, or null if unavailable.
     */
    static Playlist getLoadedPlaylist() {
        // Static, so it outlives onDestroy; it changes only through setLoadedPlaylist or a
        // successful LOAD or EXPAND.
        return loadedPlaylist;
    }

    /**
     * Returns true iff the saved status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads preferences, so it reflects the last persisted status even after the service has
        // stopped.
        return (readStatus(context) == EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // The status is read once so that both comparisons test the same value.
        PlaylistStatus status = readStatus(context);
        return (status == LOADING || status == EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        // During an EXPAND with save, a poller can briefly see EXPANDED between the two, because
        // EXPANDED is committed before savePlaylist sets SAVING.
        PlaylistStatus status = readStatus(context);
        return (status == SAVING || status == EXPANDING);
    }

    //////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
        // broadcastManager is assigned only here, so every broadcast helper depends on onCreate
        // having run.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread when the service stops, including after the stopSelf call made for
     * CANCEL.
     */
    @Override
    public void onDestroy() {
        // Only a loader that is running or pending is cancelled, and never during a save.
        if (status != SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
            // The loader is stopped by writing its state; a load that is still running sees
            // isCancelled once load returns and produces no playlist.
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        // The cancellations are applied before the base class shuts down the worker's queue.
        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, one intent at a time in arrival order, so LOAD, EXPAND and
     * SAVE requests never overlap one another.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        // A null intent does nothing, not even a status change.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so isLoadingOrExpanding
                // reports true for the whole request.
                setStatus(LOADING);

                // Process intent.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent. createLoadIntent
                // always passes 0.
                long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                // Do the work.
                if (filename == null || "".equals(filename)) {
                    // The filename may be null here, in which case broadcastError leaves out the
                    // filename extra.
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeInMilliseconds);

                    // If not cancelled, do something with the results.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Cancellation takes priority over the load result: even when loadPlaylist
                        // returned a playlist, loadedPlaylist is left unchanged.
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // The request intent variable is reused for the outgoing broadcast, since
                        // the request's extras are no longer needed.
                        intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
                        intent.putExtra(EXTRA_STATUS, status.name());
                        intent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(intent);
                    } else if (playlist != null) {
                        intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // loadedPlaylist is replaced only on success, so a failed load keeps the
                        // previous playlist available to EXPAND and SAVE.
                        loadedPlaylist = playlist;
                        intent.putExtra(EXTRA_FILENAME, filename);
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);

                // Process intent.
                playlist = null;
                // Expansion starts from whatever the last load or expansion stored. Without one,
                // the result is ERROR_EXPANDING with no id.
                final Playlist sourcePlaylist = loadedPlaylist;
                // These stay 0 unless a source playlist exists, because the extras are read only
                // in that branch.
                int filesArrayResId = 0;
                int titlesArrayResId = 0;
                int descriptionsArrayResId = 0;
                int trackTypesArrayResId = 0;

                if (sourcePlaylist != null) {
                    // Read resource array IDs.
                    filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check and is rejected later in savePlaylist with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && (!"".equals(filename));

                    // Do the work.
                    if (cancelled) {
                        // Cancelled at the last possible minute, before work started.
                        setStatus(CANCELLED_EXPANDING);
                        // The return skips the result handling below, so no EXPANDED status or
                        // broadcast follows a cancel detected here.
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // Stored in the field before expanding so that CANCEL and onDestroy
                            // can reach it while expand runs.
                            playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (playlistExpander != null) {
                                final String[] files = r.getStringArray(filesArrayResId);
                                final String[] titles = r.getStringArray(titlesArrayResId);
                                final String[] descriptions = r.getStringArray(descriptionsArrayResId);
                                final String[] trackTypes = r.getStringArray(trackTypesArrayResId);
                                // The expander starts from the source playlist's arrays; the
                                // resource arrays are passed separately through withArrays.
                                playlistExpander.files = sourcePlaylist.files;
                                playlistExpander.titles = sourcePlaylist.titles;
                                playlistExpander.descriptions = sourcePlaylist.descriptions;
                                playlistExpander.trackTypes = sourcePlaylist.trackTypes;
                                // expand receives the resource arrays and build returns the new
                                // Playlist; a null result falls through to ERROR_EXPANDING below.
                                playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // This is checked before the result, so a cancelled expansion is reported as
                    // CANCELLED_EXPANDING even if it produced a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                    } else if (playlist != null) {
                        // EXPANDED is committed before AudioService is notified and before the
                        // broadcast goes out.
                        setStatus(EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);

                        // If not cancelled, do something with the results.
                        if (playlist != null) {
                            intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces loadedPlaylist before the optional
                            // save, so a later SAVE writes the expanded version.
                            loadedPlaylist = playlist;
                            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intent);
                        }

                        // Optionally, save the expanded playlist.
                        if (saveAfterExpanding) {
                            // This sets SAVING and then SAVED or ERROR_SAVING, so after a save the
                            // persisted status is no longer EXPANDED.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when getResources returned null or building the playlist yielded
                        // nothing.
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                    }
                } // sourcePlaylist != null
                else {
                    // With no playlist to expand, there is neither a filename nor an id to send.
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);

                // Process intent.
                playlist = loadedPlaylist;
                // This saves whatever loadedPlaylist holds when the intent is handled, which may
                // have changed since the intent was sent.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no loaded playlist this ends in ERROR_SAVING and an error broadcast, never
                // PLAYLIST_SAVED.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Cancel is handled here on the main thread because onHandleIntent processes requests in order
     * and would only see CANCEL after the current one finished. Setting the flags reaches the
     * running request, and stopSelf ends the service, which triggers onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Set first so that a LOAD or EXPAND checking the flag sees it even when no loader
                // or expander exists yet.
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf without a start id stops the service no matter which requests are still
                // queued.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed to super, which queues it for onHandleIntent, where
        // the CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
