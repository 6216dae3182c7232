/*
 * Runs playlist load, expand, save and cancel requests as queued intents on a worker thread and
 * reports each outcome through a local broadcast. Every request first records a status, which
 * setStatus keeps both in a field and in private shared preferences, so other components can query
 * it through readStatus and the isLoading, isSaving and isExpanding helpers. Loading reads a file
 * through a PlaylistLoader, checks the file's age and makes an accepted playlist current.
 * Expanding builds a playlist from four string-array resources on top of the current one and may
 * save it. Cancel requests are caught in onStartCommand, which flags the loader and expander in
 * use.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistExpander;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistLoader;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608865442_1529093728_PlaylistManager
    extends IntentService
{
    private static final String ACTION_PREFIX =
        "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865442_1529093728.PlaylistManager.";

    private static final String PREFERENCES_NAME =
        "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865442_1529093728.PlaylistManager";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Default age limit for a loaded playlist, 86400000 ms or 24 hours, kept as a string and
     * parsed only when a load intent carries no max-age extra.
     */
    private static final String DEFAULT_MAX_AGE_MILLISECS = "86400000";

    public static final String EXTRA_PREFIX =
        "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";

    public static final String EXTRA_FILENAME =
        EXTRA_PREFIX + "FILENAME";

    public static final String EXTRA_MAX_AGE_MILLISECS =
        EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID =
        EXTRA_PREFIX + "PLAYLIST_ID";

    public static final String EXTRA_FILES_RES_ID =
        EXTRA_PREFIX + "FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
        EXTRA_PREFIX + "TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
        EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    public static final String EXTRA_STATUS =
        EXTRA_PREFIX + "STATUS";

    /**
     * Key under which setStatus stores the status name in the preferences file and under which
     * readStatus looks it up.
     */
    public static final String STATUS =
        "STATUS";

    /**
     * Once set, it stays set for this service instance; it is volatile because onStartCommand
     * writes it on the main thread while onHandleIntent reads it on the worker thread.
     */
    private volatile boolean cancelled; // can be set during load or expand

    public static final String BROADCAST_PREFIX =
        "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865442_1529093728.PlaylistManager.broadcast.";

    public static final String BROADCAST_ERROR =
        BROADCAST_PREFIX + "ERROR";

    public static final String BROADCAST_PLAYLIST_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED =
        BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
        BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    public static final String ACTION_LOAD =
        ACTION_PREFIX + "action.LOAD";

    public static final String ACTION_SAVE =
        ACTION_PREFIX + "action.SAVE";

    public static final String ACTION_EXPAND =
        ACTION_PREFIX + "action.EXPAND";

    public static final String ACTION_CANCEL =
        ACTION_PREFIX + "action.CANCEL";

    /**
     * In-memory copy of the last status set; the error and not-loaded broadcasts send its name,
     * and onDestroy checks it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Reads from preferences, so it reflects the last setStatus of any instance of this service,
     * even one already destroyed. Missing preferences or a missing key give UNKNOWN, and a stored
     * string naming no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp =
            wrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(STATUS)) {
                result = PlaylistStatus.valueOf(
                    sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * EXPANDING counts as both loading and saving, so isLoading and isSaving are both true during
     * an expansion.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus ps = readStatus(wrapper);
        return ps == PlaylistStatus.LOADING ||
               ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus ps = readStatus(wrapper);
        return ps == PlaylistStatus.SAVING ||
               ps == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus ps = readStatus(wrapper);
        return ps == PlaylistStatus.EXPANDING;
    }

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Held in fields so that onStartCommand and onDestroy can cancel the work in progress;
     * savePlaylist also replaces the loader with its own.
     */
    private volatile PlaylistLoader loader;

    private volatile PlaylistExpander expander;

    /**
     * Static, so it outlives each service instance; it is set here after a successful load or
     * expansion, can be set from elsewhere through setCurrentPlaylist, and is the source for
     * expand and save requests.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    public Shoutcastradio_1608865442_1529093728_PlaylistManager() {
        super("Shoutcastradio_1608865442_1529093728_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a playlist loaded through
     * this intent is accepted however old it is.
     */
    static Intent createLoadIntent(
            Context context, String targetFile) {
        Intent result = new Intent(ACTION_LOAD, null,
                                   context, Shoutcastradio_1608865442_1529093728_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, targetFile);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel can reach a
     * load or expansion already running on the worker. The cancel intent is still passed to super
     * and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(
            final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED;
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
                setStatus(PlaylistStatus.LOADING);
                String targetFile =
                    intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        Long.parseLong(DEFAULT_MAX_AGE_MILLISECS));
                // A null or empty file name skips loading; a null name also leaves the filename
                // extra out of the error broadcast.
                if (targetFile != null && !"".equals(targetFile)) {
                    Playlist p = loadPlaylist(targetFile, maxAgeMillis);
                    // A cancel from any of the three sources overrides the result, so even a
                    // loaded playlist is then neither broadcast nor made current. Otherwise a null
                    // result is reported as not loaded, carrying the status loadPlaylist left,
                    // such as STALE or NOT_FOUND.
                    if (!cancelled && (loader == null || !loader.isCancelled())
                                   && (expander == null || !expander.isCancelled())) {
                        if (p != null) {
                            broadcastPlaylistLoaded(targetFile, p);
                        }
                        else {
                            broadcastPlaylistNotLoaded(targetFile);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(targetFile, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(targetFile, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                Playlist p = getCurrentPlaylist();
                if (p != null) {
                    String sourcePlaylistId = p.id;
                    // All four ids default to 0 when absent, and getStringArray throws
                    // Resources.NotFoundException for an id that names no resource, so callers
                    // must supply each one.
                    int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String targetFile =
                        intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename extra gives null, which is not equal to "", so the
                    // boolean extra alone decides. For example, with the save flag true and no
                    // filename, savePlaylist receives null and reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                        !"".equals(targetFile) &&
                        intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before the expansion started ends the request here,
                    // before any expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    }
                    else if (p != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(
                                p.id, p.name);
                            if (expander != null) {
                                String[] files =
                                    resources.getStringArray(filesResId);
                                String[] titles =
                                    resources.getStringArray(titlesResId);
                                String[] descriptions =
                                    resources.getStringArray(
                                        descriptionsResId);
                                String[] trackTypes =
                                    resources.getStringArray(
                                        trackTypesResId);
                                expander.namePrefix = p.namePrefix;
                                expander.nameSuffix = p.nameSuffix;
                                expander.urlPrefix = p.urlPrefix;
                                expander.urlSuffix = p.urlSuffix;
                                expanded = expander.expand(
                                        files, titles, descriptions,
                                        trackTypes).build();
                            } 
                        }
                    } 
                    // Cancellation takes precedence over a built playlist, so the expanded one is
                    // dropped if the expander was cancelled.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } 
                    else {
                        // The audio service is told first, then the broadcast makes the expanded
                        // playlist current, and only then is it saved. Saving overwrites EXPANDED
                        // with SAVED or ERROR_SAVING, but the expanded broadcast has already gone
                        // out.
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expanded);
                            // This replaces the current playlist with the expanded one, so the save
                            // below is given it explicitly.
                            broadcastPlaylistExpanded(p.id, expanded);
                            if (saveAfterExpanding) {
                                // save the expanded playlist if requested
                                savePlaylist(expanded, targetFile);
                            } 
                        }
                        else {
                            // Reached when no playlist was built, for example when getResources
                            // returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, sourcePlaylistId);
                        } 
                    } 
                }
                else {
                    // With no current playlist there is no id to report, so the error carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } 
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVING is set again inside savePlaylist; a null current playlist or a missing
                // file name ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = getCurrentPlaylist();
                String targetFile =
                    intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(p, targetFile);
            } 
            else if (ACTION_CANCEL.equals(action)) {
                ; // no-op
            } 
        }
    }

    /**
     * Returns a playlist only when the load neither failed nor was cancelled and the data is young
     * enough; elapsed is the time from the loader's timestamp to the start of this call. With the
     * default limit, a timestamp 3600000 ms before the start gives FRESH. One 90000000 ms before
     * gives STALE and null, and a timestamp after the start makes elapsed negative and is also
     * STALE.
     */
    private Playlist loadPlaylist(String targetFile, long maxAgeMillis) {
        Playlist result = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                long startTime = System.currentTimeMillis();
                loader.load(this, targetFile);
                // A load that was cancelled without failing sets no status here, so LOADING
                // remains and onHandleIntent reports the cancel.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long endTime = loader.timestamp;
                    long elapsed = startTime - endTime;
                    if (maxAgeMillis <= 0L || 
                        (elapsed >= 0L && elapsed <= maxAgeMillis)) {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told only about a fresh load; the playlist becomes
                        // current later, in broadcastPlaylistLoaded.
                        AudioService.onPlaylistLoaded(result);
                    } 
                    else {
                        setStatus(PlaylistStatus.STALE);
                    } 
                } 
                else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so catching it first is what
                // lets a missing file report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    // Saves the playlist to the given target file and broadcasts
    // either the saved file or an error.
    private void savePlaylist(Playlist playlist, String targetFile) {
        if (playlist != null &&
            targetFile != null && !"".equals(targetFile)) {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field, so a later cancel or onDestroy acts on this saver
            // instead of an earlier loader.
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, targetFile);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(targetFile);
                    return;
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                } 
            }
        } 
        // Reached by a null playlist, a null or empty file name, or a failed save; the early
        // return on success keeps it from getting here.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(targetFile, null);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so that a write in progress is not cut off.
        // Otherwise the loader, like the expander, is cancelled only if it is still running or
        // pending.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = LoaderState.CANCELLED;
            } 
        } 
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    private void broadcastError(String targetFile, String sourcePlaylistId) {
        // The status name is always attached so receivers can tell a cancel from an error; the
        // filename and playlist id are added only when non-null.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (targetFile != null) {
            intent.putExtra(EXTRA_FILENAME, targetFile);
        }
        if (sourcePlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, sourcePlaylistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String fileName, Playlist p) {
        if (p != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before sending, so a receiver that calls
            // getCurrentPlaylist in response sees the new one.
            setCurrentPlaylist(p);
            intent.putExtra(EXTRA_FILENAME, fileName);
            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String targetFile) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, targetFile);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(
            String sourcePlaylistId, Playlist p) {
        if (p != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(p);
            // The extra carries the id of the expanded playlist, not sourcePlaylistId.
            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String targetFile) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist set, which tells receivers why nothing was loaded, for
        // example STALE or NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, targetFile);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void setStatus(PlaylistStatus intendedStatus) {
        status = intendedStatus;
        saveStatus(STATUS, intendedStatus);
    }

    private void saveStatus(String key, PlaylistStatus intendedStatus) {
        final SharedPreferences details =
            getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (details != null) {
            SharedPreferences.Editor editor = details.edit();
            if (editor != null) {
                editor.putString(key, intendedStatus.name());
                // commit writes synchronously, so the new status can be read as soon as setStatus
                // returns, at the cost of disk I/O on the calling thread.
                editor.commit();
            }
        }
    }
}
