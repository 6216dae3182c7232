package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A Service that manages {@link Playlist} objects in a background thread,
 * enabling the Ui thread to remain unburdened by IO tasks.  This is an
 * {@link IntentService} that reacts to events (via {@link Intent}s) contained
 * in an {@link android.content.Intent} message queue.
 */
public class Shoutcastradio_1608869812_839f92bc98_PlaylistManager extends IntentService {

    /**
     * An action that specifies a request to load a playlist file into memory
     * for subsequent playback via the {@link AudioService}.
     */
    private static final String ACTION_LOAD =
        "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869812_839f92bc98.PlaylistManager.action.LOAD";

    /**
     * An action that specifies a request to expand the playlist currently in
     * memory with tracks taken from resource arrays.
     */
    private static final String ACTION_EXPAND =
        "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869812_839f92bc98.PlaylistManager.action.EXPAND";

    /**
     * An action that specifies a request to persist the current
     * {@link Playlist} to file.
     */
    private static final String ACTION_SAVE =
        "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869812_839f92bc98.PlaylistManager.action.SAVE";

    /** An action that cancels a playlist's loading or expanding. */
    private static final String ACTION_CANCEL =
        "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869812_839f92bc98.PlaylistManager.action.CANCEL";

    /**
     * Common prefix of the {@link Intent} extra names.
     */
    private static final String PKG = "com.brivatro.biblie.reina.valera1960.PlaylistManager";

    /**
     * Key under which the status is written to the {@link SharedPreferences}.
     */
    private static final String PLAYLIST_STATUS = "STATUS";

    /**
     * The default maximum age of a playlist in milliseconds.
     */
    private static final long MAX_AGE = (((24 * 60) * 60) * 1000);

    /**
     * Used to designate the namespace of the broadcast messages (Events)
     * delivered by this service, and also used as the name of the
     * {@link SharedPreferences} file.
     */
    private static final String PKG_NAME =
        "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869812_839f92bc98.PlaylistManager";

