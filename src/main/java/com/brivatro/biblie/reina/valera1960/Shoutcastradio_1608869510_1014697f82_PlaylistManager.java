/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to this app through local broadcasts. onHandleIntent dispatches on the
 * intent action and sets a PlaylistStatus before the work and again at its end. Each call to
 * setStatus also writes the status to shared preferences, so other components can read it through
 * getStatus and the is* checks without a handle to the service. The last playlist that was loaded
 * or expanded is kept in a static field, which expand and save read. A cancel request is handled
 * in onStartCommand, outside the worker thread, by flagging the running loader or expander.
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
 * This runs in the background to load and save playlists off of the UI thread.
 */
public class Shoutcastradio_1608869510_1014697f82_PlaylistManager extends IntentService
{
    // Actions (service related only)
    private static final String ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869510_1014697f82.PlaylistManager.";
    /**
     * Each action name starts with ACTION_PREFIX, and the broadcast names below are built from the
     * same prefix followed by "broadcast.".
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Broadcasts
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * These are sent through LocalBroadcastManager, so only receivers inside this app get them,
     * and each carries CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    // Intent extras
    private static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
    /**
     * The four *_RES_ID extras hold ids of string-array resources that ACTION_EXPAND reads.
     * EXTRA_STATUS holds a PlaylistStatus name.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    
    /**
     * These name the shared-preferences file and the key where persistStatus stores the status
     * name for getStatus to read back.
     */
    public static final String PREF_FILE_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869510_1014697f82.PlaylistManager";
    public static final String PREF_STATUS = "STATUS";

    /**
     * Being static, this outlives a single service instance. It is set after a successful load or
     * expand, can be set from outside through setCurrentPlaylist, and is read by both expand and
     * save.
     */
    private static Playlist currentPlaylist;
    
    /**
     * These are volatile because onStartCommand and onDestroy read or cancel them on the main
     * thread while onHandleIntent changes them on the worker thread. Each load and each save puts
     * a new object in loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * This is set by a cancel request and checked before an expand and after a load. Once set, it
     * stays set for the life of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * onCreate assigns this. Every broadcast goes through it, so it must be set before any intent
     * is handled.
     */
    private LocalBroadcastManager broadcaster;

    
    public Shoutcastradio_1608869510_1014697f82_PlaylistManager()
    {
        // IntentService uses the name passed here to name its worker thread.
        super(Shoutcastradio_1608869510_1014697f82_PlaylistManager.class.getSimpleName());
    }
    
    
    static Intent buildLoadIntent(Context context, String filename)
    {
        // Builds an explicit ACTION_LOAD intent aimed at this service. The caller still has to
        // start the service with it.
        Intent newIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869510_1014697f82_PlaylistManager.class);
        newIntent.putExtra(EXTRA_FILENAME, filename);
        
