/*
 * Runs playlist load, expand and save requests one at a time on a background worker. It records
 * each step's status in private shared preferences and reports results through local broadcasts.
 * Callers start it with intents such as the one createLoadIntent builds, and onHandleIntent
 * dispatches on the action to loadPlaylist, savePlaylist or an expander fed from string-array
 * resources. The playlist last loaded or expanded sits in a static field that getPlaylist returns,
 * and an expand or save works on that field, so a load or setPlaylist has to come first. A cancel
 * intent is acted on in onStartCommand on the main thread, which is why the loader, expander, flag
 * and status are volatile.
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

public class Shoutcastradio_1608864948_bbac8085ea_PlaylistManager extends IntentService {
   /**
    * Actions dispatched by onHandleIntent; CANCEL is acted on in onStartCommand instead and
    * ignored by the worker.
    */
   private static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.action.LOAD";
   private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.action.SAVE";
   private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.action.EXPAND";
   private static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.action.CANCEL";
   /**
    * Results go out through LocalBroadcastManager, so only receivers inside this app's process get
    * them.
    */
   private static final String BROADCAST_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   private static final String BROADCAST_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.PLAYLIST_SAVED";
   private static final String BROADCAST_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.broadcast.ERROR";
   private static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
   private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
   private static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
   private static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   /**
    * Private preferences file that keeps the last status under PREFS_STATUS, so the static
    * getStatus can read it even when no service instance is running.
    */
   private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager";
   private static final String PREFS_STATUS = "STATUS";
   /**
    * 24 × 60 × 60 × 1000 = 86,400,000 ms, the max age used when a load intent carries no
    * EXTRA_MAX_AGE_MILLISECS.
    */
   private static final long MAX_AGE_24_HOURS_IN_MILLISECS = 86400000;
   /**
    * Written on the worker thread, and marked cancelled from onStartCommand or onDestroy on the
    * main thread.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Static, so it outlives each service instance and getPlaylist still returns it after the
    * service stops.
    */
   private static Playlist currentPlaylist;
   private LocalBroadcastManager broadcastManager;
   /**
    * In-memory copy of the last status; the error and not-loaded broadcasts send its name.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Set only by a cancel intent and checked by the load and expand branches.
    */
   private volatile boolean cancelled;
   public Shoutcastradio_1608864948_bbac8085ea_PlaylistManager() {
      // IntentService uses this name for its worker thread.
      super(Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.class.getSimpleName());
   }
   /**
    * Max age 0 means loadPlaylist accepts the file however old it is; an intent lacking the extra
    * would get the 24-hour limit instead.
    */
   static Intent createLoadIntent(Context ctx, String filename) {
      Intent intent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1608864948_bbac8085ea_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }
   /**
    * Returns null when loading is cancelled, missing, unreadable or too old. Every
    * case except cancel and pre-emption records its own status.
    */
   private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
      Playlist playlist = null;
      
      loader = new Playlist.PlaylistLoader();
      
      if (loader != null) {
         try {
         	// The time is taken before loading, so the age is measured from when the request
         	// started.
         	long now = System.currentTimeMillis();
         	
         	loader.load(this, filename);
         	
         	if (loader.isCancelled() || loader.isFailed()) {
         		// Loading was cancelled or failed
         		playlist = null;
         		if (loader.isFailed()) {
         			setStatus(PlaylistStatus.ERROR_LOADING);
         		}
         	}
         	else {
	         	// Example: a file stamped 30 hours ago under the 24-hour default gives age
	         	// 108,000,000 > 86,400,000, so the result is STALE; a negative age from a future
	         	// timestamp is also rejected unless the limit is 0 or less.
	         	long lm = loader.timestamp;
	         	long age = now - lm;
	         	
	         	if (maxAgeInMilliseconds <= 0
	         		|| (age >= 0 && age <= maxAgeInMilliseconds)) {
	         		
	         		// The file is either not too old or
	         		// there is no restriction on how old the file can be,
	         		// so use the parsed playlist.
	         		playlist = loader.createPlaylist(this);
	         		
	         		setStatus(PlaylistStatus.FRESH);
	         		
	        		// AudioService hears of the playlist here, before onHandleIntent stores it and
	        		// sends PLAYLIST_LOADED.
	        		AudioService.onPlaylistLoaded(playlist);
	         	}
	         	else {
	         		playlist = null;
	         		
	         		setStatus(PlaylistStatus.STALE);
	         	}
         	}
         }
         catch (FileNotFoundException ex) {
         	playlist = null;
         	
         	setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException ex) {
         	playlist = null;
         	
         	ex.printStackTrace();
         	
         	setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      
      return playlist;
   }
   
   /**
    * Reads the status last committed by any instance, or UNKNOWN when nothing is stored; valueOf
    * throws IllegalArgumentException if the stored string names no PlaylistStatus.
    */
   static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
   	PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
   	SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
   	
   	if (prefs != null) {
   		if (prefs.contains(PREFS_STATUS)) {
   			String statusString = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
   			
   			playlistStatus = PlaylistStatus.valueOf(statusString);
   		}
   	}
   	return playlistStatus;
   }
   
   /**
    * The prefix matches the start of the action and broadcast strings above.
    */
   public static String getPrefix() {
   	return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864948_bbac8085ea.PlaylistManager.";
   }
   
   /**
    * Supplies the playlist that a later expand or save intent works on.
    */
   static void setPlaylist(Playlist playlist) {
   	currentPlaylist = playlist;
   }
   
   /**
    * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING plus an
    * error broadcast carrying the filename; success sets SAVED and sends PLAYLIST_SAVED.
    */
   private void savePlaylist(Playlist playlist, String filename) {
   	boolean success = false;
   	
   	if (playlist != null && filename != null && !"".equals(filename)) { 
   		setStatus(PlaylistStatus.SAVING);
		
   		// Replacing the loader field makes it visible to onDestroy, which leaves it alone while
   		// status is SAVING.
   		loader = new Playlist.PlaylistLoader(playlist);
   		
   		if (loader != null) {
   			try {
   				loader.save(this, filename);
   				success = true;
   				
   				setStatus(PlaylistStatus.SAVED);
   				
   				broadcastSaved(filename);
   			} catch (IOException e) {
   				success = false;
   				e.printStackTrace();
   			}
   		}
   	}
   	
   	if (!success) {
   		setStatus(PlaylistStatus.ERROR_SAVING);
   		broadcastError(filename, null);
   	}
   }
   
   /**
    * commit writes synchronously, so static queries such as isActive see the new status before the
    * next step runs.
    */
   private void setStatus(PlaylistStatus playlistStatus) {
   	status = playlistStatus;
   	saveStatus(PREFS_STATUS, playlistStatus);
   }
   
   private void broadcastSaved(String filename) {
      Intent broadcastIntent = new Intent();
      
      broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(broadcastIntent);
   }
   
   private void saveStatus(String id, PlaylistStatus playlistStatus) {
   	SharedPreferences playlistManagerPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      
      if (playlistManagerPrefs != null) {
      	SharedPreferences.Editor playlistManagerPrefsEditor = playlistManagerPrefs.edit();
      	
      	if (playlistManagerPrefsEditor != null) {
      		playlistManagerPrefsEditor.putString(id, playlistStatus.name());
      		
         	playlistManagerPrefsEditor.commit();
      	}
      }
   }
   
   /**
    * The status extra carries whatever setStatus stored last, so callers set the status first;
    * filename and id are added only when non-null.
    */
   private void broadcastError(String filename, String id) {
      Intent broadcastIntent = new Intent();
      
      broadcastIntent.setAction(BROADCAST_ERROR);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null) {
      	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      }
      if (id != null) {
      	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
      }
      broadcastManager.sendBroadcast(broadcastIntent);
   }
   
   static Playlist getPlaylist() {
   	return currentPlaylist;
   }
   
   static boolean isExpanding(ContextWrapper contextWrapper) {
   	return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
   }
   
   /**
    * Counts only LOADING and EXPANDING from the stored status; SAVING is not active here.
    */
   static boolean isActive(ContextWrapper contextWrapper) {
   	PlaylistStatus playlistStatus = getStatus(contextWrapper);
   	
   	return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
   }
   
   static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
   	PlaylistStatus playlistStatus = getStatus(contextWrapper);
   	
   	return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
   }
   
   @Override
   public void onCreate() {
   	super.onCreate();
   	
   	// Created before any intent is handled, since every broadcast method uses it.
   	broadcastManager = LocalBroadcastManager.getInstance(this);
   }
   @Override
   public void onDestroy() {
   	// A running or pending load is marked cancelled unless a save is under way; a running or
   	// pending expand is cancelled in either case.
   	if (status != PlaylistStatus.SAVING) {
   		if (loader != null) {
   			if (loader.isRunning() || loader.isPending()) {
   				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
   			}
   		}
   	}
   	
   	if (expander != null) {
   		if (expander.isRunning() || expander.isPending()) {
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
   			setStatus(PlaylistStatus.LOADING);
   			
   			String filename = intent.getStringExtra(EXTRA_FILENAME);
   			// The 24-hour default applies only when the extra is absent.
   			long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_24_HOURS_IN_MILLISECS);
   			
   			if (filename == null || "".equals(filename)) {
   				// filename is not valid
   				// Send broadcast to notify no playlist has been loaded
   				setStatus(PlaylistStatus.ERROR_LOADING);
   				
   				broadcastError(filename, null);
   			}
   			else {
   				Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
   				
   				// Checked after loadPlaylist returns, so a cancel that arrived during the load is
   				// reported as CANCELLED_LOADING whatever the load produced.
   				if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
   					setStatus(PlaylistStatus.CANCELLED_LOADING);
   					
   					broadcastError(filename, null);
   				}
   				else {
   					if (playlist == null) {
   						// Either filename is not valid or not on local device, or it is too old.
		      		// Send broadcast to notify no playlist has been loaded
		      		Intent broadcastIntent = new Intent();
		      		
		      		// The status extra tells receivers why nothing loaded: NOT_FOUND, STALE or
		      		// ERROR_LOADING, as set inside loadPlaylist.
		      		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		      		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		      		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		      		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		      		broadcastManager.sendBroadcast(broadcastIntent);
   					}
   					else {
   						if (playlist != null) {
	   		      	// Send broadcast to notify that playlist has been loaded
   			      	Intent broadcastIntent = new Intent();
   			      	
   			      	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
   			      	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
   			      	
   			      	// Stored before broadcasting so receivers calling getPlaylist see the
   			      	// new playlist.
   			      	currentPlaylist = playlist;
   			      	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
   			      	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
   			      	
   			      	broadcastManager.sendBroadcast(broadcastIntent);
   	   	      }
   					}
   				}
   			}
   		}
   		else if (ACTION_EXPAND.equals(action)) {
   			setStatus(PlaylistStatus.EXPANDING);
   			
   			// Expanding starts from the static current playlist; with none, the result is
   			// ERROR_EXPANDING and an error broadcast with no filename or id.
   			Playlist playlist = currentPlaylist;
   			
   			if (playlist == null) {
   				// There is no playlist to expand
   				setStatus(PlaylistStatus.ERROR_EXPANDING);
   				
   				broadcastError(null, null);
   				return;
   			}
   			
   			String id = playlist.id;
	    		// Each id names a string-array resource read below, and each defaults to 0 when
	    		// its extra is missing.
	    		int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	    		int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	    		int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	    		int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	    		String filename = intent.getStringExtra(EXTRA_FILENAME);
	    		boolean save = false;
	    		
	    		// An empty filename turns saving off; otherwise the SAVE_AFTER_EXPANDING flag
	    		// decides.
	    		if (!"".equals(filename)) {
	    			save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	    		}
	    		
	    		Playlist expandedPlaylist = null;
	    		
	    		// A cancel received before expansion starts ends the request here, reported with
	    		// the source playlist's id.
	    		if (cancelled) {
	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					broadcastError(null, playlist.id);
					return;
	    		}
	    		else {
		      	if (playlist != null && (getResources() != null)) {
		      		id = playlist.id;
		      		// The expander takes the source id and name, and the lines below copy
		      		// description, artwork, author and category so the expanded playlist keeps
		      		// them.
		      		expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
		      		
		      		if (expander != null) {
		      			// The arrays reach expand in the order files, titles, descriptions, track
		      			// types.
		      			String[] files = getResources().getStringArray(filesResourceId);
		      			String[] titles = getResources().getStringArray(titlesResourceId);
		      			String[] descriptions = getResources().getStringArray(descriptionsResourceId);
		      			String[] trackTypesStrings = getResources().getStringArray(trackTypesResourceId);
		      			
		      			expander.description = playlist.description;
	      				expander.artwork = playlist.artwork;
      					expander.author = playlist.author;
      					expander.category = playlist.category;
      					
		      			expandedPlaylist = expander.expand(files, titles, descriptions, trackTypesStrings).build();
		      		}
		      	}
	    		}
					
					// Checked after expand returns, so a cancel during expansion is reported
					// instead of the result.
					if (expander != null && expander.isCancelled()) {
						// Expanding was cancelled
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, id);
					}
					else {
		      		if (expandedPlaylist == null) {
		      			// The playlist could not be expanded.
			      		// Send broadcast to notify no playlist has been expanded
		      			setStatus(PlaylistStatus.ERROR_EXPANDING);
		      			
		      			broadcastError(null, id);
		      		}
		      		else {
		      			setStatus(PlaylistStatus.EXPANDED);
		      			
		      			// AudioService receives the expanded playlist, which currentPlaylist
		      			// becomes below.
		      			AudioService.onPlaylistExpanded(expandedPlaylist);
		      			
		      			if (expandedPlaylist != null) {
		   	      		// Send broadcast to notify that playlist has been expanded
		   			      	Intent broadcastIntent = new Intent();
		   			      	
		   			      	broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		   			      	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		   			      	
		   			      	// Stored before broadcasting so receivers calling getPlaylist
		   			      	// see the expanded playlist.
		   			      	currentPlaylist = expandedPlaylist;
		   			      	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		   			      	broadcastManager.sendBroadcast(broadcastIntent);
		   	      	}
		      			
   	      		// Saving runs after the EXPANDED broadcast, so the status moves from EXPANDED to
   	      		// SAVING and then SAVED or ERROR_SAVING.
   	      		if (save) {
   	      			savePlaylist(expandedPlaylist, filename);
   	      		}
		      		}
		      	}
   		}
   		else if (ACTION_SAVE.equals(action)) {
   			setStatus(PlaylistStatus.SAVING);
   			
   			// Saves the static current playlist, so a null one ends in ERROR_SAVING.
   			Playlist playlist = currentPlaylist;
   			String filename = intent.getStringExtra(EXTRA_FILENAME);
   			
   			savePlaylist(playlist, filename);
   		}
   		else if (ACTION_CANCEL.equals(action)) {
   			// Cancelling is handled in onStartCommand
   		}
   	}
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
    	final String action = intent.getAction();
    	
    	if (ACTION_CANCEL.equals(action)) {
    		cancelled = true;
    		
    		if (loader != null) {
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    		
    		if (expander != null) {
    			expander.cancel();
    		}
    		
    		stopSelf();
    	}
    }
    
    // The cancel intent still reaches IntentService, which queues it, and onHandleIntent then does
    // nothing with it.
    int result = super.onStartCommand(intent, flags, startId);
    
    return result;
   }
}
