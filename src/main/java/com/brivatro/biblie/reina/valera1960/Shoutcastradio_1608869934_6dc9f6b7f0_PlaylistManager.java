/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome to in-app receivers through LocalBroadcastManager. Each step
 * records a PlaylistStatus both in the volatile status field and in private SharedPreferences, so
 * readStatus and the static is-helpers can check progress from any ContextWrapper without binding
 * to the service. The playlist itself moves between steps through the static currentPlaylist
 * field: LOAD and EXPAND write it, and EXPAND and SAVE read it, so those two depend on an earlier
 * LOAD or setCurrentPlaylist. CANCEL is caught in onStartCommand on the main thread, where it
 * flags the service, cancels the loader or expander in place and stops the service.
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

public class Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager extends IntentService {

    /**
     * Holds the last loaded or expanded playlist, or null until one is loaded or set. Broadcasts
     * carry only the playlist id, so receivers read the playlist itself from here.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread; the ERROR and PLAYLIST_NOT_LOADED broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Kept in fields rather than locals so onStartCommand and onDestroy can cancel the running
     * work from the main thread; savePlaylist also replaces loader with one built for writing.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL intent and not cleared anywhere in this class; once true, a later LOAD
     * reports CANCELLED_LOADING and a later EXPAND returns early with CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Set in onCreate; every broadcast goes through it, so results reach only receivers registered
     * in this app's process.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager() {
        super("Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager");
    }

    /**
     * Shared prefix for action names, broadcast names and, with its trailing dot removed, the
     * SharedPreferences file name. Extra keys use a different, shorter prefix, so they are written
     * out in full instead of being built from this.
     */
    public static String getPrefix() {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.";
    }

    /**
     * Call startService with this intent to load a playlist on the service's worker thread.
     * The result is broadcast locally as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
     * @param playlistFilename The saved playlist file to load.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        String action = getPrefix() + "action.LOAD";
        Intent intent = new Intent(action, null, context, Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", playlistFilename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a saved file of any age
        // loads; without this extra, onHandleIntent would fall back to one day.
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null if the file is stale, missing or unreadable, or if the loader reports cancelled
     * or failed. A cancel leaves the status unchanged; a failure gives ERROR_LOADING.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAge) {
        Playlist loadedPlaylist = null;
        // Stored in the field so a CANCEL or onDestroy on the main thread can mark this loader
        // cancelled while the load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading, so the age is measured from when the load began, not from
                // when it finished.
                long now = System.currentTimeMillis();
                loader.load(this, playlistFilename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // With maxAge 86400000 and a timestamp 90000000 ms before now, age exceeds
                    // maxAge and the result is STALE; a timestamp in the future makes age negative
                    // and is treated the same way. A maxAge of 0 or less skips both checks.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // The saved playlist is too old, or its timestamp is bogus.
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = loader.createPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, inside loadPlaylist, ahead of any
                        // broadcast that onHandleIntent sends afterwards.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    }
                } else if (loader.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is kept apart from other read errors so receivers get NOT_FOUND
                // rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Returns the status last committed by saveStatus, or UNKNOWN if the preferences have no
     * STATUS entry yet; the file name is derived from the prefix exactly as saveStatus derives it.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(getPrefix().replaceAll("\\.$", ""), MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // Enum valueOf throws IllegalArgumentException if the stored string is not a
            // PlaylistStatus name.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE intent works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than the instance field, so they work whether
     * or not the service is running, and a status left by a run that stopped part-way is still
     * returned.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any intent is handled, so every broadcast helper can use broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop any background loading or expanding.
        if (status != PlaylistStatus.SAVING) {
            // Not saving (anymore). Just cancel any loading tasks.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, while the loader above is skipped during
        // SAVING, because savePlaylist reuses the loader field to write the file.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /** Handles action.CANCEL as soon as it arrives, before any queued intents reach onHandleIntent. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is passed straight on to IntentService.
        if (intent != null) {
            String action = intent.getAction();
            if ((getPrefix() + "action.CANCEL").equals(action)) {
                // Set a flag so that onHandleIntent will know it should not process the intent.
                cancelled = true;
                // Actively stop anything that's under way.
                if (loader != null) {
                    // Both cancels reach the worker thread through volatile fields; the worker
                    // checks the cancelled flag after loadPlaylist returns and before expanding.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service completely.
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to the superclass, which queues it for onHandleIntent,
        // where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ((getPrefix() + "action.LOAD").equals(action)) {
                // Load and broadcast a saved playlist from a file.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                // When the extra is absent, a saved file older than one day (86400000 ms) counts
                // as stale; createLoadIntent always sends 0 instead.
                long maxAge = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                String playlistId = null;
                // The ERROR broadcast here has no id extra because playlistId is still null; an
                // empty filename is still sent, a null one is left out.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, playlistId);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // A cancel takes priority over any result, even when loadPlaylist returned a
                    // playlist and already passed it to AudioService.
                    if (cancelled || (loader !=  null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, playlistId);
                    } else if (loadedPlaylist != null) {
                        // Broadcast an intent informing the recipient that the playlist has been loaded.
                        if (loadedPlaylist != null) {
                            playlistId = loadedPlaylist.id;
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist itself is handed over through a static field, not the intent.
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Broadcast an intent informing the recipient that the playlist couldn't be loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells the receiver why: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if ((getPrefix() + "action.EXPAND").equals(action)) {
                // EXPAND builds a new playlist from four string-array resources whose ids come in
                // the extras (0 when absent), then may save the result.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Expand the current playlist.
                    int filesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                    // Resaving needs a non-empty filename and SAVE_AFTER_EXPANDING true; a null
                    // filename passes this test, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean resave = (!"".equals(filename) && intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // The flag is checked once before expanding; a cancel that arrives during
                    // expand is seen later through expander.isCancelled.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Id, name, base URL, album, artist and artwork come from the
                                // current playlist, and the track data comes from the four arrays.
                                expander.baseUrl = playlist.baseUrl;
                                expander.album = playlist.album;
                                expander.artist = playlist.artist;
                                expander.artwork = playlist.artwork;
                                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before receivers get PLAYLIST_EXPANDED, and
                        // currentPlaylist is then replaced so a later SAVE writes the expanded
                        // playlist.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            // Broadcast an intent informing the recipient that the playlist has been expanded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs on this same worker thread after the broadcast, so the
                        // status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (resave) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ((getPrefix() + "action.SAVE").equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                // Saves whatever currentPlaylist holds; a null playlist or an empty or missing
                // filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ((getPrefix() + "action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    private void updateStatus(PlaylistStatus status) {
        // Every status change goes through here, so the field and the persisted copy stay equal.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(getPrefix().replaceAll("\\.$", ""), MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value as soon as this returns.
                editor.commit();
            }
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // On success this broadcasts PLAYLIST_SAVED and returns; rejected input or an IOException
        // falls through to ERROR_SAVING and an ERROR broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Wraps the playlist in a new loader used for writing, replacing the loader field.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                // Broadcast an intent informing the recipient that the playlist has been saved.
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getPrefix() + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which step failed; filename and id extras are added only
        // when not null.
        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        // Sent only after loader.save returns without throwing an IOException.
        broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
