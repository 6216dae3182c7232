/*
 * Loads a saved playlist from a named file, expands the current playlist from string-array
 * resources, or saves it, handling one queued intent at a time on the IntentService worker thread.
 * Each step records a PlaylistStatus in a field and in a private preferences file, so other
 * components can poll it through readStatus and the isLoading, isSaving and isExpanding helpers.
 * Results go out as local broadcasts carrying a filename, a playlist id or a status name. The
 * loaded or expanded playlist is kept in a static field, so an expand or save needs an earlier
 * load or a setCurrentPlaylist call. A CANCEL intent is acted on in onStartCommand, before it is
 * queued, and marks the current loader and expander cancelled.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608865327_abbcba11c9_PlaylistManager extends IntentService {
    /**
     * Preference key under which setStatus stores the status name and readStatus reads it back.
     */
    public static final String STATUS = "STATUS";
    
    /**
     * Also names the preferences file that holds the status, and is the start of every action and
     * broadcast string. Renaming it changes all of them, including the string getActionPrefix returns.
     */
    private static final String PREFS_NAME = 
            "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865327_abbcba11c9.PlaylistManager";
    
    public static final String ACTION_PREFIX = PREFS_NAME + ".";
    
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
    
    public static final String BROADCAST_ERROR            = ACTION_PREFIX + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED  = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED  = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED  = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED  = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    
    /**
     * Extras use their own fixed prefix, not PREFS_NAME, so renaming PREFS_NAME leaves the extra
     * keys unchanged.
     */
    private static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager";
    
    public static final String EXTRA_FILENAME                  = EXTRA_PREFIX + 
            ".extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID              = EXTRA_PREFIX + 
            ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID             = EXTRA_PREFIX + 
            ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID       = EXTRA_PREFIX + 
            ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID        = EXTRA_PREFIX + 
            ".extra.TRACK_TYPES_RES_ID";
    /**
     * Read as a long by LOAD, which defaults to one day when the extra is absent; zero or a
     * negative value accepts a saved playlist of any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS         = EXTRA_PREFIX + 
            ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID               = EXTRA_PREFIX + 
    		".extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING      = EXTRA_PREFIX + 
            ".extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries PlaylistStatus.name() in error and not-loaded broadcasts.
     */
    public static final String EXTRA_STATUS                    = EXTRA_PREFIX + 
            ".extra.STATUS";
    
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist outlives this service instance and is still there for the next
     * EXPAND or SAVE intent.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL intent on the main thread and read on the worker thread; nothing in
     * this class clears it again.
     */
    private volatile boolean cancelled;
    /**
     * Replaced for each load or save job; volatile so CANCEL and onDestroy reach the newest loader
     * and expander.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    @Override
	public void onCreate() {
		super.onCreate();
		// Runs before any onHandleIntent call, so every broadcast below has a manager to send
		// through.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is left alone while the status is SAVING, so destroying the service does not
		// mark a save in progress as cancelled; pending or running loads and expansions are
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && 
				(playlistLoader.isPending() || playlistLoader.isRunning()))
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel(); 
				
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here because onStartCommand runs on the main thread at once, while
            // onHandleIntent would only see the intent after the current job ends.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null)
                	playlistLoader.state = 
            			Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                	playlistExpander.cancel();
                // stopSelf without a start id stops the service no matter which intents are still
                // queued.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
	}

    public Shoutcastradio_1608865327_abbcba11c9_PlaylistManager() {
        super("Shoutcastradio_1608865327_abbcba11c9_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading reports true as
                // soon as the job starts.
                setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// default maximum age is one day
            	final long maxAgeMillis = 
        				intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
        						86400000L);
            	// A null or empty filename ends the job with ERROR_LOADING; with a null filename
            	// the error broadcast carries no filename extra.
            	if (filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
            		return;
            	}
            	// Returns a playlist only when the file was fresh; otherwise loadPlaylist has
            	// already stored STALE, NOT_FOUND or ERROR_LOADING.
            	Playlist playlist = loadPlaylist(filename, maxAgeMillis);

        		// A cancel that arrived during the load discards any playlist just read and turns
        		// the status into CANCELLED_LOADING.
        		if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || 
        				(playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
        			return;
        		}

                if (playlist != null) {
                    if (playlist != null) {
                        Intent localIntent = 
                                new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so a receiver that calls getCurrentPlaylist
                        // sees the new playlist.
                        currentPlaylist = playlist;
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(localIntent);
                    }
                } else {
                    // The status extra lets receivers tell the cases apart: a file saved two days
                    // ago under the one-day default arrives here with STALE.
                    Intent localIntent = 
                            new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_STATUS, status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(localIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion starts from currentPlaylist, which an earlier LOAD or a
                // setCurrentPlaylist call must have filled.
                setStatus(PlaylistStatus.EXPANDING);
            	Playlist playlist = null;
            	// Copied into a local, so a later setCurrentPlaylist call does not change the
            	// source halfway through.
            	Playlist sourcePlaylist = currentPlaylist;
            	if (sourcePlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
            		return;
            	}
            	String sourcePlaylistId = sourcePlaylist.id;

            	// All four ids must be supplied; a missing extra stays 0, which names no resource
            	// for getStringArray.
            	int filesResId = 
        				intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesResId = 
        				intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsResId = 
        				intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesResId = 
        				intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	final String filename = 
        				intent.getStringExtra(EXTRA_FILENAME);
            	// An empty filename turns saving off; a null filename does not, and savePlaylist
            	// then stores ERROR_SAVING.
            	final boolean saveAfterExpanding = !"".equals(filename) &&  
            			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	
        		if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
        		} else if (sourcePlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                    	// The new expander replaces the field, so a CANCEL or onDestroy during
                    	// expansion reaches this job.
                    	playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, 
                        		sourcePlaylist.name);
            			if (playlistExpander != null) {
            				String[] files = resources.getStringArray(filesResId);
            				String[] titles = resources.getStringArray(titlesResId);
            				String[]descriptions = resources.getStringArray(descriptionsResId);
            				String[] trackTypes = resources.getStringArray(trackTypesResId);
            				
        	            	// The constructor takes only id and name, so the remaining metadata is
        	            	// copied from the source playlist here.
        	            	playlistExpander.description = sourcePlaylist.description;  
        	            	playlistExpander.category = sourcePlaylist.category;
        	            	playlistExpander.author = sourcePlaylist.author;
        	            	playlistExpander.artwork = sourcePlaylist.artwork;
        	        		
            	        	playlist = playlistExpander.expand(files, titles, descriptions,
            					trackTypes).build();
            			}
                    }
        		} 

        		// A cancel during expand wins even if a playlist was built, giving
        		// CANCELLED_EXPANDING.
        		if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
        			return;
        		}

            	if (playlist != null) {
                    // EXPANDED is stored and AudioService is told before the broadcast, and the
                    // expanded playlist then becomes the current one.
                    setStatus(PlaylistStatus.EXPANDED);
            		AudioService.onPlaylistExpanded(playlist);
            		if (playlist != null) {
                        Intent localIntent = 
                                new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(localIntent);
            		}
            		// Saving runs on the same worker thread, moving the status from EXPANDED
            		// through SAVING to SAVED or ERROR_SAVING.
            		if (saveAfterExpanding) 
                        savePlaylist(playlist, filename);
                } else {
                    // Reached when no resources were available, leaving the playlist null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
            	}
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null currentPlaylist or a null or empty filename makes savePlaylist store
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * Writes the playlist through a new loader and reports SAVED with a saved broadcast, or
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	
    	if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
    	}
    	
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so onDestroy can see it; while the status is SAVING, onDestroy leaves
        // it running.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null)
        	return;

        try {
        	// An IOException from the write becomes ERROR_SAVING and an error broadcast that names
        	// the file.
        	playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = 
                new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * The status extra is taken from the field, so setStatus must run first; null arguments are
     * left out, as after a failed expand, which sends only ERROR_EXPANDING and the playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = 
                new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	localIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * The field is set before the preference write, so a broadcast sent next on this thread
     * carries the same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs = 
        		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString(key, status.name());
        		// commit writes synchronously, so the stored status is in place before the
        		// broadcast that follows.
        		editor.commit();
        	}      	
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; stored strings come from name(), so
     * valueOf maps them back.
     */
    static PlaylistStatus readStatus(ContextWrapper activity) {
    	SharedPreferences prefs = 
        		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs == null || !prefs.contains(STATUS) ? 
        		PlaylistStatus.UNKNOWN : 
        			PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * A max age of 0 overrides the one-day default, so this load accepts a saved playlist of any
     * age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, 
        		Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1608865327_abbcba11c9_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Reads the stored status, not the field, so it works from other components; EXPANDING counts
	 * as loading.
	 */
	static boolean isLoading(ContextWrapper activity) {
    	PlaylistStatus status = readStatus(activity);
    	return status == PlaylistStatus.LOADING ||
    			status == PlaylistStatus.EXPANDING;
    }

	/**
	 * EXPANDING also counts as saving here.
	 */
	static boolean isSaving(ContextWrapper activity) {
    	PlaylistStatus status = readStatus(activity);
    	return status == PlaylistStatus.SAVING ||
    			status == PlaylistStatus.EXPANDING;
    }

	static boolean isExpanding(ContextWrapper activity) {
    	PlaylistStatus status = readStatus(activity);
    	return status == PlaylistStatus.EXPANDING;
    }

	/**
	 * Returns the playlist only when the file loaded and is young enough, storing FRESH, STALE,
	 * NOT_FOUND or ERROR_LOADING along the way.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
		
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null)
        	return null;
        
		Playlist playlist = null;
        try {
        	// The clock is read before the load, so the age is measured from when loading began.
        	long currentTimeMillis = System.currentTimeMillis();
			playlistLoader.load(this, filename);
        	// If the load was cancelled, neither branch runs and the status stays LOADING, for
        	// onHandleIntent to turn into CANCELLED_LOADING.
        	if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
        		long age = currentTimeMillis - playlistLoader.timestamp;
        		// a non-positive maximum age accepts any saved playlist
        		if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
		            playlist = playlistLoader.createPlaylist(this);
		            setStatus(PlaylistStatus.FRESH);
		            AudioService.onPlaylistLoaded(playlist);
        		} else { 
		            setStatus(PlaylistStatus.STALE);
        			return null;
        		}
        	}        				
        	// A failed load keeps playlist null and stores ERROR_LOADING.
        	if (playlistLoader.isFailed())
        		setStatus(PlaylistStatus.ERROR_LOADING);
		} catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it must be caught first to give
            // NOT_FOUND instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
		}
    	return playlist;
	}
}