    /**
     * Broadcast Event that delivers in its extras the filename reference of a
     * {@link Playlist} that was successfully loaded by a background thread.
     * The broadcast also contains the ID of the {@code Playlist}.
     */
    private static final String PLAYLIST_LOADED =
        PKG_NAME + ".broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast Event that delivers in its extras the filename reference of a
     * {@link Playlist} that could not be loaded into memory by a background
     * thread, together with the status under {@link #EXTRA_STATUS}.
     */
    private static final String PLAYLIST_NOT_LOADED =
        PKG_NAME + ".broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast Event that delivers in its extras the ID of a
     * {@link Playlist} that was successfully expanded by a background thread.
     */
    private static final String PLAYLIST_EXPANDED =
        PKG_NAME + ".broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast Event that delivers in its extras the filename reference of a
     * {@link Playlist} that was successfully saved by a background thread.
     */
    private static final String PLAYLIST_SAVED =
        PKG_NAME + ".broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast Error Event delivers in its extras the status and, where
     * known, the filename reference and the playlist ID.
     */
    private static final String ERROR = PKG_NAME + ".broadcast.ERROR";

    /**
     * Used to define the fully qualified name of an intent-extra parameter.
     * When a playlist is being loaded, this optional parameter specifies the
     * maximum age that a playlist can be before it is considered outdated.  An
     * outdated playlist is not loaded and the status is set to
     * {@link PlaylistStatus#STALE}.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
        PKG + ".extra.MAX_AGE_MILLISECS";

    /**
     * Used to define the fully qualified name of an intent-extra parameter.
     * When a playlist is being loaded, this required parameter is the name of
     * the file from which to read the playlist.  When a playlist is being
     * saved or expanded, it is the name of the file to write the
     * {@code Playlist} to.
     */
    private static final String EXTRA_FILENAME =
        PKG + ".extra.FILENAME";

    /**
     * Describes an integer resource ID used to locate the filenames to add to
     * a playlist in a resource file.
     */
    private static final String EXTRA_FILES_RES_ID =
        "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Describes an integer resource ID used to locate the titles of the new
     * tracks to add to a playlist in a resource file.
     */
    private static final String EXTRA_TITLES_RES_ID =
        PKG + ".extra.TITLES_RES_ID";

    /**
     * Describes an integer resource ID used to locate the descriptions of the
     * new tracks to add to a playlist in a resource file.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        PKG + ".extra.DESCRIPTIONS_RES_ID";

    /**
     * Describes an integer resource ID used to locate the track types of the
     * new {@link AudioItem}s to add to a playlist in a resource file.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        PKG + ".extra.TRACK_TYPES_RES_ID";

    /**
     * Describes whether or not a playlist will be written to storage after
     * being expanded.
     */
    private static final String EXTRA_SAVE_AFTER_EXPAND =
        PKG + ".extra.SAVE_AFTER_EXPANDING";

    /** Extra carrying the name of the current status. */
    private static final String EXTRA_STATUS =
        PKG + ".extra.STATUS";

    /** Extra carrying the ID of a playlist. */
    private static final String EXTRA_PLAYLIST_ID =
        PKG + ".extra.PLAYLIST_ID";

    /** The playlist loader. */
    private volatile Playlist.PlaylistLoader loader;

    /** Reference to the expander. */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Flag that is set to true when the service should forgo further actions,
     * because a cancel action was received.
     */
    private volatile boolean cancelled;

    /**
     * The local broadcast manager used to send {@link Intent}s to receivers.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * The status of this {@link Shoutcastradio_1608869812_839f92bc98_PlaylistManager}.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static reference to the playlist in memory.  Clients can get it by
     * calling {@link #getCurrentPlaylist()}.
     */
    private static Playlist currentPlaylist;

    //~--- constructors -------------------------------------------------------

    /**
     * Constructor.
     */
    public Shoutcastradio_1608869812_839f92bc98_PlaylistManager() {
        // Names the single worker thread IntentService creates; every onHandleIntent call runs on
        // that thread, one at a time, in arrival order.
        super(Shoutcastradio_1608869812_839f92bc98_PlaylistManager.class.getSimpleName());
    }

    //~--- methods ------------------------------------------------------------

    /**
     * This {@code static} helper method creates an {@link Intent} to load a
     * playlist file from disk into memory.
     *
     * @param context  the application context
     * @param filename a fully-qualified filename
     *
     * @return an {@code Intent} that requests loading a playlist file
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent in = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869812_839f92bc98_PlaylistManager.class);

        in.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns the staleness check off, so playlists loaded through this intent
        // are never reported STALE. The MAX_AGE default in onHandleIntent applies only when this
        // extra is missing.
        in.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return in;
    }

    /**
     * Finds and loads a playlist file specified by the filename parameter and
     * hands the loaded playlist to the {@link AudioService}.
     *
     * @param rawFilename The path and filename of the playlist file.
     * @param maxAgeMillis the maximum age in milliseconds a playlist can be
     *                     before it is stale and is not loaded
     *
     * @return the loaded playlist, or {@code null} if it was not loaded
     */
    private Playlist loadPlaylist(String rawFilename, long maxAgeMillis) {
        boolean keepLoading = true;

        // Kept in the field rather than a local so that onStartCommand and onDestroy can cancel
        // this read from the main thread.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before the read, so the time spent reading the file is not counted in the
                // age.
                long now = System.currentTimeMillis();

                // Read the playlist file.
                loader.load(this, rawFilename);

                // A cancelled read sets no status here; a failed read sets ERROR_LOADING. Either
                // way the method returns null.
                if (loader.isCancelled()) {
                    keepLoading = false;
                } else if (loader.isFailed()) {
                    keepLoading = false;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: with maxAgeMillis 86,400,000 (one day), a file stamped 90,000,000
                    // ms before now is stale. A timestamp later than now gives a negative age and
                    // counts as stale too.
                    long age = now - loader.timestamp;

                    // A maxAgeMillis of 0 or less skips the age check entirely.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        keepLoading = false;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        keepLoading = true;
                    }
                }

                // Return the new playlist for storage in memory.
                if (keepLoading) {
                    Playlist playlist = loader.createPlaylist(this);

                    setStatus(PlaylistStatus.FRESH);

                    // The playlist reaches AudioService here, before onHandleIntent checks for
                    // cancellation. A cancel that arrives after this point still leaves
                    // AudioService holding it.
                    AudioService.onPlaylistLoaded(playlist);

                    return playlist;
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is an IOException, so this handler must stay before the
                // general one. Otherwise a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    /**
     * Reads the persisted status stored as a key-value pair in the shared
     * preferences file.
     *
     * @param context The application context.
     *
     * @return the status, or the {@link PlaylistStatus#UNKNOWN} state if the
     *         value could not be retrieved from {@link SharedPreferences}.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Static, so callers without a service instance can query the state. It returns the last
        // committed status, which may have been written by a service that is no longer running.
        PlaylistStatus playlistState = PlaylistStatus.UNKNOWN;

        // Retrieve the shared preferences specific to this class.
        SharedPreferences preferences =
            context.getSharedPreferences(getPrefix().substring(0, getPrefix().length() - 1),
                                         ContextWrapper.MODE_PRIVATE);

        // The file name is getPrefix() without its trailing dot, which is PKG_NAME. writeStatus
        // uses the same file.
        if ((preferences != null) && preferences.contains(PLAYLIST_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant. In this class only writeStatus stores this key, and it
            // stores a constant's name.
            playlistState =
                PlaylistStatus.valueOf(preferences.getString(PLAYLIST_STATUS,
                                                             PlaylistStatus.UNKNOWN
                                                                 .name()));
        }

        return playlistState;
    }

    /**
     * Returns a prefix that can be used to uniquely identify keys or extras.
     *
     * @return a string that helps distinguish keys from other classes
     */
    public static String getPrefix() {
        // Ends with a dot; readStatus and writeStatus strip it to get the preferences file name.
        return PKG_NAME + ".";
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist The new playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so every instance shares it and it stays set after the service stops, for as
        // long as the process lives.
        currentPlaylist = playlist;
    }

    /**
     * Takes a {@link Playlist} and writes it to storage as specified by the
     * filename parameter.  The name of the saved playlist file is then
     * broadcast to interested receivers.
     *
     * @param playlist The playlist to save.
     * @param filename the path plus name of the file
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Null or empty arguments end here with ERROR_SAVING. When filename is null, the error
        // broadcast carries no filename.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);

            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Reuses the loader field, so a cancel from onStartCommand can reach this write as well.
        // onDestroy skips the loader while status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);

            // The playlist file was successfully written.
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);

            return;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Reached only when writeFile threw.
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Updates the status of this object and persists it in shared preferences.
     *
     * @param state the new state
     */
    private void setStatus(PlaylistStatus state) {
        // The field feeds this instance's broadcasts. The persisted copy feeds the static readers
        // such as isExpanding.
        status = state;
        writeStatus(PLAYLIST_STATUS, state);
    }

    /**
     * Helper method that delivers the "finished saving" event to interested
     * receivers.
     *
     * @param filename the path and filename of the saved file.
     */
    private void sendSavedBroadcast(String filename) {
        Intent localIntent = new Intent();

        localIntent.setAction(PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Helper method to write a new playlist loader state.
     *
     * @param key key
     * @param state value
     */
    private void writeStatus(String key, PlaylistStatus state) {

        // Save a persistent record of the new status to the shared preferences.
        SharedPreferences preferences =
            getSharedPreferences(getPrefix().substring(0, getPrefix().length() - 1),
                                 ContextWrapper.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, state.name());
                // commit() writes synchronously on the worker thread, so a readStatus call made
                // after setStatus returns sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast that an error occurred during one of the playlist
     * processes.
     *
     * @param filename   The file that is being read or saved to, or null.
     * @param playlistId The ID of the playlist, or null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent localIntent = new Intent();

        localIntent.setAction(ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, so callers must call setStatus before this to report the right
        // state.
        localIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * An accessor to retrieve the current playlist.
     *
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Indicates whether a playlist expansion is currently underway in another
     * thread.
     *
     * @param context The application context.
     *
     * @return if a playlist is currently expanding in another thread
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reflects only the persisted status, not whether any thread is actually running.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Indicates whether a playlist load or expansion is currently underway in
     * another thread.
     *
     * @param context The application context.
     *
     * @return if a playlist is currently busy in another thread
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistState = readStatus(context);

        return (playlistState == PlaylistStatus.LOADING)
               || (playlistState == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether a playlist save or expansion is currently underway in
     * another thread.
     *
     * @param context The application context.
     *
     * @return if a playlist is currently busy in another thread
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistState = readStatus(context);

        return (playlistState == PlaylistStatus.SAVING)
               || (playlistState == PlaylistStatus.EXPANDING);
    }

    /**
     * Initializes the service.
     */
    @Override
    public void onCreate() {
        // broadcastManager must exist before onHandleIntent runs. onCreate completes before any
        // start request is handled.
        super.onCreate();

        // Instantiates the broadcastManager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cleans up before the service is destroyed.  Cancels any unfinished tasks.
     */
    @Override
    public void onDestroy() {

        // Cancel any uncompleted task; a running save is left alone.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && loader.isRunning()) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     *
     * @param intent the value passed to {@link Context#startService(Intent)}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before the filename check, so even a rejected request passes through
                // LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to MAX_AGE (24 * 60 * 60 * 1000 = 86,400,000 ms) only when the extra
                // is absent.
                long maxAgeMillis =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE);

                // Abort if the filename isn't specified.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);

                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // This class never resets the cancelled flag. Once a cancel arrives, every later
                // load handled by this instance ends here. expander still refers to the most
                // recent expansion, so its cancellation counts as well.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);

                    return;
                }

                if (playlist != null) {
                    final Intent localIntent = new Intent();

                    localIntent.setAction(PLAYLIST_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before the broadcast goes out, so receivers calling getCurrentPlaylist()
                    // get this playlist.
                    setCurrentPlaylist(playlist);
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    localIntent.putExtra(EXTRA_PLAYLIST_ID,
                                         playlist.id);
                    broadcastManager.sendBroadcast(localIntent);
                } else {
                    Intent localIntent = new Intent();

                    localIntent.setAction(PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // status is one of the following here: STALE, NOT_FOUND or ERROR_LOADING as
                    // set by loadPlaylist.
                    localIntent.putExtra(EXTRA_STATUS, status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(localIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once; the expansion works on this snapshot even if currentPlaylist is
                // replaced meanwhile.
                Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);

                    return;
                }

                // Kept apart from playlist, which may be set to null below, so the error
                // broadcasts still carry the original ID.
                String playlistId = playlist.id;

                // Retrieve from the intent extras the array resources containing the
                // filenames, titles, descriptions, and track types for the new entries
                // to add to the playlist.
                int       filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                // Each ID defaults to 0, which is not a valid resource ID. getStringArray throws
                // Resources.NotFoundException for it, so all four extras are required.
                int       titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                                                        0);
                int       descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                                                    0);
                int       typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                                                      0);
                // Get the full path of where to save the expanded playlist.
                String    filename = intent.getStringExtra(EXTRA_FILENAME);

                // When the intent extra, EXTRA_SAVE_AFTER_EXPAND, is set, the newly
                // expanded playlist is then immediately written to storage.
                boolean   save_after = (!"".equals(filename)) &&
                                       intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPAND,
                                           false);

                // Do the actual work of expanding the playlist.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlist.id);

                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();

                    // If the resources were found, go ahead and expand them.
                    if (resources != null) {
                        // Stored in the field so onStartCommand can cancel it while addTracks
                        // runs. Only id and name go through the constructor; the other properties
                        // are copied below.
                        expander =
                            new Playlist.PlaylistExpander(playlist.id,
                                                          playlist.name);

                        // And if a new expander is created, do the work of adding the resources
                        // to the playlist.
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descResId);
                            String[] types = resources.getStringArray(typesResId);

                            // Carry the playlist's properties over to the expander.
                            expander.author = playlist.author;
                            expander.version = playlist.version;
                            expander.description = playlist.description;
                            expander.created = playlist.created;
                            playlist = expander.expand(files, titles, descriptions, types).build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                }

                // Checked after build(), so a cancel during addTracks discards the result.
                // currentPlaylist keeps the unexpanded playlist.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);

                    return;
                }

                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Hand the expanded playlist to the audio service,
                    // then broadcast the expanded playlist.
                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {
                        Intent localIntent = new Intent();

                        localIntent.setAction(PLAYLIST_EXPANDED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // From here on getCurrentPlaylist() returns the expanded playlist, the one
                        // whose ID the broadcast carries.
                        setCurrentPlaylist(playlist);

                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(localIntent);
                    }

                    // A null filename passes the empty-string test above, and savePlaylist then
                    // reports ERROR_SAVING. savePlaylist also replaces EXPANDED with SAVING, then
                    // with SAVED or ERROR_SAVING.
                    if (save_after) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String   filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Called by the system every time a client explicitly starts the service by
     * calling {@link Context#startService(Intent)}.  A cancel action stops the
     * running tasks and the service.
     *
     * @param intent  the Intent supplied to {@link Context#startService(Intent)}
     * @param flags   additional data about this start request
     * @param startId a unique integer representing this specific request to
     *                start
     *
     * @return the return value of the super {@code
     *         IntentService.onStartCommand} implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as startService is called. onHandleIntent would see a
        // cancel only after every intent queued ahead of it.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {

                // Disrupt all loading and expanding operations and shut down the
                // service.
                cancelled = true;

                // Only the current loader and expander are touched. Work not yet started is
                // stopped through the cancelled flag.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() without a start ID ends the service regardless of pending starts;
                // onDestroy then cancels whatever is still running.
                stopSelf();
            }
        }

        // Cancel intents are still passed on here; onHandleIntent does nothing with them.
        return super.onStartCommand(intent, flags, startId);
    }
}
