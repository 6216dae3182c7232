/*
 * Handles three kinds of request in the background: loading a playlist file, expanding the current
 * playlist from string-array resources, and saving it. Each request is an intent carrying one of
 * the ACTION constants plus the EXTRA values it needs. onHandleIntent dispatches on the action and
 * calls setStatus before each broadcast. Load requests end in one local broadcast and save
 * requests in a saved or error broadcast; an expand with save can send an expanded broadcast and
 * then a saved or error one. A loaded or expanded playlist goes into the static sPlaylist, which
 * later expand and save requests read as their source. Cancel requests skip the queue in
 * onStartCommand and reach the live loader and expander through the shared volatile fields.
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
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports results as local broadcasts. Status is kept both in mStatus and in shared
 * preferences, so the static checks can read it without an instance.
 */
public class Shoutcastradio_1608869674_99232839ab_PlaylistManager extends IntentService
{

    /**
     * Action and broadcast names start with the string getPrefix returns. Extra names use a
     * shorter prefix without the middle segment, so getPrefix does not match them.
     */
    protected static final String ACTION_LOAD = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab")).append(".PlaylistManager.action.LOAD").toString();
    protected static final String ACTION_EXPAND = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab")).append(".PlaylistManager.action.EXPAND").toString();
    protected static final String ACTION_SAVE = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab")).append(".PlaylistManager.action.SAVE").toString();
    protected static final String ACTION_CANCEL = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab")).append(".PlaylistManager.action.CANCEL").toString();

