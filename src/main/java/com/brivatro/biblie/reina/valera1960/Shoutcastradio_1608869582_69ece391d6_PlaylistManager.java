package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistExpander;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager runs in a separate thread and loads, expands and saves a playlist.
 * Progress and results are reported to the other components of the application through local broadcasts.
 */
public class Shoutcastradio_1608869582_69ece391d6_PlaylistManager extends IntentService {
	
	/**
	 * Hold on to the current playlist
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 *	Allow other components (like activities) to be informed about the playlist being loaded/processed. 
	 */
	private LocalBroadcastManager localBroadcaster;
	
	/**
	 *	Keep track of the status of the playlist that is loading in this IntentService. 
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** 
	 * Playlist loader
	 */
	private volatile PlaylistLoader loader = null;
	
	/** 
	 * Playlist expander
	 */
	private volatile PlaylistExpander expander = null;
	
	/**
	 * Playlist loading status updates will be saved in this shared preferences file.
	 */
	private static final String PREFS_FILENAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager"; 
	
	/**
	 *	Preferences key
	 */
	private static final String PREFS_KEY_STATUS = "STATUS";
	
	/**
	 *	Actions handled by this service
	 */
	private static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.action.CANCEL";
	
	/**
	 *	Actions of the local broadcasts sent by this service
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869582_69ece391d6.PlaylistManager.broadcast.ERROR";
	
	/**
	 *	Intent extras
	 */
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
	 *	Maximum age of a persistent playlist when the load intent does not specify one (one day)
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * 	Indicate whether the user wants to stop loading/processing the playlist
	 */
	private volatile boolean cancelled = false;
	
	/**
	 *	Name of the IntentService
	 */
	public Shoutcastradio_1608869582_69ece391d6_PlaylistManager() {
		// The name is used for the single worker thread that runs onHandleIntent, one intent at a
		// time.
		super(Shoutcastradio_1608869582_69ece391d6_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
        
		// Obtain the singleton instance of a local broadcast manager that keeps track of the registered components (i.e. activities)
		// so it can handle sending intents to those components
        this.localBroadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// As long as the playlist isn't being saved to local disk, we should be able to cancel loading it.
		if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isPending() || this.loader.isRunning())) {
			// cancel any loading in progress here
			this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}

