/*
 * Runs queued load, expand, save and cancel requests for playlists on the IntentService worker
 * thread, one intent at a time. Each outcome is sent as a local broadcast. Every status change is
 * also saved to private SharedPreferences, so other components can poll it through readStatus and
 * the isLoading, isExpanding and isSaving helpers. The last loaded or expanded playlist is kept in
 * a static field shared across service instances. Expand works only on a playlist already held
 * there. Cancel works through onStartCommand on the main thread, which marks the running loader or
 * expander while the worker thread is still busy.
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

public class Shoutcastradio_1608865288_10c7ef20cb_PlaylistManager extends IntentService {
	private final static String ACTION_PREFIX;
	private static final String EXTRA_PREFIX;

	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read them and cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status;
	/**
	 * Set only by a cancel intent and never cleared in this class, so once set it stays true for
	 * the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives each service instance; getCurrentPlaylist and
	 * setCurrentPlaylist let other code read and replace it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	private static final String ACTION_BROADCAST_PLAYLIST_LOADED;
	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED;
	private static final String ACTION_BROADCAST_PLAYLIST_SAVED;
	private static final String ACTION_BROADCAST_ERROR;
	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED;

	private static final String EXTRA_FILENAME;
	private static final String EXTRA_MAX_AGE_MILLISECS;
	private static final String EXTRA_PLAYLIST_ID;
	private static final String EXTRA_STATUS;
	private static final String EXTRA_FILES_RES_ID;
	private static final String EXTRA_TITLES_RES_ID;
	private static final String EXTRA_DESCRIPTIONS_RES_ID;
	private static final String EXTRA_TRACK_TYPES_RES_ID;
	private static final String EXTRA_SAVE_AFTER_EXPANDING;

	private static final String ACTION_LOAD;
	private static final String ACTION_EXPAND;
	private static final String ACTION_SAVE;
	private static final String ACTION_CANCEL;

	private static final String PLAYLIST_MANAGER_PREFS;
	private static final String STATUS_KEY;

	/**
	 * Used only when a load intent has no max-age extra; createLoadIntent always supplies one.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS;

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1608865288_10c7ef20cb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so any saved playlist is
		// accepted whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Shoutcastradio_1608865288_10c7ef20cb_PlaylistManager() {
		super("Shoutcastradio_1608865288_10c7ef20cb_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					DEFAULT_MAX_AGE_MILLISECS);
			// An empty or missing filename fails at once; when the filename is null, the error
			// broadcast carries no filename extra.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Cancellation is checked after loading because a cancel intent can mark the
				// loader while load() is running; && binds tighter than ||, so each null check
				// guards only its own isCancelled call.
				if (cancelled || loader != null && loader.isCancelled()
						|| expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist == null) {
					Intent bintent = new Intent();
					bintent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
					bintent.addCategory(Intent.CATEGORY_DEFAULT);
					bintent.putExtra(EXTRA_STATUS, status.name());
					bintent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(bintent);
				} else if (playlist != null) {
					Intent bintent = new Intent();
					bintent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
					bintent.addCategory(Intent.CATEGORY_DEFAULT);
					// The shared playlist is replaced only on a successful load.
					currentPlaylist = playlist;
					bintent.putExtra(EXTRA_FILENAME, filename);
					bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(bintent);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist unexpanded = currentPlaylist;
			// Expanding needs a playlist already in currentPlaylist, from an earlier load or from
			// setCurrentPlaylist.
			if (unexpanded == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String unexpandedPlaylistId = unexpanded.id;
			Playlist expanded = null;
			// Each id must name a string-array resource; a missing extra falls back to 0.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
					0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test, so with the flag set savePlaylist is still called
			// and ends with ERROR_SAVING. For example, filename null and flag true leads to an
			// ERROR_SAVING broadcast.
			boolean saveAfterExpanding = !"".equals(expandedFilename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpanded.id);
				return;
			} else {
				Resources res = Shoutcastradio_1608865288_10c7ef20cb_PlaylistManager.this
						.getResources();
				if (res == null)
					expanded = null;
				else {
					// Assigned to the field as well as the local so that onStartCommand and
					// onDestroy can cancel this expander while expand() runs.
					Playlist.PlaylistExpander expander = Shoutcastradio_1608865288_10c7ef20cb_PlaylistManager.this.expander = new Playlist.PlaylistExpander(
							unexpanded.id, unexpanded.name);
					if (expander == null)
						expanded = null;
					else {
						String[] filesArray = res.getStringArray(filesResId);
						String[] titlesArray = res.getStringArray(titlesResId);
						String[] descriptionsArray = res
								.getStringArray(descriptionsResId);
						String[] trackTypesArray = res
								.getStringArray(trackTypesResId);
						// The expander is built only from id and name, so the other metadata is
						// copied over from the unexpanded playlist.
						expander.description = unexpanded.description;
						expander.artwork = unexpanded.artwork;
						expander.author = unexpanded.author;
						expander.category = unexpanded.category;
						expanded = expander.expand(filesArray, titlesArray,
								descriptionsArray, trackTypesArray).build();
					}
				}
			}
			// The local expander is out of scope here, so this reads the field.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpandedPlaylistId);
			} else if (expanded == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, unexpandedPlaylistId);
			} else {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist, before currentPlaylist is
				// replaced.
				AudioService.onPlaylistExpanded(expanded);
				if (expanded != null) {
					Intent bintent = new Intent();
					bintent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
					bintent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expanded;
					bintent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcastManager.sendBroadcast(bintent);
				}
				// Saving happens after the EXPANDED broadcast, so receivers get that broadcast
				// before the SAVED or save-error broadcast.
				if (saveAfterExpanding) {
					savePlaylist(expanded, expandedFilename);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever playlist is held now; if it is null, savePlaylist reports
			// ERROR_SAVING.
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// already latched; checked in ACTION_LOAD & ACTION_EXPAND codepaths
		}
	}

	/**
	 * Returns a playlist only when it loads without cancel or failure and is within maxAge; in
	 * every other case it returns null and sets the status that explains why, except on cancel,
	 * where the status stays LOADING and the caller checks for cancellation.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
			try {
				// The time is taken before loading, so age is measured from when the request
				// started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long timeAge = now - loader.timestamp;
					// A timestamp in the future (negative age) also counts as stale. For example,
					// with maxAge 86,400,000 and a timestamp 25 hours old, timeAge is 90,000,000,
					// which exceeds maxAge, so the status is STALE and null is returned.
					if ((maxAge > 0) && (timeAge < 0 || timeAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before the caller's LOADED
						// broadcast goes out.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Replacing the loader field lets a cancel arriving during the save reach the saver;
		// onDestroy leaves it alone while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent bintent = new Intent();
		bintent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		bintent.addCategory(Intent.CATEGORY_DEFAULT);
		bintent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(bintent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent bintent = new Intent();
		bintent.setAction(ACTION_BROADCAST_ERROR);
		bintent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status name goes with every error, so receivers can tell NOT_FOUND,
		// CANCELLED_* and ERROR_* apart.
		bintent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bintent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bintent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(bintent);
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit writes synchronously, so a readStatus right after this sees the new value.
		savePreference(STATUS_KEY, newStatus);
	}

	/**
	 * Returns UNKNOWN when there are no prefs or no stored key; valueOf throws
	 * IllegalArgumentException if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		SharedPreferences prefs = null;
		PlaylistStatus statusVal = PlaylistStatus.UNKNOWN;
		prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS,
				Context.MODE_PRIVATE);
		if (prefs == null)
			return statusVal;
		if (!prefs.contains(STATUS_KEY))
			return statusVal;
		String rawStatus = prefs.getString(STATUS_KEY,
				PlaylistStatus.UNKNOWN.name());
		statusVal = PlaylistStatus.valueOf(rawStatus);
		return statusVal;
	}

	private void savePreference(String key, PlaylistStatus statusVal) {
		SharedPreferences prefs = this.getSharedPreferences(
				PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null)
			return;
		editor.putString(key, statusVal.name());
		editor.commit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so it takes effect while the worker
		// is still busy; the cancel intent itself is still queued and does nothing in
		// onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				// The loader is cancelled by setting its state directly; the expander has a cancel
				// method.
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// stop unfinished work, but let a running save complete
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		// Unlike the loader, the expander is cancelled whatever the current status.
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	static {
		ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865288_10c7ef20cb.PlaylistManager.";
		EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.";
		ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
				+ "broadcast.PLAYLIST_LOADED";
		ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
				+ "broadcast.PLAYLIST_EXPANDED";
		ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
				+ "broadcast.PLAYLIST_SAVED";
		ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
				+ "broadcast.PLAYLIST_NOT_LOADED";
		ACTION_BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
		EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
		EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
		EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
		EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
		EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
		EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
				+ "extra.SAVE_AFTER_EXPANDING";
		ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
		ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
		ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
		ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
		PLAYLIST_MANAGER_PREFS = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865288_10c7ef20cb.PlaylistManager";
		STATUS_KEY = "STATUS";
		// 24 hours: 24 × 3,600 × 1,000 = 86,400,000 ms.
		DEFAULT_MAX_AGE_MILLISECS = 24 * 3600 * 1000L;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus statusVal = readStatus(context);
		return statusVal == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus statusVal = readStatus(context);
		// The EXPANDING state also counts as loading here.
		return statusVal == PlaylistStatus.LOADING
				|| statusVal == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus statusVal = readStatus(context);
		// The EXPANDING state also counts as saving here, since an expand can end with a save.
		return statusVal == PlaylistStatus.SAVING
				|| statusVal == PlaylistStatus.EXPANDING;
	}
}
