/*
 * Runs load, expand and save requests for one playlist, using its own action prefix and preference
 * file, so its status and static playlist stay apart from any other manager. A cancel intent is
 * handled in onStartCommand as soon as it arrives. Each branch of onHandleIntent stores an
 * in-progress status, does the work, checks the cancel marks, then stores a final status and sends
 * one local broadcast built inline. Expansion reads four string-array resources and copies
 * creator, info, annotation and artwork from the loaded playlist onto the expander. A save can
 * follow an expand in the same request.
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
 * IntentService runs onHandleIntent for one intent at a time on a worker thread. Cancel requests
 * are handled in onStartCommand on the main thread, so they take effect while a load or expand is
 * still running. Status is also persisted so other components can read it through getStatus.
 */
public class Shoutcastradio_1608865238_6a6139a45f_PlaylistManager extends IntentService {
    /**
     * Prefix for actions and broadcasts, specific to this manager, so intents meant for another
     * manager are not matched.
     */
    private static final String KEY_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager.";
    /**
     * Names the private preference file, which holds only the status key.
     */
    private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865238_6a6139a45f.PlaylistManager";
    /**
     * The single key under which the status name is kept.
     */
    private static final String STATUS_KEY = "STATUS";
    /**
     * 24 h = 86400000 ms. This is used only when the load intent has no max-age extra; a value of
     * 0 or less skips the age check.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    // Extras use a shorter prefix than actions and broadcasts.
    private static final String EXTRA_KEY_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
    /**
     * The file to load or save, echoed back in result broadcasts.
     */
    private static final String EXTRA_FILENAME = EXTRA_KEY_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_KEY_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * The four resource IDs name string arrays that expansion reads together.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_KEY_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_KEY_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_KEY_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_KEY_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Asks for a save of the expanded playlist under EXTRA_FILENAME.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_KEY_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Carries the status name on not-loaded and error broadcasts.
     */
    private static final String EXTRA_STATUS = EXTRA_KEY_PREFIX + "STATUS";
    /**
     * Carries the playlist ID on loaded and expanded broadcasts and on some errors.
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_KEY_PREFIX + "PLAYLIST_ID";
    private static final String ACTION_LOAD = KEY_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = KEY_PREFIX + "action.EXPAND";

    private static final String ACTION_SAVE = KEY_PREFIX + "action.SAVE";
    /**
     * Acted on in onStartCommand, and ignored by onHandleIntent.
     */
    private static final String ACTION_CANCEL = KEY_PREFIX + "action.CANCEL";
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the playlist outlives this service instance and can be read or replaced through
     * getLoadedPlaylist and setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Set only by a cancel request and never reset, so every later intent handled by this instance
     * sees it as cancelled.
     */
    private volatile boolean cancelled = false;

    /**
     * Replaced on each load and save. onStartCommand and onDestroy cancel through whatever
     * instance is current.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    /**
     * Assigned for each expansion and kept afterwards; onDestroy cancels it only while it is
     * pending or running.
     */
    private volatile Playlist.PlaylistExpander expander = null;

    /**
     * Assigned in onCreate, and every broadcast depends on it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Broadcast actions are the action prefix plus broadcast., so receivers filter on these full
     * strings.
     */
    private static final String BROADCAST_KEY_PREFIX = KEY_PREFIX + "broadcast.";
    /**
     * Sent after a successful load, once loadedPlaylist holds the new playlist.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_KEY_PREFIX + "PLAYLIST_LOADED";
    /**
     * Sent when a load ends as STALE, NOT_FOUND or ERROR_LOADING without a cancel.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_KEY_PREFIX + "PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_KEY_PREFIX + "PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_KEY_PREFIX + "PLAYLIST_SAVED";
    /**
     * Shared by every failure and cancel, which EXTRA_STATUS tells apart.
     */
    private static final String BROADCAST_ERROR = BROADCAST_KEY_PREFIX + "ERROR";

    public Shoutcastradio_1608865238_6a6139a45f_PlaylistManager() {
        super("Shoutcastradio_1608865238_6a6139a45f_PlaylistManager");
    }

