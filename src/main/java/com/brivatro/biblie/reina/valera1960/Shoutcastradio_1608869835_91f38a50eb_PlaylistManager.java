/*
 * Runs playlist work on a background IntentService queue: LOAD reads a stored file and checks its
 * age, EXPAND turns the current playlist plus four string-array resources into a fuller playlist,
 * and SAVE writes the current playlist back out. Each result goes out as a LocalBroadcastManager
 * broadcast on one of the BROADCAST_ actions. A new playlist is also handed to AudioService and
 * kept in the static currentPlaylist, which later EXPAND and SAVE requests work on. CANCEL is
 * acted on in onStartCommand on the main thread, by flagging the service and the live loader or
 * expander, so a LOAD or EXPAND already running on the worker can see it. onCreate must run before
 * any broadcast, because it sets broadcastManager.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistExpander;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. Each
 * step's status is also saved to shared preferences, so the static is... methods can read it
 * without a service instance.
 */
public class Shoutcastradio_1608869835_91f38a50eb_PlaylistManager extends IntentService
{
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader for the current LOAD, or for a save once savePlaylist replaces it.
	 * onStartCommand and onDestroy mark it cancelled by setting its state field directly.
	 */
	private volatile PlaylistLoader playlistLoader;
	/**
	 * Created fresh for each EXPAND. LOAD also checks it after loading when it decides whether the
	 * load was cancelled.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by CANCEL in onStartCommand. LOAD reads it after loading and EXPAND reads it before
	 * any resource is touched.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives one service instance. A load or expand sets it, and SAVE and
	 * EXPAND read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set in onCreate. Every broadcast method uses it without a null check, so no broadcast may be
	 * sent before onCreate has run.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * onHandleIntent and onStartCommand compare the intent's action to these strings exactly. An
	 * intent with any other action does nothing.
	 */
	public static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.action.CANCEL";
	/**
	 * Extra keys are shared by request intents and result broadcasts. FILENAME, STATUS and
	 * PLAYLIST_ID are written into broadcasts, and the rest are read only from requests.
	 */
	public static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Results go out through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
	 * registered in this process for these actions get them.
	 */
	public static final String BROADCAST_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	/**
	 * PLAYLIST_NOT_LOADED is sent when a load finished without a playlist. ERROR covers bad input,
	 * cancellation, and failed expands or saves, with the reason in EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";	

	/**
	 * setStatus stores the status name under this key, and getStatus reads the same key from the
	 * same preferences file.
	 */
	static final String PREF_STATUS = "STATUS";
	
	public Shoutcastradio_1608869835_91f38a50eb_PlaylistManager() 
	{
		// IntentService uses this string to name the worker thread that runs onHandleIntent.
		super("Shoutcastradio_1608869835_91f38a50eb_PlaylistManager");
	}

