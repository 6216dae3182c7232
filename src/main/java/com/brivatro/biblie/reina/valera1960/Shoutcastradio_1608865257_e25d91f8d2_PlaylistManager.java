/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * Each outcome goes out as a local broadcast, and a PlaylistStatus is recorded in shared
 * preferences so other components can query it through the static helpers. A load reads a file
 * through Playlist.PlaylistLoader, rejects it when it is older than a maximum age, and makes the
 * result the static currentPlaylist. An expand builds a new playlist from four string-array
 * resources with Playlist.PlaylistExpander, replaces currentPlaylist and can then save it, while a
 * save writes currentPlaylist to a file. Cancel requests bypass the queue in onStartCommand and
 * flag the current loader and expander, and the worker checks those flags after each step.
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

public class Shoutcastradio_1608865257_e25d91f8d2_PlaylistManager extends IntentService {

    private static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.action.LOAD";

    private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";

    /**
     * Maximum age in milliseconds; when the extra is absent, onHandleIntent uses 24 * 60 * 60 *
     * 1000 = 86,400,000.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Carries a PlaylistStatus constant name on error and not-loaded broadcasts, so receivers can
     * map it back with PlaylistStatus.valueOf.
     */
    private static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";

    private static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Preferences file holding the last status under PREF_STATUS, so the static helpers can read
     * it with only a context, even when no service instance exists.
     */
    private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";

    /**
     * Shared by every instance of the service in the process and by package code through the
     * static accessors; a successful load or expand sets it, and expand and save read it as their
     * input.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written by updateStatus on the worker thread and read by onDestroy on the main thread, hence
     * volatile; broadcastError and the not-loaded broadcast send its name, so it must be updated
     * before they go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by onStartCommand on the main thread and read on the worker thread; nothing here resets
     * it, so every later load or expand handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

    /**
     * Replaced by each load and each save; onStartCommand and onDestroy mark whichever loader is
     * current as cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1608865257_e25d91f8d2_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1608865257_e25d91f8d2_PlaylistManager.class.getSimpleName());
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Every ACTION_ and BROADCAST_ name in this class begins with this prefix; the EXTRA_ keys and
     * PREFS_NAME do not.
     */
    public static String getActionPrefix() {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.";
    }

