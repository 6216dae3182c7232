/*
 * Background service that keeps the app's current playlist and changes it on request. LOAD reads a
 * saved playlist and may reject it as too old. EXPAND builds a new playlist from four string-array
 * resources while carrying over the current index, shuffle, repeat and position. SAVE writes the
 * current playlist to a file. Requests run in order in onHandleIntent on the worker thread. CANCEL
 * takes effect at once in onStartCommand through the cancelled flag and the loader and expander
 * fields, which the worker checks after each step. Each outcome passes through setStatus, which
 * the static read methods observe without a service instance, and is announced as a local
 * broadcast.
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
 * An {@code IntentService} that loads, expands or saves a Playlist.
 */
public class Shoutcastradio_1608869658_588df80a39_PlaylistManager extends IntentService {

    //
    //=================
    // Private fields
    //=================
    //

    private static final String BROADCAST_PREFIX =
                                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.";
    private static final String EXTRA_PREFIX =
                                "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
    /**
     * Extras use a shorter prefix than actions and broadcasts, so senders must use these constants
     * rather than rebuilding the keys from getPrefix().
     */
    private static final String ACTION_PREFIX =
                                getPrefix() + "action.";
    /**
     * A static method, so it can be called while static fields are initialised, whatever the
     * declaration order.
     */
    public static String getPrefix() {
        // Ends with a dot, so ACTION_PREFIX becomes this string plus "action." and ACTION_LOAD
        // ends in "action.LOAD".
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.";
    }

    // Name of the shared preferences file holding the status
    private static final String PREFERENCES_NAME =
                                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager";

    /**
     * Written on the worker thread and read from onDestroy and broadcastError; volatile makes each
     * write visible across threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Used for both loading and saving, because loadPlaylist and savePlaylist each assign a new
     * one. CANCEL and onDestroy act on whichever was assigned last.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created per EXPAND request and kept afterwards. A later LOAD on this instance also checks
     * whether this old expander was cancelled, and reports CANCELLED_LOADING if so.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by onStartCommand on the main thread and read by the worker thread. The shown code never
     * clears it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives any single service instance and is shared with every caller of
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    // Shared preferences key for the status
    private static final String STATUS                  = "STATUS";

    // Broadcast Manager
    private LocalBroadcastManager broadcastManager;

    //
    //================
    // Public fields
    //================
    //

    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED =
                               BROADCAST_PREFIX + "PLAYLIST_LOADED";
    /**
     * Carries EXTRA_STATUS and EXTRA_FILENAME but no playlist id.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
                               BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    /**
     * Sent only after save returns without an IOException. It carries EXTRA_FILENAME.
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
                               BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Carries only EXTRA_PLAYLIST_ID, the id of the new playlist.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
                               BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    /**
     * Used for every failure and cancel. EXTRA_STATUS says which, and the filename or playlist id
     * are added only when known.
     */
    public static final String BROADCAST_ERROR =
                               BROADCAST_PREFIX + "ERROR";

    // Extras
    public static final String EXTRA_FILENAME =
                               EXTRA_PREFIX + "FILENAME";
    /**
     * A long in milliseconds. A value of 0 or less turns off the age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
                               EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
                               EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS =
                               EXTRA_PREFIX + "STATUS";
    /**
     * The four RES_ID extras must name string-array resources. Each is read with a default of 0.
     */
    public static final String EXTRA_FILES_RES_ID =
                               EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
                               EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
                               EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
                               EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Boolean, default false. It is ignored when EXTRA_FILENAME is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
                               EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Actions
    public static final String ACTION_CANCEL =
                               ACTION_PREFIX + "CANCEL";
    /**
     * EXPAND needs a current playlist, set by a LOAD, an earlier expansion or setCurrentPlaylist;
     * without one it fails with ERROR_EXPANDING.
     */
    public static final String ACTION_EXPAND =
                               ACTION_PREFIX + "EXPAND";
    public static final String ACTION_LOAD =
                               ACTION_PREFIX + "LOAD";
    public static final String ACTION_SAVE =
                               ACTION_PREFIX + "SAVE";

