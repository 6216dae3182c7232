/*
 * Runs playlist jobs one at a time on a background worker: LOAD reads a playlist file and checks
 * its age, EXPAND builds a fuller playlist from four string-array resources, SAVE writes the
 * current playlist to a file, and CANCEL stops the work. Results are sent to AudioService and
 * announced to the app through local broadcasts. The last playlist is kept in a static field, so a
 * LOAD or EXPAND result stays available to a later EXPAND, SAVE or getPlaylist call. Each job's
 * status is kept both in an instance field and in a private SharedPreferences file, so the static
 * isXxx checks can read it without a service instance.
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
 * Service that handles loading, saving and expanding a Playlist on a background thread.
 * <br /><br />
 * Commands come in via an Intent's "action" field.
 */
public class Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager extends IntentService {

    /**
     * Process LOAD into <code>currentPlaylist</code>. Required: IntentExtra File Name; Optional: IntentExtra Max Age
     */
    private static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.action.LOAD";

    /**
     * Process EXPAND <code>currentPlaylist</code>. Uses the files, titles, descriptions and track types resource id extras; Optional: IntentExtra File Name, IntentExtra Save After Expanding
     */
    private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.action.EXPAND";

    /**
     * Process SAVE <code>currentPlaylist</code>. Required: IntentExtra File Name; Optional: none
     */
    private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.action.SAVE";

    /**
     * Cancel any action in-process. Required: none; Optional: none
     */
    private static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.action.CANCEL";

    /**
     * Intent extra key. Name of a file to load.
     */
    private static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";

    /**
     * Intent extra key. Maximum age of a Playlist to be considered fresh & valid (in milliseconds).
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Intent extra key. ID of a Playlist.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Intent extra key. Resource id of the String array of files used during expansion.
     */
    private static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Intent extra key. Resource id of the String array of titles used during expansion.
     */
    private static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Intent extra key. Resource id of the String array of descriptions used during expansion.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Intent extra key. Resource id of the String array of track types used during expansion.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Intent extra key. True if the expanded Playlist should be saved after expansion.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Intent extra key. Status of the result of an action.
     */
    private static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";

    /**
     * SharedPreferences value key for PlaylistManager status. Value is the name of a PlaylistStatus.
     *
     * @see #getStatus(android.content.ContextWrapper)
     */
    private static final String STATUS = "STATUS";

    /**
     * Broadcast when loaded Playlist ID is available.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast when saved Playlist file is available on the file system.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast when expanded Playlist is available.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast when Playlist wasn't loaded.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast error.
     */
    private static final String BROADCAST_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.ERROR";

    /**
     * The current Playlist, shared statically.
     */
    private static Playlist currentPlaylist;

    /**
     * Kept in step with the SharedPreferences copy by setStatus. onDestroy reads this field to
     * decide whether the loader may be cancelled.
     */
    private volatile PlaylistStatus status;

    /**
     * Used for both loading and saving and replaced by each job that needs it, so CANCEL and
     * onDestroy act on whichever loader was created last. Volatile because the main thread reads
     * it while the worker thread writes it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    /**
     * Replaced on each EXPAND that reaches the expansion step; read from the main thread by
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Set from onStartCommand on the main thread and read on the worker thread in onHandleIntent,
     * hence volatile. Nothing in this class clears it once it is set.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate; every broadcast helper dereferences it, so none of them may run before
     * onCreate.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager");

        // Only the field starts as UNKNOWN; the stored preference keeps whatever the last job
        // wrote until the next setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Create an Intent that will LOAD the supplied filename. Doesn't start the service.
     */
    static Intent createLoadIntent(Context context, String filename) {

        // An explicit component intent, so it is delivered only to this service class; the caller
        // still has to pass it to startService.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept the file however old it is. Without this extra,
        // the LOAD handler falls back to 86400000 ms.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // overriding default max age

        return intent;
    }