    /**
     * Must stay declared above the static block, which builds EXTRA_STATUS and
     * EXTRA_SAVE_AFTER_EXPANDING from it. Java rejects the forward reference otherwise.
     */
    private static final String EXTRA_COMPONENT = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960")).append(".PlaylistManager.extra.").toString();
    protected static final String EXTRA_FILENAME = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960")).append(".PlaylistManager.extra.FILENAME").toString();
    protected static final String EXTRA_MAX_AGE_MILLISECS = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960")).append(".PlaylistManager.extra.MAX_AGE_MILLISECS").toString();
    protected static final String EXTRA_FILES_RES_ID = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960")).append(".PlaylistManager.extra.FILES_RES_ID").toString();
    protected static final String EXTRA_TITLES_RES_ID = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960")).append(".PlaylistManager.extra.TITLES_RES_ID").toString();
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960")).append(".PlaylistManager.extra.DESCRIPTIONS_RES_ID").toString();
    protected static final String EXTRA_TRACK_TYPES_RES_ID = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960")).append(".PlaylistManager.extra.TRACK_TYPES_RES_ID").toString();
    protected static final String EXTRA_PLAYLIST_ID = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960")).append(".PlaylistManager.extra.PLAYLIST_ID").toString();
    /**
     * These are assigned in the static block below, because their values are built from
     * EXTRA_COMPONENT and BROADCAST_COMPONENT.
     */
    public static final String EXTRA_STATUS;
    protected static final String EXTRA_SAVE_AFTER_EXPANDING;
    private static final String BROADCAST_COMPONENT;
    public static final String BROADCAST_ERROR;
    public static final String BROADCAST_PLAYLIST_LOADED;
    public static final String BROADCAST_PLAYLIST_SAVED;
    public static final String BROADCAST_PLAYLIST_EXPANDED;
    public static final String BROADCAST_PLAYLIST_NOT_LOADED;
    /**
     * Names the shared-preferences file that holds the STATUS entry. getStatus and saveStatus both
     * open it with MODE_PRIVATE, so both see the same stored value.
     */
    private static final String PREFS = (new StringBuilder(
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869674_99232839ab")).append(".PlaylistManager").toString();
    private static final String PREFKEY_STATUS = "STATUS";
    /**
     * Static, so it outlives each service instance; IntentService stops itself once its queue is
     * empty. getPlaylist and setPlaylist give other classes this same reference.
     */
    private static Playlist sPlaylist = null;
    /**
     * Assigned in onCreate, and every broadcast helper below uses it. IntentService always runs
     * onCreate before any intent is handled.
     */
    private LocalBroadcastManager mLbm;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * reads these on the worker thread.
     */
    private volatile Playlist.PlaylistLoader mLoader;
    private volatile Playlist.PlaylistExpander mExpander;
    private volatile PlaylistStatus mStatus;
    /**
     * Set only in onStartCommand and never cleared. After one cancel, any later load or expand
     * handled by this instance ends as cancelled.
     */
    private volatile boolean mCancelled;

    public Shoutcastradio_1608869674_99232839ab_PlaylistManager()
    {
        // The name labels the worker thread. mStatus starts as UNKNOWN in memory only, and the
        // prefs keep whatever an earlier instance stored.
        super("Shoutcastradio_1608869674_99232839ab_PlaylistManager");
        mStatus = PlaylistStatus.UNKNOWN;
    }

    static
    {
        EXTRA_SAVE_AFTER_EXPANDING = (new StringBuilder(EXTRA_COMPONENT)).append("SAVE_AFTER_EXPANDING").toString();
        EXTRA_STATUS = (new StringBuilder(EXTRA_COMPONENT)).append("STATUS").toString();
        // BROADCAST_COMPONENT is assigned before the five broadcast names because each of them
        // appends to it. Moving it below them would be a compile error, since a blank final cannot
        // be read before it is assigned.
        BROADCAST_COMPONENT = (new StringBuilder("com.brivatro.biblie.reina.valera1960")).append(".Shoutcastradio_1608869674_99232839ab").append(".PlaylistManager.broadcast.").toString();
        BROADCAST_ERROR = (new StringBuilder(BROADCAST_COMPONENT)).append("ERROR").toString();
        BROADCAST_PLAYLIST_LOADED = (new StringBuilder(BROADCAST_COMPONENT)).append("PLAYLIST_LOADED").toString();
        BROADCAST_PLAYLIST_SAVED = (new StringBuilder(BROADCAST_COMPONENT)).append("PLAYLIST_SAVED").toString();
        BROADCAST_PLAYLIST_EXPANDED = (new StringBuilder(BROADCAST_COMPONENT)).append("PLAYLIST_EXPANDED").toString();
        BROADCAST_PLAYLIST_NOT_LOADED = (new StringBuilder(BROADCAST_COMPONENT)).append("PLAYLIST_NOT_LOADED").toString();
    }

    /**
     * A max age of 0 turns off the age check, so the playlist loads however old its file is.
     */
    static Intent createLoadIntent(Context context, String playlistFilename)
    {
        // Names this class explicitly, so the intent reaches this service by component. The action
        // only selects the branch in onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869674_99232839ab_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
     * or stopped. A cancel leaves the status as the caller set it; a stop gives ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        // Stays null on every path except a fresh, successful load. onHandleIntent tests this to
        // choose between the loaded and not-loaded broadcasts.
        Playlist playlist = null;
        // Replaces any earlier loader, so onDestroy and a cancel in onStartCommand act on this
        // request's loader.
        mLoader = new Playlist.PlaylistLoader();
        if (mLoader != null)
        {
            try
            {
                // Taken before the load so time spent reading does not count toward the age.
                long nowMillis = System.currentTimeMillis();
                // Only the two IOException types are caught. Any other exception leaves
                // onHandleIntent with the status still LOADING.
                mLoader.load(this, filename);
                if (!mLoader.isCancelled() && !mLoader.isFailed())
                {
                    // Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms ago, the
                    // age is 90,000,000, so the playlist is stale. A timestamp after now gives a
                    // negative age, which is also stale.
                    long ageMillis = nowMillis - mLoader.timestamp;
                    // With a positive maximum age, playlists that are too old or dated in the future are stale
                    if (maxAgeMillis <= 0L || ageMillis >= 0L && ageMillis <= maxAgeMillis)
                    {
                        // Built only after the age check passes, so a stale file is read but never
                        // turned into a Playlist.
                        playlist = mLoader.createPlaylist(this);
                        // FRESH is committed before AudioService is told, so a getStatus call made
                        // from there already sees it.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } 
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    } 
                }
                else if (mLoader.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } 
            catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException, so this clause must come before the
                // general one. Otherwise the compiler rejects it as unreachable.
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
     * Reads the persisted status, so it reflects the last status any instance set. With no stored
     * value it returns UNKNOWN. A stored name that matches no PlaylistStatus constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(PREFKEY_STATUS))
            {
                // The default is never used because contains was checked first. It only fills the
                // getString signature.
                String statusString = prefs.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusString);
            } 
        }
        return status;
    }

    /**
     * Gives the common start of every ACTION and BROADCAST name, so a startsWith test matches all
     * of them. For example, ACTION_LOAD is this prefix plus action.LOAD, and BROADCAST_ERROR is
     * this prefix plus broadcast.ERROR. A new string is built on each call.
     */
    public static String getPrefix()
    {
        return (new StringBuilder("com.brivatro.biblie.reina.valera1960")).append(".Shoutcastradio_1608869674_99232839ab")
                .append(".PlaylistManager.").toString();
    }

    /**
     * Supplies the playlist that a later EXPAND or SAVE request uses as its source. It does not
     * change the stored status.
     */
    static void setPlaylist(Playlist pl)
    {
        sPlaylist = pl;
    }

    /**
     * A null playlist or a null or empty filename skips the write and ends as ERROR_SAVING with an
     * error broadcast. An IOException ends the same way.
     */
    private void savePlaylist(Playlist pl, String filename)
    {
        // Turns true only after save returns without throwing. Every failure that reaches the end
        // of the method then goes into the single error report below.
        boolean saved;
        saved = false;
        if (pl != null && filename != null && !"".equals(filename))
        {
            // SAVING is stored before the write, so onDestroy leaves this loader uncancelled and
            // isSavingOrExpanding reports true.
            setStatus(PlaylistStatus.SAVING);
            // The write goes through a loader built around pl, kept in mLoader just like a load's
            // loader.
            mLoader = new Playlist.PlaylistLoader(pl);
            if (mLoader == null)
            {
                return;
            }
            try
            {
                mLoader.save(this, filename);
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } 
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            } 
        }
        if (!saved)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename is attached only when it is non-null, so an empty name still appears in
            // the error broadcast.
            broadcastError(filename, null);
        }
        return;
    }

    /**
     * Must run before any broadcast, because broadcastError and the not-loaded broadcast copy
     * mStatus.
     */
    private void setStatus(PlaylistStatus status)
    {
        mStatus = status;
        // Each call commits to disk on the calling thread, which in onHandleIntent is the worker
        // thread. Every status change is therefore a synchronous write.
        saveStatus(PREFKEY_STATUS, status);
    }

    /**
     * Unlike the error and not-loaded broadcasts, this sends no status extra, so the outcome is
     * known from the action alone.
     */
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        // Every broadcast here adds the DEFAULT category. A receiver's IntentFilter must list that
        // category for the intent to match.
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        mLbm.sendBroadcast(intent);
    }

    /**
     * Stores the enum by its name, and getStatus turns it back with valueOf. Renaming a
     * PlaylistStatus constant therefore breaks reading a value stored under the old name.
     */
    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes to disk before returning, so the status survives even if the
                // process ends right after.
                editor.commit();
            }
        }
    }

    /**
     * Either id may be null and is then left out, so receivers must check for the filename and
     * playlist-id extras before using them.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        // The status comes from mStatus, so callers set the error status first.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        mLbm.sendBroadcast(intent);
    }

    static Playlist getPlaylist()
    {
        return sPlaylist;
    }

    /**
     * These checks read the stored status, so they reflect the last status written even when no
     * service instance is running.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Example: a stored SAVING gives false here, but true from isSavingOrExpanding.
     */
    static boolean isBusy(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        // An expansion counts as loading.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        // Also true while expanding, because an expansion may end in a save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Obtained once per instance and reused by every send below.
        mLbm = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress the loader is not cancelled, so the write can finish.
        if (mStatus != PlaylistStatus.SAVING && mLoader != null && (mLoader.isRunning() || mLoader.isPending()))
        {
            mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Unlike the loader, the expander is cancelled whatever the current status is.
        if (mExpander != null && (mExpander.isRunning() || mExpander.isPending()))
        {
            mExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent does nothing and sets no status.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String filename;
        if (ACTION_LOAD.equals(action))
        {
            // LOADING is stored before validation, so every exit below replaces it with a final
            // status.
            setStatus(PlaylistStatus.LOADING);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // 0x5265c00 is 86,400,000 ms, or 24 hours. It applies only when the intent has no
            // max-age extra, and createLoadIntent always sets one.
            long maxAgeDefaultMillis = 0x5265c00L, maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeDefaultMillis);
            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                // The broadcast carries ERROR_LOADING, and for an empty name it also carries the
                // empty filename.
                broadcastError(filename, null);
                return;
            }
            // Returns null for stale, missing, unreadable, failed or cancelled loads. The checks
            // below tell these apart.
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // A cancel can arrive during the load through the flag set in onStartCommand or
            // through the loader's own state. Either way no loaded broadcast is sent.
            if (mCancelled || mLoader != null && mLoader.isCancelled() || mExpander != null && mExpander.isCancelled())
            {
                // Overwrites whatever loadPlaylist stored, including FRESH. A load cancelled just
                // after it finished is still reported as cancelled and sPlaylist keeps its old
                // value, even though AudioService.onPlaylistLoaded has already received the new
                // playlist.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null)
            {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // Stored before broadcasting so receivers that call getPlaylist get this
                // playlist.
                sPlaylist = playlist;
                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                mLbm.sendBroadcast(loadedIntent);
                return;
            }

            // Reached when loadPlaylist returned null and no cancel was seen.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
            broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            mLbm.sendBroadcast(broadcastIntent);
            return;
        }
        if (ACTION_EXPAND.equals(action))
        {
            // From here, isBusy and isSavingOrExpanding return true until a final status replaces
            // EXPANDING.
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works from whatever playlist was last loaded or set. With none, it fails
            // at once.
            Playlist srcPlaylist = Shoutcastradio_1608869674_99232839ab_PlaylistManager.getPlaylist();
            if (srcPlaylist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String srcPlaylistId;
            int invalidResId = 0x0, filesResId, titlesResId, descriptionsResId, trackTypesResId;
            Playlist expandedPlaylist;
            srcPlaylistId = srcPlaylist.id;
            // All four array ids must be supplied. The 0 default is not a resource id, and
            // getStringArray throws Resources.NotFoundException for it.
            filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, invalidResId);
            titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, invalidResId);
            descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, invalidResId);
            trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, invalidResId);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test. savePlaylist then rejects it and reports
            // ERROR_SAVING.
            boolean saveExpandedPlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            expandedPlaylist = null;

            // A cancelled expansion ends here
            if (mCancelled) {
                // mCancelled is checked before any resource is read, so no expander is created for
                // this request.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, srcPlaylist.id);
                return;
            } else {
                Resources resources = null;
                if (srcPlaylist != null) {
                    resources = getResources();
                }
                if (resources == null) {
                    // expandedPlaylist is already null
                } else {
                    // The new expander gets the source id and name. Author, description and
                    // artwork are copied from the source below.
                    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.name);
                    // Stored before expanding, so a cancel from onStartCommand or onDestroy can
                    // reach it while it runs.
                    mExpander = expander;
                    if (expander == null) {
                        // expandedPlaylist is already null
                    } else {
                        // A missing or zero id here throws Resources.NotFoundException out of
                        // onHandleIntent, and the stored status stays EXPANDING.
                        String filesResNames[] = resources.getStringArray(filesResId);
                        String titlesResNames[] = resources.getStringArray(titlesResId);
                        String descriptionsResNames[] = resources.getStringArray(descriptionsResId);
                        String trackTypesResNames[] = resources.getStringArray(trackTypesResId);
                        expander.author = srcPlaylist.author;
                        expander.description = srcPlaylist.description;
                        expander.artwork = srcPlaylist.artwork;
                        expandedPlaylist = expander.expand(filesResNames, titlesResNames, descriptionsResNames, trackTypesResNames).build();
                    }
                }
            }
            // Catches a cancel that reached the expander while tracks were being added.
            if (mExpander != null && mExpander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, srcPlaylistId);
                return;
            }
            if (expandedPlaylist != null)
            {
                // EXPANDED is committed before AudioService and the broadcast receive the new
                // playlist.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                Intent expandedIntent = new Intent();
                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                expandedIntent.addCategory("android.intent.category.DEFAULT");
                // Replaced before broadcasting so receivers read the expanded playlist.
                sPlaylist = expandedPlaylist;
                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                mLbm.sendBroadcast(expandedIntent);
                // The save follows the expanded broadcast, so a failed save leaves the status at
                // ERROR_SAVING after EXPANDED was already reported.
                if (saveExpandedPlaylist)
                {
                    // filename has passed the empty check above. savePlaylist sets SAVING, then
                    // SAVED or ERROR_SAVING, and sends its own broadcast.
                    savePlaylist(expandedPlaylist, filename);
                }
            } else
            {
                // Reached when getResources returned null or the expansion produced no playlist.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, srcPlaylistId);
                return;
            }
        } else
        {
            if (ACTION_SAVE.equals(action))
            {
                // SAVING is set here and again inside savePlaylist when the save goes ahead. A
                // missing playlist or filename goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist this ends as ERROR_SAVING.
                savePlaylist(Shoutcastradio_1608869674_99232839ab_PlaylistManager.getPlaylist(), filename);
                return;
            }
            // Cancellation has already acted in onStartCommand. The queued intent only reaches
            // here afterwards.
            if (ACTION_CANCEL.equals(action))
            {
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent skips the cancel check. The superclass still queues it, and onHandleIntent
        // then ignores it.
        if (intent != null)
        {
            String action = intent.getAction();
            // Handled here on the main thread because onHandleIntent takes intents one at a time,
            // and a cancel queued there would wait behind the work it is meant to stop. mCancelled
            // stays true for the life of this instance.
            if (ACTION_CANCEL.equals(action))
            {
                // Set first, so the worker thread sees the cancel even if it has not yet created
                // its loader or expander.
                mCancelled = true;
                if (mLoader != null)
                {
                    mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (mExpander != null)
                {
                    mExpander.cancel();
                }
                // Stops the service once this call returns. onDestroy then runs and repeats the
                // cancel on any loader or expander still running or pending.
                stopSelf();
            }
        }
        // The cancel intent is still queued and later reaches the no-op branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
