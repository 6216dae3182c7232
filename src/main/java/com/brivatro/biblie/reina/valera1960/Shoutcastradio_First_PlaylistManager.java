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
 * A service for loading, expanding, and saving a playlist. The playlist itself is kept
 * in a static member variable so it can be retrieved by other classes and/or by later
 * requests to this service (e.g. loading, then expanding, then saving).
 */
public class Shoutcastradio_First_PlaylistManager extends IntentService {

	/** Intent actions specific to this class. */
	protected static final String ACTIONS_PREFIX =
		"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864874_0f50716e6e.PlaylistManager.";

	/**
	 * Locally accessible strings to be used in the actions parameter of the intent respected
	 * by {@link Shoutcastradio_First_PlaylistManager}.
	 */
	public static String getActionPrefix() {
		return Shoutcastradio_First_PlaylistManager.ACTIONS_PREFIX;
	}

	/**
	 * Intent broadcast actions specific to this class: loaded, expanded, saved,
	 * not loaded, and error.
	 */
	private static final String BROADCAST_ACTIONS_PREFIX = ACTIONS_PREFIX + "broadcast.";
	/** Broadcast notification for successful loading of a playlist. */
	private static final String PLAYLIST_LOADED_BROADCAST =
		BROADCAST_ACTIONS_PREFIX + "PLAYLIST_LOADED";
	/** Broadcast notification for successful expansion of a playlist. */
	private static final String PLAYLIST_EXPANDED_BROADCAST =
		BROADCAST_ACTIONS_PREFIX + "PLAYLIST_EXPANDED";
	/** Broadcast notification for successful saving of a playlist. */
	private static final String PLAYLIST_SAVED_BROADCAST =
		BROADCAST_ACTIONS_PREFIX + "PLAYLIST_SAVED";
	/** Broadcast notification for failure to load a playlist. */
	private static final String PLAYLIST_NOT_LOADED_BROADCAST =
		BROADCAST_ACTIONS_PREFIX + "PLAYLIST_NOT_LOADED";
	/** Broadcast notification for errors and cancellations. */
	private static final String ERROR_BROADCAST = BROADCAST_ACTIONS_PREFIX + "ERROR";

	/**
	 * The playlist status; readable by other classes through the static methods
	 * isExpanding, isLoading and isSaving (see below).
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** A local broadcast manager for broadcast notifications. */
	private LocalBroadcastManager broadcastManager;
	/** The playlist file being loaded or saved. */
	private volatile Playlist.PlaylistLoader playlistFile;
	/** The playlist being expanded. */
	private volatile Playlist.PlaylistExpander expander;
	/** Indicates whether the user has requested cancellation of loading or expanding. */
	private volatile boolean cancelled;

	/**
	 * In-memory storage of the loaded playlist. To retrieve, use static method
	 * {@link #getLoadedPlaylist}.
	 * To overwrite the loaded playlist, use {@link #setLoadedPlaylist}.
	 */
	private static Playlist loadedPlaylist = null;

