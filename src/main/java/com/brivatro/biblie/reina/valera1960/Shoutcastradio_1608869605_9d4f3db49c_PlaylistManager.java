/*
 * Runs playlist work on the IntentService worker thread: loading a saved playlist from a file,
 * expanding the loaded playlist with track data from string-array resources, saving it, and
 * cancelling. Each step records a PlaylistStatus both in the instance field and in private
 * SharedPreferences, so the static readStatus helpers can answer from any ContextWrapper. Results
 * go out as local broadcasts carrying the filename, the playlist id or the status name. Successful
 * loads and expansions replace the static loadedPlaylist, which later EXPAND and SAVE requests
 * read. Cancel is handled in onStartCommand on the main thread, where it sets volatile fields that
 * the worker checks after loading or expanding.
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

public class Shoutcastradio_1608869605_9d4f3db49c_PlaylistManager extends
        IntentService {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. It applies only to a LOAD intent that has no
     * max-age extra, because createLoadIntent always puts 0.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    private static final String PACKAGE = "com.brivatro.biblie.reina.valera1960";
    private static final String APP = PACKAGE + ".Shoutcastradio_1608869605_9d4f3db49c";
    /**
     * Actions and broadcasts share this same prefix and differ only in their "action." or
     * "broadcast." segment.
     */
    private static final String ACTION_PREFIX = APP + ".PlaylistManager.";

    // Actions
    private static final String ACTION_LOAD = ACTION_PREFIX
            + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX
            + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX
            + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX
            + "action.CANCEL";

    // Broadcasts
    private static final String BROADCAST_PREFIX = APP + ".PlaylistManager.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
            + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
            + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX
            + "broadcast.ERROR";

    // Shared Prefs
    private static final String STATUS_PREF = "STATUS";

    // In extras
    private static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Out extras
    private static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * These fields are written on the worker thread and read in onStartCommand or onDestroy on the
     * main thread, so they are volatile.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Only onStartCommand sets this, and nothing resets it, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The field is static so it outlives the service instance. It is set by
     * broadcastPlaylistLoaded, broadcastPlaylistExpanded and setLoadedPlaylist, and EXPAND and
     * SAVE read it.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public Shoutcastradio_1608869605_9d4f3db49c_PlaylistManager() {
        super("Shoutcastradio_1608869605_9d4f3db49c_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness test in loadPlaylist, which needs maxAgeMillis > 0,
     * so the file is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1608869605_9d4f3db49c_PlaylistManager.class);
        long maxAgeMillis = 0;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
        return intent;
    }

    /**
     * It reads the same preferences file that putStatusPref writes, and that method stores only
     * enum names, so valueOf gets a valid name. It returns UNKNOWN when no status has been stored
     * yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(APP
                + ".PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS_PREF))
            status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_PREF,
                    PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * The status is persisted and onDestroy does not reset it, so these checks report the last
     * recorded step even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper needs this, and onCreate runs before any intent reaches
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives. A cancel handled only in
        // onHandleIntent would wait in the queue until the current load or expansion finished.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // The loader is cancelled by setting its state field directly, while the expander
                // has its own cancel().
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (playlistExpander != null)
                    playlistExpander.cancel();

                // super.onStartCommand still queues the cancel intent, and onHandleIntent ignores
                // it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left alone so the write can finish. Otherwise
        // a pending or running loader or expander is cancelled.
        if (status != PlaylistStatus.SAVING)
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so a null or empty name goes
                // straight to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // For example, an intent from createLoadIntent carries 0 and skips the age test.
                // An intent with no extra gets 86,400,000 ms.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist records FRESH, STALE, NOT_FOUND or ERROR_LOADING itself. A
                // cancellation found below overwrites that with CANCELLED_LOADING, and
                // loadedPlaylist is then left unchanged.
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Report a cancellation that happened while loading
                if (cancelled
                        || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    // The status name travels with this broadcast, so receivers can tell STALE,
                    // NOT_FOUND and ERROR_LOADING apart.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The static field is copied into a local, so a setLoadedPlaylist call during the
                // expansion cannot change the source.
                Playlist fromPlaylist = loadedPlaylist;
                if (fromPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String fromPlaylistId = fromPlaylist.id;
                Playlist toPlaylist = null;
                // All four ids default to 0, which is never a valid resource id. getStringArray(0)
                // throws Resources.NotFoundException, so callers must supply every id.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A save needs the flag and a non-empty filename. A null filename still passes
                // this test, and savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                        false);

                // This is the only cancel check before the work starts. A cancel during expansion
                // is caught after expand returns.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, fromPlaylist.id);
                    return;
                } else if (fromPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Set up the expander
                        playlistExpander = new Playlist.PlaylistExpander(
                                fromPlaylist.id, fromPlaylist.name);
                        if (playlistExpander != null) {
                            // Get title, description, and file names for all
                            // tracks
                            String[] files = resources
                                    .getStringArray(filesResId);
                            String[] titles = resources
                                    .getStringArray(titlesResId);
                            String[] descriptions = resources
                                    .getStringArray(descriptionsResId);
                            String[] trackTypes = resources
                                    .getStringArray(trackTypesResId);

                            // Expand the playlist
                            playlistExpander.description = fromPlaylist.description;
                            // The source's description, artwork, author and category are copied
                            // onto the expander before expand, together with the id and name given
                            // to its constructor.
                            playlistExpander.artwork = fromPlaylist.artwork;
                            playlistExpander.author = fromPlaylist.author;
                            playlistExpander.category = fromPlaylist.category;
                            toPlaylist = playlistExpander.expand(files, titles,
                                    descriptions, trackTypes).build();
                        }
                    }
                }

                // This catches a cancel sent through playlistExpander.cancel() while expand was
                // running, and it discards any playlist that was built.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, fromPlaylistId);
                    return;
                }

                // AudioService is told about the expanded playlist before receivers hear of the
                // expansion. broadcastPlaylistExpanded then replaces loadedPlaylist with it.
                if (toPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(toPlaylist);
                    broadcastPlaylistExpanded(toPlaylist);

                    // The save happens after the expanded broadcast, so the status goes EXPANDED,
                    // then SAVING, then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(toPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, fromPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // It saves whatever the static field holds. A null playlist gives ERROR_SAVING
                // with an error broadcast.
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null when the loader reports cancel or failure, or when the file is stale, missing
     * or unreadable. In the cancel case the status is not changed here.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // A new loader is made for each call and stored in the field so a cancel from the main
        // thread can reach it.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null)
            return null;

        Playlist playlist = null;
        try {
            // The time is taken before load, so the age is measured from when loading began.
            long thisTime = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                long ageMillis = thisTime - playlistLoader.timestamp;
                // For example, with maxAgeMillis 86,400,000, a timestamp one hour old gives
                // 3,600,000 and counts as fresh. A timestamp in the future gives a negative age
                // and counts as stale.
                if (maxAgeMillis > 0 && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = playlistLoader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } else if (!playlistLoader.isCancelled()) {
                // This branch covers a failed load that was not cancelled. On a cancel the status
                // stays LOADING until onHandleIntent records CANCELLED_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // A missing file returns null with NOT_FOUND, and onHandleIntent reports it as not
            // loaded.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // The playlist and filename are checked before SAVING is recorded, so invalid input ends
        // at ERROR_SAVING.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set again because the EXPAND path arrives here with the status at EXPANDED.
        // This status also tells onDestroy not to cancel the loader.
        setStatus(PlaylistStatus.SAVING);
        // The loader is built around the playlist to write it. Storing it in the field replaces
        // any earlier loader from a load.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) {
            return;
        }

        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    /**
     * The broadcast helpers read the status field, so setStatus must come before any broadcast
     * that reports it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(STATUS_PREF, status);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // loadedPlaylist is replaced only here and in broadcastPlaylistExpanded, and only with
            // a non-null playlist.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is always sent. The filename and playlist id are added only when they
        // are non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatusPref(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(APP
                + ".PlaylistManager", MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as this
                // returns.
                editor.commit();
            }
        }
    }
}
