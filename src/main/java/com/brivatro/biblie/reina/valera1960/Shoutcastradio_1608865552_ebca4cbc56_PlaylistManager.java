/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action in onHandleIntent. Each step records progress through
 * setStatus, which keeps the status in a field and also commits its name to private shared
 * preferences, so static helpers such as readStatus and isLoadingOrExpanding can query it from any
 * context. Results go out as local broadcasts whose actions start with getPrefix(). A successful
 * load or expand also stores the playlist in the static loadedPlaylist, which later expand and
 * save requests read. Cancel requests are acted on in onStartCommand, before queuing, so they can
 * interrupt a loader or expander already running.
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

public class Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager extends IntentService {
	private static final String PACKAGE_NAME = "com.brivatro.biblie.reina.valera1960.";
	private static final String ACTION_PREFIX = PACKAGE_NAME + "Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.action.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	/**
	 * Unlike the action names, extra keys carry no class segment in their prefix, so they cannot
	 * be rebuilt from getPrefix().
	 */
	private static final String EXTRA_PREFIX = PACKAGE_NAME + "PlaylistManager.extra.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day, which fits in an int, so the product is exact before
	 * widening. It applies only when a load intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000;
	/**
	 * Key inside the PREFS_NAME preferences file that holds the status enum's name.
	 */
	private static final String STATUS_PREF_NAME = "STATUS";
	private static final String PREFS_NAME = PACKAGE_NAME + "Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager";

	/**
	 * Static so the playlist outlives each service instance; set by broadcastLoaded,
	 * broadcastExpanded and setLoadedPlaylist, and read by the expand and save actions.
	 */
	private static Playlist loadedPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and touch these fields
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager() {
		super("Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager");
	}

