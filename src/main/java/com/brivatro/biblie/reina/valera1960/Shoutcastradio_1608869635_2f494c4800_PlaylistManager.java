/*
 * Background service that owns the app's current playlist. LOAD reads a saved playlist from a file
 * and may reject it for age. EXPAND builds a new playlist from four string-array resources and the
 * current one, then may save it. SAVE writes the current playlist to a file. CANCEL is acted on in
 * onStartCommand on the main thread through the shared cancelled flag and the loader and expander
 * fields, which the worker thread checks after each step. New playlists go to AudioService and
 * into the static currentPlaylist, which getPlaylist and setPlaylist expose to the rest of the
 * app.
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
 * Runs load, expand and save requests one at a time on its worker thread. Each step's status is
 * written to SharedPreferences so the static getters can read it without the service, and results
 * go out as local broadcasts.
 */
public class Shoutcastradio_1608869635_2f494c4800_PlaylistManager extends IntentService
{
    /**
     * Action names are built from getPrefix(), so the prefix and these strings must stay in step
     * with each other.
     */
    private static final String PLAYLIST_SAVED_BROADCAST_ACTION = getPrefix() + "broadcast.PLAYLIST_SAVED";
    /**
     * Matched in onHandleIntent. It needs the four resource id extras below, and it takes
     * FILENAME_EXTRA with SAVE_AFTER_EXPANDING_EXTRA to save the result.
     */
    private static final String EXPAND_ACTION     = getPrefix() + "action.EXPAND";
    /**
     * Extra keys are fixed literals that do not go through getPrefix(). Senders must use exactly
     * these strings or the values are read as absent.
     */
    private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String FILENAME_EXTRA    = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
    /**
     * Holds a PlaylistStatus name on NOT_LOADED and ERROR broadcasts. A receiver can turn it back
     * with PlaylistStatus.valueOf.
     */
    private static final String STATUS_EXTRA      = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
    private static final String TITLES_RES_ID_EXTRA = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * On LOADED and EXPANDED broadcasts this is the new playlist's id. On an expand error it is
     * the id of the playlist that was being expanded.
     */
    private static final String PLAYLIST_ID_EXTRA = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
    private static final String LOAD_ACTION       = getPrefix() + "action.LOAD";
    /**
     * Read as a long. A value of 0 or less disables the age check in loadPlaylist.
     */
    private static final String MAX_AGE_MILLISECS_EXTRA = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String ERROR_BROADCAST_ACTION = getPrefix() + "broadcast.ERROR";
    /**
     * onStartCommand acts on this as soon as the intent arrives. onHandleIntent later sees it and
     * does nothing.
     */
    private static final String CANCEL_ACTION     = getPrefix() + "action.CANCEL";
    private static final String PLAYLIST_LOADED_BROADCAST_ACTION = getPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String SAVE_ACTION       = getPrefix() + "action.SAVE";
    private static final String FILES_RES_ID_EXTRA = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * When true and the filename is not empty, the expanded playlist is written with savePlaylist
     * right after the EXPANDED broadcast.
     */
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * getStatus and saveStatus must both use this file name, or the static getters never see the
     * status written here.
     */
    private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager";
    /**
     * The only key in the preferences file. Its value is the name of a PlaylistStatus constant.
     */
    private static final String PREF_STATUS       = "STATUS";

