/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Every phase change goes through
 * setStatus, which keeps the volatile status field and a copy in shared preferences, so static
 * helpers such as isLoading can read progress from any context. The static current playlist is set
 * by a successful load or expand, or by setCurrentPlaylist, and ACTION_EXPAND and ACTION_SAVE read
 * it, so one of those must come first. ACTION_CANCEL is handled in onStartCommand on the main
 * thread, so it can flag the loader or expander that the worker is still running.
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

public class Shoutcastradio_1608869884_333391f055_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names are built on this prefix, while extras use EXTRA_PREFIX, which
	 * lacks the class segment.
	 */
	static final String PACKAGE_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager.";
	static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.";

    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

    static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
    
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS  = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Shared by writeStatus and readStatus, so the status written by the service is what the
     * static helpers read back.
     */
    static final String PREFS_FILENAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869884_333391f055.PlaylistManager";

    static final String STATUS_STATE_KEY = "STATUS";

    /**
     * Null until onCreate runs, so no broadcast may be sent before the service is created.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Also reused by savePlaylist for the saving loader; volatile because onStartCommand and
     * onDestroy read it on the main thread while the worker thread replaces it.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    /**
     * Mirrors the last setStatus call; error and not-loaded broadcasts send its name as
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by ACTION_CANCEL and never cleared in this class, so it stays set for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;

    // Most recently loaded or expanded playlist
    private static Playlist currentPlaylist;

    public Shoutcastradio_1608869884_333391f055_PlaylistManager() {
        super("Shoutcastradio_1608869884_333391f055_PlaylistManager");
    }

    /**
     * Null until a load, an expand or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getPrefix() {
        return PACKAGE_PREFIX;
    }

	/**
	 * Reads the persisted status, so it works with any context; EXPANDING counts as loading here
	 * as well as in isSavingOrExpanding.
	 */
	static boolean isLoading(ContextWrapper params) {
		PlaylistStatus s = readStatus(params);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}
	
    static boolean isSavingOrExpanding(ContextWrapper params) {
        PlaylistStatus currentStatus = readStatus(params);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper params) {
        PlaylistStatus currentStatus = readStatus(params);
        return currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving is left alone while status is SAVING, so a save that is in
        // progress is not marked cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null)
		{
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action))
			{
		        setStatus(PlaylistStatus.LOADING);
		        Playlist playlist = null;
		        final String filename = intent.getStringExtra(EXTRA_FILENAME);
		        // With no extra the default is 86,400,000 ms; createLoadIntent passes 0, which
		        // turns the age check in loadPlaylist off.
		        final long expiry = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000); // 24 hours in milliseconds
		        // A missing or empty filename skips loading and reports ERROR_LOADING.
		        if(null != filename && !"".equals(filename))
		        {
		        	playlist = loadPlaylist(filename, expiry);
		        	// Cancellation is checked only after loadPlaylist returns; expandTask may be
		        	// left over from an earlier expand in this instance, so its cancelled state
		        	// also aborts a load.
		        	if(cancelled
		        			||
		        			(loadTask != null && loadTask.isCancelled())
		        			||
		        			(expandTask != null && expandTask.isCancelled())
		        	)
		        	{
		        		setStatus(PlaylistStatus.CANCELLED_LOADING);
		        		broadcastError(filename, null);
		        		return;
		        	}
		        	else {
			        	// A null playlist without cancellation carries whatever status
			        	// loadPlaylist set, such as STALE or NOT_FOUND, in the not-loaded
			        	// broadcast.
			        	if (playlist == null)
			        	{
				            // Broadcast not loaded
				            final Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				            broadcastManager.sendBroadcast(broadcastIntent);
				            return;
				        }
		        	}
		        }
		        else {
		            setStatus(PlaylistStatus.ERROR_LOADING);
		            broadcastError(filename, null);
		            return;
		        }
		        if(playlist != null)
		        {
		            // Broadcast playlist loaded
		            broadcastPlaylistLoaded(playlist, filename);
		        }
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a local copy of the static field, so the expand works on one playlist even
				// if another thread replaces the current one.
				final Playlist original = currentPlaylist;
				if(original == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = original.id;
				// Callers must supply all four array IDs; a missing extra leaves 0, which is not a
				// valid resource ID, so getStringArray would throw.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename still passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist playlist = null;
				if(cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, original.id);
					return;
				}
				else {
					final Resources resources = getResources();
					if(resources != null)
					{
						// Stored in the field rather than a local so onStartCommand and onDestroy
						// can cancel it while expand runs.
						expandTask = new Playlist.PlaylistExpander(original.id, original.name);
						if(expandTask != null)
						{
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							final Playlist.PlaylistExpander expander = expandTask;
							// Copies the original's metadata so the expanded playlist keeps its
							// description, artwork, author and category.
							expander.description = original.description;
							expander.artwork = original.artwork;
							expander.author = original.author;
							expander.category = original.category;
							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// A cancel may arrive during expand, so a finished result is dropped if the
				// expander was cancelled meanwhile.
				if(expandTask != null && expandTask.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if(playlist != null)
				{
					// Order on success: status EXPANDED, AudioService notified, current playlist
					// replaced, broadcast sent, then the optional save, which moves status on to
					// SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is given the expanded playlist.
					AudioService.onPlaylistExpanded(playlist);
					// Broadcast playlist expanded
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before the broadcast goes out, so receivers that call
					// getCurrentPlaylist see the expanded playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
					if(saveAfterExpanding)
					{
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; if none is, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

    /**
     * The in-memory field serves this instance's broadcasts, while the persisted copy serves
     * readStatus callers elsewhere.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(STATUS_STATE_KEY, newStatus);
    }

    /**
     * Volatile for the same reason as loadTask: the main thread cancels it while the worker thread
     * sets and uses it.
     */
    private volatile Playlist.PlaylistExpander expandTask;

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    static PlaylistStatus readStatus(ContextWrapper params) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = params.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        // A stored string that is not a PlaylistStatus constant name makes valueOf throw
        // IllegalArgumentException.
        if (settings != null && settings.contains(STATUS_STATE_KEY)) {
            result = PlaylistStatus.valueOf(settings.getString(STATUS_STATE_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        // Broadcast playlist loaded
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before sending so receivers of the loaded broadcast can fetch it through
            // getCurrentPlaylist.
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Builds an explicit intent for this service, so it is delivered only here.
     */
    static Intent createLoadIntent(Context c, String fileName) {
        Intent openFileIntent = new Intent(ACTION_LOAD, null, c, Shoutcastradio_1608869884_333391f055_PlaylistManager.class);
        openFileIntent.putExtra(EXTRA_FILENAME, fileName);
        // Force the reload of file contents even if it looks stale
        openFileIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return openFileIntent;
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist p = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // Taken before load, so age counts from the start of the request to the loader's
                // timestamp.
                long now = System.currentTimeMillis();
                loadTask.load(this, filename);
	            if(!(loadTask.isCancelled() || loadTask.isFailed()))
	            {
                    // Example: maxAge 86,400,000 and a timestamp one hour before now give age
                    // 3,600,000, which passes and marks FRESH; a timestamp later than now gives a
                    // negative age and STALE.
                    long age = now - loadTask.timestamp;
                    // Check maximum age requirement
                    if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
    	    			p = loadTask.createPlaylist(this);
    	        		setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(p);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
	            }
	            else if (loadTask.isFailed()) {
	                setStatus(PlaylistStatus.ERROR_LOADING);
	            }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    private void savePlaylist(Playlist playlist, String playlistFileName) {
        // Null playlist, null name or empty name all fall through to ERROR_SAVING below.
        if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the load task field, which is why onDestroy checks for SAVING before
            // marking it cancelled.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if(loadTask == null)
            {
                return;
            }
            try {
				loadTask.save(this, playlistFileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(playlistFileName);
				// Returning here skips the error report below, which otherwise runs on bad input
				// or an IOException.
				return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFileName, null);
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status current at call time, so callers set the error or cancelled status
        // first.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void writeStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences settings = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so a readStatus call made right after setStatus
                // sees the new value.
                editor.commit();
            }
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so it can flag work the worker
		// thread is busy with.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loadTask != null) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expandTask != null) {
				expandTask.cancel();
			}
			// Asks the service to stop, which leads to onDestroy; the running onHandleIntent still
			// finishes and reports the cancellation it sees.
			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent matches no branch for it.
		return super.onStartCommand(intent, flags, startId);
	}

}
