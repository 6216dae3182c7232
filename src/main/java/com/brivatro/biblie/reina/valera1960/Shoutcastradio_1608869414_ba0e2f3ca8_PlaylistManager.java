/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every status change goes both to a volatile
 * field and to private shared preferences through setStatus, so the static isBusy-style checks can
 * read it from any context. A loaded or expanded playlist becomes the static current playlist,
 * which getPlaylist returns and which EXPAND and SAVE work on, and it is also handed to
 * AudioService. CANCEL is handled in onStartCommand on the main thread, which marks the active
 * loader or expander cancelled; onHandleIntent checks for that once the work returns.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance; set after a successful load or expansion or
     * through setPlaylist, and read by getPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Assigned in onCreate; every broadcast in this class goes through it, so none can be sent
     * before onCreate runs.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent writes it on the worker; its name is the STATUS extra in error and not-loaded
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand and never cleared here, so after one CANCEL every later LOAD on
     * this instance reports CANCELLED_LOADING.
     */
    private volatile boolean cancelled;
    /**
     * Holds the active loader or expander so the main thread can cancel it while the worker is
     * still inside load, save or expand.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager() {
        super("Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager");
    }


    /**
     * Passing a max age of 0 overrides the one-day default that onHandleIntent uses when the extra
     * is absent, and loadPlaylist accepts any age when maxAge is 0 or less.
     */
    static Intent createLoadIntent(Context context, String file) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, file);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }


    /**
     * Returns a playlist only when the load is neither cancelled nor failed and the age check
     * passes; otherwise it returns null with status set to STALE, NOT_FOUND or ERROR_LOADING, or
     * leaves status unchanged if the loader was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;

        // Stored in the field before loading starts so a CANCEL arriving mid-load can reach this
        // loader.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                final long startedAt = System.currentTimeMillis();

                loader.load(this, filename);

                if ((!loader.isCancelled()) && (!loader.isFailed())) {
                    // Age is measured from when this load started, e.g. started at 5000 and
                    // timestamp 2000 gives 3000 ms.
                    long age = startedAt - loader.timestamp;

                    // A maxAge of 0 or less accepts any age. Otherwise the age must fall in
                    // 0..maxAge, so a timestamp later than the start is treated as stale. Example:
                    // age 90000000 with maxAge 86400000 is STALE.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService gets the playlist here, before onHandleIntent stores it as
                        // current and broadcasts it.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        // too old!
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch has to come before the IOException catch, since FileNotFoundException
                // is a subclass of IOException; the missing file then gets its own NOT_FOUND
                // status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads only the preference copy and returns UNKNOWN when the key is absent; a stored string
     * that is not an enum constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

        if (sharedPref != null && sharedPref.contains(PREFERENCE_KEY_STATUS)) {
            result = PlaylistStatus.valueOf(sharedPref.getString(PREFERENCE_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * The ACTION_ constants below call this during static initialisation to build their action
     * strings.
     */
    public static String getPrefix() {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager.";
    }

    /**
     * Replaces the current playlist without sending a broadcast or changing status.
     */
    static void setPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast, whose
     * filename extra is left out when null. Otherwise the playlist is wrapped in a loader and
     * written out, giving SAVED and a saved broadcast, or ERROR_SAVING if an IOException is
     * thrown.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null ||
                filename == null ||
                "".equals(filename)
        ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so a CANCEL during the save marks this save loader
            // cancelled, while onDestroy skips it because status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps the in-memory status and the preference copy in step; getStatus only sees the
     * preference copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREFERENCE_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so getStatus sees the new value as soon as this returns.
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPref = getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();

            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The reason sent is the current status field, so callers must call setStatus before this;
     * null filename or playlist id extras are left out.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(ACTION_ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so a value committed by an earlier run that never finished is
     * still reported.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result = (getStatus(context) == PlaylistStatus.EXPANDING);

        return result;
    }

    /**
     * Counts only LOADING and EXPANDING as busy; SAVING is not included here.
     */
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus x = getStatus(context);
        boolean result = (x == PlaylistStatus.LOADING || x == PlaylistStatus.EXPANDING);

        return result;
    }

    /**
     * Counts only SAVING and EXPANDING; LOADING is not included here.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus x = getStatus(context);
        boolean result = (x == PlaylistStatus.SAVING || x == PlaylistStatus.EXPANDING);

        return result;
    }

    /**
     * Extras carrying string-array resource ids for EXPAND: files, titles, descriptions and track
     * types, read as four parallel arrays.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
    @SuppressWarnings("UnusedDeclaration")
    public static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
    @SuppressWarnings("UnusedDeclaration")
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    @SuppressWarnings("UnusedDeclaration")
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Name of the shared preference file used by both getStatus and writeStatus; the status is
     * kept under the STATUS key.
     */
    private static final String PREFERENCE_KEY =
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869414_ba0e2f3ca8.PlaylistManager";
    private static final String PREFERENCE_KEY_STATUS = "STATUS";

    private static final String ACTION_LOAD = getPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
    private static final String ACTION_ERROR_BROADCAST = getPrefix() +
            "broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED_BROADCAST =
            getPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST =
            getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED_BROADCAST =
            getPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED_BROADCAST =
            getPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_FILENAME =
            "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
    /**
     * Boolean extra for EXPAND; when true and a non-empty filename is given, the expanded playlist
     * is saved right after expansion.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless a save is under way, so destroying the
        // service does not mark a save cancelled; the expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so isBusy reports true as soon as the worker
                // picks up the request.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day, 86400000 ms, when the extra is missing.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAge);

                // Cancellation takes priority over a loaded result: the global flag, a cancelled
                // loader or a cancelled expander each give CANCELLED_LOADING even when a playlist
                // came back.
                if (cancelled || (!(loader == null || !loader.isCancelled()))
                        || (!(expander == null || !expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED_BROADCAST);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so that receivers calling getPlaylist
                        // see the new playlist.
                        Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADCAST);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                int filesResId;
                int titlesResId;
                int descrResId;
                int typesResId;
                // EXPAND always works on the current static playlist, so a LOAD or setPlaylist
                // must come first or the request ends in ERROR_EXPANDING.
                Playlist playlist = getPlaylist();

                if (playlist != null) {
                    final String playlistId = playlist.id;

                    // Missing extras read as 0, which names no resource, so getStringArray below
                    // needs all four ids to name existing string arrays.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, because "".equals(null) is false;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpand = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist result = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Stored in the field before expanding so a CANCEL can reach it while
                            // expand runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId),
                                        titles = res.getStringArray(titlesResId),
                                        descr = res.getStringArray(descrResId),
                                        types = res.getStringArray(typesResId);

                                // The header fields of the source playlist are copied onto the
                                // expander so the expanded playlist keeps them.
                                Playlist.PlaylistExpander currentExpander = expander;
                                currentExpander.link = playlist.link;
                                currentExpander.author = playlist.author;
                                currentExpander.description = playlist.description;
                                currentExpander.version = playlist.version;

                                result = currentExpander.expand(files, titles, descr, types).build();
                            }
                        }
                    }

                    // A cancel during expansion takes priority over any result built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(result);

                        if (result != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers calling getPlaylist see
                            // the expanded playlist.
                            Shoutcastradio_1608869414_ba0e2f3ca8_PlaylistManager.currentPlaylist = result;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // The save runs on the same worker thread, so status goes from EXPANDED to
                        // SAVING, then to SAVED or ERROR_SAVING, before the next queued intent.
                        if (saveAfterExpand) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current static playlist; if none is set, savePlaylist ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(getPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. CANCEL sets the flag,
     * marks the active loader and expander cancelled and stops the service, whose onDestroy then
     * cancels them again. The intent is still passed to super, which queues it, and onHandleIntent
     * ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handle cancel action here, so we can cancel even while this service's
        // work queue is busy!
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
}