    /**
     * Null until a load succeeds or setLoadedPlaylist is called.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Lets callers build action and broadcast strings that match this manager.
     */
    public static String getKeyPrefix() {return KEY_PREFIX;}
    /**
     * The stored string must be a PlaylistStatus constant name, because valueOf rejects anything
     * else. Renaming a constant breaks previously stored values. Returns UNKNOWN when nothing has
     * been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // The result when the preference file holds no status yet.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    /**
     * Reads the stored status, so it works whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        // LOADING returns false here, so a load in progress does not count.
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Explicit intent for this class, which the caller passes to startService.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608865238_6a6139a45f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns off the staleness check, so a saved file loads whatever its age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts stay inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the current loader is the one writing the file, so it is left to finish.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    // Only a loader that is still pending or running is marked, so a finished one
                    // keeps its final state.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            // An action that matches no branch is ignored.
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file is read, so isLoadingOrExpanding returns true
                // during the load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                Playlist playlist = null;
                // A null or empty filename fails at once with ERROR_LOADING and never creates a
                // loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                } else {
                    // loadPlaylist stores FRESH, STALE, NOT_FOUND or ERROR_LOADING, and leaves
                    // LOADING in place when the loader was cancelled.
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                }

                // Any cancel flag wins, even if a playlist was loaded; && binds tighter than ||
                // here.
                if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                    // Overrides whatever loadPlaylist stored, FRESH included.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist == null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason for the failure, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, as set inside loadPlaylist.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers calling getLoadedPlaylist see the
                            // new playlist.
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Stored before the playlist check, so a missing playlist shows EXPANDING briefly
                // before ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so the whole branch works on one playlist even if setLoadedPlaylist
                // runs meanwhile.
                Playlist playlist = loadedPlaylist;

                if (playlist != null) {
                    // Kept for the broadcasts, since loadedPlaylist is replaced once expansion
                    // succeeds.
                    String playlistId = playlist.id;

                    // All four IDs must be supplied; 0 is not a resource ID that getStringArray
                    // can resolve.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // The filename is used only for an optional save after expanding.
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, but savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // Checked before any work starts, so a cancel that arrived earlier skips the
                    // expansion.
                    if (cancelled) {
                        // Reports the ID of the playlist that would have been expanded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before expand runs, so a cancel from the main
                            // thread can reach it.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] filesRes = resources.getStringArray(filesResId);
                                String[] titlesRes = resources.getStringArray(titlesResId);
                                String[] descriptionsRes = resources.getStringArray(descriptionsResId);
                                String[] trackTypesRes = resources.getStringArray(trackTypesResId);
                                expander.creator = playlist.creator;
                                expander.info = playlist.info;
                                expander.annotation = playlist.annotation;
                                expander.artwork = playlist.artwork;
                                // The arrays must be given in this order: files, titles,
                                // descriptions, track types.
                                expandedPlaylist = expander.expand(filesRes, titlesRes, descriptionsRes, trackTypesRes).build();
                            }
                        }
                    }

                    // A cancel during expansion wins over any result, so a built playlist is
                    // dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist == null) {
                            // Also reached when getResources returned null, since expandedPlaylist
                            // then stays null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else {
                            // EXPANDED is stored before AudioService is told and before the
                            // broadcast goes out.
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded playlist, before
                            // loadedPlaylist is replaced below.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before sending, so receivers calling getLoadedPlaylist
                                // get the expanded playlist.
                                loadedPlaylist = expandedPlaylist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }

                            if (saveAfterExpanding) {
                                // Runs on the same worker thread after the EXPANDED broadcast, so
                                // status then moves to SAVING and then to SAVED or ERROR_SAVING.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                    }
                } else {
                    // Nothing is loaded, so there is nothing to expand, and the error broadcast
                    // carries neither filename nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored first, so isSavingOrExpanding is true even before
                // savePlaylist's checks run.
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; a null playlist ends in ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // onStartCommand runs before the intent is queued, so these flags are set right
                // away rather than behind the running job. The queued cancel intent itself does
                // nothing in onHandleIntent.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and onDestroy then cancels any loader or expander
                // that is still pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The time is taken before open, so the time spent opening doesn't count toward the age.
     * Example: with a max of 86400000 and a timestamp 90000000 ms old, the result is STALE and
     * nothing is loaded. A timestamp in the future (negative age) is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Stored in the field before loading, so a cancel from the main thread can mark it.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                long time = System.currentTimeMillis();
                // A FileNotFoundException from here ends as NOT_FOUND, and any other IOException
                // as ERROR_LOADING.
                loader.load(this, filename);
                // Only a load that neither failed nor was cancelled gets the age test.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = time - loader.timestamp;
                    // Example: with the default 86400000 and an age of 3600000 (one hour), the
                    // test fails and the playlist is FRESH.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh load builds a playlist and tells AudioService about it.
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.isFailed()) {
                    // A cancelled load stores nothing here, and the caller then records
                    // CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null for stale, missing, failed or cancelled loads.
        return playlist;
    }

    /**
     * Keeps the field and the stored value in step. broadcastError reads the field, so this must
     * run before it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // The same file and key that getStatus reads.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // Stored as the constant's name, for example "SAVED".
                prefsEditor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call right after sees the new value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * On success this returns early. Every other path, including a null or empty argument, falls
     * through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Stored again so that a save run after an expand moves the status out of EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field. With status at SAVING, onDestroy won't cancel it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                // An IOException here skips SAVED and the broadcast, and falls through to
                // ERROR_SAVING.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                // Sent after SAVED is stored, so a receiver that reads the status sees SAVED.
                broadcastManager.sendBroadcast(broadcast);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // The broadcast carries ERROR_SAVING, plus the filename when there is one.
        broadcastError(filename, null);
    }


    /**
     * Receivers must cope with the filename and ID being absent, since each is added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was last set, so callers set the error status first.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    static void setLoadedPlaylist(Playlist playlist) {
        // Leaves the stored status alone; the next expand or save request acts on this playlist.
        loadedPlaylist = playlist;
    }
}
