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
 * This class will load, expand and save Playlists.<br>
 * <br>
 * It runs asynchronously in a service. It receives Intents that tell it what
 * to do and reports the results through local broadcasts.
 */
public class Shoutcastradio_1608869440_09e53f0ded_PlaylistManager extends IntentService {

	/*
	 * Constants for encoding/decoding arguments as supplied in the extended
	 * data in the Intent. Note that this is the callback for sending an action
	 * to this class' service, i.e. for things like loading, saving or
	 * expanding.
	 */

	/** Load an existing playlist from storage. */
	public static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.action.LOAD";

	/** Save the current Playlist to storage. */
	public static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.action.SAVE";

	/**
	 * Expand the current playlist and, optionally, save it to file; to expand,
	 * you'll need to supply the filenames, titles, and descriptions used to
	 * populate the Playlist object appropriately.
	 */
	public static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.action.EXPAND";

	/** Cancel the current load, save, or expansion. */
	public static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.action.CANCEL";

	/** The filename to use / that was used to load/save. */
	public static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";

	/**
	 * The status sent along with an error or with a playlist that was not
	 * loaded.
	 */
	public static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";

	/** The id of the playlist a broadcast is about. */
	public static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";

	/** The maximum age to accept before the loaded file is stale, in milliseconds. */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * A boolean passed in the extras with an ACTION_EXPAND to indicate saving
	 * to a file.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// The next four values have to do with expansion. All are resource ids of
	// String arrays.
	public static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * Passed to indicate which TrackType should be associated with each file.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * The current Playlist. Behaviors may vary depending on whether or not this
	 * object is null, as it is asynchronously managed.
	 */

	private static Playlist currentPlaylist;

	/**
	 * Static, so every instance of the service and any class in this package share one current
	 * Playlist for the life of the process, even after the service stops.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A Playlist's status, indicating what the last action was. This is
	 * broadcast along with errors.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Get the String that the actions and broadcasts of this service start
	 * with.
	 * 
	 * @return the prefix, ending with "."
	 */
	public static String getActionPrefix() {
		// ACTION_LOAD, ACTION_SAVE, ACTION_EXPAND, ACTION_CANCEL and every broadcast action start
		// with this string, so it must stay equal to their common start.
		return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager" + ".";
	}

	/**
	 * A broadcaster to send playlist broadcasts to listening interested
	 * parties. Note that these are Local broadcasts (they can only be received
	 * within this app).
	 */
	private LocalBroadcastManager broadcaster;

	/** Whether or not the current loads or saves have been cancelled. */
	private volatile boolean cancelled;

	/** If a file is being loaded or saved, this is it. */
	private volatile Playlist.PlaylistLoader playlistFile;

	/** Used to expand the current playlist. */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Create an ACTION_LOAD intent for the specified file that accepts a file
	 * of any age.
	 * 
	 * @param context
	 *            The context to use.
	 * @param filename
	 *            The filename to load.
	 * @return an Intent suitable to provide as input to
	 *         context.startService(theReturnedValue).
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent result = null;

