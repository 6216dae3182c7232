/*
 * Runs playlist jobs as an IntentService. Requests queue LOAD, EXPAND, SAVE or CANCEL intents, and
 * onHandleIntent handles them one at a time on the worker thread. LOAD reads a file through
 * Playlist.PlaylistLoader and checks the file's age. EXPAND builds a new playlist from
 * currentPlaylist and four string-array resources, and may save it afterwards. SAVE writes
 * currentPlaylist to a file. Each step stores a PlaylistStatus in private SharedPreferences, which
 * the static status helpers read, and reports its result as a local broadcast; CANCEL is acted on
 * in onStartCommand.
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
 * Loads, expands and saves playlists on a worker thread and reports
 * the results through local broadcasts.
 */
public class Shoutcastradio_1608870165_9db95bcd19_PlaylistManager extends IntentService
{
	// Worker thread name
	private static final String TAG = "Shoutcastradio_1608870165_9db95bcd19_PlaylistManager";

	// SharedPreferences keys
	private final static String PLAYLIST_MANAGER_PREF_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager";
	/**
	 * The status is stored as the enum constant's name and read back with valueOf. Renaming or
	 * removing a constant makes readStatus throw IllegalArgumentException for a value that is
	 * already stored.
	 */
	private final static String PLAYLIST_MANAGER_STATUS_KEY = "STATUS";

	// Intent actions
	private static final String ACTION_BASE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.";
	/**
	 * Every action starts with ACTION_BASE, which getActionPrefix exposes so other components can
	 * match these actions by prefix.
	 */
	private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
	/**
	 * EXPAND works on the static currentPlaylist, so a LOAD, an earlier EXPAND or
	 * setCurrentPlaylist must come first; without a current playlist the job ends in
	 * ERROR_EXPANDING with an ERROR broadcast that has neither filename nor id.
	 */
	private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
	/**
	 * SAVE writes currentPlaylist under the FILENAME extra, and a null playlist or a null or empty
	 * name ends in ERROR_SAVING.
	 */
	private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
	/**
	 * CANCEL does its work in onStartCommand before the intent is queued, so it can interrupt a
	 * job that is already running; when it later reaches onHandleIntent it does nothing.
	 */
	private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

	// Broadcast intent actions
	private static final String ACTION_BROADCAST_BASE = ACTION_BASE + "broadcast.";
	/**
	 * Every result broadcast is sent through LocalBroadcastManager with CATEGORY_DEFAULT, so
	 * receivers live in this process only.
	 */
	private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_BASE + "PLAYLIST_LOADED";
	/**
	 * Sent when loadPlaylist returns null and no cancellation was seen; it carries the STATUS and
	 * FILENAME extras.
	 */
	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
	/**
	 * Carries only the PLAYLIST_ID extra, taken from the expanded playlist.
	 */
	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_BASE + "PLAYLIST_EXPANDED";
	/**
	 * Carries the FILENAME extra of the file that was written.
	 */
	private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_BASE + "PLAYLIST_SAVED";
	/**
	 * Shared by missing filenames, save failures, a missing source playlist, failed expands and
	 * cancellations; receivers tell them apart by the STATUS extra, and FILENAME or PLAYLIST_ID is
	 * present only when the failing path knows it.
	 */
	private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_BASE + "ERROR";

	// Default max age of a cached playlist (1 day)
	private final static long DEFAULT_MAX_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000L;

	// Extras
	private static final String EXTRA_BASE = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
	/**
	 * The EXPAND handler reads the four resource ids with a default of 0 and passes them to
	 * getStringArray. Callers must supply all four, because 0 is never a valid resource id.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
	/**
	 * The titles, descriptions and track types ids below are read the same way as this one, with
	 * the same default of 0.
	 */
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
	/**
	 * Defaults to false when absent, and is ignored when FILENAME is the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
	/**
	 * Read by the LOAD, EXPAND and SAVE handlers, and also set on the LOADED, NOT_LOADED, SAVED
	 * and ERROR broadcasts.
	 */
	private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
	/**
	 * If this extra is missing, the LOAD handler falls back to one day (86,400,000 ms).
	 * createLoadIntent always puts 0, which accepts a file of any age.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
	/**
	 * Only set on outgoing broadcasts; no request handler reads this extra.
	 */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
	/**
	 * Holds a PlaylistStatus name as written by name(), so a receiver can turn it back into the
	 * enum with PlaylistStatus.valueOf.
	 */
	private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";