    /**
     * Load a Playlist from a file.
     *
     * @param filename        The file to load.
     * @param maxAgeMillisecs The maximum age (in millisecs) of an acceptable file.
     * @return the loaded Playlist, else null if the file wasn't found on the FS or was older than <code>maxAgeMillisecs</code>.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        // Stays null on every path except a fresh, successful load.
        Playlist playlist = null;

        try {

            // Replaces any loader left over from an earlier job, so a later CANCEL reaches this
            // one.
            playlistLoader = new Playlist.PlaylistLoader();

            if (playlistLoader != null) {

                // Captured before load runs, so the time spent loading is not counted in the
                // file's age.
                long now = System.currentTimeMillis();

                playlistLoader.load(this, filename);

                // A loader that was cancelled but did not fail sets no status here, so the status
                // stays LOADING and null is returned; the LOAD handler then sees isCancelled and
                // reports CANCELLED_LOADING.
                if (!playlistLoader.isFailed() && !playlistLoader.isCancelled()) {

                    // Milliseconds between the loader's timestamp field and the moment just before
                    // loading started.
                    long timeSinceLoad = now - playlistLoader.timestamp;

                    // A non-positive maxAge accepts any age. Otherwise the age must fall in [0,
                    // maxAge]: with maxAge 86400000, a file loaded 90000000 ms ago is STALE, and a
                    // loadedAt ahead of now gives a negative age, which is also STALE.
                    if ((maxAgeMillisecs <= 0) || (timeSinceLoad >= 0 && timeSinceLoad <= maxAgeMillisecs)) {

                        // createPlaylist is called only once the age check passes, so a stale file
                        // never yields a Playlist object.
                        playlist = playlistLoader.createPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        // The playlist goes to AudioService only when it is fresh. Stale and
                        // failed loads leave AudioService untouched here.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {

                        // A stale load returns null, and the LOAD handler sends
                        // PLAYLIST_NOT_LOADED with STATUS set to STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.isFailed()) {

                    // A loader that is neither failed nor cancelled after load always takes the
                    // branch above, so this is the only other status outcome.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

        } catch (FileNotFoundException fnfe) {

            // Both failure paths return null. The LOAD handler then sends PLAYLIST_NOT_LOADED
            // carrying the status set here.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {

            // FileNotFoundException is a subclass of IOException, so it has to be caught first;
            // this handler covers every other read error.
            ioe.printStackTrace();

            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * @return The status of the PlaylistManager (from SharedPreferences).
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        // Returned whenever the preference file holds no STATUS entry, for example before any job
        // has run.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preference file name must match the one putStatus writes to, or callers always read
        // UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager", MODE_PRIVATE);

        // Once contains() is true, the fallback passed to getString is not normally used.
        if (prefs != null && prefs.contains(STATUS)) {

            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // name.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * @return The base prefix used for all keys
     */
    public static String getPrefix() {

        // Matches the start of the action and broadcast names above, and the preference file name
        // followed by a dot; the extra keys use a shorter prefix and do not start with it.
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.";
    }

    /**
     * currentPlaylist is what EXPAND and SAVE read. It is static, so it outlives any one service
     * instance.
     */
    static void setPlaylist(Playlist playlist) {

        currentPlaylist = playlist;
    }

    /**
     * Save <code>playlist</code> to a file.
     *
     * @param playlist The Playlist to save.
     * @param filename The file to save the Playlist to.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Set only after a successful write, so any early exit from the block below ends up on the
        // failure path.
        boolean saved = false;

        // With no playlist or a null or empty filename, nothing is written and control falls
        // through to ERROR_SAVING with an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Saving goes through playlistLoader so onDestroy can see it and leave it running
            // while status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);

            if (playlistLoader == null) {

                return;
            }

            try {

                // If this throws, the status stays SAVING until the failure path below replaces it
                // with ERROR_SAVING.
                playlistLoader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                // Sent after SAVED is stored, so a receiver that calls getStatus sees SAVED.
                broadcastPlaylistSaved(filename);

                saved = true;
            } catch (IOException ioe) {

                ioe.printStackTrace();
            }
        }

        if (!saved) {

            setStatus(PlaylistStatus.ERROR_SAVING);

            // filename may be null here, in which case broadcastError leaves out the filename
            // extra.
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and the shared preference together, so the static isXxx checks and the
     * instance agree.
     */
    private void setStatus(PlaylistStatus status) {

        // Writes the field first, then the preference. broadcastError and the NOT_LOADED intent
        // read the field.
        this.status = status;

        putStatus(STATUS, status);
    }