        // A max age of zero accepts a saved playlist of any age.
        newIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return newIntent;
    }
    

    /**
     * Returns null when the read is cancelled, fails, is stale, is not found or hits an I/O error.
     * A cancelled read sets no status here, so status stays LOADING and the caller decides what
     * happens next. A failed read sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        // Stays null unless the read succeeds and passes the age check.
        Playlist loadedPlaylist = null;
        PlaylistStatus loadingStatus = null;
        
        // make the loader accessible to other threads
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // Load the playlist...
                long currentTime = System.currentTimeMillis();
        		loader.load(this, filename);
        		
        		if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        		if (loader.isCancelled() || loader.isFailed()) return loadedPlaylist;
        		
                long age = currentTime - loader.timestamp;
                // Example with the fallback of 86400000 ms: a file timestamped 90000000 ms ago
                // fails the age check and is STALE, and so does a file timestamped in the future,
                // because its age is negative. With a max age of 0 the check is skipped and the
                // playlist is accepted. A stale read returns null.
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
                {
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    loadedPlaylist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the playlist here, before onHandleIntent
                    // broadcasts it.
                    AudioService.onPlaylistLoaded(loadedPlaylist);
                }
            }
            catch (FileNotFoundException ex)
            {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING.
                loadingStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                loadingStatus = PlaylistStatus.ERROR_LOADING;
            }
        }
        
        // Statuses from the catch blocks are applied only here, so each exception path ends with
        // exactly one setStatus call.
        if (loadingStatus != null) setStatus(loadingStatus);
        return loadedPlaylist;
    }
    
    
    /**
     * Reads the status that setStatus persisted, so it works from any context. Returns UNKNOWN
     * when nothing has been stored yet. persistStatus stores name(), which valueOf maps back to
     * the constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_FILE_NAME, ContextWrapper.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
        {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        
        return status;
    }
    
    
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }
    

    /**
     * Replaces the shared playlist that later ACTION_EXPAND and ACTION_SAVE requests read.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Shoutcastradio_1608869510_1014697f82_PlaylistManager.currentPlaylist = playlist;
    }
    

    /**
     * Writes the playlist through a PlaylistLoader that wraps it. Success ends in SAVED plus a
     * saved broadcast, and failure ends in ERROR_SAVING plus an error broadcast. A null playlist,
     * or a null or empty filename, fails before any I/O.
     */
    private void savePlaylist(Playlist loadedPlaylist, String filename)
    {
        if (loadedPlaylist == null || filename == null || "".equals(filename))
        {
            // The status is set before broadcastError because broadcastError copies the current
            // status into EXTRA_STATUS, so receivers see ERROR_SAVING.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        // SAVING is set here even when the caller has already set it, so onDestroy sees it and
        // leaves the loader used for saving alone.
        setStatus(PlaylistStatus.SAVING);

        // All pre-checks are passed, let's save:
        loader = new Playlist.PlaylistLoader(loadedPlaylist);
        if (loader == null) return;
        
        try
        {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    

    /**
     * Updates the in-memory status, which onDestroy and broadcastError read, and stores it for
     * getStatus.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        // also persist it, permits checking status via context wrapper
        persistStatus(PREF_STATUS, status);
    }
    
    
    /**
     * Announces a finished save. The intent carries only the filename, with no status extra.
     */
    private void broadcastSaved(String filename)
    {
        // Broadcast the result...
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);
        
        // Broadcasts the Intent to receivers in this app.
        broadcaster.sendBroadcast(intent);
    }


    /**
     * Persist a status value to shared preferences.
     * @param settingName The setting name.
     * @param value The new setting value.
     */
    private void persistStatus(String settingName, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, ContextWrapper.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null)
            {
                prefEditor.putString(settingName, value.name());
                // commit writes synchronously on this thread, so getStatus sees the new value as
                // soon as setStatus returns.
                prefEditor.commit();
            }
        }
    }
    
    
    /**
     * Sends BROADCAST_ERROR with the current status name, which is how receivers tell a cancel
     * from a failure. The filename and playlist id are added only when they are non-null, so load
     * errors carry a filename and expand errors carry a playlist id.
     */
    private void broadcastError(String filename, String playlistId)
    {
        // Broadcast the error...
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        
        // Broadcasts the Intent to receivers in this app.
        broadcaster.sendBroadcast(intent);
    }


    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    
    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expand both checks
     * return true.
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // Gets a handle to the broadcast manager
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    
    @Override
    public void onDestroy()
    {
        // Cancel a loader or expander that is still at work; the loader is
        // left alone while a save is in progress.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning()))
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
            this.expander.cancel();

        super.onDestroy();
    }
    
    
    /**
     * Runs on the IntentService worker thread, one intent at a time in the order they arrive. Each
     * branch except cancel sets a starting status, then ends with a final status and one
     * broadcast. When an expand also saves, the expanded broadcast is followed by the save's own
     * broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An intent without this extra falls back to 86400000 ms, which is 24 hours.
                // buildLoadIntent always sets 0, which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename))
                {
                    // --If this works, it will send back broadcast Intent...
                    
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of the three cancel sources counts: the service-wide flag, the loader,
                    // or an expander kept in this instance. If one of them is set, a playlist that
                    // was already read is dropped and not broadcast.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null)
                    {
                        if (loadedPlaylist != null)
                        {
                            // Broadcast the loaded playlist...
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                            // The shared playlist is set before sending, so a receiver that calls
                            // getCurrentPlaylist sees the new one.
                            Shoutcastradio_1608869510_1014697f82_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    
                            // Broadcasts the Intent to receivers in this app.
                            broadcaster.sendBroadcast(playlistLoadedIntent);

                        }
                    }
                    else
                    {
                        // --Broadcast that the local playlist could not be loaded
                        Intent localPlaylistNotLoadedIntent = new Intent();
                        localPlaylistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localPlaylistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  
                        // This carries whatever status loadPlaylist left, for example STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        localPlaylistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        localPlaylistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    
                        // Broadcasts the Intent to receivers in this app.
                        broadcaster.sendBroadcast(localPlaylistNotLoadedIntent);
                    }
                }
                else
                {
                    // A null or empty filename fails here without creating a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // --If this works, it will send back broadcast Intent...
                // first, create a local reference from the static variable so that this is asynchronically safe
                Playlist sourcePlaylist = Shoutcastradio_1608869510_1014697f82_PlaylistManager.currentPlaylist;
                // The id is captured now so that the error broadcasts below can still name the
                // source playlist.
                String playlistId = (sourcePlaylist != null ? sourcePlaylist.id : null);

                Playlist expandedPlaylist = null;

                if (sourcePlaylist != null)
                {
                    // Each id is passed to getStringArray, which throws
                    // Resources.NotFoundException for an id that does not exist. Callers must
                    // therefore supply all four, since the default 0 is never a valid resource id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // With the flag set, a null filename still makes saveAfter true, and
                    // savePlaylist then rejects it with ERROR_SAVING. Only an empty filename turns
                    // the save off here.
                    boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before this request started stops it before any
                    // resources are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    }
                    else if (sourcePlaylist != null)
                    {
                        // Get array values...
                        Resources res = getResources();
                        if (res != null)
                        {
                            // load the source playlist into the expander...
                            this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (this.expander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                
                                // prime the expander with the remaining values
                                this.expander.description = sourcePlaylist.description;
                                this.expander.category = sourcePlaylist.category;
                                this.expander.author = sourcePlaylist.author;
                                this.expander.version = sourcePlaylist.version;
                        
                                expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that happened while expand ran wins over its result, and any
                    // playlist it built is discarded.
                    if (this.expander != null && this.expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is notified before the broadcast and before any save.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null)
                        {
                            // Broadcast the expanded playlist...
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                            // As with loading, the shared playlist is replaced before the
                            // broadcast goes out.
                            Shoutcastradio_1608869510_1014697f82_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    
                            // Broadcasts the Intent to receivers in this app.
                            broadcaster.sendBroadcast(playlistExpandedIntent);

                        }

                        // save the playlist if requested
                        if (saveAfter) savePlaylist(expandedPlaylist, filename);
                    }
                    else
                    {
                        // Reached when no expanded playlist was produced, for example when
                        // getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // There is no current playlist to expand, so the error carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is currently shared. When none is set, savePlaylist
                // reports ERROR_SAVING.
                Playlist currentPlaylist = Shoutcastradio_1608869510_1014697f82_PlaylistManager.currentPlaylist; 
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // we do not capture/act on the cancel load here (handled in onStartCommand via flag)
            }
        }
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as each intent is delivered, before the super call queues it.
        // This is why a cancel can reach a load or expand that is already running on the worker
        // thread.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            this.cancelled = true;
            
            // handle load cancel order logically
            if (this.loader != null) this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (this.expander != null) this.expander.cancel();
            // stopSelf asks the service to stop, which leads to onDestroy. The cancel intent is
            // still passed to super below, which queues it, and onHandleIntent ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