	// Current playlist
	private static Playlist currentPlaylist;

	// Sends local broadcast intents
	private LocalBroadcastManager broadcaster;

	// Playlist Status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This flag is set on the main thread in onStartCommand and read on the worker thread, hence
	 * volatile. Nothing in this class clears it, so it stays set for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;

	// Playlist Loader
	private volatile Playlist.PlaylistLoader loader;

	// Playlist Expander
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Creates the service with a named worker thread.
	 */
	public Shoutcastradio_1608870165_9db95bcd19_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super(TAG);
	}

	// Load Intent
	static Intent createLoadIntent(Context context, String filename)
	{
		// Create an intent to load the playlist file
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.class);
		// The filename must be non-empty, or the LOAD handler reports ERROR_LOADING.
		intent.putExtra(EXTRA_FILENAME, filename);

		// Set desired max age of file (zero or negative means age is not important)
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		// Return the intent
		return intent;
	}

	// Load playlist
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		// Returns null if loading was cancelled, failed, stale or not found, or if an IOException
		// was thrown.
		Playlist newPlaylist = null;

		// Initialize the playlist Loader
		loader = new Playlist.PlaylistLoader();

		// When the loader ends cancelled without failing, no status is written in this block, so
		// the stored status stays LOADING until onHandleIntent records CANCELLED_LOADING.
		if (loader != null)
		{
			// Every outcome below goes through setStatus, which updates the field and persists the
			// value; the caller relies on the field for its NOT_LOADED broadcast.
			PlaylistStatus loadStatus;

			// The time is taken before reading, so read time does not add to the age. Example:
			// with a max age of 86,400,000 ms, a file modified 23 h earlier is FRESH and one
			// modified 25 h earlier is STALE. A future modification time gives a negative age,
			// which is STALE unless maxAgeMillis <= 0.
			try
			{
				// Get the current time
				long currentTime = System.currentTimeMillis();

				// Read playlist headers & items from the file
				loader.load(this, filename);

				// Verify that the headers and items are loaded successfully
				if (!loader.isCancelled() && !loader.isFailed())
				{
					// Get the age of the file (current time minus file's last modified time)
					long fileAge = currentTime - loader.timestamp;

					// Compare against threshold (if >0, this is a maximum age)
					if ((maxAgeMillis <= 0) || ((fileAge >= 0) && (fileAge <= maxAgeMillis)))
					{
						// Decode the loaded headers and items and create a Playlist
						newPlaylist = loader.createPlaylist(this);

						// Set status to FRESH
						loadStatus = PlaylistStatus.FRESH;
						// FRESH is persisted before AudioService is told about the new playlist.
						setStatus(loadStatus);

						// Notify the AudioService that a new playlist has been loaded
						AudioService.onPlaylistLoaded(newPlaylist);
					}
					else
					{
						// Set status to STALE
						loadStatus = PlaylistStatus.STALE;
						// A stale file yields null, so the caller broadcasts PLAYLIST_NOT_LOADED
						// with status STALE.
						setStatus(loadStatus);
					}
				}
				else if (loader.isFailed())
				{
					// Set status to ERROR_LOADING
					loadStatus = PlaylistStatus.ERROR_LOADING;
					// A loader that reports failure without throwing is treated like an
					// IOException: ERROR_LOADING and a null result.
					setStatus(loadStatus);
				}
			}
			catch (FileNotFoundException e)
			{
				// Set status to NOT_FOUND
				loadStatus = PlaylistStatus.NOT_FOUND;
				// This catch must stay before the IOException catch because FileNotFoundException
				// is its subclass.
				setStatus(loadStatus);
			}
			catch (IOException e)
			{
				// Print the exception stack trace
				e.printStackTrace();

				// Set status to ERROR_LOADING
				loadStatus = PlaylistStatus.ERROR_LOADING;
				// Any other IOException thrown inside the try ends here with ERROR_LOADING and a
				// null result.
				setStatus(loadStatus);
			}
		}

		// Non-null only on the FRESH path. Each null result except cancellation has already
		// written STALE, NOT_FOUND or ERROR_LOADING, and onHandleIntent broadcasts that status.
		return newPlaylist;
	}

	// Get the status of the playlist
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		// Default is UNKNOWN
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		// Reads the persisted value, so callers outside the service see the last status written,
		// even after the service has stopped.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// Do we contain the key
			if (prefs.contains(PLAYLIST_MANAGER_STATUS_KEY))
			{
				// Get a string representing the status
				String status = prefs.getString(PLAYLIST_MANAGER_STATUS_KEY, PlaylistStatus.UNKNOWN.name());

				// Parse the status from the string
				playlistStatus = PlaylistStatus.valueOf(status);
			}
		}

		// Returns UNKNOWN when no status has been written yet.
		return playlistStatus;
	}

	// Get the action prefix
	public static String getActionPrefix()
	{
		// The base ends with a dot and is also the start of the broadcast actions, so a receiver
		// can test action.startsWith(getActionPrefix()) to match both requests and results.
		return ACTION_BASE;
	}

	// Set the current playlist
	static void setCurrentPlaylist(Playlist playlist)
	{
		// The field is static: it is shared by all service instances and outlives a destroyed
		// service in the same process.
		currentPlaylist = playlist;
	}

	// Save the specified playlist
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Do we have valid parameters
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			// Set status to SAVING
			PlaylistStatus saveStatus = PlaylistStatus.SAVING;
			// SAVING is set here as well as in the SAVE handler, so a save after an expand moves
			// the status from EXPANDED to SAVING.
			setStatus(saveStatus);

			// Create a playlist loader for the specified playlist
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null)
			{
				return;
			}

			// The loader field now wraps the playlist being saved, replacing any loader left from
			// a LOAD. A CANCEL that arrives now sets this loader's state, while onDestroy leaves
			// it alone because the status is SAVING.
			try
			{
				// Save the playlist object to a file
				loader.save(this, filename);

				// Set status to SAVED
				saveStatus = PlaylistStatus.SAVED;
				// SAVED is persisted before the broadcast, so a receiver that calls readStatus on
				// receipt sees it.
				setStatus(saveStatus);

				// Notify the user that playlist has been saved successfully
				broadcastPlaylistSaved(filename);
				// Returning here skips the ERROR_SAVING path below.
				return;
			}
			catch (IOException e)
			{
				// On a write failure, execution falls through to ERROR_SAVING and an error
				// broadcast.
				e.printStackTrace();
			}
		}

		// Set status to ERROR_SAVING
		PlaylistStatus saveStatus = PlaylistStatus.ERROR_SAVING;
		// Reached for a null playlist, a null or empty filename, or a failed write.
		setStatus(saveStatus);

		// Notify the user that playlist was not saved successfully
		broadcastError(filename, null);
	}

	// Set the status of the playlist to the provided enum
	private void setStatus(PlaylistStatus newStatus)
	{
		// Update member variable
		status = newStatus;

		// Write status to preferences
		writeStatus(PLAYLIST_MANAGER_STATUS_KEY, status);
	}

	// Broadcast the PLAYLIST_SAVED's intent
	private void broadcastPlaylistSaved(String filename)
	{
		// Broadcast the local PLAYLIST_SAVED's intent
		Intent intent = new Intent();
		// Unlike the ERROR broadcast, this one carries no STATUS extra; the action alone signals
		// success.
		intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		// Because the intent carries a category, a receiver's IntentFilter must list
		// CATEGORY_DEFAULT, since filter matching requires every category of the intent to appear
		// in the filter.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		// Send the broadcast intent
		broadcaster.sendBroadcast(intent);
	}

	// Write playlist status to preferences
	private void writeStatus(String prefKey, PlaylistStatus status)
	{
		// Get the shared preferences for this context
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREF_NAME, Context.MODE_PRIVATE);
		// The preferences name and key must match the ones readStatus uses, or the helpers would
		// read a different store and always report UNKNOWN.
		if (prefs != null)
		{
			// Get the preferences editor
			SharedPreferences.Editor editor = prefs.edit();
			// commit() writes synchronously on the worker thread, so readStatus sees the new value
			// as soon as this returns.
			if (editor != null)
			{
				// Store the status name
				editor.putString(prefKey, status.name());

				// Commit the change
				editor.commit();
			}
		}
	}

	// Notify the user of an error by broadcasting an intent
	private void broadcastError(String filename, String playlistId)
	{
		// Create an intent used to broadcast an error message
		Intent errorIntent = new Intent();
		// broadcaster is non-null here because onCreate runs before any intent reaches
		// onHandleIntent, and every caller of this method runs there.
		errorIntent.setAction(ACTION_BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The broadcast carries the status at send time, so setStatus must be called before
		// broadcastError.
		errorIntent.putExtra(EXTRA_STATUS, status.name());

		// Do we have a filename
		if (filename != null)
		{
			// Set the FILENAME extra
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}

		// Do we have a playlist Id
		if (playlistId != null)
		{
			// Set the PLAYLIST_ID extra
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		// Send the error intent
		broadcaster.sendBroadcast(errorIntent);
	}

	// Get the current Playlist
	static Playlist getCurrentPlaylist()
	{
		// Null until a load or expand succeeds or setCurrentPlaylist is called.
		return currentPlaylist;
	}

	// Is the playlist currently being expanded?
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		// Read status from preferences, and check if it matches EXPANDING
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	// Is the playlist currently being loaded or expanded?
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		// Read status from preferences, and save the result
		PlaylistStatus status = readStatus(contextWrapper);

		// Check if status matches LOADING or EXPANDING
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	// Is the playlist currently being saved or expanded?
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		// Read status from preferences, and save the result
		PlaylistStatus status = readStatus(contextWrapper);

		// Check if status matches SAVING or EXPANDING
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * The broadcaster is set here, before any intent reaches onHandleIntent.
	 */
	@Override
	public void onCreate()
	{
		// super.onCreate starts the IntentService worker thread that later delivers intents to
		// onHandleIntent.
		super.onCreate();

		// Get a Broadcast Manager instance
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader is not cancelled while SAVING, so a file write in progress can finish.
	 */
	@Override
	public void onDestroy()
	{
		// Cancel the playlist loader if it is running,
		// unless we are in the middle of saving to file
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
		{
			// Set the state to cancelled
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// Is the playlist expander running?
		if ((expander != null) && (expander.isRunning() || expander.isPending()))
		{
			// The expander is running, must interrupt it
			expander.cancel();
		}

		// super.onDestroy stops the worker's looper, so intents still queued are dropped; the
		// cancel steps above reach only the job already running.
		super.onDestroy();
	}

	/**
	 * Handles the LOAD, EXPAND and SAVE requests on the worker thread.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(android.content.Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Null intents are ignored.
		if (intent != null)
		{
			// Actions are compared with equals against the constants, so an intent with a null or
			// unknown action matches no branch and does nothing.
			String action = intent.getAction();

			// Load playlist from file
			if (ACTION_LOAD.equals(action))
			{
				// If we're successful, a PLAYLIST_LOADED's intent is sent;
				// otherwise, a PLAYLIST_NOT_LOADED's intent is sent
				String filename;

				// Set status to LOADING
				PlaylistStatus loadStatus = PlaylistStatus.LOADING;
				// LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(loadStatus);

				// Get the filename
				filename = intent.getStringExtra(EXTRA_FILENAME);

				// Get the maximum age
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				// Verify that we have a valid filename
				if (filename != null && !"".equals(filename))
				{
					// Load playlist from filename
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Check if we've been cancelled during load
					if (cancelled || ((loader != null) && loader.isCancelled())
									|| ((expander != null) && expander.isCancelled()))
					{
						// Set status to CANCELLED_LOADING
						loadStatus = PlaylistStatus.CANCELLED_LOADING;
						// Cancellation wins even if a playlist was loaded. In that case
						// AudioService was already notified inside loadPlaylist.
						setStatus(loadStatus);

						// Notify the user that loading was interrupted
						broadcastError(filename, null);
						// Returning here skips both the LOADED and NOT_LOADED broadcasts, so
						// listeners see only the ERROR with status CANCELLED_LOADING. Because the
						// expander check reads the field, an expander cancelled during an earlier
						// job also marks this load as cancelled.
						return;
					}

					// Were loaded successfully
					if (playlist != null)
					{
						// Broadcast the playlist loaded message
						if (playlist != null)
						{
							// Broadcast an intent indicating that we have loaded a playlist
							Intent loadedIntent = new Intent();
							// currentPlaylist is replaced before sending, so receivers calling
							// getCurrentPlaylist see the new playlist.
							loadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Set the currentPlaylist to the one just loaded
							currentPlaylist = playlist;

							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							// This id is the one EXPAND later takes from currentPlaylist for its
							// expander and its error broadcasts.
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							// Send the loaded intent
							broadcaster.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						// Broadcast an intent indicating that the playlist could not be loaded
						Intent notLoadedIntent = new Intent();
						// The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
						notLoadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Playlists were not loaded successfully, return the
						// appropriate status
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						// status is the field that loadPlaylist last wrote through setStatus:
						// STALE, NOT_FOUND or ERROR_LOADING.
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

						// Send the not-able-to-load intent
						broadcaster.sendBroadcast(notLoadedIntent);
					}
				}
				else
				{
					// Set status to ERROR_LOADING
					loadStatus = PlaylistStatus.ERROR_LOADING;
					// The filename is null or empty.
					setStatus(loadStatus);

					// Notify the user that playlist was not loaded successfully
					broadcastError(filename, null);
				}
			}

			// Expand playlist
			else if (ACTION_EXPAND.equals(action))
			{
				// Stays null unless the expander runs and build returns a playlist; that result
				// decides between EXPANDED and ERROR_EXPANDING below.
				Playlist expandedPlaylist = null;

				// Set status to EXPANDING
				PlaylistStatus expandStatus = PlaylistStatus.EXPANDING;
				// EXPANDING is persisted first, so isExpanding and the other status checks report
				// true during the expand.
				setStatus(expandStatus);

				// Take the playlist to expand
				Playlist sourcePlaylist = currentPlaylist;

				// Verify that a Playlist is available to expand
				if (sourcePlaylist != null)
				{
					// The id is captured so that error broadcasts can name the source playlist.
					String playlistId = sourcePlaylist.id;

					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// The same filename is passed to savePlaylist if the expand succeeds and
					// saving was requested.
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename disables saving here. A null filename gets through
					// and is then rejected by savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// Did the user cancel?
					if (cancelled)
					{
						// Set status to CANCELLED_EXPANDING
						expandStatus = PlaylistStatus.CANCELLED_EXPANDING;
						// This check runs before a new expander is created, so a cancel that was
						// already received stops the job before any resources are read.
						setStatus(expandStatus);

						// Notify the user that expander was interrupted
						broadcastError(null, sourcePlaylist.id);
						// Exits without changing currentPlaylist, which still holds the unexpanded
						// playlist.
						return;
					}

					// Verify that a Playlist is available to expand
					else if (sourcePlaylist != null)
					{
						// Get the application resources
						Resources resources = getResources();
						if (resources != null)
						{
							// Create a playlist expander for the specified playlist
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
							if (expander != null)
							{
								// Read resources into arrays
								String[] expandFiles = resources.getStringArray(filesResId);
								// The four arrays are passed to the expander as read, without any
								// length check here.
								String[] expandTitles = resources.getStringArray(titlesResId);
								String[] expandDescriptions = resources.getStringArray(descriptionsResId);
								String[] expandTrackTypes = resources.getStringArray(trackTypesResId);

								// Initialize the expander with the playlist's parameters
								expander.type = sourcePlaylist.type;
								// The expanded playlist takes type, source, category and artwork
								// from the source; id and name come through the constructor, so
								// the expanded playlist keeps the source's id.
								expander.source = sourcePlaylist.source;
								expander.category = sourcePlaylist.category;

								expander.artwork = sourcePlaylist.artwork;

								// Expand the playlist items
								expandedPlaylist = expander.expand(expandFiles, expandTitles, expandDescriptions, expandTrackTypes).build();
							}
						}
					}

					// Check if we've been cancelled during expand
					if ((expander != null) && expander.isCancelled())
					{
						// Set status to CANCELLED_EXPANDING
						expandStatus = PlaylistStatus.CANCELLED_EXPANDING;
						// The expander was cancelled, from onStartCommand or onDestroy.
						setStatus(expandStatus);

						// Notify the user that expander was interrupted
						broadcastError(null, playlistId);
					}
					else
					{
						// Was the playlist expanded successfully
						if (expandedPlaylist != null)
						{
							// Set status to EXPANDED
							expandStatus = PlaylistStatus.EXPANDED;
							// EXPANDED is persisted before AudioService is notified and before the
							// broadcast is sent.
							setStatus(expandStatus);

							// Notify the AudioService with the expanded playlist
							AudioService.onPlaylistExpanded(expandedPlaylist);

							if (expandedPlaylist != null)
							{
								// Broadcast an intent indicating that we have expanded the playlist
								Intent expandedIntent = new Intent();
								// currentPlaylist is replaced before the broadcast, so receivers
								// get the expanded playlist.
								expandedIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
								// The broadcast carries no FILENAME, even when a save follows; the
								// later SAVED broadcast carries it.
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Set the currentPlaylist to the one just expanded
								currentPlaylist = expandedPlaylist;

								// Copy Playlist ID
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

								// Send the expanded intent
								broadcaster.sendBroadcast(expandedIntent);
							}

							// Do we need to save after expanding?
							if (saveAfterExpanding)
							{
								// The save runs on the same worker thread after the EXPANDED
								// broadcast. The status ends as SAVED or ERROR_SAVING.
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else
						{
							// Set status to ERROR_EXPANDING
							expandStatus = PlaylistStatus.ERROR_EXPANDING;
							// Reached without cancellation when getResources returned null or
							// expand(...).build() produced no playlist; currentPlaylist keeps the
							// source playlist.
							setStatus(expandStatus);

							// Notify the user that the playlist was not expanded
							broadcastError(null, playlistId);
						}
					}
				}
				else
				{
					// Set status to ERROR_EXPANDING
					expandStatus = PlaylistStatus.ERROR_EXPANDING;
					// There was no current playlist, so the error carries neither a filename nor
					// an id.
					setStatus(expandStatus);

					// Notify the user that there is no playlist to expand
					broadcastError(null, null);
				}
			}

			// Save playlist
			else if (ACTION_SAVE.equals(action))
			{
				// Set status to SAVING
				PlaylistStatus saveStatus = PlaylistStatus.SAVING;
				// savePlaylist sets SAVING again and reports the outcome.
				setStatus(saveStatus);

				// Get the filename
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Save current playlist
				savePlaylist(currentPlaylist, filename);
			}

			// Cancel
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Handles a CANCEL request immediately on the UI thread, then queues
	 * the intent as usual.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Check if this is a CANCEL intent
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			// Set cancelled flag
			cancelled = true;

			// Check if we are in the middle of loading the playlist from file
			if (loader != null)
			{
				// Set the state to cancelled
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			// Check if we are in the middle of expanding playlist items
			if (expander != null)
			{
				// Interrupt the expander
				expander.cancel();
			}

			// Stop the service (will call onDestroy)
			stopSelf();
		}

		// Every intent, CANCEL included, is still queued for onHandleIntent, where CANCEL does
		// nothing. The cancel work is done above because the worker would only reach this intent
		// after the current job finished.
		return super.onStartCommand(intent, flags, startId);
	}
}