	/**
	 * Constructs and returns an intent to load the given playlist using this service
	 *
	 * @param context context to be used to create the intent
	 * @param localFilename name of local file containing saved playlist
	 * @return the intent to load the given playlist
	 */
	static Intent createLoadIntent(Context context, String localFilename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, localFilename);
		// A max age of 0 turns off the age check in loadPlaylist, so a saved playlist of any age
		// is accepted.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return loadIntent;
	}

	/**
	 * Returns the playlist only if the file loaded and is fresh enough, otherwise null with status
	 * STALE, NOT_FOUND or ERROR_LOADING. The loader is kept in the field so a cancel can reach it.
	 */
	private Playlist loadPlaylist(String localFilename, long maxAgeMillisecs) {
		Playlist playlist = null;

		PlaylistStatus newStatus = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before loading starts, so the age is measured from when the request began.
				long now = System.currentTimeMillis();
				loader.load(this, localFilename);

				if (!loader.isCancelled() && !loader.isFailed()) {
					long ageMillisecs = now - loader.timestamp;

					// A max age of 0 or less skips the check. Otherwise the age must be
					// non-negative and at most the limit: with the one-day default, a timestamp 25
					// hours old gives 90,000,000 > 86,400,000, so status becomes STALE.
					if ((maxAgeMillisecs <= 0) ||
							((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						newStatus = PlaylistStatus.STALE;
					}
				} else if (loader.isFailed()) {
					newStatus = PlaylistStatus.ERROR_LOADING;
				}
			} catch (FileNotFoundException e) {
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}

			// Status stays unchanged if the loader was cancelled
			if (newStatus != null)
				setStatus(newStatus);
		}

		return playlist;
	}

	/**
	 * Get playlist status from preferences
	 *
	 * @return playlist status
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Without the key the status is UNKNOWN; otherwise valueOf parses back the name that
		// putStatus wrote with name().
		if ((statusPrefs != null) && statusPrefs.contains(STATUS_PREF_NAME))
			readStatus = PlaylistStatus.valueOf(statusPrefs.getString(STATUS_PREF_NAME,
					PlaylistStatus.UNKNOWN.name()));

		return readStatus;
	}

	/**
	 * Receivers match actions built as this prefix plus "broadcast." and an event name.
	 */
	public static String getPrefix() {
		return PACKAGE_NAME + "Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.";
	}

	static void setLoadedPlaylist(Playlist playlist) {
		Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.loadedPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String localFilename) {
		boolean saved = false;

		if ((playlist != null) && (localFilename != null) && !"".equals(localFilename)) {
			setStatus(PlaylistStatus.SAVING);

			// The save loader is stored in the field with status already SAVING, which keeps
			// onDestroy from cancelling it mid-write.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null)
				return;

			try {
				loader.save(this, localFilename);
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (saved) {
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(localFilename);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(localFilename, null);
		}
	}

	/**
	 * The field feeds broadcastError's status extra and the check in onDestroy. The preference
	 * feeds the static status queries from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_PREF_NAME, status);
	}

	/**
	 * Broadcasts intent indicating that playlist has been saved
	 *
	 * @param localFilename local filename used for saved playlist
	 */
	private void broadcastSaved(String localFilename) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, localFilename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void putStatus(String prefKey, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(prefKey, status.name());
				// commit writes synchronously, so once setStatus returns, readStatus from
				// elsewhere sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(String localFilename, String playlistId) {
		// Send broadcast indicating that an error occurred
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(getPrefix() + "broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra is taken from the field, so callers set the status before calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (localFilename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, localFilename);

		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * These helpers read preferences rather than the field, so they work without a reference to a
	 * running service instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Don't cancel if saving
		if ((status != PlaylistStatus.SAVING) &&
				(loader != null) &&
				(loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the filename is checked, so even a bad request passes
				// through LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String localFilename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				// No local filename? This is an error
				if ((localFilename == null) || "".equals(localFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(localFilename, null);
				} else {
					Playlist playlist = loadPlaylist(localFilename, maxAgeMillisecs);

					// If the load was cancelled, broadcast the fact
					if (cancelled || ((loader != null) && loader.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(localFilename, null);
					} else if (playlist == null) {
						// Send broadcast indicating that playlist was NOT loaded successfully
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction(getPrefix()
								+ "broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This carries the status loadPlaylist left: NOT_FOUND, STALE or
						// ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, localFilename);

						broadcastManager.sendBroadcast(broadcastIntent);
					} else {
						broadcastLoaded(localFilename, playlist);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion builds a new playlist from the loaded one's id, name and metadata,
				// plus tracks from four string-array resources whose ids come from the intent.
				// With no loaded playlist, status goes straight to ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlistToExpand = getLoadedPlaylist();
				String playlistId = null;
				Playlist expandedPlaylist = null;

				if (playlistToExpand != null) {
					playlistId = playlistToExpand.id;

					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String localFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING after the expanded broadcast.
					boolean saveAfterExpanding = (!"".equals(localFilename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// If cancelled before expansion, send out a cancelled-expanding
					// broadcast
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else {
						if (playlistToExpand != null) {
							Resources res = getResources();

							if (res != null) {
								// Expand playlist with the tracks from the given resource arrays
								expander = new Playlist.PlaylistExpander(playlistToExpand.id,
										playlistToExpand.name);

								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);

									expander.description = playlistToExpand.description;
									expander.artwork = playlistToExpand.artwork;
									expander.author = playlistToExpand.author;
									expander.link = playlistToExpand.link;

									expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// If cancelled after expansion, send out a cancelled-expanding
					// broadcast
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// Order matters here: AudioService hears first, broadcastExpanded then
						// makes the expanded playlist the loaded one, and the save writes that
						// same object.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						// Success! Broadcast that playlist has been expanded
						broadcastExpanded(expandedPlaylist);

						// If the playlist expanded successfully, save it
						// if so instructed
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, localFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again only when its inputs are valid; otherwise this
				// status is replaced by ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(getLoadedPlaylist(),
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel will be handled in onStartCommand()
			}
		}
	}

	private void broadcastExpanded(Playlist expandedPlaylist) {
		// Broadcast that playlist has been expanded and make the expanded
		// playlist the loaded one
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Stored before sending, so a receiver that calls getLoadedPlaylist gets the expanded
		// playlist.
		setLoadedPlaylist(expandedPlaylist);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastLoaded(String localFilename, Playlist playlist) {
		if (playlist != null) {
			// Send broadcast indicating that playlist was loaded successfully
			Intent broadcastIntent = new Intent();

			broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so receivers that call getLoadedPlaylist see this playlist.
			setLoadedPlaylist(playlist);
			broadcastIntent.putExtra(EXTRA_FILENAME, localFilename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches the
		// current loader or expander while the worker is busy. The cancel intent itself is still
		// queued by super and ignored in onHandleIntent.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

			if (expander != null)
				expander.cancel();

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