		// The expander is cancelled in every state, including SAVING.
		if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		
		// Cancellation is requested before the service is torn down, so the worker thread can see
		// it and stop.
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent workIntent) {
		// The intent can be null when the system restarts the service, so there is nothing to do.
		if (workIntent == null)
			return;
		
		// Handle the intended action 
		final String action = workIntent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is persisted before any work starts, so isLoadingOrExpanding() reports busy from the
			// first moment.
			setStatus(PlaylistStatus.LOADING);
			
			// Extract the filename from the intent
			final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
			// A missing extra means one day. A value of 0 or less turns the expiry check in
			// loadPlaylist off, and createLoadIntent always passes 0.
			final long maxAge = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			// A null or empty filename skips loading and reports ERROR_LOADING.
			if ((filename != null) && (!"".equals(filename))) {
				// Load the playlist
            	final Playlist playlist = loadPlaylist(filename, maxAge);
            	
				// Was the service, the playlist loader or the playlist expander cancelled?
            	if (this.cancelled || ((this.loader != null) && this.loader.isCancelled()) || ((this.expander != null) && this.expander.isCancelled()))
            	{
            		// Service received a CANCEL command and cancelled the loading of the playlist
                    // ==> intent is received in Shoutcastradio_1608869582_69ece391d6_PlaylistManager#onStartCommand(Intent intent, int flags, int startId)
            		//
            		// now set the status and broadcast an error on the local broadcaster
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                	// Cancellation is checked before the result is used. A playlist loaded before
                	// the cancel arrived is dropped, and currentPlaylist keeps its old value.
                	broadcastError(filename, null);
            	}
            	else if (playlist != null) {
            		// Broadcast a PLAYLIST_LOADED intent now, so any registered receiver can process the playlist
            		if (playlist != null) {
	                	
		               	// Create intent to be broadcast with an action and category filter
		        		final Intent broadcastIntent = new Intent();
		               	broadcastIntent.setAction(
		               			BROADCAST_PLAYLIST_LOADED);
		               	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		               	
		               	// Store the loaded playlist as the current playlist
		               	Shoutcastradio_1608869582_69ece391d6_PlaylistManager.currentPlaylist = playlist;
		               	
		               	// Attach the filename and playlist ID to the message
		               	broadcastIntent.putExtra(
		               			EXTRA_FILENAME, 
		               			filename);
		            	broadcastIntent.putExtra(
		            			EXTRA_PLAYLIST_ID, 
		            			playlist.id);
		            	
		               	// Broadcasts the Intent to receivers in this application.
		               	this.localBroadcaster.sendBroadcast(broadcastIntent);
            		}
            		return;
            	}
            	else	{
            		// No playlist was loaded (e.g. the file was not found or had expired),
            		// so broadcast a PLAYLIST_NOT_LOADED intent with the current status
            		Intent intent = new Intent();
        	    	intent.setAction(
        	    			BROADCAST_PLAYLIST_NOT_LOADED);
        	    	intent.addCategory(Intent.CATEGORY_DEFAULT);
                	
                	// Attach status and filename to the Intent
        	    	intent.putExtra(
        	    			EXTRA_STATUS, 
        	    			status.name());
        	    	// Receivers tell the failure cause from this status, which loadPlaylist set,
        	    	// e.g. STALE or NOT_FOUND.
        	    	intent.putExtra(
        	    			EXTRA_FILENAME, 
        	    			filename);
        	        
                	// Broadcasts the Intent to receivers in this application.
                	this.localBroadcaster.sendBroadcast(intent);
            	}
            }
			else {
				// Intent did not specify a filename, so set the status and broadcast an error to the caller 
				setStatus(PlaylistStatus.ERROR_LOADING);
				// The filename is null or empty here. A null filename leaves the extra out of the
				// error broadcast.
				broadcastError(filename, null);
				return;
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// Holds the expanded playlist, stays null when expanding is not possible
			Playlist expandedPlaylist = null;
			// EXPANDING makes both isLoadingOrExpanding() and isSavingOrExpanding() report busy, because an expand may
			// also save.
			setStatus(PlaylistStatus.EXPANDING);
			
			// Check if the playlist has been loaded first
			if (Shoutcastradio_1608869582_69ece391d6_PlaylistManager.currentPlaylist == null) {
				// Expanding needs an earlier successful load, or a playlist set through
				// setCurrentPlaylist().
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			// assign a local reference to the original playlist
			Playlist playlist = Shoutcastradio_1608869582_69ece391d6_PlaylistManager.currentPlaylist;
			
        	// Extract the resource IDs needed to expand the playlist and load the expanded playlist
            final String playlistId = playlist.id;
            // A missing extra yields 0, which is never a valid resource ID, so callers must supply
            // all four array IDs.
            final int filesResourceId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResourceId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResourceId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResourceId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // An empty filename disables saving. A null filename still passes when the flag is
            // set, and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = (!"".equals(filename)) && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            
        	if (this.cancelled) {
        		expandedPlaylist = null;
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, playlist.id);
        		return;
        	} else if (playlist != null) {
                // Get the resources
                final Resources resources = getResources();
                if (resources != null) {
                    // The expander is kept in a field so onStartCommand and onDestroy can cancel
                    // it from the main thread while expand() blocks here.
                    this.expander = new PlaylistExpander(playlist.id, playlist.name);
                    if (this.expander != null) {
	                    // Expand the playlist in this IntentService thread
	                	// Blocks until execution of the expander is complete
	                	String[] files = resources.getStringArray(filesResourceId);
	                	String[] titles = resources.getStringArray(titlesResourceId);
	                	String[] descriptions = resources.getStringArray(descriptionsResourceId);
	                	String[] trackTypes = resources.getStringArray(trackTypesResourceId);
						// The metadata is copied before expand() so the expanded playlist carries
						// it.
						this.expander.genre = playlist.genre;
						this.expander.language = playlist.language;
						this.expander.country = playlist.country;
						this.expander.link = playlist.link;
	                	final PlaylistExpander dummyExpander = this.expander.expand(
	                			files, 
	                			titles, 
		            			descriptions, 
		            			trackTypes);
	                	expandedPlaylist = dummyExpander.build();
                    }
                }
        	}
        	
        	// Is the expander in CANCEL mode ?
        	if ((this.expander != null) && this.expander.isCancelled()) {
            	// Service received a CANCEL command and cancelled the expanding of the playlist
                // ==> intent is received in Shoutcastradio_1608869582_69ece391d6_PlaylistManager#onStartCommand(Intent intent, int flags, int startId)
        		//
        		// now set the status and broadcast an error on the local broadcaster
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistId);
        	}
        	else if (expandedPlaylist != null) {
        		// Order matters here: AudioService gets the expanded playlist while
        		// currentPlaylist still holds the original, then currentPlaylist is swapped, then the save
        		// runs.
        		setStatus(PlaylistStatus.EXPANDED);
        		
        		// Hand the expanded playlist to the AudioService
        		AudioService.onPlaylistExpanded(expandedPlaylist);
            	
        		if (expandedPlaylist != null) {        			
	               	// Create intent to be broadcast with an action and category filter
	        		final Intent broadcastIntent = new Intent();
	               	broadcastIntent.setAction(
	               			BROADCAST_PLAYLIST_EXPANDED);
	               	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		               	
	               	// Store expanded playlist as current playlist 
		           	Shoutcastradio_1608869582_69ece391d6_PlaylistManager.currentPlaylist = expandedPlaylist;
		               	
	               	// Attach the playlist ID
		            broadcastIntent.putExtra(
		            		EXTRA_PLAYLIST_ID, 
		            		expandedPlaylist.id);
		            	
		            // Broadcasts the Intent to receivers in this application.
		            this.localBroadcaster.sendBroadcast(broadcastIntent);
        		}
            		
        		// Saving overwrites the status with SAVING and then SAVED or ERROR_SAVING, so
        		// EXPANDED is not what gets persisted last.
        		if (saveAfterExpanding) {
	            	// Save the same playlist, but expanded
	            	this.savePlaylist(expandedPlaylist, filename);
        		}
            }
            else {
            	// No expanded playlist was produced, so set the status and broadcast an error to the caller
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlistId);
            }
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Extract the filename from the intent
			final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
			// Save the currently loaded playlist
        	this.savePlaylist(Shoutcastradio_1608869582_69ece391d6_PlaylistManager.currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// No work intent needs to be handled after a CANCEL intent
			// CANCEL intents are handled by Shoutcastradio_1608869582_69ece391d6_PlaylistManager#onStartCommand(Intent intent, int flags, int startId)
		}
	}
	
	/**
	 * Handles requests to cancel the loading/processing of the playlist
	 * @param intent The intent to handle
	 * @param flags Additional data about the start request
	 * @param startId A unique integer representing the start request
	 */
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread while onHandleIntent may still be blocked on the worker
    	// thread. That is why the cancel flags are set here instead of waiting in the queue.
    	if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
	    	// A cancel intent should cause any loading and/or expanding in progress to stop.
        	this.cancelled = true;
        	if (this.loader != null) {
        		this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
        	}
        	if (this.expander != null) {
        		this.expander.cancel();
        	}
			// Make a clean exit as soon as possible
    		stopSelf();
    	}
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);  
    }
    
	/**
	 * Loads the full playlist  
	 * @param filename The name of the file that holds the persistent playlist
	 * @param maxAge The maximum age of the file that holds the persistent playlist
	 * @return Returns the loaded playlist on success, null on error or when the local file had expired
	 */
    private Playlist loadPlaylist(String filename, long maxAge) {       
    	// Initialise the playlist
        Playlist playlist = null;

        // A fresh loader is made for each call, so the state of an earlier one does not carry
        // over. It is kept in a field so it can be cancelled.
        this.loader = new PlaylistLoader();
        if (this.loader == null) {
        	return null;
        }
        
        try {
        	// Load the playlist
        	final long now = System.currentTimeMillis();
            this.loader.load(this, filename);
            
            if (this.loader.isCancelled() || this.loader.isFailed()) {
            	// a playlist was not returned, so return a null playlist
            	if (this.loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            	return null;
            }

        	// Has the file holding the persistent contents of the playlist expired?
        	final long millisecsSincePlaylistLastUpdated = (now - this.loader.timestamp);
            // Example: with maxAge 86400000 and the file updated 25 h ago, 90000000 > maxAge gives
            // STALE. A negative age, where the timestamp lies in the future, is also STALE.
            if ((maxAge > 0L) && ((millisecsSincePlaylistLastUpdated < 0L) || (millisecsSincePlaylistLastUpdated > maxAge)))
            {
	        	setStatus(PlaylistStatus.STALE);
	        	// the returned playlist is null!
	        }
            else {
	            // get the loaded playlist
	            playlist = this.loader.createPlaylist(this);
	            
	        	//Loading the playlist complete
	        	setStatus(PlaylistStatus.FRESH);
	
            	// Hand the loaded playlist to the AudioService
	        	AudioService.onPlaylistLoaded(playlist);
            }
            
        	return playlist;
        } catch (FileNotFoundException e) {
        	// FileNotFoundException is thrown if the file does not exist
        	setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_LOADING);
        } 

        // a playlist was not returned, so return a null playlist
        return null;
    }
    
    /**
	 * Saves the full playlist  
     * @param playlist Current playlist that needs to be saved to local disk (non-null)
     * @param filename The name of the file that will hold the persistent playlist (non-empty)
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	// A null playlist or a null or empty filename is reported as ERROR_SAVING without touching
    	// the loader.
    	if ((playlist == null) || (filename == null) || ("".equals(filename))) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
    		return;
    	}
    	
        setStatus(PlaylistStatus.SAVING);
    	
    	// Save the playlist
        this.loader = new PlaylistLoader(playlist);
        if (this.loader == null) 
        	return;
        
        try {
            this.loader.save(this, filename);
            
            // Saving the playlist complete
        	setStatus(PlaylistStatus.SAVED);
        	broadcastPlaylistSaved(filename);
        	return;
        } catch (IOException e) {
            e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        	return;
        }
    }
    
    /**
     * Get the playlist loading status
     * @param contextWrapper Calling activity context wrapper
     * @return Returns the status of the playlist
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

    	// Load the status of the playlist loading operation
	    SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
	    if ((sp != null) && sp.contains(PREFS_KEY_STATUS)) {
	    	// valueOf throws for an unknown name. Only saveStatus writes this key, always with a
	    	// PlaylistStatus name.
	    	playlistStatus = PlaylistStatus.valueOf(sp.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
	    }
	    
	    // Return the playlist loading status
		return playlistStatus;
    }
	
	/**
	 * Every ACTION_ and BROADCAST_ string starts with PREFS_FILENAME + ".", so this prefix matches
	 * all of them. The EXTRA_ keys use a shorter package prefix and do not match.
	 */
	public static String getPrefix()	
	{
		return PREFS_FILENAME + ".";
	}
	
    /**
     * Creates an intent to load and process a persistent playlist
     * @param context The context sending the intent
     * @param filename The filename the persistent playlist is saved in
     * @return Returns an intent that can be used to load and process a persistent playlist
     */
    static Intent createLoadIntent(Context context, String filename) {
    	// Create intent to load the playlist
    	Intent intent = new Intent();
	
    	intent.setAction(
    			ACTION_LOAD);
    	intent.setClass(
    			context, Shoutcastradio_1608869582_69ece391d6_PlaylistManager.class);
    	intent.putExtra(
    			EXTRA_FILENAME, 
    			filename);
    	intent.putExtra(
    			EXTRA_MAX_AGE_MILLISECS, 
    			0L);
    	
        return intent;
    }
    
    /**
     * Set the playlist loading status and store it in the shared preferences
     * @param playlistStatus The new status
     */
    private void setStatus(PlaylistStatus playlistStatus) {
    	this.status = playlistStatus;
    	// The status is persisted so that other components, in other contexts, can read it with
    	// getStatus().
    	saveStatus(PREFS_KEY_STATUS, playlistStatus);
    }
    
    /**
     * Create & broadcast an Intent to inform interested receivers that a playlist has been saved to local disk
     * @param filename Name of the file the playlist has been saved to
     */
    private void broadcastPlaylistSaved(String filename) {
    	Intent intent = new Intent();
       	intent.setAction(
       			BROADCAST_PLAYLIST_SAVED);
       	intent.addCategory(Intent.CATEGORY_DEFAULT);
       	intent.putExtra(
       			EXTRA_FILENAME, 
				filename);
		localBroadcaster.sendBroadcast(intent);
    }
    
    /**
     * Create & broadcast an error Intent to receivers in the application  
     * @param filename The filename the persistent playlist was saved in
     * @param playlistId The playlist ID value
     */
    private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
       	intent.setAction(
       			BROADCAST_ERROR);
       	intent.addCategory(Intent.CATEGORY_DEFAULT);
       	intent.putExtra(
       			EXTRA_STATUS, 
       			status.name());
       	// if a filename was supplied, attach the filename
       	if (filename != null) {
       		intent.putExtra(
           			EXTRA_FILENAME, 
           			filename);
       	}
         
       	// if a playlist ID was supplied, attach the playlist ID
       	if (playlistId != null) {
       		intent.putExtra(
           			EXTRA_PLAYLIST_ID, 
           			playlistId);
       	}
         
		localBroadcaster.sendBroadcast(intent);
    }
    
    /**
     * Writes a property to a shared preferences file which is used across Intents.  
     * @param key The key of the property to be saved
     * @param status The status to be saved
     */
    private void saveStatus(String key, PlaylistStatus status) {
	    SharedPreferences sp = this.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
	    if (sp != null) {
		    SharedPreferences.Editor spe = sp.edit();
		    if (spe != null) {
		    	spe.putString(key, status.name());
		    	// commit() writes synchronously on the worker thread, so the status is stored
		    	// before any broadcast that follows.
		    	spe.commit();
		    }
	    }
    }
    
    /**
     * Return the current playlist (may be null or empty)
     */
    static Playlist getCurrentPlaylist() {
   		return Shoutcastradio_1608869582_69ece391d6_PlaylistManager.currentPlaylist;
    }
    
    /**
     * Determine from a context if the PlaylistManager is expanding a playlist
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
   		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Determine from a context if the PlaylistManager is busy doing work
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
   		// EXPANDING counts as loading here, and also as saving in isSavingOrExpanding().
   		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Determine from a context if the PlaylistManager is busy working on a save
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
   		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Set the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1608869582_69ece391d6_PlaylistManager.currentPlaylist = playlist;
    }
}