    //
    //==============
    // Constructor
    //==============
    //

    public Shoutcastradio_1608869658_588df80a39_PlaylistManager() {
        // Name of the worker thread that runs onHandleIntent.
        super("Shoutcastradio_1608869658_588df80a39_PlaylistManager");
    }

    //
    //=======================
    // Static factory methods
    //=======================
    //

    /**
     * Given a filename, creates an {@link Intent} for loading a Playlist. Use
     * this method to safely pass arguments to {@code PlaylistManager}.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // Explicit component, so only this service receives it. The 0L age below disables the age
        // check; without the extra, onHandleIntent falls back to one day.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                                   Shoutcastradio_1608869658_588df80a39_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Default max file age is 0 msecs (i.e. regardless of file age)
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    //
    //---------------
    // Private methods
    //---------------
    //

    /**
     * Loads a Playlist, given a filename and a maximum file age. If the file is
     * too old, it is not loaded (in which case null is returned).
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {
        // Initialization
        Playlist playlist = null;
        // Stored in the field before load runs, so a CANCEL arriving meanwhile can mark this
        // loader.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return playlist;
        try {
            // Taken before loading, so the time spent loading is not counted in the file age.
            final long now = System.currentTimeMillis();
            // Read failures surface as IOException, or as its subclass FileNotFoundException, and
            // the catches below handle them.
            loader.load(this, filename);
            // On a cancel, status is left as it was; a loader error gives ERROR_LOADING. Either way
            // null is returned.
            if (!loader.isCancelled()
            &&  !loader.isFailed()) {
                // The file age is the time difference between now and when
                // it was last modified
                final long age = now - loader.timestamp;
                // A limit of 0 or less skips the check. With a limit of 86400000 and a file
                // modified 90000000 ms ago, the age exceeds the limit and the result is STALE. A
                // future modification time gives a negative age, which also counts as stale.
                if (maxAgeMillisecs > 0
                && (age < 0 || age > maxAgeMillisecs)) {
                    // The file is too old (or its age is invalid): return null
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Otherwise, return it and notify the AudioService
                    playlist = loader.createPlaylist(this);
                    // Status becomes FRESH before AudioService is told about the playlist.
                    setStatus(PlaylistStatus.FRESH);
                    // Only a FRESH load reaches AudioService. STALE, NOT_FOUND and errors never
                    // do.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } else if (loader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException fnfe) {
            // This catch must stay before the IOException one. FileNotFoundException is a
            // subclass, and Java rejects a subclass catch that comes after its superclass.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // Null for every outcome except FRESH.
        return playlist;
    }

    //
    //---------------
    // Static methods
    //---------------
    //

    /**
     * Given a context, returns the status of the {@code PlaylistManager}.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // Returned when no status has been saved yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Read from the shared preferences file
        SharedPreferences prefs =
                          context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            // valueOf throws IllegalArgumentException if the stored name matches no constant, so
            // renaming a PlaylistStatus constant breaks statuses already stored.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS,
                                       PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    /**
     * Replaces the shared playlist with no status change, broadcast or AudioService call. A
     * following EXPAND or SAVE works on it.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }
    /**
     * Null until a load, an expansion or setCurrentPlaylist has set a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Convenience methods for reading the resulting status, given a context
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading; isSaving counts it as well.
        return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
    }
    /**
     * True from the start of an EXPAND request until its EXPANDED, error or cancel status is
     * stored.
     */
    static boolean isExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
    }

        //
        //--------------------------------
        // Overridden Service life methods
        //--------------------------------
        //

        /**
         * Creates the service.
         */
        @Override
    public void onCreate() {
            // The broadcast helpers all dereference this field. onCreate runs before any intent is
            // delivered, so it is set before onHandleIntent first runs.
            super.onCreate();
            // Set the broadcast manager
            broadcastManager = LocalBroadcastManager.getInstance(this);
        }

        /**
         * Destroys the service and cancels any loader or expander still
         * working on a playlist.
         */
        @Override
    public void onDestroy() {
            // While saving, the loader is the one writing the file, so it is left running.
            if (status != PlaylistStatus.SAVING
            &&  loader != null && (loader.isPending() || loader.isRunning())) {
                // The loader is cancelled by setting its state directly; the expander has a
                // cancel() method.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            // The expander is cancelled whatever the status is.
            if (expander != null && (expander.isPending() || expander.isRunning())) {
                expander.cancel();
            }
            super.onDestroy();
        }

        /**
         * Loads, expands or saves a Playlist on the worker thread of this
         * {@code IntentService}.
         *
         * @param intent an Intent containing the action (e.g. load, expand, save) and
         * its associated arguments (e.g. filename).
         */
        @Override
        protected void onHandleIntent(Intent intent) {
            if (intent != null) {
                // Each test calls the constant's equals, so a null action throws nothing, matches
                // no branch and is ignored.
                String action = intent.getAction();
                if (ACTION_LOAD.equals(action)) {
                    // Set before the filename is checked, so readStatus reports LOADING at once.
                    setStatus(PlaylistStatus.LOADING);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Default of 86400000 ms = 24 × 60 × 60 × 1000, one day. It applies only when
                    // the extra is absent; createLoadIntent always supplies 0.
                    final long maxAgeMillisecs =
                       intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                           86400000L);
                    // A null filename gives an error broadcast with no filename extra.
                    if (filename == null || "".equals(filename)) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // Leaves the status at STALE, NOT_FOUND, ERROR_LOADING or FRESH, or at
                        // LOADING if the loader was cancelled.
                        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                        // If nothing has been cancelled, broadcast the result;
                        // otherwise, send an error broadcast
                        if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                            // Checked before the result, so a playlist loaded just before a cancel
                            // is reported as cancelled and not made current.
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            // The filename is non-empty on this path, so the error carries it.
                            broadcastError(filename, null);
                        } else if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Made current here so later EXPAND and SAVE actions work on it.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                                   playlist.id);
                                // Sent after currentPlaylist is set, so receivers already see the
                                // loaded playlist through getCurrentPlaylist.
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                } else if (ACTION_EXPAND.equals(action)) {
                    // Stored first, so isLoading, isExpanding and isSaving all report true while
                    // the expansion runs.
                    setStatus(PlaylistStatus.EXPANDING);
                    // Stays null unless build runs and returns a playlist; null leads to
                    // ERROR_EXPANDING below.
                    Playlist playlist = null;
                    // Snapshot of the static field. In this branch the name keeps referring to the
                    // pre-expansion playlist, even after the field is replaced.
                    final Playlist currentPlaylist = Shoutcastradio_1608869658_588df80a39_PlaylistManager.currentPlaylist;
                    // Fails before any extras are read. The error carries neither filename nor
                    // playlist id.
                    if (currentPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                        return;
                    }
                    // Kept so error broadcasts can name the playlist that was being expanded.
                    final String oldPlaylistId = currentPlaylist.id;
                    // The resource Ids for the arrays that need to be
                    // processed for playlist expansion
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // Only used if the expanded playlist is saved.
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveToFile = (!"".equals(filename))
                                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                                                      false);
                    // A cancel that arrives before expansion starts means no expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // The error names the source playlist, and currentPlaylist is left
                        // unchanged.
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before expand runs, so a CANCEL arriving during
                            // expansion can call cancel on it.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                                                     currentPlaylist.name);
                            if (expander != null) {
                                // Fetch the string arrays used for expansion
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copy the current Playlist's settings to the
                                // expander, then expand
                                expander.currentIndex = currentPlaylist.getCurrentIndex();
                                expander.shuffleMode  = currentPlaylist.shuffleMode;
                                expander.repeatMode   = currentPlaylist.repeatMode;
                                expander.position     = currentPlaylist.position;
                                // The arrays are passed in the order files, titles, descriptions,
                                // track types.
                                playlist = expander.expand(files,
                                                           titles,
                                                           descriptions,
                                                           trackTypes).build();
                            }
                        }
                    }
                    // If the operation has not been cancelled send a
                    // broadcast; otherwise, send an error broadcast
                    if (expander != null && expander.isCancelled()) {
                        // Checked before the result, so a cancel during expansion discards any
                        // built playlist and the source stays current.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if (playlist != null) {
                        // Set the status
                        setStatus(PlaylistStatus.EXPANDED);
                        // Passes the expanded playlist that was just built.
                        AudioService.onPlaylistExpanded(playlist);
                        // Broadcast the expanded Playlist
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers calling
                            // getCurrentPlaylist get the expanded playlist.
                            Shoutcastradio_1608869658_588df80a39_PlaylistManager.currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                               playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // Saving happens after the EXPANDED broadcast. Status then moves on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveToFile) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached whenever no playlist was built and no cancel was seen, for
                        // example when resources is null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                } else if (ACTION_SAVE.equals(action)) {
                    // Set again by savePlaylist for valid input. For invalid input it is
                    // overwritten at once by ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVING);
                    // A null current playlist ends in ERROR_SAVING.
                    Playlist playlist = currentPlaylist;
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename also ends in ERROR_SAVING, with no filename extra in the
                    // error broadcast.
                    savePlaylist(playlist, filename);
                } else if (ACTION_CANCEL.equals(action)) {
                    // Note that by this time the CANCEL action has already
                    // been processed in onStartCommand
                }
            }
        }

    /**
     * Overrides {@link IntentService#onStartCommand} so that a CANCEL action is
     * handled immediately instead of being queued behind the work done in
     * {@link #onHandleIntent}: it sets the cancelled flag, cancels the loader
     * and the expander and stops the service.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread as soon as the intent arrives, while onHandleIntent may
            // still be busy on the worker thread.
            if (ACTION_CANCEL.equals(action)) {
                // The worker thread sees this the next time LOAD or EXPAND checks it.
                cancelled = true;
                if (loader != null) {
                    // The loader is marked cancelled even if it is saving. Only onDestroy spares a
                    // save in progress.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service even with intents still queued; those not yet handled are
                // dropped when the service is destroyed.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    //
    //---------------------------------
    // Private helper methods
    //---------------------------------
    //

    /**
     * Saves the Playlist to the given file, setting the status and sending a
     * saved or error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Checked before any loader is made. A null playlist here comes from a SAVE with no
        // current playlist.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loading loader. onDestroy leaves this one alone while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                // If save throws IOException, execution falls through to the error status after
                // the catch.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Only an IOException reaches the error status below; other exceptions propagate.
                return;
            } catch (IOException e) {
                // Prints the trace and leaves the try, so the lines after it store ERROR_SAVING
                // and send the error.
                e.printStackTrace();
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the given status and saves it to the shared preferences file.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is set first because broadcastError reads it. Callers must call setStatus
        // before broadcastError.
        this.status = status;
        // Save in the shared preferences file in order to respond to
        // readStatus
        saveStatus(STATUS, status);
    }

    /**
     * Saves the given status under the given key in the shared preferences
     * file.
     */
    private void saveStatus(final String key,
                            final PlaylistStatus status) {
        // Uses the same PREFERENCES_NAME as readStatus, so both reach the one file no matter which
        // context opens it.
        SharedPreferences prefs =
                          getSharedPreferences(PREFERENCES_NAME,
                                               Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                // The enum name is stored, for example "SAVED", and readStatus turns it back with
                // valueOf.
                edit.putString(key, status.name());
                // commit() writes synchronously, so readStatus elsewhere sees the new value once
                // setStatus returns.
                edit.commit();
            }
        }
    }

    /**
     * Broadcasts an error with the current status and, if given, the
     * filename and playlist Id.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the field, not the preferences, so setStatus must already hold the outcome when
        // this is called.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Local broadcasts reach only receivers registered in this process.
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Broadcasts that the playlist has been saved to the given filename
     */
    private void broadcastSaved(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        // The intent carries a category, so a receiver's IntentFilter must also list
        // CATEGORY_DEFAULT or the broadcast will not match it.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        // The saved playlist is always the current one at this point, so receivers can get it from
        // getCurrentPlaylist.
        broadcastManager.sendBroadcast(broadcast);
    }

}
