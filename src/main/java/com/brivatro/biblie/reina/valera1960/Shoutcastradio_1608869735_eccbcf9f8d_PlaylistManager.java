/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome by LocalBroadcastManager broadcast. Status changes made by the handlers go
 * through setStatus, which commits them to a private SharedPreferences file, so static queries
 * such as isLoading can read them from any Context. A static field holds the current playlist:
 * LOAD and EXPAND replace it on success, and EXPAND and SAVE read it, so a LOAD or
 * setCurrentPlaylist must come first. CANCEL is acted on in onStartCommand on the main thread,
 * which flags the instance and cancels the live loader or expander mid-run.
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

public class Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager extends IntentService
{
    /**
     * Preferences file that holds the last status under the STATUS key, so the status outlives
     * this instance and the static getters can read it.
     */
    private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager";
    private static final String STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * In-memory copy of the last status, volatile because the worker thread writes it while
     * onDestroy reads it on the main thread; broadcastError and the NOT_LOADED broadcast report
     * this value.
     */
    private volatile PlaylistStatus status;
    /**
     * Static so it survives between service instances; both the static accessors and the LOAD and
     * EXPAND handlers on the worker thread read and write it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy cancel it
     * on the main thread; it keeps pointing at the last loader after that call ends, including one
     * that wraps a saved playlist.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Volatile for the same reason as loader; it is kept after an expansion ends, so its cancelled
     * state can still turn a later LOAD in this instance into CANCELLED_LOADING.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL request and never cleared, so every later LOAD or EXPAND handled by
     * this instance ends by reporting cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, which runs before any intent reaches onStartCommand or onHandleIntent.
     */
    private LocalBroadcastManager broadcaster;