    /**
     * Builds an explicit intent for this service; passed to startService, it queues a load of
     * filename with no age limit, answered by a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR
     * broadcast.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1608865257_e25d91f8d2_PlaylistManager.class).putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // zero disables the age check
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the file is stale, missing, unreadable, failed or
     * cancelled; every null case except cancellation records its reason with updateStatus.
     * AudioService hears of a fresh playlist here, before onHandleIntent stores it in
     * currentPlaylist.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // now is taken before loading, so the time spent reading the file does not add to
                // the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
                    // age is 90,000,000 > maxAge, so the status is STALE and null is returned. A
                    // timestamp later than now gives a negative age and is also STALE, while a
                    // maxAge of 0 or less skips both tests.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes playlist to filename through a loader wrapping it, then broadcasts PLAYLIST_SAVED. A
     * null playlist, a null or empty filename or an IOException instead gives ERROR_SAVING and an
     * error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (null == playlist || null == filename || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        updateStatus(PlaylistStatus.SAVING);
        // The wrapper replaces the loader field, so a cancel arriving during the save marks this
        // loader.
        loader = new Playlist.PlaylistLoader(playlist);
        if (null == loader) {
            return;
        }
        try {
            loader.save(this, filename);
            updateStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent responseIntent = new Intent();
        responseIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        responseIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(responseIntent);
    }

    /**
     * The current status name is sent as the reason, and the filename and playlist id are added
     * only when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent responseIntent = new Intent();
        responseIntent.setAction(BROADCAST_ERROR);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        responseIntent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            responseIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistID) {
            responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcaster.sendBroadcast(responseIntent);
    }

    private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865257_e25d91f8d2.PlaylistManager.action.EXPAND";

    /**
     * Resource ids of the four string arrays an expand request turns into tracks; a missing extra
     * reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Boolean extra; when true and EXTRA_FILENAME is not empty, the expanded playlist is saved
     * under that filename.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * These helpers read the persisted status rather than the field, so any component with a
     * context can call them.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = readStatus(context);
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = readStatus(context);
        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored; a stored string that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (null != prefs && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, status.name()));
        }
        return status;
    }

    /**
     * Keeps the field and the preference in step; commit writes synchronously, so a readStatus
     * call after this returns sees the new value.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(PREF_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so every broadcast in onHandleIntent finds
        // the broadcaster set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) { // a running save is not interrupted
            if (null != loader && loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Only a pending or running expander is cancelled; a finished one is left as it is.
        if (null != expander && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so loads, expands and
     * saves never overlap; cancels reach a running request through onStartCommand instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is written before the filename is checked, so isLoadingOrExpanding is true
            // for the whole request.
            updateStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The one-day default applies only when the extra is absent; createLoadIntent always
            // sets it.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
            if (null != filename && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked first, from the flag, the loader state or the expander
                // state, so a cancel arriving after the file was read still discards the playlist.
                if (cancelled || null != loader && loader.isCancelled() || null != expander && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (null != playlist) {
                    if (null != playlist) {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast, so a receiver calling
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        responseIntent.putExtra(EXTRA_FILENAME, filename);
                        responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(responseIntent);
                    }
                } else {
                    Intent responseIntent = new Intent();
                    responseIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is STALE, NOT_FOUND or ERROR_LOADING.
                    responseIntent.putExtra(EXTRA_STATUS, status.name());
                    responseIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(responseIntent);
                }
            } else {
                // A null or empty filename is reported as ERROR_LOADING without any file being
                // read.
                updateStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            updateStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the current playlist; without one, the request ends with
            // ERROR_EXPANDING and a broadcast carrying neither filename nor id.
            Playlist playlist = currentPlaylist;
            Playlist expanded = null;
            if (null != playlist) {
                // The id is kept so the error broadcasts below still name the original playlist.
                String currentPlaylistID = playlist.id;
                String[] files, titles, descriptions, trackTypes;
                int resID;
                resID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int files_res_ID = resID;
                resID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int titles_res_ID = resID;
                resID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int descriptions_res_ID = resID;
                resID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                int track_types_res_ID = resID;
                String expandAndSaveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: a filename "x" with the flag true saves, and an empty filename never
                // saves. A missing filename (null) with the flag true passes this test, and
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(expandAndSaveAsFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel that arrived before expansion started ends the request here with
                // CANCELLED_EXPANDING.
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (null != playlist) {
                    Resources resources = getResources();
                    if (null != resources) {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (null != expander) {
                            // Each id must name a string-array resource; the four arrays are
                            // handed to expand in this order.
                            files = resources.getStringArray(files_res_ID);
                            titles = resources.getStringArray(titles_res_ID);
                            descriptions = resources.getStringArray(descriptions_res_ID);
                            trackTypes = resources.getStringArray(track_types_res_ID);
                            // The expanded playlist keeps the original's id, name, description,
                            // artwork, author and version.
                            expander.description = playlist.description;
                            expander.artwork = playlist.artwork;
                            expander.author = playlist.author;
                            expander.version = playlist.version;
                            expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during expansion wins over a built result, which is then dropped.
                if (null != expander && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistID);
                } else if (null != expanded) {
                    updateStatus(PlaylistStatus.EXPANDED);
                    // This receives the expanded playlist. currentPlaylist is replaced
                    // afterwards.
                    AudioService.onPlaylistExpanded(expanded);
                    if (null != expanded) {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        responseIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcaster.sendBroadcast(responseIntent);
                    }
                    // The save runs on this worker thread after the broadcast, so it finishes
                    // before the next queued intent is handled.
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, expandAndSaveAsFilename);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistID);
                }
            } else {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist writes SAVING again, and turns it into ERROR_SAVING when there is no
            // current playlist or the filename is missing or empty.
            updateStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect while the worker is still busy; the cancel intent is still queued by super, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (null != loader) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (null != expander) {
                expander.cancel();
            }
            // stopSelf requests destruction, and onDestroy then repeats the loader and expander
            // cancellation.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
