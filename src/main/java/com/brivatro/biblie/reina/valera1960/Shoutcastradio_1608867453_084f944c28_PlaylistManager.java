/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Progress is tracked as a PlaylistStatus that is kept in a field and also written to private
 * SharedPreferences, so other components can poll it through readStatus and the is... helpers.
 * Results go out as local broadcasts: loaded, not loaded, expanded, saved, or an error carrying
 * the status name. The last loaded or expanded playlist sits in a static field that expand and
 * save read, so they need an earlier successful load or a setCurrentPlaylist call. ACTION_CANCEL
 * is handled on the main thread in onStartCommand, which sets flags that the worker checks after
 * each long step.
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

public class Shoutcastradio_1608867453_084f944c28_PlaylistManager extends IntentService
{
	/**
	 * Prefix shared by the action and broadcast names; the extra keys use a different, shorter
	 * prefix.
	 */
	public static String getPrefix()
	{
		return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.";
	}
	
	public static final String ACTION_LOAD = getPrefix()+"action.LOAD";
	public static final String ACTION_EXPAND = getPrefix()+"action.EXPAND";
	public static final String ACTION_SAVE = getPrefix()+"action.SAVE";
	public static final String ACTION_CANCEL = getPrefix()+"action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = getPrefix()+"broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix()+"broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix()+"broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getPrefix()+"broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = getPrefix()+"broadcast.ERROR";
	
	public static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";
	
	public static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Default max age for ACTION_LOAD when the intent has no EXTRA_MAX_AGE_MILLISECS: 86,400,000
	 * ms is 24 hours.
	 */
	private static final long ONE_DAY_IN_MILLISECS = 86400000L;
	
	/**
	 * Static, so it outlives a single service instance; set by a successful load or expand and by
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Kept in fields so a cancel or onDestroy on the main thread can reach the load, save or
	 * expansion in progress.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	
	private LocalBroadcastManager broadcaster = null;
	
	/**
	 * Once set, it stays true for this service instance, so any load or expand that instance still
	 * handles reports cancelled.
	 */
	private volatile boolean cancelled = false;
	
	public Shoutcastradio_1608867453_084f944c28_PlaylistManager()
	{
		super("Shoutcastradio_1608867453_084f944c28_PlaylistManager");
	}
	
