/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every status change is written both to the
 * volatile field and to a private shared-preferences file, so other components can poll it through
 * the static getStatus, isLoading, isExpanding and isSaving helpers. A successful load or
 * expansion is kept in the static currentPlaylist, which expand and save then read, so a load (or
 * setCurrentPlaylist) has to come before either of them. Cancel requests are caught in
 * onStartCommand on the main thread, which flags the loader and expander and stops the service;
 * onHandleIntent checks those flags after its work.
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

public class Shoutcastradio_1608865194_40e74b06b3_PlaylistManager extends IntentService
{
	/**
	 * Written on the worker thread and read from onDestroy on the main thread, hence volatile;
	 * setStatus keeps it equal to the value stored in preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set to true only by a cancel request in onStartCommand; the load and expand branches of
	 * onHandleIntent read it.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives any one service instance in the process; expand uses it as input and
	 * save writes it out.
	 */
	private static Playlist currentPlaylist;
	
	private static final String STATUS_KEY = "STATUS";
	
	private static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
	
	/**
	 * 24 h x 60 min x 60 s x 1000 ms = 86,400,000 ms, used when a load intent carries no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	private static final PlaylistStatus ERROR_LOADING = PlaylistStatus.ERROR_LOADING;
	private static final PlaylistStatus CANCELLED_LOADING = PlaylistStatus.CANCELLED_LOADING;

	private static final PlaylistStatus ERROR_EXPANDING = PlaylistStatus.ERROR_EXPANDING;
	private static final PlaylistStatus CANCELLED_EXPANDING = PlaylistStatus.CANCELLED_EXPANDING;
	
	private static final String TAG = "Shoutcastradio_1608865194_40e74b06b3_PlaylistManager";

	public Shoutcastradio_1608865194_40e74b06b3_PlaylistManager()
	{
		super(TAG);
	}

	/**
	 * A max age of 0 turns off the staleness test in loadPlaylist, which applies only when the max
	 * age is above zero, so any saved file of any age is accepted.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608865194_40e74b06b3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return (intent);
	}
	
	/**
	 * Returns null when the file is missing, unreadable or stale, or when the loader is cancelled
	 * or failed. The status set here tells these cases apart, but a cancelled open leaves the
	 * status unchanged.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		Playlist result = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null)
		{
			PlaylistStatus failureStatus = PlaylistStatus.UNKNOWN;
			try
			{
				// The clock is read before the file is loaded, so the age is measured from when
				// the request started.
				long nowMillisecs = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.isFailed())
				{
					long creationTimeMillisecs = this.loader.timestamp;
					long age = nowMillisecs - creationTimeMillisecs;
					// Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms before
					// now, age is 90,000,000, which is over the limit, so the result is STALE. A
					// timestamp in the future gives a negative age and is also treated as stale.
					if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs)))
					{
						// Saved playlist is too old to be used.
						this.setStatus(PlaylistStatus.STALE);
						return(result);
					}
					
					result = this.loader.createPlaylist(this);
					this.setStatus(PlaylistStatus.FRESH);
					// AudioService gets the playlist here, before onHandleIntent sends the loaded
					// broadcast.
					AudioService.onPlaylistLoaded(result);
				}
				else if (this.loader.isFailed())
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return(result);
			}
			catch (FileNotFoundException e)
			{
				failureStatus = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				failureStatus = PlaylistStatus.ERROR_LOADING;
			}
			
			// Reached only after an exception: NOT_FOUND for a missing file, ERROR_LOADING for any
			// other I/O error.
			this.setStatus(failureStatus);
		}

		return(result);
	}
	
	private void setStatus(final PlaylistStatus value)
	{
		this.status = value;
		// putStatus uses commit, which writes synchronously, so the stored status is already
		// current when a broadcast follows.
		this.putStatus(STATUS_KEY, value);
	}
	
	private void putStatus(final String key, final PlaylistStatus value)
	{
		// This file name has to match the one read in getStatus, or status readers would see only
		// UNKNOWN.
		SharedPreferences prefs = this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString(key, value.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * Returns the preferences file name used by putStatus and getStatus, followed by a dot.
	 */
	public static String getPrefsKeyPrefix()
	{
		return("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager.");
	}
	