		result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.class);

		if (result != null) {
			// CAN put in what to expect back.
			result.putExtra(EXTRA_FILENAME, filename);

			// CAN specify for how long the file is fresh.
			result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		}

		return result;
	}

	/**
	 * Load a Playlist from the specified file.
	 * 
	 * @param filename
	 *            the filename to load.
	 * @param maxAgeMilliseconds
	 *            how long (in milliseconds) to keep the Playlist before
	 *            pronouncing it stale; 0 or less for no limit.
	 * @return a Playlist loaded from the specified file, or null if the file is
	 *         stale or something went wrong.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist result = null;

		// Kept in a field, not a local, so that onStartCommand and onDestroy can cancel it from
		// another thread while it is opening or reading.
		playlistFile = new Playlist.PlaylistLoader();

		if (playlistFile != null) {
			try {
				// The time is taken before open(), so time spent opening does not count toward the
				// file's age.
				long nowInMilliseconds = System.currentTimeMillis();
				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Example: now = 10,000 and timestamp = 12,000 give an age of -2,000, which
					// is stale for any positive limit; with a limit of 0 neither check applies.
					long fileAgeInMilliseconds = nowInMilliseconds
							- playlistFile.timestamp;

					// A file from the future counts as stale as well.
					if (maxAgeMilliseconds > 0
							&& (fileAgeInMilliseconds < 0
									|| fileAgeInMilliseconds > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
						// Returns before reading, so STALE is the status later sent with
						// PLAYLIST_NOT_LOADED.
						return result;
					}

					// Fetch the actual data from the File.
					result = playlistFile.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
				else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException, so this catch must stay before the
				// general one to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				result = null;
			}
		}

		return result;
	}

	/**
	 * Return the current Playlist's status.
	 * 
	 * @param context
	 *            the context to use in accessing Preferences to fetch the
	 *            Playlist's status.
	 * @return the Playlist's status.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// Same preferences file and "STATUS" key that putStatus writes; change both together.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			// The enum's name is stored, so renaming a PlaylistStatus constant makes valueOf throw
			// for a value saved under the old name.
			result = PlaylistStatus
					.valueOf(prefs.getString("STATUS", result.name()));
		}

		return result;
	}

	/**
	 * Return whether or not the current Playlist is being expanded.
	 * 
	 * @param context
	 *            the context to use to get the PlaylistStatus from cache
	 * @return whether or not the current Playlist is being expanded.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;

		// Reads the persisted status, not the instance field, so it works from code that holds no
		// service instance.
		result = getStatus(context) == PlaylistStatus.EXPANDING;

		return result;
	}

	/**
	 * Return whether or not the current Playlist is being loaded or expanded.
	 * 
	 * @param context
	 *            the context to use to get the PlaylistStatus from cache
	 * @return whether or not the current Playlist is being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;

		PlaylistStatus status = getStatus(context);
		result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);

		return result;
	}

	/**
	 * Return whether or not the current Playlist is being saved or expanded.
	 * 
	 * @param context
	 *            the context to use to get the PlaylistStatus from cache.
	 * @return whether or not the current Playlist is being saved or expanded.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;

		PlaylistStatus wrapperStatus = getStatus(context);
		result = (wrapperStatus == PlaylistStatus.SAVING || wrapperStatus == PlaylistStatus.EXPANDING);

		return result;
	}

	/**
	 * Intent Services require a no-arg constructor.<br>
	 * <br>
	 * Generally, you should create a new Intent for this service (preferably
	 * using the static utility methods provided), then call
	 * context.startService(intent).
	 */
	public Shoutcastradio_1608869440_09e53f0ded_PlaylistManager() {
		super(Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created before any intent is handled, since every broadcast goes through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only loading or other file access is cancelled
		// when the service is destroyed.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null
					&& playlistFile.isRunning())    // Either open.
			{
				// Force it to cancel, as we AREN'T doing a save now.
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		// Clean up the playlist expander, as in no longer needed.
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handles any ACTION_LOAD, ACTION_EXPAND, or ACTION_SAVE intent supplied
	 * via the startService(theIntent) method. Must not be called directly.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one intent at a time, in arrival order; only
		// ACTION_CANCEL is acted on earlier, in onStartCommand.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// Set the status of the Playlist as being Loaded.
				setStatus(PlaylistStatus.LOADING);

				// Fetch the filename and maximum expected age for the file.
				String justFilename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the limit is 86,400,000 ms, i.e. 24 hours.
				long maxAgeInMilliseconds = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				// Don't even try if there's nothing to load.
				if (justFilename == null || "".equals(justFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(justFilename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(justFilename,
							maxAgeInMilliseconds);

					// A cancel during loading is reported as an error.
					if (cancelled
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(justFilename, null);
					} else

					// Broadcast success, if it was.
					if (loadedPlaylist != null) {
						broadcastPlaylistLoaded(justFilename,
								loadedPlaylist.id, loadedPlaylist);
					} else {
						// Loading failed. Tell ev'rybody.
						Intent failedIntent = new Intent();
						failedIntent
								.setAction(Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.broadcast.PLAYLIST_NOT_LOADED);
						failedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Carries whatever loadPlaylist last set, e.g. STALE, NOT_FOUND or
						// ERROR_LOADING.
						failedIntent.putExtra(EXTRA_STATUS, status.name());

						failedIntent.putExtra(EXTRA_FILENAME, justFilename);

						broadcaster.sendBroadcast(failedIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Set the status of the Playlist as being Expanding.
				setStatus(PlaylistStatus.EXPANDING);

				// Get the current Playlist.
				Playlist expandingPlaylist = currentPlaylist;

				if (expandingPlaylist == null) {
					// Nothing to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String expandingPlaylistId = expandingPlaylist.id;

					// Note that all of these will automatically default to 0
					// when not found.
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns the save off; a null filename still passes, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandingPlaylist.id);
						return;
					} else if (expandingPlaylist != null) {
						Resources resources = this.getResources();

						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(
									expandingPlaylist.id,
									expandingPlaylist.name);

							if (playlistExpander != null) {
								// Get the Strings from the supplied resources.
								String[] filenames = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypeStrings = resources
										.getStringArray(trackTypesResId);

								// Copies the original's metadata so the built Playlist keeps it;
								// only the track list comes from the arrays.
								playlistExpander.description = expandingPlaylist.description;
								playlistExpander.artwork = expandingPlaylist.artwork;
								playlistExpander.author = expandingPlaylist.author;
								playlistExpander.lastUpdated = expandingPlaylist.lastUpdated;

								expandedPlaylist = playlistExpander.expand(
										filenames, titles, descriptions,
										trackTypeStrings).build();
							}
						}
					}

					// A cancel during expanding is reported as an error.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandingPlaylistId);
					} else

					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is given the expanded Playlist, as are listeners of the
						// broadcast via currentPlaylist.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						broadcastPlaylistExpanded(expandingPlaylist.id,
								expandedPlaylist);

						// The save runs after the EXPANDED broadcast, so listeners first see
						// EXPANDED, then SAVING and SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// The playlist couldn't be expanded, so notify the
						// error handler.
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, expandingPlaylistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set the status of the Playlist as being Saved.
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saves whatever currentPlaylist holds at the moment this intent is handled; null
				// ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing; this is handled in onStartCommand().
			}
		}
	}

	/**
	 * Runs on the main thread even while onHandleIntent is busy, which is why cancelled,
	 * playlistFile and playlistExpander are volatile.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/*
		 * Cancels are handled here, as onHandleIntent() only gets the next
		 * intent once the current work is done.
		 */
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			// Set up so that the file writing, if any, won't continue to
			// process. This may result in blank or partial files, but that is
			// another story...
			if (playlistFile != null) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (playlistExpander != null) {
				playlistExpander.cancel();
			}

			// Stopping the service ends with onDestroy, which cancels anything still pending or
			// running.
			stopSelf();
		}

		// Do all the other proper command handling stuff in the superclass.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The actions of the broadcasts that the PlaylistManager sends.
	 */
	public static class broadcast {
		/** Sent with the filename once a Playlist has been saved. */
		public static final String PLAYLIST_SAVED = getActionPrefix()
				+ "broadcast.PLAYLIST_SAVED";

		/** Sent with the filename and playlist id once a Playlist has been loaded. */
		public static final String PLAYLIST_LOADED = getActionPrefix()
				+ "broadcast.PLAYLIST_LOADED";

		/** Sent with the status and filename when no Playlist could be loaded. */
		public static final String PLAYLIST_NOT_LOADED = getActionPrefix()
				+ "broadcast.PLAYLIST_NOT_LOADED";

		/** Sent with the playlist id once a Playlist has been expanded. */
		public static final String PLAYLIST_EXPANDED = getActionPrefix()
				+ "broadcast.PLAYLIST_EXPANDED";

		/** Sent with the status, and the filename and playlist id if known, on errors and cancels. */
		public static final String ERROR = getActionPrefix() + "broadcast.ERROR";
	}

	private void setStatus(PlaylistStatus settingStatus) {
		status = settingStatus;
		// Kept in two places: the field feeds the EXTRA_STATUS of broadcasts, the preferences feed
		// the static getStatus queries.
		putStatus("STATUS", status);
	}

	/**
	 * Broadcast an error sending relevant Strings in the Extra Data. This is
	 * made convenient for cancellations.
	 * 
	 * @param filename
	 *            pass the filename to use to indicate the current playlist /
	 *            where to put it.
	 * @param playlistId
	 *            pass the expanded playlist id, if any.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent failedIntent = new Intent();
		failedIntent
				.setAction(Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.broadcast.ERROR);
		failedIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Sends the status field, so setStatus must be called before this method to report the
		// right status.
		failedIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			failedIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			failedIntent.putExtra(EXTRA_PLAYLIST_ID,
					playlistId);
		}

		broadcaster.sendBroadcast(failedIntent);
	}

	/**
	 * Broadcast that the Playlist was saved.
	 * 
	 * @param filename
	 *            the filename the playlist was saved to.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent playlistIntent = new Intent();

		playlistIntent
				.setAction(Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.broadcast.PLAYLIST_SAVED);
		playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

		playlistIntent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(playlistIntent);
	}

	/**
	 * Save the specified Playlist, setting statuses and broadcasting as
	 * needed.
	 * 
	 * @param playlistToSave
	 *            the playlist to be saved.
	 * @param filename
	 *            the filename under which to save the playlist.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		// Sanity check the playlist and filename before saving.
		if (playlistToSave == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			// Replaces playlistFile, so a cancel arriving now targets this save.
			playlistFile = new Playlist.PlaylistLoader(playlistToSave);

			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();

					// Go on to send the failed broadcast, as there is nothing
					// more to do.
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Make the expanded Playlist the current one and broadcast its id.
	 * 
	 * @param playlistId
	 *            The id of the Playlist that was expanded.
	 * @param playlist
	 *            the expanded playlist.
	 */
	private void broadcastPlaylistExpanded(String playlistId,
			Playlist playlist) {
		if (playlist != null) {
			Intent playlistIntent = new Intent();

			playlistIntent
					.setAction(Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.broadcast.PLAYLIST_EXPANDED);
			playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Set it as current before anyone receives the broadcast.
			currentPlaylist = playlist;
			playlistIntent.putExtra(
					EXTRA_PLAYLIST_ID,
					playlist.id);

			broadcaster.sendBroadcast(playlistIntent);
		}
	}

	/**
	 * Make the loaded Playlist the current one and broadcast its filename and
	 * id.
	 * 
	 * @param filename
	 *            The file the Playlist was loaded from.
	 * @param playlistId
	 *            The current Playlist's ID, if any.
	 * @param playlist
	 *            pass the newly-loaded playlist to be stored as the "current"
	 *            playlist.
	 */
	private void broadcastPlaylistLoaded(String filename, String playlistId,
			Playlist playlist) {
		if (playlist != null) {
			Intent playlistIntent = new Intent();

			playlistIntent
					.setAction(Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.broadcast.PLAYLIST_LOADED);
			playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Set it as current before anyone receives the broadcast.
			currentPlaylist = playlist;

			playlistIntent.putExtra(EXTRA_FILENAME, filename);
			playlistIntent.putExtra(
					EXTRA_PLAYLIST_ID,
					playlist.id);

			broadcaster.sendBroadcast(playlistIntent);
		}
	}

	/**
	 * Put the status into the preferences for later retrieval when something
	 * asks what the status of this playlist is.
	 * 
	 * @param calledKey
	 *            the key, must not be null.
	 * @param data
	 *            the status to store
	 */
	private void putStatus(String calledKey, PlaylistStatus data) {
		SharedPreferences prefs = getSharedPreferences(
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(calledKey, data.name());
				// commit() writes synchronously on the worker thread, so the status is stored
				// before the next step or broadcast.
				editor.commit();
			}
		}
	}
}
