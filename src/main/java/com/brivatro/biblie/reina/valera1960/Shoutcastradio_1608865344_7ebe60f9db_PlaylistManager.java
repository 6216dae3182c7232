/*
 * Runs playlist work one request at a time on an IntentService worker thread: LOAD reads a saved
 * playlist file and checks its age, EXPAND builds a fuller playlist from four string-array
 * resources around the current playlist's id and metadata, and SAVE writes the current playlist to
 * a file. Each step records its PlaylistStatus in the status field and also, by name, under the
 * key STATUS in a private SharedPreferences file, so the static readStatus, isLoading, isSaving
 * and isExpanding checks can see it from any context. Results go out as local broadcasts whose
 * actions share the getPackagePrefix prefix. A loaded or expanded playlist is kept in the static
 * currentPlaylist, which EXPAND and SAVE start from. A CANCEL request is acted on in
 * onStartCommand rather than from the queue, so it can flag the loader and expander of the request
 * that is running.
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

public class Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager extends IntentService {
    /**
     * Set by CANCEL on the main thread and read on the worker thread, hence volatile; nothing in
     * this class sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * The expander or loader of the request in progress, kept in fields so onStartCommand and
     * onDestroy can cancel it from another thread; each new LOAD, SAVE or EXPAND replaces it.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * broadcastError and the not-loaded broadcast send this status's name, so it must be set
     * before they run.
     */
    private volatile PlaylistStatus status;
    /**
     * Static, so it is shared by every instance of the service and by callers of
     * getCurrentPlaylist; EXPAND ends in ERROR_EXPANDING when it is null.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set in onCreate; the broadcast methods depend on it being set.
     */
    private LocalBroadcastManager broadcastManager;
    
    public Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager() {
        // IntentService uses this name for its worker thread. The status starts as UNKNOWN only in
        // memory; the stored preference keeps whatever an earlier run wrote.
        super("Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds an explicit LOAD intent for this service. The max age of 0 makes loadPlaylist accept
     * the file however old it is; without the extra, onHandleIntent would use its one-day default.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    // A non-positive maximum age accepts the saved playlist whatever its age.
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // A fresh loader is made for each call and stored in the field before reading, so a CANCEL
        // arriving during the read can mark it. A playlist is returned only when the file loads,
        // is neither cancelled nor failed, and is within the age limit; the other paths return
        // null and leave the reason in status.
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            PlaylistStatus errorStatus;
            try {
                // The clock is read before the load, so the age is measured from when loading
                // began.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);
                // A cancelled open returns null without changing the status, which stays LOADING
                // as set by onHandleIntent; a failed one sets ERROR_LOADING.
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    // Example: with a max age of 86,400,000 ms, a file saved 25 hours ago gives age
                    // = 90,000,000, so it is STALE. A negative age, from a timestamp later than now,
                    // is also STALE.
                    final long age = currentTimeMillis - this.loader.timestamp;
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.createPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService is told of the playlist here, before onHandleIntent stores it
                    // in currentPlaylist and broadcasts PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else if (this.loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException ex) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Only the two exception paths reach this line; the other paths return inside the try.
            this.setStatus(errorStatus);
        }
        return playlist;
    }
    
    /**
     * Writes the playlist through a new PlaylistLoader wrapping it. A null playlist or a null or
     * empty filename skips the write and goes straight to ERROR_SAVING, as does an IOException
     * after its stack trace is printed; in both cases broadcastError sends the filename, which may
     * be null.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onStartCommand can flag it; onDestroy leaves it alone while
            // status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
                // Returning here skips the error status and broadcast below.
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }
    
    /**
     * Keeps the in-memory status and the stored preference in step, so readers in other components
     * see the same value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.putStatus("STATUS", status);
    }
    
    /**
     * Returns whatever LOAD, EXPAND or setCurrentPlaylist stored last, or null if nothing has been
     * stored yet.
     */
    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts as loading as well.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(final ContextWrapper contextWrapper) {
        // EXPANDING counts as saving as well.
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Opens the same preferences file that putStatus writes and maps the stored name back with
     * valueOf; UNKNOWN is returned when the key was never written. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager", Context.MODE_PRIVATE);
        if(preferences != null && preferences.contains("STATUS")){
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * This matches the action and broadcast names, but not the extra keys, which use the shorter
     * "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra." prefix.
     */
    public static String getPackagePrefix() {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.";
    }
    
    /**
     * Replaces the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    /**
     * Sends ERROR with the current status name, so callers set the status first. Filename and
     * playlist id are added only when not null, so receivers must allow either to be missing.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Stores the enum by its name so readStatus can rebuild it with valueOf; commit writes
     * synchronously, on the worker thread here, before setStatus returns.
     */
    private void putStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
               edit.putString(key, playlistStatus.name());
               edit.commit();
            }
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here rather than in the constructor, because a service has no attached context
        // until it is created.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A running or pending loader is cancelled unless a save is in progress, so a save in
        // flight is not cut short; a running or pending expander is cancelled whatever the status.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) this.expander.cancel();
        super.onDestroy();
    }
    
    
    /**
     * Runs on the worker thread, one intent at a time, and dispatches on the action. Each branch
     * first sets its in-progress status, which isLoading, isSaving and isExpanding report while
     * the work runs.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age is 24 × 3,600 × 1,000 = 86,400,000 ms, one
                // day.
                final long maxAgeMillis = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * (3600L * 1000L));
                // A null or empty filename fails at once with ERROR_LOADING, without trying to
                // read.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after the load returns and takes priority: even a
                    // playlist that did load is dropped with CANCELLED_LOADING. The expander field
                    // may still hold one from an earlier EXPAND in this instance, and its
                    // cancelled state counts here too.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory("android.intent.category.DEFAULT");
                                // The static playlist is replaced before the broadcast is sent, so
                                // a receiver that calls getCurrentPlaylist sees the new one.
                                Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.currentPlaylist = playlist;
                                loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                                loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcastManager.sendBroadcast(loadedIntent);
                            }
                        }
                        else {
                            // Reached when nothing was cancelled but no playlist came back.
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                            // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                            notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
                            notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                            this.broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist expandPlaylist = null;
                final Playlist currentPlaylist = Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;
                    // Each resource id defaults to 0 when absent; 0 is never a valid resource id,
                    // so getStringArray would then throw Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                    // A save needs the flag and a filename that is not empty; a null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL that has already arrived stops the expand before any resources are
                    // read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else if (currentPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander currentExpander = this.expander;
                                currentExpander.description = currentPlaylist.description;
                                currentExpander.author = currentPlaylist.author;
                                currentExpander.copyright = currentPlaylist.copyright;
                                currentExpander.language = currentPlaylist.language;
                                expandPlaylist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during the expand takes priority over any result, and the built
                    // playlist is discarded.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    else if (expandPlaylist != null) {
                        // AudioService is told first, then the static playlist is replaced and
                        // PLAYLIST_EXPANDED sent, and only then does the optional save run; a
                        // failed save keeps the new playlist but moves the status from EXPANDED to
                        // ERROR_SAVING.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandPlaylist);
                        if (expandPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.currentPlaylist = expandPlaylist;
                            expandedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", expandPlaylist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            this.savePlaylist(expandPlaylist, filename);
                        }
                    }
                    else {
                        // No playlist came back, for example because getResources returned null.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    // EXPAND needs a current playlist; without one it fails with neither filename
                    // nor id in the broadcast.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again inside savePlaylist; a null currentPlaylist ends in
                // ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.currentPlaylist, intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread as each intent arrives, not in queue order, so CANCEL takes
        // effect while an earlier request is still running on the worker thread.
        if (intent != null && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf with no start id stops the service even with requests queued; onDestroy
            // then cancels any running expander and any loader that is not saving.
            this.stopSelf();
        }
        // The CANCEL intent is still passed to the queue, where onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