	/**
	 * Only builds the intent. The caller still has to start the service with it.
	 */
	static Intent createLoadIntent(final Context context,
			final String filename) 
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
   		// A max age of 0 turns off the age check in loadPlaylistFile, so this intent loads the
   		// file however old it is.
   		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
    	return intent;
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, or the loader was cancelled or
	 * failed. Status becomes FRESH only when a playlist is returned.
	 */
	private Playlist loadPlaylistFile(final String filename, final long maxAgeMilliSecs) 
	{
		Playlist playlist = null;
		// Replacing the field makes this load the one that a CANCEL or onDestroy acts on from here
		// on.
		this.playlistLoader = new PlaylistLoader();
		final PlaylistLoader loader = this.playlistLoader;
		if (loader != null)
		{
			try 
			{
				// Taken before load so the time spent loading does not count toward the age.
				final long now = System.currentTimeMillis();
				// A cancel during load shows up afterwards as isCancelled, not as an exception. No
				// status is set here in that case, null is returned, and onHandleIntent then
				// reports CANCELLED_LOADING.
				this.playlistLoader.load(this, filename);
				if (!this.playlistLoader.isCancelled() && !this.playlistLoader.isFailed())
				{
					final long age = now - this.playlistLoader.timestamp;
					// Example: maxAge is one day and the timestamp is one hour before now, so age
					// is 3600000 ms and the playlist is fresh. A timestamp later than now gives a
					// negative age, which counts as stale.
					if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs))
					{
						// createPlaylist runs only after the age test passes. AudioService hears
						// about the playlist before onHandleIntent broadcasts it.
						playlist = this.playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (this.playlistLoader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} 
			catch (FileNotFoundException e) 
			{
				// FileNotFoundException extends IOException, so it has to be caught first for a
				// missing file to be reported as NOT_FOUND rather than ERROR_LOADING.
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
	 * Any component holding a ContextWrapper can call this. It returns UNKNOWN until some status
	 * has been stored.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The stored value is always written with name() in savePreference, so valueOf gets back a
		// PlaylistStatus name.
		final SharedPreferences prefs = context.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * Returns the start shared by the ACTION_ strings and BROADCAST_PREFIX, ending in a dot. The
	 * actions add action.NAME after it, and broadcasts add broadcast.NAME.
	 */
	public static String getPrefix()
	{
		return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager.";
	}
	
	/**
	 * Replaces the playlist that the next EXPAND or SAVE works on. The stored status does not
	 * change and no broadcast is sent.
	 */
	static void setCurrentPlaylist(final Playlist playlist)
	{
		Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.currentPlaylist = playlist;
	}
	
	private void savePlaylist(final Playlist playlist, 
			final String filename) 
	{
		// Every path that doesn't reach SAVED ends as ERROR_SAVING with an error broadcast. That
		// includes a null playlist, a null or empty filename, and an IOException.
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// From here playlistLoader is the saver. A CANCEL during the save marks this saver,
			// but onDestroy leaves it alone because status is SAVING.
			this.playlistLoader = new PlaylistLoader(playlist);
			final PlaylistLoader loader = this.playlistLoader;
			if (loader == null)
				return;
			try 
			{
				this.playlistLoader.save(this, filename);
				saved = true;
				// SAVED is stored before the broadcast is sent, so a receiver that calls getStatus
				// sees SAVED.
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			// filename can be null here, and broadcastError then leaves the FILENAME extra out.
			broadcastError(filename, null);
		}
	}

	/**
	 * commit() writes synchronously, so getStatus from another component sees the new value once
	 * this returns.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		// broadcasts read the field, while the static getStatus helpers read the stored copy.
		this.status = status;
		savePreference(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(final String filename) 
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
	    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	this.broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void savePreference(final String key,
			final PlaylistStatus value) 
	{
		final SharedPreferences prefs = getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869835_91f38a50eb.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
            	// getStatus passes this name to valueOf. If a PlaylistStatus constant is renamed,
            	// an old stored value makes valueOf throw IllegalArgumentException there.
            	editor.putString(key, value.name());
            	editor.commit();
            }
		}
	}
	
	private void broadcastError(final String filename, final String playlistId) 
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
	    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    // Reports the current status, so callers must call setStatus before broadcastError.
	    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	    // Only EXPAND errors pass a playlist id. LOAD and SAVE errors pass the filename instead.
	    if (filename != null)
	    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	    if (playlistId != null)
	    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	this.broadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() 
	{
		return Shoutcastradio_1608869835_91f38a50eb_PlaylistManager.currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context) 
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * True only while loading or expanding. SAVING is not counted.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) 
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts here as well as SAVING, because an EXPAND with EXTRA_SAVE_AFTER_EXPANDING
	 * goes on to save.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) 
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
	
	@Override
	public void onDestroy()
    {
		// The loader is left alone while saving. Otherwise a pending or running load or expand is
		// marked cancelled before the service goes away.
		if (this.status != PlaylistStatus.SAVING
				&& this.playlistLoader != null
				&& (this.playlistLoader.isRunning() || this.playlistLoader.isPending()))
			this.playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
		// The expander is stopped through its cancel method, while the loader has its state field
		// set directly.
		if (this.playlistExpander != null
				&& (this.playlistExpander.isRunning() || this.playlistExpander.isPending()))
			this.playlistExpander.cancel();
		super.onDestroy();
    }
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) 
			{
				// LOADING is stored before the filename is checked, so getStatus reports it
				// briefly even for a request that fails at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no max-age extra, a playlist older than one day counts as stale.
				// createLoadIntent always passes 0, which disables the check.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
	    		if (filename != null && !"".equals(filename))
	    		{
					final Playlist playlist = loadPlaylistFile(filename, maxAge);
					// Cancellation can come from the CANCEL flag, the loader or the expander. Any
					// one of them turns the result into CANCELLED_LOADING.
					if (!this.cancelled
							&& (this.playlistLoader == null || !this.playlistLoader.isCancelled())
							&& (this.playlistExpander == null || !this.playlistExpander.isCancelled()))
					{	
						if (playlist != null)
						{
							if (playlist != null)
							{
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							    // Assigned before the intent is handed to broadcastManager.
							    currentPlaylist = playlist;
							    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						    	this.broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						    // Here status is STALE, NOT_FOUND or ERROR_LOADING as set by
						    // loadPlaylistFile. A loader that failed without an exception gives
						    // ERROR_LOADING.
						    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					    	this.broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// This also covers a load that had already stored FRESH and handed its
						// playlist to AudioService. That playlist is not put in currentPlaylist
						// and is not broadcast.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
	    		}
	    		else
	    		{
	    			// A missing or empty filename never reaches loadPlaylistFile. A null filename
	    			// leaves the FILENAME extra out of the error broadcast, and an empty one is
	    			// sent as it is.
	    			setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
	    		}
		    } 
		    else if (ACTION_EXPAND.equals(action)) 
			{
		    	// The branch uses currentPlaylist as left by an earlier LOAD, EXPAND or
		    	// setCurrentPlaylist. With none, it ends as ERROR_EXPANDING and the broadcast
		    	// carries no ids.
		    	setStatus(PlaylistStatus.EXPANDING);
		    	final Playlist sourcePlaylist = currentPlaylist;
		    	if (sourcePlaylist != null)
		    	{
			    	final String playlistId = sourcePlaylist.id;
		    		// All four resource ids must be supplied. The default 0 is not a valid
		    		// resource id, and getStringArray throws Resources.NotFoundException for it.
		    		final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    		final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    		final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    		final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		    		// Saving needs the extra set to true and a filename that is not empty.
		    		// savePlaylist also rejects a null filename.
		    		final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    		Playlist expandedPlaylist = null;
					if (!this.cancelled)
					{
						if (sourcePlaylist != null)
						{
							final Resources res = getResources();
							if (res != null)
							{
								// Replacing the field lets CANCEL and onDestroy reach this
								// expansion. The expander starts from the source id and name, and
								// the description is copied across before expand runs.
								this.playlistExpander = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
								final PlaylistExpander expander = this.playlistExpander;
								if (expander != null)
								{
									final String[] filesArray = res.getStringArray(filesId);
									final String[] titlesArray = res.getStringArray(titlesId);
									final String[] descriptionsArray = res.getStringArray(descriptionsId);
									final String[] trackTypesArray = res.getStringArray(trackTypesId);
									expander.description = sourcePlaylist.description;
									// expand returns an object whose build() gives the new
									// playlist. If nothing is built, the else branch below reports
									// ERROR_EXPANDING.
									expandedPlaylist = expander.expand(filesArray, 
												titlesArray, 
												descriptionsArray, 
												trackTypesArray)
												.build();
								}
							}
						}
					}
					else
					{
						// A cancel seen before any work is done: no expander is created and the
						// source playlist's id is reported.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					}
					// This is checked after expand returns. A cancel that arrives during expansion
					// is therefore reported as CANCELLED_EXPANDING even if a playlist was built.
					if (this.playlistExpander != null && this.playlistExpander.isCancelled())
					{
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						// EXPANDED is stored and AudioService is told before currentPlaylist is
						// replaced in the broadcast block below.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null)
						{
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						    currentPlaylist = expandedPlaylist;
					    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					    	this.broadcastManager.sendBroadcast(broadcastIntent);
						}		    						    	
						// The save runs after EXPANDED is reported, and moves status on to SAVING
						// and then SAVED or ERROR_SAVING.
						if (save)
			    			savePlaylist(expandedPlaylist, filename);
					}
					else
					{
			    		// Reached when no cancel was seen but no playlist was built.
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError(null, playlistId);
					}
		    	}
		    	else
				{
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
				}
		    } 
			else if (ACTION_SAVE.equals(action)) 
			{
				// SAVING is stored here and again inside savePlaylist. A null currentPlaylist or a
				// missing filename ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
    			savePlaylist(currentPlaylist, filename);
		    } 
			else if (ACTION_CANCEL.equals(action)) 
			{
				// Cancelling is handled in onStartCommand
		    }
		}
	}

	@Override
	public int onStartCommand (final Intent intent,
					final int flags,
					final int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) 
			{
				// onStartCommand runs on the main thread before the intent is queued. That lets
				// CANCEL reach a load or expand already running on the worker thread. The flag
				// stays set for the rest of this service instance.
				this.cancelled = true;
				if (this.playlistLoader != null)
					this.playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
				if (this.playlistExpander != null)
					this.playlistExpander.cancel();
				// stopSelf asks the system to stop the service, which leads to onDestroy.
				stopSelf();
		    }
		}
		// super.onStartCommand still queues the CANCEL intent, and onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
