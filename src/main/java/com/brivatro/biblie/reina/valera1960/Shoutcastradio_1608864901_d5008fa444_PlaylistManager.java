/*
 * An IntentService that, for each queued intent, loads a stored playlist from a file, expands the
 * current playlist with tracks from string-array resources, or saves a playlist to a file, all on
 * the service's single worker thread. Progress lives in a status field mirrored to private
 * SharedPreferences, so static helpers can query it from any ContextWrapper without a service
 * instance. Results go out as local broadcasts carrying the filename, playlist id or status name,
 * and AudioService is told of loaded and expanded playlists. Expand and save read the static
 * current playlist, so a load must succeed first. A cancel action handled in onStartCommand sets
 * flags that the worker checks after loading or expanding.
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

public class Shoutcastradio_1608864901_d5008fa444_PlaylistManager extends IntentService
{
    private static final String EXTRAS_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
    private static final String INTENT_ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864901_d5008fa444.PlaylistManager.action.";
    private static final String INTENT_BROADCAST_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864901_d5008fa444.PlaylistManager.broadcast.";
    private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864901_d5008fa444.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRAS_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILENAME = EXTRAS_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRAS_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRAS_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRAS_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRAS_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRAS_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRAS_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRAS_PREFIX + "STATUS";
    private static final String ACTION_LOAD = INTENT_ACTION_PREFIX + "LOAD";
    private static final String ACTION_EXPAND = INTENT_ACTION_PREFIX + "EXPAND";
    private static final String ACTION_SAVE = INTENT_ACTION_PREFIX + "SAVE";
    private static final String ACTION_CANCEL = INTENT_ACTION_PREFIX + "CANCEL";
    private static final String ACTION_BROADCAST_LOADED = INTENT_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_NOT_LOADED = INTENT_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_EXPANDED = INTENT_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_SAVED = INTENT_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = INTENT_BROADCAST_PREFIX + "ERROR";

    /**
     * The product is 86,400,000 and fits in an int before widening to long. It applies only when a
     * load intent has no max-age extra; createLoadIntent sets 0.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000;  // 1 day in milliseconds

    /**
     * Volatile because onStartCommand and onDestroy write these on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance of the service and outlives a single run while the
     * process lives; the load and expand branches replace it and the expand and save branches read
     * it.
     */
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate; every broadcast helper relies on it.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1608864901_d5008fa444_PlaylistManager()
    {
        super("Shoutcastradio_1608864901_d5008fa444_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept the stored file however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608864901_d5008fa444_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null unless the stored playlist is read. Every path except the cancelled loader
     * leaves a status the NOT_LOADED broadcast can report.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                long startTime = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled loader that has not failed sets no status here, so the LOADING
                // status written by onHandleIntent remains.
                if (!loader.isCancelled() && !loader.isFailed())
                {
                    // Example: a timestamp 10,000 ms before startTime gives age 10,000, which is
                    // within 86,400,000, so FRESH. A timestamp after startTime gives a negative
                    // age, which is STALE unless maxAgeMillis is 0 or less.
                    long ageMillis = startTime - loader.timestamp;
                    if (maxAgeMillis <= 0 || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis)))
                    {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent checks for
                        // cancellation and before the LOADED broadcast is sent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException tolerable)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * These helpers read the persisted status rather than the instance field. The value stays
     * until the next setStatus, even across process restarts.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS))
        {
            // In this class the stored string is only ever written by saveStatus as an enum
            // constant name, which valueOf maps back.
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getNamePrefix()
    {
        return PREFS_NAME + '.';
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips to the ERROR_SAVING lines at the end. A
     * successful save returns early, so those lines run only when the input is invalid or the save
     * throws.
     */
    private void savePlaylist(Playlist playlist, String outputFilename)
    {
        if ((playlist != null) && (outputFilename != null) && !"".equals(outputFilename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Save the playlist to disk
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, outputFilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(outputFilename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(outputFilename, null);
    }

    /**
     * The field is set first because broadcastError and the NOT_LOADED broadcast send
     * status.name(), so callers must set the status before broadcasting.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so the status can be read back from the preferences
                // as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This carries whatever status was set last, so each caller sets its error status before
        // calling.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save that is already under way is left to finish
        if (status != PlaylistStatus.SAVING)
        {
            // The loader is marked cancelled only while it is running or pending, so a finished
            // loader keeps its final state.
            if ((loader != null) && (loader.isRunning() || loader.isPending()))
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled only when it is not in its pending state.
        if ((expander != null) && !expander.isPending())
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // Cancel is handled here because onStartCommand runs at once on the main thread, while
            // onHandleIntent would see it only after the intent in progress finished. The intent
            // is still passed to super, and onHandleIntent matches no branch for it.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Written first, so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                Playlist playlist = null;

                // A null or empty filename sends an error broadcast, not NOT_LOADED.
                if ((filename != null) && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // This check runs after loadPlaylist, so a cancel that arrives during the load
                // overrides any status loadPlaylist set, FRESH included.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Broadcast the playlist's id, if it loaded successfully
                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(ACTION_BROADCAST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before sending, so receivers that call getCurrentPlaylist see the
                        // new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                }
                else
                {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_BROADCAST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart, or
                    // see LOADING when a cancelled loader set no status.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // This is the playlist kept from an earlier load or expand; without one, expansion
                // reports ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;

                // Each id defaults to 0 when its extra is absent. getStringArray throws
                // Resources.NotFoundException for an id that names no resource, 0 included, so
                // callers must pass all four.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String outputFilename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off whatever the flag says. A null filename with
                // the flag set passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(outputFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expanded = null;

                // Expand the playlist
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else if (playlist != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null)
                        {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The expander starts from the current playlist's link, name,
                            // description and tracks before expand receives the four arrays.
                            expander.link = playlist.link;
                            expander.name = playlist.name;
                            expander.description = playlist.description;
                            expander.tracks = playlist.tracks;
                            expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel from onStartCommand or onDestroy takes precedence over any playlist
                // that was built.
                if ((expander != null) && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (expanded != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before currentPlaylist is replaced and the EXPANDED
                    // broadcast is sent.
                    AudioService.onPlaylistExpanded(expanded);

                    // Broadcast the expanded playlist's id
                    if (expanded != null)
                    {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(ACTION_BROADCAST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }

                    // Save playlist if requested
                    if (saveAfterExpanding) savePlaylist(expanded, outputFilename);
                }
                else
                {
                    // This is reached when no playlist was built without a cancel, for example
                    // when getResources returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String outputFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or a missing filename ends in ERROR_SAVING and an error
                // broadcast.
                savePlaylist(playlist, outputFilename);
            }
        }
    }
}
