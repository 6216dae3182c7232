/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Each step records a PlaylistStatus in the status
 * field and in private SharedPreferences, so the static isLoading, isSaving, isExpanding and
 * getStatus helpers can read progress from any context. The playlist lives in the static
 * currentPlaylist: a successful load sets it, expand reads and replaces it, and save writes it
 * out, so a load or setCurrentPlaylist must come before expand or save. Cancel requests are
 * handled in onStartCommand on the main thread, which flags the running loader and expander ahead
 * of the queued work.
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

public class Shoutcastradio_1608865496_c97c8a3171_PlaylistManager extends IntentService {

    /*
     * Fields
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Loader, expander, status and cancelled are volatile because onHandleIntent writes them on
     * the worker thread while onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    /*
     * Statics
     */
    private static final String PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
    private static final String ACTION_PREFIX = PREFIX + "action.";
    private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACKTYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Sent by broadcastError for every failure and cancel; its EXTRA_STATUS tells which one.
     */
    private static final String ERROR_BROADCAST = BROADCAST_PREFIX + "ERROR";

    /**
     * Static, so one playlist is shared by every service instance and by the static accessors.
     */
    private static Playlist currentPlaylist;

    /*
     * Methods
     */

    public static String getActionPrefix() {
        // PREFIX begins every action and broadcast name here but not the extra keys, so receivers
        // can build the broadcast actions from it.
        return PREFIX;
    }