    public Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager ()
    {
        // IntentService uses this name for its worker thread.
        super ("Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    //package scope
    static Intent getLoadIntent (Context context, String filename)
    {
        // A max age of 0 makes loadPlaylist accept the file however old it is; an intent without
        // this extra falls back to one day in onHandleIntent.
        Intent i = new Intent (ACTION_LOAD, null, context, Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.class);
        i.putExtra (EXTRA_FILENAME, filename);
        i.putExtra (EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns null when the read is cancelled, fails, is stale or finds no file. Status is set for
     * stale, missing, failed and I/O failure; cancellation is reported by the caller.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillis)
    {
        // Stored in the field before reading, so a CANCEL or onDestroy on the main thread can set
        // its state to CANCELLED while load runs.
        loader = new Playlist.PlaylistLoader ();
        if (loader != null)
        {
            Playlist playlist = null;
            try
            {
                // The time is taken before the read, so the read's own duration doesn't count
                // toward the file's age.
                long now = System.currentTimeMillis ();
                loader.load (this, filename);
                boolean skip = loader.isCancelled ();
                skip = skip || loader.isFailed ();
                if (!skip)
                {
                    // Example: with maxAgeMillis 86400000 and a timestamp two hours back,
                    // ageMillis is 7200000, so the playlist is built and marked FRESH. With a
                    // positive max, a timestamp after now gives a negative age and STALE; a max of
                    // 0 or less skips the age test entirely.
                    long ageMillis = now - loader.timestamp;
                    if ((maxAgeMillis <= 0L) || ((ageMillis >= 0L) && (ageMillis <= maxAgeMillis)))
                    {
                        playlist = loader.createPlaylist (this);
                        setStatus (PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded (playlist);
                    }
                    else
                    {
                        setStatus (PlaylistStatus.STALE);
                    }
                }
                else if (loader.isFailed ())
                {
                    setStatus (PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus (PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace ();
                setStatus (PlaylistStatus.ERROR_LOADING);
            }
            return playlist;
        }
        return null;
    }

    //package scope
    static PlaylistStatus getStatus (ContextWrapper contextWrapper)
    {
        // Defaults to UNKNOWN when nothing was stored; the stored text goes through valueOf, which
        // throws IllegalArgumentException for a name that isn't a PlaylistStatus constant.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences (PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains (STATUS))
            result = PlaylistStatus.valueOf (prefs.getString (STATUS, PlaylistStatus.UNKNOWN.name ()));
        return result;
    }

    /**
     * Every ACTION_ and BROADCAST_ constant starts with this string; the EXTRA_ keys use a
     * different prefix and don't.
     */
    public static String getPrefix ()
    {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.";
    }

    //package scope
    static void setCurrentPlaylist (Playlist playlist)
    {
        currentPlaylist = playlist;
    }


    /** Initializes the loader with the specified playlist and saves it. */
    private void savePlaylist (Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename fails at once with ERROR_SAVING, and the
        // error broadcast omits the filename when it is null.
        if ((playlist == null) || (filename == null) || "".equals (filename))
        {
            setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (filename, null);
        }
        else
        {
            setStatus (PlaylistStatus.SAVING);
            // The new loader wraps the playlist and replaces the field; because status is SAVING
            // by now, onDestroy leaves this loader uncancelled.
            loader = new Playlist.PlaylistLoader (playlist);
            if (loader != null)
            {
                try
                {
                    loader.save (this, filename);
                    // SAVED is set only after save returns without throwing.
                    setStatus (PlaylistStatus.SAVED);
                    broadcastPlaylistSaved (filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace ();
                    setStatus (PlaylistStatus.ERROR_SAVING);
                    broadcastError (filename, null);
                }
            }
        }
    }

    /**
     * The field is set first, so a broadcastError called right after sees the new value, and the
     * static queries see it once commit returns.
     */
    private void setStatus (PlaylistStatus status)
    {
        this.status = status;
        putStatus (STATUS, status);
    }

    private void broadcastPlaylistSaved (String filename)
    {
        Intent intent = new Intent ();
        intent.setAction (BROADCAST_PLAYLIST_SAVED);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        intent.putExtra (EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast (intent);
    }

    private void putStatus (String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences (PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit ();
            if (editor != null)
            {
                editor.putString (key, status.name ());
                // commit writes synchronously on the worker thread, so a status read after this
                // returns sees the new value.
                editor.commit ();
            }
        }
    }

    private void broadcastError (String filename, String playlistId)
    {
        Intent intent = new Intent ();
        intent.setAction (BROADCAST_ERROR);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        // Reads the status field, so each caller sets the error status first; for example
        // savePlaylist sets ERROR_SAVING before calling, giving EXTRA_STATUS "ERROR_SAVING".
        intent.putExtra (EXTRA_STATUS, status.name ());
        if (filename != null)
            intent.putExtra (EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra (EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast (intent);
    }

    //package scope
    static Playlist getCurrentPlaylist ()
    {
        return currentPlaylist;
    }

    //package scope
    static boolean isExpanding (ContextWrapper contextWrapper)
    {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    //package scope
    static boolean isLoading (ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving in isSaving, since an EXPAND can end by
        // saving.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    //package scope
    static boolean isSaving (ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate ()
    {
        super.onCreate ();
        broadcaster = LocalBroadcastManager.getInstance (this);
    }

    @Override
    public void onDestroy ()
    {
        // The expander is cancelled whatever the status; only the loader is spared during SAVING.
        if (status != PlaylistStatus.SAVING)
        {
            //don't cancel the loader while saving
            if (loader != null)
            {
                if (loader.isPending () || loader.isRunning ())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null)
        {
            if (expander.isPending () || expander.isRunning ())
            {
                expander.cancel ();
            }
        }
        super.onDestroy ();
    }

    @Override
    protected void onHandleIntent (Intent intent)
    {
        // IntentService calls this on its worker thread for one intent at a time in arrival order,
        // so a queued EXPAND sees the playlist that a preceding LOAD stored.
        if (intent != null)
        {
            String action = intent.getAction ();
            if (ACTION_LOAD.equals (action))
            {
                setStatus (PlaylistStatus.LOADING);
                String filename = intent.getStringExtra (EXTRA_FILENAME);
                //defaults to one day
                long maxAgeMillis = intent.getLongExtra (EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                if ((filename != null) && !"".equals (filename))
                {
                    playlist = loadPlaylist (filename, maxAgeMillis);
                    // Checks the flag and both workers, since a CANCEL may have reached the loader
                    // mid-read, or a cancelled expander may remain from an earlier EXPAND in this
                    // instance.
                    if (cancelled || (loader != null && loader.isCancelled ()) || (expander != null && expander.isCancelled ()))
                    {
                        setStatus (PlaylistStatus.CANCELLED_LOADING);
                        broadcastError (filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {

                            Intent bcastIntent = new Intent ();
                            bcastIntent.setAction (BROADCAST_PLAYLIST_LOADED);
                            bcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                            // The current playlist changes only on success, so a stale, missing or
                            // failed load leaves the earlier one in place.
                            currentPlaylist = playlist;
                            bcastIntent.putExtra (EXTRA_FILENAME, filename);
                            bcastIntent.putExtra (EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast (bcastIntent);
                        }
                    }
                    else//return value indicates not loaded
                    {
                        Intent bcastIntent = new Intent ();
                        bcastIntent.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
                        bcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left, such as STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        bcastIntent.putExtra (EXTRA_STATUS, status.name ());
                        bcastIntent.putExtra (EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast (bcastIntent);
                    }
                }
                else
                {
                    // A null or empty filename is reported as ERROR_LOADING without reading
                    // anything.
                    setStatus (PlaylistStatus.ERROR_LOADING);
                    broadcastError (filename, null);
                }
            }
            else if (ACTION_EXPAND.equals (action))
            {
                setStatus (PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // EXPAND takes its input from the static current playlist, not from the intent;
                // with none set it ends as ERROR_EXPANDING.
                Playlist suppliedPlaylist = getCurrentPlaylist ();
                if (suppliedPlaylist != null)
                {
                    String playlistId = suppliedPlaylist.id;
                    // A missing resource id extra stays 0, and getStringArray throws
                    // Resources.NotFoundException for 0.
                    int filesResId = intent.getIntExtra (EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra (EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty filename; a null filename passes this
                    // test and is then rejected by savePlaylist with ERROR_SAVING.
                    boolean save = !"".equals (filename) && intent.getBooleanExtra (EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL handled before this point stops the request before any expander is
                    // built.
                    if (cancelled)
                    {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, suppliedPlaylist.id);
                        return;
                    }
                    else if (suppliedPlaylist != null)
                    {
                        Resources resources = getResources ();
                        if (resources != null)
                        {
                            // Stored in the field before expand runs, so onStartCommand or
                            // onDestroy can cancel it midway.
                            expander = new Playlist.PlaylistExpander (suppliedPlaylist.id, suppliedPlaylist.name);
                            if (expander != null)
                            {

                                String[] fileUrls = resources.getStringArray (filesResId);
                                String[] titles = resources.getStringArray (titlesResId);
                                String[] descriptions = resources.getStringArray (descriptionsResId);
                                String[] trackTypesString = resources.getStringArray (trackTypesResId);
                                // Artist, artwork, album and description are copied from the
                                // supplied playlist; only the track arrays come from resources.
                                expander.artist = suppliedPlaylist.artist;
                                expander.artwork = suppliedPlaylist.artwork;
                                expander.album = suppliedPlaylist.album;
                                expander.description = suppliedPlaylist.description;
                                playlist = expander.expand (fileUrls, titles, descriptions, trackTypesString).build ();
                            }
                        }
                    }
                    // A cancellation during expand wins even if a playlist was built, so nothing
                    // is stored or saved.
                    if (expander != null && expander.isCancelled ())
                    {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        // AudioService is told, then the broadcast goes out and the current
                        // playlist is replaced, all before any save, so the saved playlist is the
                        // expanded one.
                        setStatus (PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded (playlist);

                        if (playlist != null)
                        {
                            Intent bcastIntent = new Intent ();
                            bcastIntent.setAction (BROADCAST_PLAYLIST_EXPANDED);
                            bcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            bcastIntent.putExtra (EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast (bcastIntent);
                        }

                        // The save moves status from EXPANDED through SAVING to SAVED or
                        // ERROR_SAVING and sends its own broadcast.
                        if (save)
                        {
                            savePlaylist (playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus (PlaylistStatus.ERROR_EXPANDING);
                        broadcastError (null, playlistId);
                    }
                }
                else
                {
                    setStatus (PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, null);
                }

            }
            else if (ACTION_SAVE.equals (action))
            {
                // SAVING is set here and again inside savePlaylist; a null current playlist ends
                // as ERROR_SAVING there.
                setStatus (PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist ();
                String filename = intent.getStringExtra (EXTRA_FILENAME);
                savePlaylist (playlist, filename);
            }
            else if (ACTION_CANCEL.equals (action))
            {
                //handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // Runs on the main thread as each start request arrives, before the intent is queued, so a
        // CANCEL takes effect while an earlier request is still in onHandleIntent.
        if (intent != null)
        {
            if (ACTION_CANCEL.equals (intent.getAction ()))
            {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel ();
                // The CANCEL intent is still passed to super below; if onHandleIntent reaches it,
                // it does nothing.
                stopSelf ();
            }
        }
        return super.onStartCommand (intent, flags, startId);
    }

}
