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

import static java.util.concurrent.TimeUnit.DAYS;

/**
 * An {@link IntentService} subclass for managing Playlists.
 */
public class Shoutcastradio_1608869332_4d70883e66_PlaylistManager extends IntentService {

    /**
     * Actions for PlaylistManager service
     */
    public static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.action.CANCEL";

    // extras for PlaylistManager actions
    public static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Broadcast actions sent back to caller
    public static final String BROADCAST_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.ERROR";

    // statuses for preferences
    public static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager";
    public static final String PREF_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives one service instance and is shared with every caller in the
     * process through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, so it must be volatile. It is never reset, so once set it applies to every intent
     * this instance handles afterwards.
     */
    private volatile boolean cancelled;
    /**
     * Kept in memory for the broadcasts and mirrored to preferences by setStatus so the static is*
     * helpers can read it.
     */
    private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
    /**
     * Replaced on every load and save so that cancel and onDestroy reach whichever loader is
     * current.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    public Shoutcastradio_1608869332_4d70883e66_PlaylistManager() {
        super("Shoutcastradio_1608869332_4d70883e66_PlaylistManager");
    }

    /**
     * Return an intent starting the action for loading a saved playlist from file
     * @param context a context
     * @param filename filename of playlist
     * @return Intent for starting LOAD action
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869332_4d70883e66_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);           // loaded playlists will never go "stale"
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancel has to act here. onHandleIntent runs intents one at a time on the worker
            // thread, so a queued cancel would only run after the work it is meant to stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // cancel current action
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    // cancel current action
                    expander.cancel();
                }
                // shut down the service
                stopSelf();
            }
        }
        // This still queues the intent, including a cancel, so onHandleIntent also sees
        // ACTION_CANCEL and ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not cancelled on destroy, so a save in progress can finish.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    // cancel current load
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                // cancel current expansion
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);                                              // loading
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is one day (86,400,000 ms). A value of 0 or less turns off the
                // staleness check.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAYS.toMillis(1));    // playlists older than one day are stale
                if (filename != null && ! "".equals(filename)) {
                    // load the playlist from file
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked after the load returns, because a cancel from onStartCommand can
                    // arrive while loadPlaylist is running.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        // cache the new playlist if created
                        if (playlist != null) {
                            // playlist created - it is OK to proceed
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // playlist not created - report the status back
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist set, such as STALE or NOT_FOUND, so the
                        // caller can tell why no playlist came back.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // error in intent extras
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);                                                // expanding
                Playlist oldPlaylist = currentPlaylist;
                String playlistId = null;
                if (oldPlaylist != null) {
                    playlistId = oldPlaylist.id;
                    // Any of these extras left out defaults to 0. Each one must name a
                    // string-array resource for the lookups below.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename is ruled out here. A null filename still lets the
                    // save run, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist newPlaylist = null;
                    if (cancelled) {
                        // no expansion
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        // do expansion
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.artist = oldPlaylist.artist;
                                expander.album = oldPlaylist.album;
                                expander.description = oldPlaylist.description;
                                expander.genre = oldPlaylist.genre;
                                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The expander field may hold an expander from an earlier expansion when this
                    // one did not run.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    }
                    if (newPlaylist != null) {
                        // expansion succeeded - new playlist returned - cache it and move on
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told with the new playlist before currentPlaylist is
                        // replaced by it.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        // new playlist is OK to proceed
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // optionally save new playlist and continue
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        // expansion did not succeed - report the error back
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Uses the id of the playlist that failed to expand.
                        broadcastError(null, playlistId);
                    }
                } else {
                    // no current playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current when this intent is handled, which may have
                // been changed since the intent was sent.
                setStatus(PlaylistStatus.SAVING);                                      // saving
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Don't do anything - cancel is handled in onStartCommand
            }
        }
    }

    /**
     * Save the playlist to a file
     * @param playlist playlist to save
     * @param filename name of the file to save to
     */
    private void savePlaylist(Playlist playlist, String filename) {


        // A null playlist, or a null or empty filename, skips the save and goes to the error
        // report below.
        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);                                      // saving
            // Assigned to the field so that a cancel or onDestroy can see it. onDestroy leaves it
            // alone while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // playlist saved successfully - send broadcast and finish
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // if we've got here, either the playlist was missing, the filename is invalid or the playlist could not be saved
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Load a playlist from file
     * @param filename name of the playlist file
     * @param maxAgeMillisecs playlists older than this are reported as stale; 0 or less disables the check
     * @return the loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the load, so the time the load takes does not count
                // towards staleness.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.isFailed()) {
                    // loading did not complete - no playlist returned
                    if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // For example, with the default max age, a timestamp one day and one
                    // millisecond old is stale. A timestamp from the future gives a negative
                    // staleness and is also treated as stale.
                    long staleness = currentTime - loader.timestamp;
                    if (maxAgeMillisecs > 0 && (staleness < 0 || staleness > maxAgeMillisecs)) {
                        // playlist data too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // A playlist is returned only when it is fresh. STALE, NOT_FOUND and
                        // cancelled loads all return null.
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * check status of last operation
     * @return status code
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                String statusStr = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored string is not the name of
                // a PlaylistStatus constant.
                status = PlaylistStatus.valueOf(statusStr);
            }
        }
        return status;
    }

    /**
     * Write a status to the preferences
     * @param key preference key
     * @param status status to store
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stores the constant name so that readStatus can turn it back with valueOf.
                editor.putString(key, status.name());
                // commit writes synchronously. Every setStatus call here runs on the worker thread
                // of onHandleIntent.
                editor.commit();
            }
        }
    }

    /**
     * Set status.
     * @param status new status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first so that broadcasts sent right after this call carry the new
        // status.
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    /**
     * Broadcast an error report back to calling activity or service
     * @param filename playlist file name, may be null
     * @param playlistId playlist id, may be null
     */
    private void broadcastError(String filename, String playlistId) {
        // EXTRA_STATUS is taken from the current status, so setStatus must be called before this
        // method.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcast that the playlist has been saved
     * @param filename name of the saved file
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * return the prefix for this class, used to prefix EXTRA_* and ACTION_* strings
     * @return prefix
     */
    public static String getPrefix() {
        // The prefix is PREFS_NAME followed by a dot.
        return PREFS_NAME + ".";
    }

    /**
     * Return currently loaded/expanded playlist
     * @return Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Return true if the PlaylistManager service is expanding a playlist
     * @param context context for reading the preferences
     * @return true while expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so the answer reflects the last status written, even from an
        // earlier service instance.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if the PlaylistManager service is loading or expanding a playlist
     * @param context context for reading the preferences
     * @return true while loading or expanding
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if the PlaylistManager service is saving or expanding a playlist
     * @param context context for reading the preferences
     * @return true while saving or expanding
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as saving too, since an expansion may be followed by a save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Set the current playlist
     * @param playlist new current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // This replaces the playlist that a later ACTION_SAVE or ACTION_EXPAND will work on.
        Shoutcastradio_1608869332_4d70883e66_PlaylistManager.currentPlaylist = playlist;
    }

}