    /**
     * Announces a finished save; only the filename is attached, not the playlist.
     */
    private void broadcastPlaylistSaved(String filename) {

        Intent saved = new Intent();
        saved.setAction(BROADCAST_PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(saved);
    }

    /**
     * Every call in this class passes STATUS as the key.
     */
    private void putStatus(String key, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {

                // Stores the enum constant's name, which getStatus parses back with valueOf;
                // renaming a PlaylistStatus constant makes a previously stored value fail to
                // parse.
                editor.putString(key, status.name());

                // commit() writes synchronously, so a getStatus call made right after setStatus
                // returns the new value.
                editor.commit();
            }
        }
    }

    /**
     * Either identifier may be null, and a null one is left out of the intent. Save and load
     * failures pass a filename, while expand failures pass a playlist id.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers must set the failure status before calling
        // this.
        error.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {

            error.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {

            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        broadcastManager.sendBroadcast(error);
    }

    /**
     * @return the currently-selected Playlist, if one has been loaded.
     */
    static Playlist getPlaylist() {

        // Null until a LOAD or EXPAND succeeds or setPlaylist is called.
        return currentPlaylist;
    }

    /**
     * @return True if PlaylistStatus == EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {

        // Reads the stored preference rather than the field, so the answer holds across service
        // instances and after the service has stopped.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @return True if PlaylistStatus == LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {

        // Both static checks read the status once, so the two comparisons test the same value.
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @return True if PlaylistStatus == SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {

        // EXPANDING counts here because an EXPAND may be followed by a save within the same job.
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {

        // IntentService.onCreate starts the worker thread that onHandleIntent runs on, so the
        // super call must stay.
        super.onCreate();

        // Bound to this service's context; all broadcasts from this instance go through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A loader that is saving is not cancelled, so a write in progress can finish while the
        // service is destroyed.
        if (status != PlaylistStatus.SAVING) {

            if (playlistLoader != null) {

                // Only loaders that are running or pending are marked; finished ones are left as
                // they are.
                if (playlistLoader.isRunning() || playlistLoader.isPending()) {

                    // Cancels by writing the state field directly, the same way onStartCommand
                    // does.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        // Expansion is cancelled whatever the status.
        if (playlistExpander != null) {

            if (playlistExpander.isRunning() || playlistExpander.isPending()) {

                playlistExpander.cancel();
            }
        }

        // IntentService.onDestroy stops the worker thread's looper, so it runs after the
        // cancellations above.
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. It dispatches on the action string, and
     * each branch sets its own in-progress status first and a final status before returning.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // Set before the filename is checked, so isLoadingOrExpanding returns true while
                // the request is still being validated.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms is 24 × 60 × 60 × 1000, one day. createLoadIntent
                // passes 0 instead.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A missing or empty filename fails before the file system is touched.
                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);

                } else {

                    // loadPlaylist sets NOT_FOUND, STALE, ERROR_LOADING or FRESH itself; this
                    // branch only decides which broadcast to send.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Any of these three conditions discards the loaded result and reports
                    // CANCELLED_LOADING instead.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else {

                        if (playlist == null) {

                            Intent notLoaded = new Intent();
                            notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries whatever status loadPlaylist left in the field, for example
                            // NOT_FOUND when the file does not exist or STALE when it is too old.
                            notLoaded.putExtra(EXTRA_STATUS, status.name());
                            notLoaded.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(notLoaded);

                        } else {

                            if (playlist != null) {

                                Intent loaded = new Intent();
                                loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);

                                // currentPlaylist is replaced only after a load that returned a
                                // playlist and was not cancelled.
                                currentPlaylist = playlist;

                                loaded.putExtra(EXTRA_FILENAME, filename);
                                // Receivers get only the id; the playlist itself is read through
                                // getPlaylist.
                                loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(loaded);
                            }
                        }
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {

                // Set before the source is checked, so even an EXPAND with no current playlist
                // passes through EXPANDING before ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                // Stays null unless expansion produces a result, and a null result leads to
                // ERROR_EXPANDING below.
                Playlist playlist = null;
                // Snapshot of the shared playlist, so a concurrent setCurrentPlaylist cannot swap
                // it during expansion.
                final Playlist source = currentPlaylist;

                // Remains null when there is no source, so the error broadcast in the outer else
                // carries no id.
                String playlistId = null;

                if (source != null) {

                    playlistId = source.id;

                    // An absent resource id defaults to 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Optional here; it is only used when saveAfterExpanding is true.
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving needs the flag and a non-empty name. A null name passes this check
                    // and ends in ERROR_SAVING inside savePlaylist.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The cancel flag is checked before any resource lookup; returning here skips
                    // expansion, the broadcasts and the save.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, source.id);

                        return;
                    } else {

                        if (source != null) {

                            // Resources are taken from the service's own context, so the ids must
                            // belong to this app's resources.
                            Context context = this;

                            Resources res = context.getResources();

                            if (res != null) {

                                // Built from the source's id and name. Once assigned,
                                // onStartCommand and onDestroy can cancel it.
                                playlistExpander = new Playlist.PlaylistExpander(source.id, source.name);

                                if (playlistExpander != null) {

                                    String[] files = res.getStringArray(filesId);
                                    String[] titles = res.getStringArray(titlesId);
                                    String[] descriptions = res.getStringArray(descriptionsId);
                                    String[] types = res.getStringArray(typesId);

                                    // The four arrays are handed over as they are; how their
                                    // entries are matched is up to the expander.
                                    playlist = playlistExpander.expand(files, titles, descriptions, types).build();
                                }
                            }
                        }
                    }

                    // A cancel that arrives during expansion discards the result, even if expand()
                    // returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, source.id);
                    } else {

                        if (playlist != null) {

                            // Stored before AudioService is notified and the broadcast is sent, so
                            // both see EXPANDED when they check the status.
                            setStatus(PlaylistStatus.EXPANDED);

                            // Unlike LOAD, which notifies AudioService inside loadPlaylist, EXPAND
                            // notifies it here, only for a result that was not cancelled.
                            AudioService.onPlaylistExpanded(playlist);

                            if (playlist != null) {

                                Intent expanded = new Intent();
                                expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expanded.addCategory(Intent.CATEGORY_DEFAULT);

                                // This is set before the optional save below, which writes the
                                // expanded playlist rather than the source.
                                currentPlaylist = playlist;

                                expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(expanded);
                            }

                            // Runs after PLAYLIST_EXPANDED is sent, so a receiver that checks the
                            // status right away may already see SAVING, SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {

                                // A save failure here sends its own error broadcast with the
                                // filename, after the expanded broadcast has already gone out.
                                savePlaylist(playlist, filename);
                            }
                        } else {

                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            // playlistId equals source.id here, so receivers can tell which
                            // playlist failed to expand.
                            broadcastError(null, playlistId);
                        }
                    }
                } else {

                    // With no current playlist, expansion fails and the error broadcast carries no
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {

                // SAVING is set before savePlaylist so onDestroy will not cancel the loader while
                // the save runs.
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever LOAD, EXPAND or setPlaylist stored last; if nothing is stored,
                // savePlaylist reports ERROR_SAVING.
                final Playlist source = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // The SAVING set above is set again inside savePlaylist when the arguments are
                // valid.
                savePlaylist(source, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every startService call, before the intent is queued for
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            // CANCEL is acted on here, on the main thread. onHandleIntent runs intents one at a
            // time on a worker thread and would only see it after the current job ends.
            if (ACTION_CANCEL.equals(action)) {

                // Every later LOAD or EXPAND handled by this instance checks this flag and reports
                // a cancelled status.
                cancelled = true;

                if (playlistLoader != null) {

                    // Marks the loader as cancelled even when it is saving, unlike onDestroy,
                    // which skips loaders while the status is SAVING.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {

                    // The EXPAND branch checks isCancelled after expand returns and discards the
                    // result if this took effect.
                    playlistExpander.cancel();
                }

                // stopSelf() with no id stops the service even if other intents are still queued.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