	/**
	 * Max age 0 turns off the staleness check in loadPlaylist, so a saved copy of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent load = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608867453_084f944c28_PlaylistManager.class);
		
		load.putExtra(EXTRA_FILENAME, filename);
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		
		return load;
	}
	
	/**
	 * Returns a playlist only when the loader finished without being cancelled or failing and the
	 * data is young enough; otherwise it returns null with status STALE, NOT_FOUND or
	 * ERROR_LOADING. A cancelled loader leaves the status at LOADING, and the caller then reports
	 * the cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if( loader != null )
		{
			try
			{
				long queryTime = System.currentTimeMillis();
				
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// for NOT_FOUND to be reported separately.
				loader.load(Shoutcastradio_1608867453_084f944c28_PlaylistManager.this, filename);
				
				if( !loader.isCancelled() && !loader.isFailed() )
				{
					long ageMillisecs = queryTime - loader.timestamp;
					// Example: with max age 86,400,000 and data stamped 90,000,000 ms before
					// queryTime, the age exceeds the limit and the result is STALE. A negative age
					// (timestamp in the future) is also stale, and a max age of 0 or less skips
					// the check.
					if( maxAgeMillisecs>0 && (ageMillisecs<0 || ageMillisecs>maxAgeMillisecs) )
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.createPlaylist(Shoutcastradio_1608867453_084f944c28_PlaylistManager.this);
						
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService hears of the playlist before onHandleIntent sends the
						// LOADED broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if( loader.isFailed() )
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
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
	 * Reads the stored status rather than the field, so it works from any component; it gives
	 * UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException for a stored name
	 * that is not in the enum.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences shePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if( shePrefs!=null && shePrefs.contains(PREF_STATUS) )
		{
			String statusStr = shePrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Needs a non-null playlist and a non-empty filename; bad input or an IOException ends in
	 * ERROR_SAVING and an error broadcast carrying the filename, which may be null.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if( playlist!=null && filename!=null && !"".equals(filename) )
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			
			if( loader != null )
			{
				try
				{
					loader.save(Shoutcastradio_1608867453_084f944c28_PlaylistManager.this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					broadcastSaved(filename);
					
					// Returning here skips the error path below.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Each change is written through to preferences so readStatus callers see it.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		storeStatus(PREF_STATUS, status);
	}
	
	private void broadcastSaved(String filename)
	{
		Intent reply = new Intent();
		
		reply.setAction(BROADCAST_PLAYLIST_SAVED);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		
		reply.putExtra(EXTRA_FILENAME, filename);
		
		broadcaster.sendBroadcast(reply);
	}
	
	private void storeStatus(String key, PlaylistStatus status)
	{
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if( sharedPrefs!=null )
		{
			SharedPreferences.Editor shePrefsEd = sharedPrefs.edit();
			
			if( shePrefsEd != null )
			{
				shePrefsEd.putString(key, status.name());
				// commit writes synchronously, so the stored status is current before the next
				// step runs.
				shePrefsEd.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistID)
	{
		Intent reply = new Intent();
		
		reply.setAction(BROADCAST_ERROR);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Carries the current status name so receivers can tell not-found, error and cancelled
		// cases apart.
		reply.putExtra(EXTRA_STATUS, status.name());
		
		if( filename!=null )
		{
			reply.putExtra(EXTRA_FILENAME, filename);
		}
		
		if( playlistID!=null )
		{
			reply.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		
		broadcaster.sendBroadcast(reply);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Like its neighbours, this reads the stored status, so it reflects whichever service instance
	 * wrote last.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// The broadcast methods use this, so they depend on onCreate having run.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, because the loader is also used for saving; a
		// pending or running load is marked cancelled, and an active expansion is cancelled in
		// every case.
		if( status != PlaylistStatus.SAVING )
		{
			if( loader != null && (loader.isPending() || loader.isRunning()) )
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if( expander != null && (expander.isPending() || expander.isRunning()) )
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so a cancel reaches the loader and
		// expander while the worker is busy. The queued CANCEL intent later does nothing in
		// onHandleIntent, and stopSelf ends the service through onDestroy.
		if( intent != null )
		{
			String action = intent.getAction();

			if( ACTION_CANCEL.equals(action) )
			{
				cancelled = true;
				
				if( loader != null )
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if( expander != null )
				{
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if( intent != null )
		{
			final String action = intent.getAction();
			
			if( ACTION_LOAD.equals(action) )
			{
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent; createLoadIntent
				// always sends 0.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECS);
				
				// A missing or empty filename fails before any load and is reported as an error,
				// not as NOT_LOADED.
				if( filename==null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Checked after the load returns because a cancel can arrive during it; a cancel
				// overrides even a successful result.
				if( cancelled || (loader!=null && loader.isCancelled()) || (expander!=null && expander.isCancelled()) )
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if( playlist != null )
				{
					if( playlist != null )
					{
						Intent reply = new Intent();
						
						reply.setAction(BROADCAST_PLAYLIST_LOADED);
						reply.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Stored before the broadcast so that receivers calling getCurrentPlaylist
						// see the new playlist.
						currentPlaylist = playlist;
						
						reply.putExtra(EXTRA_FILENAME, filename);
						reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcaster.sendBroadcast(reply);
					}
				}
				else
				{
					// A null result without a cancel is reported with the status left by
					// loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
					Intent reply = new Intent();
					
					reply.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					reply.addCategory(Intent.CATEGORY_DEFAULT);
					
					reply.putExtra(EXTRA_STATUS, status.name());
					reply.putExtra(EXTRA_FILENAME, filename);

					broadcaster.sendBroadcast(reply);
				}
			}
			else if( ACTION_EXPAND.equals(action) )
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on the stored playlist; with none stored, it fails at once with
				// ERROR_EXPANDING.
				Playlist playlist = currentPlaylist;
				String playlistID = null;
				
				int filesResID = 0;
				int titlesResID = 0;
				int descriptionsResID = 0;
				int trackTypesResID = 0;
				
				String filename = null;
				
				boolean saveAfterExpanding = false;
				
				if( playlist != null )
				{
					playlistID = playlist.id;
					
					filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename still passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				if( cancelled )
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
					
					return;
				}
				else if( playlist != null )
				{
					Resources resources = getResources();
					
					if( resources != null )
					{
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						
						if( expander != null )
						{
							// The resource IDs default to 0 when their extras are absent;
							// getStringArray throws Resources.NotFoundException for an ID it
							// cannot find.
							String[] files = resources.getStringArray(filesResID);
							String[] titles = resources.getStringArray(titlesResID);
							String[] descriptions = resources.getStringArray(descriptionsResID);
							String[] trackTypes = resources.getStringArray(trackTypesResID);
							
							expander.description = playlist.description;
							expander.artist = playlist.artist;
							expander.genre = playlist.genre;
							
							// The four parallel arrays build a new playlist that carries the
							// original id, name, description, artist and genre, and it replaces
							// the old one.
							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
						else
						{
							playlist = null;
						}
					}
					else
					{
						playlist = null;
					}
				}
				
				// The expander can be cancelled from onStartCommand or onDestroy while expand
				// runs.
				if( expander!=null && expander.isCancelled() )
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
					return;
				}
				
				if( playlist != null )
				{
					// Order: AudioService is notified, then the stored playlist is replaced and
					// EXPANDED is broadcast, then the optional save runs, so its broadcast comes
					// after EXPANDED.
					setStatus(PlaylistStatus.EXPANDED);

					AudioService.onPlaylistExpanded(playlist);
					
					if( playlist != null )
					{
						Intent reply = new Intent();
						
						reply.setAction(BROADCAST_PLAYLIST_EXPANDED);
						reply.addCategory(Intent.CATEGORY_DEFAULT);
						
						currentPlaylist = playlist;
						
						reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcaster.sendBroadcast(reply);
					}
					
					if( saveAfterExpanding )
					{
						savePlaylist(playlist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			}
			else if( ACTION_SAVE.equals(action) )
			{
				// SAVING is set before the playlist is checked, so onDestroy leaves the loader
				// alone; if no playlist is stored, the save ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}
			else if( ACTION_CANCEL.equals(action) )
			{
				// cancellation is handled in onStartCommand
			}
		}
	}
}
