/*
 * Loads a playlist from a file, expands the shared loaded playlist from string-array resources,
 * and saves it, reporting each outcome through local broadcasts. onHandleIntent runs queued
 * requests one at a time on the worker thread. A cancel request is acted on earlier, in
 * onStartCommand on the main thread, which sets a flag and cancels whatever loader or expander is
 * current. Each status change goes through setStatus, which stores it in a field and in
 * SharedPreferences so the static helpers can read it from other components. The static
 * loadedPlaylist links the steps: a successful load or expand sets it, and expand and save read
 * it.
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

public class Shoutcastradio_1608865478_38afe8f431_PlaylistManager extends IntentService {
	static final String ACTION_LOAD =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager.action.CANCEL";

	private static final String EXTRA_FILENAME =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Package-visible, unlike the other broadcast actions, so receivers in this package can filter
	 * on it.
	 */
	static final String BROADCAST_PLAYLIST_LOADED =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager.broadcast.ERROR";

	/**
	 * Doubles as the SharedPreferences file name and, with a dot appended, as the prefix returned
	 * by getKeyPrefix.
	 */
	private static final String PLAYLIST_MANAGER_PREFS =
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865478_38afe8f431.PlaylistManager";

	private static final String PREFS_STATUS = "STATUS";

	/**
	 * Static, so the playlist outlives each service instance, since an IntentService stops itself
	 * once its queue is empty.
	 */
	private static Playlist loadedPlaylist;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	// Set to true in onStartCommand() on a cancel request
	private volatile boolean cancelled;

	public Shoutcastradio_1608865478_38afe8f431_PlaylistManager() {
		super("Shoutcastradio_1608865478_38afe8f431_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader field holds the playlist being written, so it is left alone; an
		// expander is cancelled in every status.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// One day is the default when the extra is absent; createLoadIntent always puts 0,
				// which loadPlaylist treats as no age limit.
				long maxAgeMillecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillecs);
					// Cancellation is checked after loadPlaylist returns because a cancel can
					// arrive from onStartCommand while the load is running.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastLoaded(filename, playlist);
					} else {
						// A null result with no cancel leaves the reason in status (NOT_FOUND,
						// STALE or ERROR_LOADING).
						broadcastNotLoaded(filename);
					}
				} else {
					// A null or empty filename is reported as a load error; a null filename is
					// left out of the broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so the expansion and its error report use the same
				// playlist even if setLoadedPlaylist runs meanwhile.
				Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					// Kept so error broadcasts name the playlist that was to be expanded.
					String oldPlaylistId = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, so with the flag set savePlaylist is
					// reached and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist;
					// Checked before expansion so a cancel that came in beforehand skips the
					// resource reads.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						expandedPlaylist = expandPlaylist(playlist, trackTypesResId, filesResId, titlesResId, descrResId);
					}
					// Only the expander's own cancel state is checked here; a cancel that reaches
					// it during expand makes the result unused.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told of the new playlist before receivers get the
							// broadcast.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							broadcastExpanded(expandedPlaylist);
							// Saving comes after the broadcast, so status moves on from EXPANDED
							// to SAVING and then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, oldPlaylistId);
						}
					}
				} else {
					// Without a loaded playlist the error broadcast carries neither filename nor
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If no playlist is loaded, savePlaylist reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand()
			}
		}
	}

	/**
	 * commit writes synchronously, so once this returns readStatus in any component sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		saveStatus(PREFS_STATUS, playlistStatus);
	}

	/**
	 * Receivers learn the reason from EXTRA_STATUS, which loadPlaylist set to NOT_FOUND, STALE or
	 * ERROR_LOADING.
	 */
	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status name is always sent; filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The shared playlist is set before sending, so a receiver calling getLoadedPlaylist
			// sees the one just loaded.
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaces the shared playlist with the expanded one before receivers are told.
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Stores the new loader in the field before loading so onStartCommand and onDestroy can mark
	 * it cancelled mid-load.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillecs) {
		loader = new Playlist.PlaylistLoader();
		Playlist playList = null;
		if (loader != null) {
			try {
				long start = System.currentTimeMillis();
				loader.load(this, filename);
				// If the loader comes back failed, status becomes ERROR_LOADING; if cancelled,
				// status stays LOADING. Either way null is returned.
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Age of the data at load start, from the loader's timestamp; with maxAge
					// 86400000 and a timestamp 90000000 ms earlier, elapsed exceeds the limit and
					// the result is STALE with null returned.
					long elapsed = start - loader.timestamp;
					// A maxAge of 0 or less accepts any age; otherwise a negative elapsed, from a
					// timestamp later than start, also counts as stale.
					if (maxAgeMillecs <= 0 || (elapsed >= 0 && elapsed <= maxAgeMillecs)) {
						playList = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playList);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playList;
	}

	private Playlist expandPlaylist(Playlist playlist, int trackTypeResId, int filesResId, int titlesResId, int descrResId) {
		Playlist expandedPlaylist = null;
		if (playlist != null) {
			Resources resources = getResources();
			if (resources != null) {
				// Assigned to the field before the arrays are read so a cancel arriving now can
				// reach it.
				expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
				if (expander != null) {
					final String[] files = resources.getStringArray(filesResId);
					final String[] titles = resources.getStringArray(titlesResId);
					final String[] descriptions = resources.getStringArray(descrResId);
					final String[] trackTypes = resources.getStringArray(trackTypeResId);
					expander.author = playlist.author;
					expander.copyright = playlist.copyright;
					expander.description = playlist.description;
					expander.artwork = playlist.artwork;
					expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
				}
			}
		}
		return expandedPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; onDestroy leaves it alone while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here keeps a successful save from reaching the error report below.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Returns UNKNOWN when the key is absent; valueOf throws IllegalArgumentException if the
	 * stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel acts at once rather than
	 * waiting behind running work. The intent is still passed to super and queued, and
	 * onHandleIntent does nothing with it.
	 */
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
		return super.onStartCommand(intent, flags, startId);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608865478_38afe8f431_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Max age 0 makes the load accept the file however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Gives other code the prefix derived from this service's preferences name.
	 */
	public static String getKeyPrefix() {
		return PLAYLIST_MANAGER_PREFS + '.';
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * These helpers read the persisted status, so they reflect the last status written even when
	 * the service is not running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Lets other code replace the shared playlist that later expand and save requests use.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

}