    /**
     * True only for EXPANDING, while isLoading and isSaving also count EXPANDING as busy.
     */
    static boolean isExpanding(ContextWrapper c) {
        boolean result = false;
        PlaylistStatus status = getStatus(c);
        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isLoading(ContextWrapper c) {
        boolean result = false;
        PlaylistStatus status = getStatus(c);
        // EXPANDING counts as loading too, so this also reports true during an expand.
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isSaving(ContextWrapper c) {
        boolean result = false;
        PlaylistStatus status = getStatus(c);
        // EXPANDING counts as saving as well, since an expand may end with a save when its intent
        // asks for one.
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * Preferences file that setStatus writes and getStatus reads; the shown code stores only
     * STATUS_KEY in it.
     */
    private static final String STATUS_PREFS = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    static PlaylistStatus getStatus(ContextWrapper c) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences(STATUS_PREFS, MODE_PRIVATE);
        // With no stored key, as before the first setStatus, the result stays UNKNOWN.
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            String status = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            // putStatus stores enum names, which valueOf reads back; a stored string that names no
            // constant would make valueOf throw IllegalArgumentException.
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

    /**
     * onHandleIntent also calls this after a successful load or expand; setting a playlist here
     * gives a later expand or save intent something to work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the load was cancelled, failed, stale, missing or unreadable; status says
     * which, except on cancel, where it is left unchanged. A maxAge of 0 or less
     * accepts any age. Example: maxAge 86400000 and a file written 90000000 ms ago gives STALE,
     * and nothing is read.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        // Replaces any earlier loader, so a cancel from onStartCommand or onDestroy reaches this
        // load.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return result;
        }
        try {
            // Taken before reading, so the time spent loading does not count toward the file's
            // age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (! loader.isCancelled() && ! loader.isFailed()) {
                long age = now - loader.timestamp;
                // A timestamp later than now gives a negative age, which counts as stale unless
                // maxAge is 0 or less; for example a timestamp 5000 ms ahead with maxAge 86400000
                // gives age -5000 and STALE.
                if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                    result = loader.createPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist here, before onHandleIntent stores it and
                    // broadcasts PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(result);
                } else {
                    this.setStatus(PlaylistStatus.STALE);
                }
            } else {
                result = null;
                if (loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        } catch (FileNotFoundException f) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    /**
     * Puts a max age of 0, so the file is accepted however old it is; a load intent without this
     * extra falls back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(Context c, String filename) {
        Intent intent = new Intent(ACTION_LOAD,
                null, c, Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // With nothing to save or no name, the error broadcast carries ERROR_SAVING and the
        // filename if there is one.
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // The save runs through a loader built from the playlist and held in the loader field,
        // which onDestroy leaves alone while status is SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            // SAVED is set before PLAYLIST_SAVED is sent, so a receiver reading getStatus sees the
            // final state.
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
        } catch (IOException e2) {
            e2.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /* 
     * Constructor
     */

    public Shoutcastradio_1608865496_c97c8a3171_PlaylistManager() {
        // The name passed to super names the IntentService worker thread.
        super("Shoutcastradio_1608865496_c97c8a3171_PlaylistManager");
    }

    /*
     * IntentService overrides
     */

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so the broadcasts stay within the app's
        // process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Only cancel the loader if we're not still busy saving
        if (this.status != PlaylistStatus.SAVING) {
            // The loader is cancelled by setting its state directly; a loader that is neither
            // pending nor running is left as it is.
            if (this.loader != null) {
                if (this.loader.isPending() || this.loader.isRunning()) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status, even during a save that follows an
        // expand.
        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents reach this method one at a time on the worker thread, in the order they were
        // started.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so even a bad request shows up
                // briefly through isLoading.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day; createLoadIntent always puts 0, meaning
                // any age.
                final long maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = this.loadPlaylist(filename, maxAge);
                // Checked after loadPlaylist returns, because onStartCommand may have flagged a
                // cancel while it ran; the cancel wins even if a playlist was read, and that
                // playlist is then neither stored nor broadcast.
                if (this.cancelled || (this.loader != null && this.loader.isCancelled()) 
                        || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    // Only broadcast if successful
                    if (playlist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending, so receivers that call getCurrentPlaylist get
                        // this playlist.
                        setCurrentPlaylist(playlist);
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Receivers get STALE, NOT_FOUND or ERROR_LOADING here.
                    broadcast.putExtra(EXTRA_STATUS, this.status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist from the last load or setCurrentPlaylist; with
                // none, ERROR_EXPANDING is broadcast with neither filename nor id.
                Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                // Kept aside because playlist is replaced or nulled below, and the error
                // broadcasts still need the original id.
                String playlistId = playlist.id;
                // A missing extra gives 0, which is not a valid resource id, so getStringArray
                // would throw Resources.NotFoundException; all four ids must be supplied.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACKTYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off whatever the flag says; a null filename does
                // not, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources == null) {
                        playlist = null;
                    } else {
                        // The expander takes only the id and name, so description, author,
                        // category and artwork are copied onto it before expand, and build returns
                        // the new playlist.
                        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            this.expander.description = playlist.description;
                            this.expander.author = playlist.author;
                            this.expander.category = playlist.category;
                            this.expander.artwork = playlist.artwork;
                            playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                        } else {
                            playlist = null;
                        }
                    } 
                }
                // A cancel that reached the expander while it ran wins over its result.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                // On success the order is status, AudioService, current playlist, broadcast, then
                // the optional save, which moves status on to SAVING and then SAVED or
                // ERROR_SAVING.
                if (playlist != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // AudioService, the current playlist and the broadcast all get the expanded
                    // one.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlist);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                    if (saveAfterExpanding) {
                        this.savePlaylist(playlist, filename);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current playlist; with none set, savePlaylist broadcasts ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request arrives, before the intent is queued, so a
        // cancel reaches work that onHandleIntent is already doing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Set first, so a load that already finished is still reported as
                // CANCELLED_LOADING, and a queued expand stops with CANCELLED_EXPANDING.
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The field serves this instance's broadcasts, and the preference lets getStatus read the
     * state from other contexts.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }
        
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = this.getSharedPreferences(STATUS_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so getStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /*
     * Methods
     */

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * EXTRA_STATUS is read from the status field, so callers set the failing status first; the
     * filename and id extras are left out when null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ERROR_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }

}