    /**
     * The volatile fields are written on the worker thread and read or changed on the main thread
     * by onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Used for both loading and saving, because loadPlaylist and savePlaylist each assign a new
     * one. CANCEL and onDestroy act on whichever was assigned last.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Assigned in onCreate. Every broadcast helper dereferences it, so none may run before
     * onCreate.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared. The LOAD and EXPAND branches both
     * check it.
     */
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN for every new instance, even when a different status is stored. onDestroy
     * and the broadcasts read this field, not the stored value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so a loaded playlist outlives this service instance; expand and save both start from
     * it.
     */
    private static Playlist currentPlaylist;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist of any age
     * is accepted.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        // An explicit component, so only this service receives the intent.
        Intent intent = new Intent(LOAD_ACTION, null, context, Shoutcastradio_1608869635_2f494c4800_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, not found, failed, cancelled or unreadable. Only a
     * successful read sets FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        long startMillis;
        PlaylistStatus playliststatus;
        loader = new Playlist.PlaylistLoader();
        if(loader != null)
        {
            try
            {
                // The clock is read before opening, so the time spent reading does not count
                // toward the age.
                startMillis = System.currentTimeMillis();
                // This call runs on the worker thread. A CANCEL arriving meanwhile marks the
                // loader CANCELLED, and the checks below see that.
                loader.load(this, filename);
                // A cancelled load sets no status here. The stored value stays LOADING until
                // onHandleIntent writes CANCELLED_LOADING.
                if(!loader.isCancelled() && !loader.isFailed())
                {
                    // A positive maximum age rejects playlists saved too long ago (or in the future)
                    long age = startMillis - loader.timestamp;
                    // Example: maxAgeMillis is 86400000 and the file is stamped 90000000 ms before
                    // startMillis. Then age is 90000000, which exceeds the limit, so the result is
                    // STALE. With maxAgeMillis 0 the same file loads as FRESH.
                    if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {
                        // Built only after the age check passes, so a stale file never yields a
                        // Playlist object.
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if(loader.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING and prints no
                // stack trace.
                playliststatus = PlaylistStatus.NOT_FOUND;
                setStatus(playliststatus);
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                playliststatus = PlaylistStatus.ERROR_LOADING;
                setStatus(playliststatus);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing was ever stored. valueOf throws if the stored name is no longer
     * an enum constant, so renaming a constant breaks statuses already saved.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(sharedpreferences != null && sharedpreferences.contains(PREF_STATUS))
        {
            // contains() was checked first, so the UNKNOWN default here only satisfies getString's
            // signature.
            playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playliststatus;
    }

    /**
     * Ends with a dot, so action names come out as the prefix followed by "action.LOAD" and so on.
     * Because it is a method, the static initialisers above can call it whatever the declaration
     * order.
     */
    public static String getPrefix()
    {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869635_2f494c4800.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist directly. No status is stored, no broadcast is sent and
     * AudioService is not told. A following EXPAND or SAVE then works on this playlist.
     */
    static void setPlaylist(Playlist playlist)
    {
        currentPlaylist =playlist;
    }

    /**
     * A null or empty file name sets ERROR_SAVING and broadcasts an error without touching
     * storage. PLAYLIST_SAVED is sent only after save returns.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A SAVE issued before any playlist is current lands here through the null playlist. The
        // error broadcast carries the filename only when it is non-null.
        if(playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loader left from a load. A later CANCEL therefore marks this saving
            // loader, while onDestroy spares it because the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader != null)
            {
                try
                {
                    // Only IOException is caught. Any other exception from save propagates with
                    // the stored status still SAVING.
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keep the field and the stored value together. Broadcasts read the field, and the static
     * getters read the stored value.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        // Written before saveStatus, so a broadcast built right after this call carries the same
        // value that getStatus returns.
        status = playliststatus;
        saveStatus(PREF_STATUS, playliststatus);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
        // The intent carries a category, so a receiver's IntentFilter must also list DEFAULT or
        // the broadcast will not match it.
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so the new status is readable by getStatus as soon as this
     * returns.
     */
    private void saveStatus(String key, PlaylistStatus playliststatus)
    {
        // Uses the same PREFS_NAME that getStatus reads, with MODE_PRIVATE, so only this app sees
        // the file.
        SharedPreferences sharedpreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                // The enum name is stored, for example "FRESH", and getStatus turns it back with
                // valueOf.
                editor.putString(key, playliststatus.name());
                // Every caller runs on the worker thread, so the blocking commit does not hold up
                // the main thread.
                editor.commit();
            }
        }
    }

    /**
     * STATUS_EXTRA carries the current status, so set the status before calling. File name and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_ACTION);
        intent.addCategory("android.intent.category.DEFAULT");
        // Whatever status was set last, for example ERROR_SAVING or CANCELLED_LOADING.
        intent.putExtra(STATUS_EXTRA, status.name());
        if(filename != null)
            intent.putExtra(FILENAME_EXTRA, filename);
        if(playlistId != null)
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Null until a load, an expansion or setPlaylist has stored a playlist.
     */
    static Playlist getPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * EXPANDING also counts as loading and as saving in the two methods below.
     */
    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        boolean flag;
        if(getStatus(contextwrapper) == PlaylistStatus.EXPANDING)
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Reads only the stored status, so any context can ask without a running service instance.
     */
    static boolean isBusy(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        boolean flag;
        if(playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING)
            flag = true;
        else
            flag = false;
        return flag;
    }

    static boolean isSaving(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        boolean flag;
        if(playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public Shoutcastradio_1608869635_2f494c4800_PlaylistManager()
    {
        // The name given to the worker thread that runs onHandleIntent.
        super("Shoutcastradio_1608869635_2f494c4800_PlaylistManager");
    }

    public void onCreate()
    {
        super.onCreate();
        // Broadcasts stay inside the app process and reach only receivers registered with the same
        // LocalBroadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public void onDestroy()
    {
        // A save in progress is not cancelled, so the file write can finish. Loads and expansions
        // are stopped.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        // Unlike the loader, the expander is cancelled whatever the status is.
        if(expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            // The constant's equals is called, so a null action throws nothing; it matches no
            // branch and the intent is ignored.
            String action = intent.getAction();
            if(LOAD_ACTION.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // If the extra is absent, the default is 0x5265c00 ms, which is 86,400,000 ms or
                // 24 hours. createLoadIntent always sets 0 instead.
                long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 0x5265c00L);
                // Null and empty names are both rejected before any file access.
                if(filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else
                {
                    // Leaves the status at STALE, NOT_FOUND, ERROR_LOADING or FRESH, or at LOADING
                    // if the loader was cancelled.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel from any source gives CANCELLED_LOADING, even if a playlist was
                    // read.
                    if(!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if(playlist != null)
                        {
                            // The playlist becomes current only when the load was not cancelled.
                            currentPlaylist = playlist;
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            loadedIntent.putExtra(FILENAME_EXTRA, filename);
                            // currentPlaylist was just set, so this id matches getPlaylist().id
                            // when receivers run.
                            loadedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        } else
                        {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
                            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                            // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                            // apart.
                            notLoadedIntent.putExtra(STATUS_EXTRA, status.name());
                            notLoadedIntent.putExtra(FILENAME_EXTRA, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else
            if(EXPAND_ACTION.equals(action))
            {
                // Stored before any check, so isExpanding, isBusy and isSaving all report true
                // while the expansion runs.
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the current playlist and fails with ERROR_EXPANDING if none
                // has been loaded.
                Playlist playlist = currentPlaylist;
                if(playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist exists to name, so the error carries neither filename nor id.
                    broadcastError(null, null);
                } else
                {
                    // The id is taken first so error broadcasts name the source playlist.
                    String playlist_id = playlist.id;
                    // All four array ids must be supplied. The default 0 is not a resource id, so
                    // getStringArray throws Resources.NotFoundException.
                    int files_res_id = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    int titles_res_id = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    int descriptions_res_id = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    int track_types_res_id = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                    // Only used if the expanded playlist is saved afterwards.
                    String filename = intent.getStringExtra(FILENAME_EXTRA);
                    // A null file name passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    Playlist newPlaylist = null;
                    // Catches a CANCEL that arrived while this intent was still queued, before any
                    // resources are read or an expander is made.
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else
                    if(playlist != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            // Stored in the field before expand runs, so a CANCEL from
                            // onStartCommand can cancel it mid-expansion. A later LOAD on this
                            // instance also checks this expander.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if(expander != null)
                            {
                                // If any of these four lookups throws, onHandleIntent exits with
                                // the stored status still EXPANDING. isBusy and isSaving then keep
                                // reporting true.
                                String files[] = resources.getStringArray(files_res_id);
                                String titles[] = resources.getStringArray(titles_res_id);
                                String descriptions[] = resources.getStringArray(descriptions_res_id);
                                String trackTypes[] = resources.getStringArray(track_types_res_id);
                                // Author, description, album and artwork come from the source
                                // playlist. The id and name were given to the constructor.
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.album = playlist.album;
                                expander.artwork = playlist.artwork;
                                // The arrays are passed in the order files, titles, descriptions,
                                // track types. If no playlist comes back, the result is
                                // ERROR_EXPANDING below.
                                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander wins even when a playlist was built. That playlist is
                    // discarded and currentPlaylist keeps the source.
                    if(expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else
                    if(newPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the new playlist before currentPlaylist changes and
                        // before the broadcast goes out.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if(newPlaylist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // currentPlaylist is replaced before the broadcast, so receivers
                            // calling getPlaylist already see the expanded playlist.
                            currentPlaylist = newPlaylist;
                            expandedIntent.putExtra(PLAYLIST_ID_EXTRA, newPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the broadcast, so the status moves from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if(save)
                            savePlaylist(newPlaylist, filename);
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Reached whenever no expanded playlist was produced without a cancel.
                        broadcastError(null, playlist_id);
                    }
                }
            } else
            if(SAVE_ACTION.equals(action))
            {
                // Set again inside savePlaylist for valid input. For invalid input it is
                // overwritten at once by ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist this ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
            } else
            {
                // No other action changes the status here. CANCEL was already applied in
                // onStartCommand, and an unknown action is ignored.
                CANCEL_ACTION.equals(action);
            }

        }
    }

    /**
     * Cancel is handled here on the main thread, because onHandleIntent would only see it after
     * the running request finishes. cancelled is never reset, so later expands queued on this
     * instance also report CANCELLED_EXPANDING.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread while an earlier request may still be running on the worker
        // thread.
        if(intent != null && CANCEL_ACTION.equals(intent.getAction()))
        {
            cancelled = true;
            // The loader is marked cancelled even while it is saving. Only onDestroy spares a save
            // in progress.
            if(loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null)
                expander.cancel();
            // stopSelf leads to onDestroy, which cancels again. Intents still queued behind the
            // running one are not handled.
            stopSelf();
        }
        // The cancel intent is still passed to super.
        return super.onStartCommand(intent, flags, startId);
    }
}