	static PlaylistStatus getStatus(Context context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865194_40e74b06b3.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(STATUS_KEY))
		{
			String stringStatus = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			// Stored strings come from PlaylistStatus.name() in putStatus, so valueOf maps them
			// back to the same constant.
			result = PlaylistStatus.valueOf(stringStatus);
		}
		
		return(result);
	}
	
	static boolean isLoading(Context context)
	{
		PlaylistStatus current = getStatus(context);
		// Expansion also counts as loading; isSaving below likewise counts EXPANDING, so both
		// report true while an expand runs.
		boolean result = ((current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING));
		return(result);
	}
	
	static boolean isExpanding(Context context)
	{
		boolean result = getStatus(context) == PlaylistStatus.EXPANDING;
		return(result);
	}
	
	static boolean isSaving(Context context)
	{
		PlaylistStatus current = getStatus(context);
		boolean result = ((current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING));
		return(result);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The broadcast helpers and every send in onHandleIntent use this manager, so they depend
		// on onCreate having run first.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// While a save is running, the loader (which performs the save) is not marked cancelled.
		if (this.status != PlaylistStatus.SAVING)
		{
	        if ((this.loader != null) && this.loader.isRunning())
	        {
	            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        }
		}
		
		// The expander is cancelled only when it reports that it is not pending.
		if ((this.expander != null) && !this.expander.isPending())
		{
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Set before any work, so isLoading returns true for the whole load.
				this.setStatus(PlaylistStatus.LOADING);
				
				// Get the filename from the intent.
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Get the maximum age of the playlist in milliseconds.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if ((filename != null) && !"".equals(filename))
				{
					Playlist newPlaylist = this.loadPlaylist(filename, maxAgeMillisecs);
	
					// Cancellation is checked before the result, so a cancelled request always
					// ends as CANCELLED_LOADING with an error broadcast, even if a playlist came
					// back.
					if (this.cancelled || 
							((this.loader != null) && this.loader.isCancelled()) ||
							((this.expander != null) && this.expander.isCancelled()))
					{
						this.setStatus(CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
					else if (newPlaylist != null)
					{
						// Playlist successfully loaded. Broadcast it.
						if (newPlaylist != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// The current playlist is replaced only on a successful load; a failed
							// load leaves the previous one.
							currentPlaylist = newPlaylist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							this.broadcastManager.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
						// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell these cases apart.
						notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						this.broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
				else
				{
					// A null or empty filename skips loading entirely and is reported as a load
					// error.
					this.setStatus(ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				
				String playlistId = null;
				// Expansion works on whatever the last load, expansion or setCurrentPlaylist
				// stored.
				Playlist targetPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (targetPlaylist != null)
				{
					playlistId = targetPlaylist.id;
					
		            // Each id is read with a default of 0, so all four array resource ids need to
		            // be supplied for getStringArray to find them.
		            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		            String filename = intent.getStringExtra(EXTRA_FILENAME);
		            // Saving needs both the flag and a filename other than empty; a null filename
		            // passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
		            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		            
		            // A cancel that arrived before expansion starts ends the request at once,
		            // without touching resources or currentPlaylist.
		            if (this.cancelled)
		            {
		            	expandedPlaylist = null;
		                
		                // Broadcast that expansion was cancelled.
		            	this.setStatus(CANCELLED_EXPANDING);
		            	this.broadcastError(null, targetPlaylist.id);
		            	return;
		            }
		            else
		            {
		            	if (targetPlaylist != null)
		            	{
	        				Resources res = this.getResources();
	        				if (res != null)
	        				{
	    						// The expander is built from the target's id and name and then
	    						// given its description, artwork, author and link, so the expanded
	    						// playlist keeps that metadata.
	    						this.expander = new Playlist.PlaylistExpander(targetPlaylist.id, targetPlaylist.name);
	    						if (this.expander != null)
	    						{
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
	    							
									this.expander.description = targetPlaylist.description;
									this.expander.artwork = targetPlaylist.artwork;
									this.expander.author = targetPlaylist.author;
									this.expander.link = targetPlaylist.link;
									// The four arrays are passed in the order files, titles,
									// descriptions, track types.
									Playlist.PlaylistExpander expanded = this.expander.expand(files, titles, descriptions, trackTypes);
									expandedPlaylist = expanded.build();
	    						}
	        				}
		            	}
		            }

		            // If the expansion was cancelled, say so and return.
		    		if ((this.expander != null) && this.expander.isCancelled())
		    		{
		                this.setStatus(CANCELLED_EXPANDING);
		                this.broadcastError(null, playlistId);
		    		}
		    		else if (expandedPlaylist != null)
		    		{
		            	// EXPANDED is recorded before AudioService is told and before the
		            	// broadcast goes out.
		            	this.setStatus(PlaylistStatus.EXPANDED);

		    			AudioService.onPlaylistExpanded(expandedPlaylist);
		    			
		    			// Playlist successfully expanded. Broadcast it.
		    			if (expandedPlaylist != null)
		    			{
		    				Intent expandedIntent = new Intent();
	    					expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	
	    					// From here on, a save writes the expanded playlist rather than the
	    					// one that was loaded.
	    					currentPlaylist = expandedPlaylist;
	    					expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	    					this.broadcastManager.sendBroadcast(expandedIntent);
		    			}
		    			
		            	// If we're supposed to save the playlist after expanding it then do that.
		            	if (saveAfterExpanding)
		            	{
		    				// savePlaylist sets its own SAVING and then SAVED or ERROR_SAVING
		    				// status, replacing EXPANDED.
		    				this.savePlaylist(expandedPlaylist, filename);
		            	}
		    		}
		    		else
		    		{
		    			this.setStatus(ERROR_EXPANDING);
		                this.broadcastError(null, playlistId);
		    		}
				}
				else
				{
				    // With no current playlist, playlistId is still null, so the error broadcast
				    // carries no playlist id extra.
				    this.setStatus(ERROR_EXPANDING);
	                this.broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// If there is no current playlist or no filename, savePlaylist turns this into
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// If the service is requested to be cancelled then record that fact in a member variable.
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// Runs on the main thread while a request may be running on the worker thread; the
				// worker sees the volatile flags after its current step.
				this.cancelled = true;
		        if (this.loader != null)
		        {
		            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		        }
		        
		    	if (this.expander != null)
		    	{
		    		this.expander.cancel();
		    	}
		    	
		    	// Stop the IntentService, causing all pending requests to be dropped.
		        this.stopSelf(); 
			}
		}
		
		// The super call still queues the cancel intent, which onHandleIntent then ignores.
		return(super.onStartCommand(intent, flags, startId));
	}
	
	static Playlist getCurrentPlaylist()
	{
		return(currentPlaylist);
	}
	
	static void setCurrentPlaylist(Playlist value)
	{
		currentPlaylist = value;
	}
	
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
        	this.setStatus(PlaylistStatus.SAVING);
        	
	        try
	        {
	        	// The new loader replaces the field, so onDestroy's cancel check applies to this
	        	// save loader and sees SAVING in status.
	        	this.loader = new Playlist.PlaylistLoader(playlist);
	        	if (this.loader == null)
	        	{
	        		return;
	        	}
	        	this.loader.save(this, filename);
	        	
	        	// If we get here then the playlist has been saved successfully. Broadcast that.
	        	this.setStatus(PlaylistStatus.SAVED);
	        	this.broadcastPlaylistSaved(filename);
	        	return;
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
		}

		// If we get here then there was an error saving the file so broadcast that.
    	this.setStatus(PlaylistStatus.ERROR_SAVING);
        // Reached on invalid arguments or an IOException; a null filename is left out of the error
        // broadcast.
        this.broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(savedIntent);
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		// Broadcast that there was a problem, along with the current status.
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra is whatever was set just before this call, which is how receivers learn
		// which kind of error occurred.
		errorIntent.putExtra(EXTRA_STATUS, this.status.name());
		// Null values are left out, so receivers see either a filename, a playlist id, or neither.
		if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		this.broadcastManager.sendBroadcast(errorIntent);
	}
}
