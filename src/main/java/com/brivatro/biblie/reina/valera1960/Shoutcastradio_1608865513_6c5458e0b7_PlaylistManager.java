/*
 * Runs playlist jobs on a background worker: it loads a playlist from a file, expands the current
 * playlist from four string-array resources, saves a playlist to a file, and handles cancel
 * requests. onHandleIntent picks the job by intent action and reports each outcome as a local
 * broadcast. Every step records a PlaylistStatus both in a volatile field and in private shared
 * preferences, so the static readStatus helpers can query progress from elsewhere. The static
 * currentPlaylist is what both expand and save read, and it is replaced after a successful load or
 * expand. A cancel is caught in onStartCommand, which sets a flag and cancels the active loader or
 * expander; onHandleIntent checks these after its work.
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

public class Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names are built in the static block from actionPrefix(); the extra
     * names are full literal strings.
     */
    private static final String ACTION_BASE;
    public static final String ACTION_CANCEL;
    public static final String ACTION_EXPAND;
    public static final String ACTION_LOAD;
    public static final String ACTION_SAVE;
    private static final String BROADCAST_BASE;
    public static final String BROADCAST_ERROR;
    public static final String BROADCAST_PLAYLIST_EXPANDED;
    public static final String BROADCAST_PLAYLIST_LOADED;
    public static final String BROADCAST_PLAYLIST_NOT_LOADED;
    public static final String BROADCAST_PLAYLIST_SAVED;
    public static final String EXTRA_DESCRIPTIONS_RES_ID;
    public static final String EXTRA_FILENAME;
    public static final String EXTRA_FILES_RES_ID;
    public static final String EXTRA_MAX_AGE_MILLISECS;
    public static final String EXTRA_PLAYLIST_ID;
    public static final String EXTRA_SAVE_AFTER_EXPANDING;
    public static final String EXTRA_STATUS;
    public static final String EXTRA_TITLES_RES_ID;
    public static final String EXTRA_TRACK_TYPES_RES_ID;
    private static final String PREFS_NAME;
    /**
     * Preferences key, in the PREFS_NAME file, whose value is the name() of the last status set.
     */
    public static final String STATUS_KEY = "STATUS";
    /**
     * Static, so it outlives any one service instance and is shared with
     * getCurrentPlaylist/setCurrentPlaylist; expand and save both take their input from here.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread by onStartCommand and read by the worker in onHandleIntent, so it is
     * volatile.
     */
    private volatile boolean cancelled;
    /**
     * Kept in fields so that onStartCommand and onDestroy, on the main thread, can cancel
     * whichever job the worker is running.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Holds the last value passed to setStatus; broadcastError and the not-loaded broadcast send
     * its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static {
        // Order matters here: ACTION_BASE and BROADCAST_BASE must be assigned before the names
        // that append to them.
        ACTION_BASE = actionPrefix() + "action.";
        ACTION_LOAD = ACTION_BASE + "LOAD";
        EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
        EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
        EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
        BROADCAST_BASE = actionPrefix() + "broadcast.";
        BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
        BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
        PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager";
        ACTION_EXPAND = ACTION_BASE + "EXPAND";
        EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
        EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
        EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
        ACTION_SAVE = ACTION_BASE + "SAVE";
        BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
        ACTION_CANCEL = ACTION_BASE + "CANCEL";
        BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
        EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, because that check runs only
     * when the age limit is above 0.
     */
    static Intent createLoadIntent(Context c, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, c, Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String actionPrefix() {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865513_6c5458e0b7.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when there are no preferences or no stored key; otherwise valueOf converts
     * the stored name back to the enum constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return (prefs == null || !prefs.contains(STATUS_KEY))
                ? status
                : PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }

    static void setCurrentPlaylist(Playlist list) {
        currentPlaylist = list;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here, so callers treat an expand in progress as busy.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The current status name tells the receiver which step failed; the file name and playlist id
     * are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playListKey) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playListKey != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playListKey);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    public Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager() {
        super("Shoutcastradio_1608865513_6c5458e0b7_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so it must exist before any intent is handled.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The field is updated first and then written to preferences, so readStatus agrees with the
     * field once this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        persistStatus(STATUS_KEY, playlistStatus);
    }

    private void persistStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously on the calling thread, which is the worker for every
                // call from onHandleIntent.
                editor.commit();
            }
        }
    }

    /**
     * Runs on the main thread while the worker may be busy, so a cancel takes effect here rather
     * than waiting in the queue. The intent still goes to super, so it is queued and later reaches
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // When a save is running, the loader is left alone, because savePlaylist stores its save
        // loader in the same field; any pending or running expander is cancelled either way.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistLoader != null && (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the age limit is 86400000 ms, which is one day.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty file name fails at once with ERROR_LOADING, and loadPlaylist is
                // not called.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                // Cancellation wins over the result: even if a playlist was loaded and the status
                // was set to FRESH, it is discarded and the status becomes CANCELLED_LOADING.
                if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist changes only on this success path.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // EXTRA_STATUS holds the reason loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // A snapshot of the static playlist; if it is null, the code skips this block and
                // ends with ERROR_EXPANDING and no playlist id.
                Playlist unexpandedPlaylist = currentPlaylist;
                if (unexpandedPlaylist != null) {
                    String playlistKey = unexpandedPlaylist.id;
                    // All four extras must name string-array resources; a missing extra yields 0,
                    // and getStringArray rejects 0 with Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name turns saving off. A null name passes this test, so
                    // savePlaylist later rejects it with ERROR_SAVING and an error broadcast.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else if (unexpandedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is created with only the id and name; the description,
                            // artwork, author and category are copied onto it just below, before
                            // expand runs.
                            this.playlistExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.name);
                            if (this.playlistExpander != null) {
                                String[] filesArray = res.getStringArray(filesResId);
                                String[] titlesArray = res.getStringArray(titlesResId);
                                String[] descriptionsArray = res.getStringArray(descriptionsResId);
                                String[] trackTypesArray = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = this.playlistExpander;
                                playlistExpander.description = unexpandedPlaylist.description;
                                playlistExpander.artwork = unexpandedPlaylist.artwork;
                                playlistExpander.author = unexpandedPlaylist.author;
                                playlistExpander.category = unexpandedPlaylist.category;
                                // The arrays are passed in a fixed order: files, titles,
                                // descriptions, then track types; build() gives the expanded
                                // Playlist.
                                playlist = playlistExpander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }
                    // Checked after expand returns, so a cancel that arrived during expansion
                    // drops the result.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistKey);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is handed the expanded playlist before currentPlaylist is
                        // replaced below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs within this same call, so the status goes EXPANDED, then
                        // SAVING, then SAVED or ERROR_SAVING, and PLAYLIST_SAVED is broadcast
                        // after PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistKey);
                    }
                    return;
                }
                // Reached only when currentPlaylist was null at the start of the expand.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds now; if it or the file name is missing,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null on every failure and leaves the reason in status: ERROR_LOADING, STALE or
     * NOT_FOUND. On cancellation it sets no status, so LOADING stays until the caller checks for
     * cancel.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        this.playlistLoader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader playlistLoader = this.playlistLoader;
        if (playlistLoader == null) {
            return null;
        }
        try {
            // The time is taken before load, so time spent loading does not add to the age.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, fileName);
            if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // Example: with a limit of 86400000 and a timestamp 90000000 ms before now, the age
            // 90000000 is over the limit, so the playlist is STALE. A timestamp 1000 ms in the
            // future gives age -1000, which is also STALE.
            long age = now - playlistLoader.timestamp;
            // a timestamp in the future also counts as stale
            if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            Playlist playlist = playlistLoader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told about the playlist before it is returned, so before
            // onHandleIntent sets currentPlaylist and broadcasts.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException fnfex) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioex) {
            ioex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    /**
     * The input check comes first, so bad input yields ERROR_SAVING without ever entering the
     * SAVING status.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the shared loader field, so onDestroy's SAVING check is what keeps this save
        // loader from being marked cancelled.
        this.playlistLoader = new Playlist.PlaylistLoader(playlist);
        Playlist.PlaylistLoader playlistLoader = this.playlistLoader;
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException ioex) {
            ioex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }
}
