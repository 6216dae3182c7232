/*
 * Runs playlist load, expand and save jobs, one intent at a time on the IntentService worker
 * thread, and reports each result through local broadcasts. Every status change goes through
 * setStatus, which keeps it in a field and also writes it to SharedPreferences under "STATUS", so
 * other components can poll it through readStatus, isLoading, isExpanding and isSaving. The static
 * currentPlaylist links the jobs: a successful load or expand stores it, and expand and save read
 * it, so an expand or save needs an earlier successful load or a setCurrentPlaylist call. A CANCEL
 * intent is handled in onStartCommand on the main thread: it raises the cancelled flag and cancels
 * the active loader or expander, and the worker thread checks for this after it loads or before it
 * expands.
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
 * An {@link IntentService} subclass for loading, expanding, saving, etc a playlist.
 */
public class Shoutcastradio_1608865271_8250b00a80_PlaylistManager extends IntentService {
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread; volatile makes the write visible across threads.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on each load or save; onStartCommand and onDestroy mark it CANCELLED from the main
     * thread while the worker may still be using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last persisted status; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read it for their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate, which the service lifecycle runs before any onHandleIntent call, so
     * every broadcast below can rely on it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it is shared by every service instance and by the static accessors; it is set
     * only after a successful load or expand, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1608865271_8250b00a80_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1608865271_8250b00a80_PlaylistManager");
    }

    /**
     * Builds a LOAD intent for this service; passing a max age of 0 turns off the staleness check
     * in loadPlaylist.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1608865271_8250b00a80_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        // 0 means the loaded playlist is not checked for age.
        final long maxValidityPeriodMillis = 0L;
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxValidityPeriodMillis);
        return intent;
    }

    /**
     * Returns null on cancel, incomplete load, stale file, missing file or read error. A cancelled
     * load changes no status, so it stays LOADING as set by the caller; an incomplete one sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the file is read, so the age is measured from when the
                // load started.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.isFailed()) {
                    // cancelled or loading not complete.
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Example: with a max age of 86400000 and a file timestamp 90000000 ms before
                    // now, the age of 90000000 is over the limit, so the status is STALE and null
                    // is returned. A negative age, meaning a timestamp in the future, is also
                    // treated as stale.
                    if (maxAgeMillis > 0) {
                        final long age = now - loader.timestamp;
                        if (age < 0 || age > maxAgeMillis) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }
                    // FRESH is persisted and AudioService is told about the playlist before
                    // onHandleIntent stores it as current and broadcasts PLAYLIST_LOADED.
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the same preferences file that saveStatus writes and returns UNKNOWN if no status has
     * been stored yet. valueOf throws if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final String prefsName = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager";
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Shared prefix of the action and broadcast names below; the extra keys use a different
     * prefix.
     */
    public static String getActionPrefix() {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename reports ERROR_SAVING through an ERROR broadcast.
     * Otherwise the playlist is wrapped in a loader and written out, which ends in SAVED with a
     * PLAYLIST_SAVED broadcast or in ERROR_SAVING. While the status is SAVING, onDestroy does not
     * cancel this loader.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (final IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field is set before the status is persisted, so a broadcastError call made right after
     * this one sends the new status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * commit() writes synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void saveStatus(final String pref, final PlaylistStatus status) {
        final String prefsName = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager";
        final SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(pref, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers set the status first. FILENAME and
     * PLAYLIST_ID are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, since an expand can be followed by a save.
     */
    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled while a save is running, so the write is not stopped
        // halfway; otherwise any running or pending load or expand is cancelled as the service
        // goes away.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first, so isLoading reports true while the file is read; a
                // cancelled load leaves it in place until the check below.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is one day: 24 × 60 × 60 × 1000 = 86400000 ms.
                // Intents built by createLoadIntent carry 0, which skips the check.
                final long maxAgeMillis = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after the load returns and takes precedence over any
                    // result: it replaces LOADING with CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent i = new Intent();
                            // notify the world that the playlist has been loaded.
                            i.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes current before the broadcast, so receivers that
                            // call getCurrentPlaylist get the new one.
                            Shoutcastradio_1608865271_8250b00a80_PlaylistManager.setCurrentPlaylist(playlist);
                            i.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                            i.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                    } else {
                        final Intent i = new Intent();
                        // notify the world that the playlist has not been loaded.
                        i.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        i.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(i);
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.action.EXPAND".equals(action)) {
                // Expanding works on whatever playlist is current, so it depends on an earlier
                // load or setCurrentPlaylist.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    final String playlistToExpandId = playlistToExpand.id;
                    // Each id defaults to 0, so the caller must supply all four array ids for the
                    // getStringArray calls below to find their resources.
                    final int filesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                    // A save follows only when the flag is set and the filename is not empty; a
                    // missing, null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpance = ! "".equals(filename)
                                                    && intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrives before expansion starts returns at once, without
                    // building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else {
                        if (playlistToExpand != null) {
                            final Resources resources = this.getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                                if (expander != null) {
                                    final String[] fileArray = resources.getStringArray(filesResId);
                                    final String[] titlesArray= resources.getStringArray(titlesResId);
                                    final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                                    // The playlist's timestamp, description, name and artwork are
                                    // copied onto the expander, so the expanded playlist keeps
                                    // them.
                                    expander.timestamp = playlistToExpand.timestamp;
                                    expander.description = playlistToExpand.description;
                                    expander.name = playlistToExpand.name;
                                    expander.artwork = playlistToExpand.artwork;

                                    // The four resource arrays go to expand, and build() produces
                                    // the new playlist.
                                    expandedPlaylist = expander.expand(fileArray, titlesArray, descriptionsArray, trackTypesArray).build();
                                }
                            }
                        }

                    }
                    // Cancellation during expansion takes precedence over the result, and that
                    // result is thrown away.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpandId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the expanded playlist before it becomes current
                            // and before PLAYLIST_EXPANDED is sent.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                final Intent i = new Intent();
                                // notify the world that the playlist has been expanded.
                                i.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                Shoutcastradio_1608865271_8250b00a80_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                                i.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                                broadcastManager.sendBroadcast(i);
                            }
                            // The save runs after the EXPANDED broadcast, so the persisted status
                            // moves on from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpance) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistToExpandId);
                        }
                    }
                } else {
                    // With no current playlist there is no id to report, so the ERROR broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the current playlist; if none is set, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = currentPlaylist;
                final String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                savePlaylist(playlistToSave, filename);
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is done in onStartCommand.
            }
        }
    }

    /**
     * Called for each {@link Context#startService(Intent)}; a cancel request takes effect here,
     * before the intent reaches the worker thread.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865271_8250b00a80.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is raised here on the main thread, so a job queued or running on the
                // worker sees it at its next check.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service also triggers onDestroy, which cancels any running loader
                // or expander.
                stopSelf();
            }
        }
        // super queues every intent for onHandleIntent, including CANCEL, which does nothing
        // there.
        return super.onStartCommand(intent, flags, startId);
    }
}