	/**
	 * Stop any current loading (unless saving) or expanding operation.
	 */
	@Override
	public void onDestroy() {
		// A loader that is saving is left alone, so destroying the service never cancels a save in
		// progress.
		if (status != PlaylistStatus.SAVING && playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending()
				|| expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	/** Handles cancellation requests at once, before they reach the worker thread. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			// This runs on the main thread while onHandleIntent may be busy on the worker thread.
			// The cancel flag and loader state are volatile, so a running load or expand sees
			// these writes.
			if ((ACTIONS_PREFIX + ACTION_CANCEL).equals(action)) {
				// Indicate user cancellation of loading or expanding
				cancelled = true;
				// Stop loading if still running
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// Stop expanding if still running
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service also drops any intents still queued for the worker thread.
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	/////////// Initialization ///////////
	/**
	 * Constructor. The name is used for the service's worker thread.
	 */
	public Shoutcastradio_First_PlaylistManager() {
		// This name is given to the worker thread.
		super("Shoutcastradio_1608864874_0f50716e6e_PlaylistManager");
	}
	/**
	 * Create an intent that loads the given playlist file regardless of its age.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTIONS_PREFIX + ACTION_LOAD, null, context,
				Shoutcastradio_First_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the age check in loadPlaylist, so the file is accepted
		// however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	/** Initialize the service. */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	/**
	 * Given an intent with content dictated by {@link Shoutcastradio_First_PlaylistManager} intent
	 * parameters, load a playlist file, expand the currently loaded playlist (and optionally
	 * save it afterwards), or save the loaded playlist. Runs on the service's worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored.
		if (intent == null) return;
		final String action = intent.getAction();
		if ((Shoutcastradio_First_PlaylistManager.ACTIONS_PREFIX + ACTION_LOAD).equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(Shoutcastradio_First_PlaylistManager.EXTRA_FILENAME);
			// If the extra is missing, files older than 24 hours are rejected. A value of 0 or
			// less accepts any age.
			final long maxAgeInMS = intent.getLongExtra(
									Shoutcastradio_First_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, Shoutcastradio_First_PlaylistManager.TWENTY_FOUR_HOURS);
			// A missing or empty filename is an error. The error broadcast carries the filename
			// only when it is non-null.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Cancellation is checked after loading. A cancelled load therefore reports
			// CANCELLED_LOADING even if a playlist came back.
			Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMS);
			// Report cancellation by the user, the loader, or the expander
			if (cancelled || (playlistFile != null && playlistFile.isCancelled())
					|| (expander != null && expander.isCancelled())
					) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Forward the loaded playlist if it's valid
			if (loadedPlaylist != null) {
				// This also stores the playlist as the static loaded playlist, and status stays
				// FRESH.
				broadcastLoadedPlaylist(filename, loadedPlaylist);
			} else {
				// The broadcast carries the status set in loadPlaylist, such as STALE, NOT_FOUND
				// or ERROR_LOADING.
				broadcastPlaylistNotLoadedNotification(filename);
			}
		} else if ((Shoutcastradio_First_PlaylistManager.ACTIONS_PREFIX + ACTION_EXPAND).equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on the playlist kept in memory by an earlier load or expand.
			final Playlist loadedPlaylist = getLoadedPlaylist();
			if (loadedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// The id is taken before expanding, so error broadcasts name the playlist that was
			// asked to be expanded.
			final String acceptedPlaylistId = loadedPlaylist.id;
			String[] files = null;
			String[] titles = null;
			String[] descriptions = null;
			String[] trackTypes = null;
			Playlist expandedPlaylist = null;
			// A missing extra gives resource id 0, for which getStringArray throws
			// Resources.NotFoundException.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
			final int descriptionsResId = intent.getIntExtra(
										  EXTRA_DESCRIPTIONS_RES_ID,0);
			final int trackTypesResId = intent.getIntExtra(
										EXTRA_TRACK_TYPES_RES_ID,0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving needs the flag set and a non-empty filename. A null filename passes this
			// check, but savePlaylist then rejects it with ERROR_SAVING.
			final boolean shouldSave =
				!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
			// If not cancelled, then try to expand
			if (! cancelled) {
				expanderBlock: {
					Resources res;
					if (loadedPlaylist == null || (res = getResources()) == null) {
						expandedPlaylist = null;
						break expanderBlock;
					}
					// The expander is kept in a field so onStartCommand and onDestroy can cancel
					// it.
					expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
					if (expander == null) {
						expandedPlaylist = null;
						break expanderBlock;
					}
					files = res.getStringArray(filesResId);
					titles = res.getStringArray(titlesResId);
					descriptions = res.getStringArray(descriptionsResId);
					trackTypes = res.getStringArray(trackTypesResId);
					// Playlist metadata is copied from the loaded playlist, and only the items
					// come from the resource arrays.
					expander.description = loadedPlaylist.description;
					expander.source = loadedPlaylist.source;
					expander.category = loadedPlaylist.category;
					expander.language = loadedPlaylist.language;
					expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes)
							.build();
				}
			} else {
				// With cancellation already requested, nothing is expanded.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, loadedPlaylist.id);
				return;
			}
			// Report cancellation of the expander
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, acceptedPlaylistId);
				return;
			}
			// Forward the expanded playlist if it's valid
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);
				// The broadcast replaces the static loaded playlist with the expanded one before
				// it is saved.
				broadcastExpandedPlaylist(expandedPlaylist);
				if (shouldSave) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, acceptedPlaylistId);
			}
		} else if ((ACTIONS_PREFIX + ACTION_SAVE).equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final Playlist loadedPlaylist = getLoadedPlaylist();
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// This saves the static playlist. A null playlist or a missing or empty filename gives
			// ERROR_SAVING.
			savePlaylist(loadedPlaylist,filename);
		} else if ((ACTIONS_PREFIX + ACTION_CANCEL).equals(action)) {
			// Nothing to do, cancellation is handled in onStartCommand
		}
	}
	/**
	 * Load or reload playlist from file.
	 */
	private Playlist loadPlaylist(
		final String filename, final long maxAgeInMS) {
		Playlist loadedPlaylist = null;
		try {
			playlistFile = new Playlist.PlaylistLoader();
			if (playlistFile == null) return loadedPlaylist;
			// The time is taken before loading, so time spent reading the file is not counted in
			// its age.
			final long beforeLoad = System.currentTimeMillis();
			playlistFile.load(this,filename);
			// If the loading was cancelled or failed, then just return null
			if (playlistFile.isCancelled() || playlistFile.isFailed()) {
				if (playlistFile.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				loadedPlaylist = null;
				return loadedPlaylist;
			}
			// A file stamped 90,000,000 ms before the load began has an age of 90,000,000. That
			// exceeds the 86,400,000 default, so the file is STALE. A timestamp in the future
			// gives a negative age.
			final long ageInMS = beforeLoad - playlistFile.timestamp;
			// With a positive maximum age, reject files that are too old or dated in the future
			if (maxAgeInMS > 0 && (ageInMS < 0 || ageInMS > maxAgeInMS)) {
				loadedPlaylist = null;
				setStatus(PlaylistStatus.STALE);
				return loadedPlaylist;
			}
			// Only a playlist that passed the cancel, failure and age checks is returned and
			// reported as FRESH.
			loadedPlaylist = playlistFile.createPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(loadedPlaylist);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return loadedPlaylist;
	}
	/**
	 * Save the playlist to a file.
	 */
	private void savePlaylist(final Playlist loadedPlaylist, final String filename) {
		if (loadedPlaylist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		try {
			// The saving loader replaces playlistFile. Because status is SAVING, onDestroy leaves
			// it running.
			playlistFile = new Playlist.PlaylistLoader(loadedPlaylist);
			if (playlistFile == null) return;
			playlistFile.save(this,filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Broadcast notifications of successful playlist loading or expansion and of failure.
	 */
	private void broadcastLoadedPlaylist(final String filename, final Playlist loadedPlaylist) {
		if (loadedPlaylist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist is stored before the broadcast is sent. Receivers calling
			// getLoadedPlaylist therefore see this one.
			Shoutcastradio_First_PlaylistManager.setLoadedPlaylist(loadedPlaylist);
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID,
					loadedPlaylist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}
	private void broadcastExpandedPlaylist(final Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			Shoutcastradio_First_PlaylistManager.setLoadedPlaylist(expandedPlaylist);
			broadcast.putExtra(EXTRA_PLAYLIST_ID,
					expandedPlaylist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}
	private void broadcastPlaylistNotLoadedNotification(final String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers why the playlist was not loaded.
		broadcast.putExtra(EXTRA_STATUS,status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	private void broadcastPlaylistSaved(final String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(PLAYLIST_SAVED_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(ERROR_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers can tell error kinds apart only by this status name, such as
		// CANCELLED_EXPANDING or ERROR_SAVING.
		broadcast.putExtra(EXTRA_STATUS,status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	/**
	 * Getting and setting the playlist kept in memory.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Write a status value to the shared preferences.
	 */
	private void writeStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences myPrefs = this.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (myPrefs == null) return;
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		if (prefsEditor == null) return;
		prefsEditor.putString(key,playlistStatus.name());
		// commit writes synchronously on the calling thread, here the worker thread. Readers in
		// other components then see each status in the order it was set.
		prefsEditor.commit();
	}

	/**
	 * Because status is meant to be read outside a playlist manager class by such methods as
	 * the static ones defined below, save status to shared preferences (sync) whenever it
	 * is modified, so it can be read back without sharing a reference to a playlist
	 * manager.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		// The field is used for broadcasts, and the stored copy is for the static status readers.
		status = playlistStatus;
		writeStatus(STATUS,playlistStatus);
	}
	/**
	 * Read the status back from preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper mContext) {
		PlaylistStatus statusFromPrefs = PlaylistStatus.UNKNOWN;
		SharedPreferences myPrefs =
			mContext.getSharedPreferences(PREFS_NAME,
										  Context.MODE_PRIVATE);

		if (myPrefs != null && myPrefs.contains(STATUS)) {
			// valueOf throws IllegalArgumentException if the stored string no longer matches a
			// PlaylistStatus constant name.
			statusFromPrefs = PlaylistStatus.valueOf(
				myPrefs.getString(STATUS,PlaylistStatus.UNKNOWN.name()));
		}
		return statusFromPrefs;
	}
	/**
	 * These static methods allow the status of loading, expanding, or saving
	 * to be polled by other classes. The status is read from shared preferences, so no
	 * reference to an instance of this service is needed.
	 */
	static boolean isExpanding(ContextWrapper mContext) {
		PlaylistStatus status = readStatus(mContext);
		return (status == PlaylistStatus.EXPANDING);
	}
	static boolean isLoading(ContextWrapper mContext) {
		PlaylistStatus status = readStatus(mContext);
		// Expanding also counts as loading.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(ContextWrapper mContext) {
		PlaylistStatus status = readStatus(mContext);
		// Expanding also counts as saving.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
/////////// Constants ///////////
	/** Prefix of the intent extra names. */
	private static final String PACKAGE_PREFIX =
		"com.brivatro.biblie.reina.valera1960.";
	/**
	 * Parameters passed in the bundle extra of the intents: the playlist id, the filename
	 * to load from or save to, and the status.
	 */
	private static final String EXTRA_PLAYLIST_ID = PACKAGE_PREFIX +
													"PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = PACKAGE_PREFIX +
												 "PlaylistManager.extra.FILENAME";
	/**
	 * Holds PlaylistStatus.name(), not the enum itself.
	 */
	private static final String EXTRA_STATUS = PACKAGE_PREFIX + "PlaylistManager.extra.STATUS";
	/** Key of the status in the shared preferences. */
	private static final String STATUS = "STATUS";
	/** Name of the shared preferences holding the status. */
	private static final String PREFS_NAME =
		"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864874_0f50716e6e.PlaylistManager";
	/**
	 * Parameters passed in the bundle extra of the action intent to expand a playlist,
	 * indicating items, titles, descriptions, and track types for a new expanded playlist.
	 */
	private static final String EXTRA_FILES_RES_ID = PACKAGE_PREFIX +
													 "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PACKAGE_PREFIX +
			"PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_PREFIX +
			"PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_PREFIX +
			"PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_PREFIX +
			"PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Parameter passed in the bundle extra of an intent to load a playlist,
	 * indicating the maximum age of the playlist file. If this parameter is not passed,
	 * a default of 24 hours is used.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_PREFIX +
														  "PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** Valid intent action types, appended to ACTIONS_PREFIX */
	/**
	 * Load a playlist. Filename is retrieved with EXTRA_FILENAME, and maximum age
	 * with EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final String ACTION_LOAD = "action.LOAD";
	/**
	 * Expand the loaded playlist. See EXTRA_*_RES_ID for details.
	 * Also includes the filename for saving a playlist after expanding, if any.
	 * See EXTRA_SAVE_AFTER_EXPANDING for details.
	 */
	private static final String ACTION_EXPAND = "action.EXPAND";
	/**
	 * The filename to use for saving is passed in EXTRA_FILENAME.
	 */
	private static final String ACTION_SAVE = "action.SAVE";
	/** Cancellation is actually done via onDestroy and onStartCommand. */
	private static final String ACTION_CANCEL = "action.CANCEL";
	// 24 hours in milliseconds
	private static final long TWENTY_FOUR_HOURS = 86400000L;
}
