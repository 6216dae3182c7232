/*
 * Runs playlist load, save and expand requests one at a time on an IntentService worker thread,
 * reports each outcome through local broadcasts, and records a PlaylistStatus in private
 * SharedPreferences. The last loaded or expanded playlist is held in a static field shared by
 * every instance and by package callers. SAVE and EXPAND both work from that field, so each needs
 * an earlier successful LOAD or EXPAND, or a call to setCurrentPlaylist. Cancel requests skip the
 * queue in onStartCommand and flag the running loader or expander. The static status queries read
 * the stored status, so any component with a context can check progress.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608869384_984f7db5c1_PlaylistManager extends IntentService {

    private static final String PACKAGE = "com.brivatro.biblie.reina.valera1960.";

    // prefix of the actions and broadcasts of this service
    private static final String MANAGER = PACKAGE + "Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.";

    /**
     * Names the preferences file, whose single key STATUS holds the name of a PlaylistStatus.
     */
    private static final String PREFERENCES_NAME = PACKAGE + "Shoutcastradio_1608869384_984f7db5c1.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static so it outlives each service instance, which IntentService stops once its queue is
     * empty; SAVE and EXPAND read it, and a successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set by a CANCEL on the main thread and read on the worker thread. It is never cleared, so
     * any later LOAD or EXPAND handled by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the stored status; onDestroy reads it on the main thread to decide whether to leave
     * a save running.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by each load and each save; onStartCommand and onDestroy cancel it through its
     * state field.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    public Shoutcastradio_1608869384_984f7db5c1_PlaylistManager() {
        super("Shoutcastradio_1608869384_984f7db5c1_PlaylistManager");
    }

    /**
     * Returns the prefix shared by the action and broadcast names; the extras are built on a
     * different prefix.
     */
    public static String getPrefix() {
        return MANAGER;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A CANCEL is handled here on the main thread because onHandleIntent would only see it
        // after the running request finished; the intent is still passed to super and later
        // reaches onHandleIntent, where it does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which also cancels an expander that is
                // still running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every status change goes through here, so the field and the stored copy that readStatus sees
     * stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows, and a receiver calling readStatus sees it.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf needs the stored string to be an
     * exact PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = ctxWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled on destroy, so the file being written can finish; in
        // every other status a running load is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && loader.isRunning()) {
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding returns true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 24 * 60 * 60 * 1000 = 86,400,000 ms.
                // createLoadIntent sends 0, which loadPlaylist treats as no age limit.
                final long maxAgeMillis = intent.getLongExtra (EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    final Playlist result = loadPlaylist(filename, maxAgeMillis);
                    // A result is announced only when neither the service flag nor the loader or
                    // expander reports cancellation. Otherwise the status becomes
                    // CANCELLED_LOADING and an error broadcast is sent, even if a playlist was
                    // read.
                    if (!cancelled && ((loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))) {
                        if (result != null) {
                            if (result != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the base for later SAVE and EXPAND
                                // requests.
                                currentPlaylist = result;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            // NOT_LOADED carries the status loadPlaylist left behind: STALE,
                            // NOT_FOUND or ERROR_LOADING, or still LOADING when the loader had not
                            // finished.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    // A null or empty filename fails at once with ERROR_LOADING; when the filename
                    // is null, the error broadcast carries no filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else
                if (ACTION_SAVE.equals(action)) {
                    setStatus(PlaylistStatus.SAVING);
                    // Saves whatever playlist is current; if there is none, savePlaylist reports
                    // ERROR_SAVING.
                    final Playlist playlist = currentPlaylist;
                    savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
                }
                else
                    if (ACTION_EXPAND.equals(action)) {
                        setStatus(PlaylistStatus.EXPANDING);
                        final Playlist base = currentPlaylist;
                        if (base != null) {
                            // Kept so the error broadcasts below can name the base playlist.
                            final String basePlaylistID = base.id;
                            // Each ID defaults to 0 when its extra is missing. All four must name
                            // string-array resources, because getStringArray is called on each
                            // one.
                            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                            final String filename = intent.getStringExtra(EXTRA_FILENAME);
                            // An empty filename turns saving off. A null filename leaves it on,
                            // and after a successful expansion savePlaylist rejects it with
                            // ERROR_SAVING.
                            final boolean saveAfterExpanding =
                                    !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                            Playlist result = null;
                            // A CANCEL that arrived before expansion began stops here, before
                            // anything is built.
                            if (cancelled) {
                                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                                broadcastError(null, base.id);
                                return;
                            }
                            else
                            if (base != null) {
                                Resources resources = getResources();
                                if (resources != null) {
                                    // Stored in the field before expanding, so onStartCommand and
                                    // onDestroy can cancel it while it runs.
                                    expander = new PlaylistExpander(base.id, base.name);
                                    if (expander != null) {
                                        String[] files = resources.getStringArray(filesResId);
                                        String[] titles = resources.getStringArray(titlesResId);
                                        String[] descriptions = resources.getStringArray(descriptionsResId);
                                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                                        result = expander.expand(files, titles, descriptions, trackTypes).build();
                                    }
                                }
                            }
                            // Checked after expand returns, because a cancel comes from the main
                            // thread while expand runs; any result that was built is then dropped
                            // without a broadcast.
                            if (expander != null && expander.isCancelled()) {
                                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                                broadcastError(null, basePlaylistID);
                                return;
                            }
                            if (result != null) {
                                setStatus(PlaylistStatus.EXPANDED);
                                // AudioService is told first, and currentPlaylist is replaced
                                // before receivers are notified.
                                AudioService.onPlaylistExpanded(result);
                                if (result != null) {
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    currentPlaylist = result;
                                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                                    broadcastManager.sendBroadcast(broadcastIntent);
                                }
                                // Saving afterwards moves the status on from EXPANDED to SAVING,
                                // and then to SAVED or ERROR_SAVING.
                                if (saveAfterExpanding) {
                                    savePlaylist(result, filename);
                                }
                            }
                            else {
                                setStatus(PlaylistStatus.ERROR_EXPANDING);
                                broadcastError(null, basePlaylistID);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, null);
                        }
                    }
                    else
                        if (ACTION_CANCEL.equals(action)) {
                            // cancelling is handled in onStartCommand
                        }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        // A new loader replaces the field for each load, so a cancel reaches the current one.
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so age runs from the start of the request.
                // With the default limit of 86,400,000 ms, a timestamp 2 hours earlier gives an
                // age of 7,200,000 and FRESH, while 25 hours gives 90,000,000 and STALE. A
                // negative age is STALE unless the limit is 0 or less.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled()) {
                    // If the loader is still running or was cancelled, result stays null and the
                    // status stays LOADING.
                    if (!loader.isRunning()) {
                        long age = now - loader.timestamp;
                        if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                            result = loader.createPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService gets the playlist here, before onHandleIntent checks
                            // for cancellation and broadcasts.
                            AudioService.onPlaylistLoaded(result);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            }
            catch (FileNotFoundException ex) {
                // FileNotFoundException extends IOException, so it is caught first to record
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist and a null or empty filename both fall through to ERROR_SAVING and an
        // error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field; while this save runs, the SAVING check in onDestroy is
            // what keeps this loader from being cancelled.
            loader = new PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // The return skips the error reporting below; an IOException falls through to it.
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Receivers always get the current status name, and get the filename and playlist ID only when
     * they are not null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Lets package code set the base for SAVE and EXPAND without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static final String ACTION_CANCEL = MANAGER + "action.CANCEL";
    public static final String ACTION_LOAD   = MANAGER + "action.LOAD";
    public static final String ACTION_SAVE   = MANAGER + "action.SAVE";
    public static final String ACTION_EXPAND = MANAGER + "action.EXPAND";

    public static final String EXTRA_FILES_RES_ID = PACKAGE + "PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = PACKAGE + "PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = PACKAGE + "PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = PACKAGE + "PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = PACKAGE + "PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + "PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String BROADCAST_PLAYLIST_LOADED = MANAGER + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = MANAGER + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = MANAGER + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = MANAGER + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = MANAGER + "broadcast.ERROR";

    /**
     * A max age of 0 makes loadPlaylist accept a stored playlist whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static boolean isExpanding(ContextWrapper ctxWrapper) {
        return readStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These read the last stored status, which stays SAVING or EXPANDING if the process ends
     * mid-task.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
        final PlaylistStatus status = readStatus(ctxWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
        final PlaylistStatus status = readStatus(ctxWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

}
