/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the job from the intent action. Each step records progress through setStatus, which
 * keeps the status both in a volatile field and in a private preferences file, so static readers
 * such as isLoading can query it from any ContextWrapper. The loaded or expanded playlist is kept
 * in a static field, and results go out as local broadcasts carrying the filename, the playlist id
 * or the status name. EXPAND and SAVE work on whatever playlist that static field holds, so a load
 * or setCurrentPlaylist must come first. A CANCEL intent is handled in onStartCommand on the main
 * thread, so it can flag the running loader or expander and stop the service without waiting in
 * the queue.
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

public class Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager extends IntentService {
    /**
     * Common prefix of the action and broadcast names used below; the extra keys use a different
     * prefix that lacks the Shoutcastradio segment, so the two must not be mixed up.
     */
    public static String getPrefix() {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.";
    }

    /**
     * Volatile because onStartCommand and onDestroy read or act on these fields from the main
     * thread while onHandleIntent writes them on the worker thread.
     */
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never reset here, so every later LOAD or EXPAND handled by
     * the same instance reports itself as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static so the playlist outlives this instance, which IntentService stops once its queue is
     * empty; LOAD and EXPAND write it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate; every broadcast below goes through it.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager() {
        super("Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager");
        // The field starts at UNKNOWN, but the preferences file may still hold the status left by
        // an earlier instance until the first setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so both report true while
     * an expansion runs.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the stored name, not the instance field, and returns UNKNOWN when the key was never
     * written. Because the enum name is stored, renaming a PlaylistStatus constant makes valueOf
     * throw for a value saved under the old name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // The file name and the STATUS key must match the ones putStatus writes.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    // A max age of 0 disables the staleness check when loading.
    static Intent getLoadIntent(final Context context, final String filename) {
        // Explicit component plus the LOAD action sends this intent to the load branch of
        // onHandleIntent; the caller still has to start the service with it.
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * The current status name lets receivers tell the failure kinds apart; filename and playlist
     * id are added only when non-null, so receivers must allow for either extra being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.ERROR");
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

    /**
     * Its only caller is savePlaylist, after save returns without an IOException.
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns null when the loader is cancelled or failed, when the file is stale or missing, or
     * on an IOException. Status is set for each case except a cancel, which leaves it as it was.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        // A new loader replaces the previous one on each call, so a CANCEL in onStartCommand acts
        // on the load now running.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before load, so a slow load does not age the file. Example:
                // maxAge 86400000 and a timestamp 90000000 ms before this moment give age
                // 90000000, above the limit, so the status becomes STALE.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    final long age = currentTimeMillis - this.loader.timestamp;
                    // A timestamp later than now gives a negative age, which counts as stale
                    // unless maxAge is zero or less.
                    if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                        playlist = this.loader.createPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent, after this returns, sets the
                        // static playlist and sends PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (this.loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast
        // without touching the loader.
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
        else {
            // SAVING is set here as well because EXPAND calls this method directly, without
            // passing through the SAVE branch.
            this.setStatus(PlaylistStatus.SAVING);
            // onDestroy leaves the loader alone while the status is SAVING, so a save survives the
            // service being destroyed, though a CANCEL intent still marks it.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastPlaylistSaved(filename);
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Field and preferences are updated together: broadcasts read the field while readStatus reads
     * the preferences, so skipping either leaves them out of step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.putStatus("STATUS", status);
    }

    private void putStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value as soon as setStatus returns.
                edit.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // IntentService calls onCreate before any onHandleIntent, so the manager is ready for
        // every broadcast.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish; only a pending or running load has its state
        // forced to CANCELLED.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Each intent runs exactly one branch; an unknown action or a null intent changes no
        // status and sends nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set before the filename check, so a missing filename still moves the
                // status through LOADING to ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                // The 24-hour default (86400000 ms) applies only when the extra is absent.
                // getLoadIntent always sends 0, which disables the check.
                final long maxAgeMillis = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // Tested before the null-playlist case, so a cancel is reported as
                    // CANCELLED_LOADING even when the load also ended as STALE or NOT_FOUND.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // The static playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist get the new one.
                            Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.currentPlaylist = playlist;
                            loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                    else {
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Carries the status loadPlaylist set, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing was loaded.
                        notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // With no stored playlist, the outer else sends ERROR_EXPANDING with neither
                // filename nor id.
                final Playlist playlist = Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // All four array ids must be supplied: the default 0 is never a valid resource
                    // id, and getStringArray throws for it.
                    final int filesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                    Object saveAfterExpanding;
                    // Saving is requested only when the flag is true and the filename is not
                    // empty; a null filename still passes this test and then ends as ERROR_SAVING
                    // in savePlaylist.
                    if (!"".equals(filename) && intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpanding = "true";
                    }
                    else {
                        saveAfterExpanding = "false";
                    }
                    Playlist expandedPlaylist = null;
                    // break expand leaves the block with the built playlist; falling out of it any
                    // other way leaves expandedPlaylist null, which becomes ERROR_EXPANDING below.
                    expand: {
                        // A cancel that arrived before this intent stops here, before any
                        // resources are read.
                        if (this.cancelled) {
                            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            this.broadcastError(null, playlist.id);
                            return;
                        }
                        else if (playlist != null) {
                            final Resources resources = this.getResources();
                            if (resources != null) {
                                // The expander is built from only the id and name, so description,
                                // artwork, author and genre are copied over from the source
                                // playlist next.
                                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (this.expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    final Playlist.PlaylistExpander expander = this.expander;
                                    expander.description = playlist.description;
                                    expander.artwork = playlist.artwork;
                                    expander.author = playlist.author;
                                    expander.genre = playlist.genre;
                                    expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                                    break expand;
                                }
                            }
                            expandedPlaylist = null;
                        }
                    }
                    // Checked after expand returns, so a cancel during expansion discards its
                    // result even when one was built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified before the static playlist is replaced and
                        // PLAYLIST_EXPANDED is sent.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers get EXPANDED
                        // then SAVED or an error, and the status ends at SAVED or ERROR_SAVING.
                        if ("true".equals(saveAfterExpanding)) {
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again inside savePlaylist; a null current playlist or a
                // missing filename ends as ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.currentPlaylist, intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs on the main thread as each intent arrives, before it is queued, so a cancel
        // reaches the job running on the worker thread at once.
        if (intent != null && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf ends the service instead of waiting for the queue to drain; onDestroy then
            // repeats the loader and expander checks.
            this.stopSelf();
        }
        // The cancel intent is still handed on and queued, and the CANCEL branch in onHandleIntent
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
