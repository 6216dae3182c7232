/*
 * Background IntentService that loads, expands and saves playlists one queued request at a time on
 * its worker thread, reporting results through local broadcasts. Each step writes a PlaylistStatus
 * to private SharedPreferences, and static helpers read it there so other components can check
 * progress. The loaded or expanded playlist is kept in a static field shared through
 * getPlaylist(), and successful loads and expansions also notify AudioService. An expand request
 * works on the playlist already held there, so a load or setPlaylist() must come first. Cancel
 * requests are handled on the main thread in onStartCommand(), which sets volatile flags that the
 * worker checks.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistExpander;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistLoader;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608865568_7764e2f82f_PlaylistManager extends IntentService {
	/**
	 * PACKAGE_NAME ends with '.', so suffixes join directly, e.g.
	 * "com.brivatro.biblie.reina.valera1960." + "PlaylistManager.extra.FILENAME".
	 */
	public static final String PACKAGE_NAME = Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.class.getPackage().getName() + '.';
	// Prefix of the actions and broadcasts, distinct from the prefix of the extras
	private static final String NAME_PREFIX = PACKAGE_NAME + "Shoutcastradio_1608865568_7764e2f82f.PlaylistManager.";
	/**
	 * The status is written to these preferences, so getStatus() can report progress to other
	 * components without binding to the service.
	 */
	private static final String PREFS_NAME = PACKAGE_NAME + "Shoutcastradio_1608865568_7764e2f82f.PlaylistManager";
	/**
	 * Key under which the status enum's name() is stored.
	 */
	private static final String PREF_STATUS = "STATUS";
	private static final String ACTION_LOAD = NAME_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = NAME_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = NAME_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = NAME_PREFIX + "action.CANCEL";
	/**
	 * LOADED carries filename and playlist id, NOT_LOADED carries status and filename, EXPANDED
	 * carries only the id, SAVED carries the filename, and ERROR carries the status plus whichever
	 * of filename and id are non-null.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = NAME_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = NAME_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = NAME_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = NAME_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = NAME_PREFIX + "broadcast.ERROR";
	public static final String EXTRA_FILENAME = PACKAGE_NAME + "PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + "PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = PACKAGE_NAME + "PlaylistManager.extra.STATUS";
	/**
	 * Zero or less turns off the age check in loadPlaylist(). When the extra is absent,
	 * onHandleIntent() falls back to 86400000 ms, which is one day.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives each service instance and is shared with callers of
	 * getPlaylist()/setPlaylist().
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written only through setStatus() on the worker thread; volatile so that onDestroy() on the
	 * main thread reads the latest value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel request and never reset, so every later load or expand handled by this
	 * instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced on each load or save. The main thread cancels it by setting its state directly.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;

	/**
	 * Returns an Intent that can be sent to this service to start loading the given playlist file
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608865568_7764e2f82f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// An age limit of zero disables the staleness check, so a file of any age is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

		return intent;
	}

	/**
	 * Creates a new {@code Shoutcastradio_1608865568_7764e2f82f_PlaylistManager} named "Shoutcastradio_1608865568_7764e2f82f_PlaylistManager".
	 */
	public Shoutcastradio_1608865568_7764e2f82f_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Shoutcastradio_1608865568_7764e2f82f_PlaylistManager");
	}

	/**
	 * Tries to load the Playlist with the given filename unless it is older than maxAgeMillis;
	 * a maxAgeMillis of zero or less means no age limit.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		loader = new PlaylistLoader();

		if (loader != null) {
			long start = System.currentTimeMillis();
			try {
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// The age is measured from the moment loading began. For example, if
					// loader.timestamp is 1000 ms before start and maxAgeMillis is 500, the age is
					// 1000, the status becomes STALE and null is returned.
					long now = start;
					long age = now - loader.timestamp;
					// When a limit is set, a negative age (a timestamp later than start) also
					// counts as stale.
					if (maxAgeMillis <= 0
							|| (age >= 0 && age <= maxAgeMillis)) {
						result = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must stay ahead of the IOException catch, since FileNotFoundException
				// is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null for every outcome except FRESH.
		return result;
	}

	/**
	 * Keeps the in-memory field and the stored copy in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit() writes synchronously, so a getStatus() that runs afterwards sees the
				// new value.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Reads the playlist manager's status from its SharedPreferences.
	 */
	static PlaylistStatus getStatus(ContextWrapper c) {
		// UNKNOWN when nothing has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored string is not one of the
			// enum's constant names.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * True only while LOADING or EXPANDING; SAVING does not count here.
	 */
	static boolean isActive(ContextWrapper c) {
		PlaylistStatus status = getStatus(c);
		return (status == PlaylistStatus.LOADING)
			|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper c) {
		return getStatus(c) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = getStatus(c);
		return (status == PlaylistStatus.SAVING)
			|| (status == PlaylistStatus.EXPANDING);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Reads the status field, so callers set the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Replaces the playlist that later expand and save requests work on.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an ERROR broadcast
	 * without writing anything.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null
				|| filename == null
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The new loader replaces the field, so a cancel request during saving reaches this
			// loader. onDestroy() leaves it alone while the status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Returns the prefix shared by every action and broadcast name.
	 */
	public static String getPrefix() {
		return NAME_PREFIX;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before any intent is handled; every broadcast helper depends on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress survives destruction. Only a pending or running load, and likewise an
		// expansion, is cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = LoaderState.CANCELLED;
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
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents built without this extra get a one-day limit; createLoadIntent() always
				// passes 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

					// Cancellation wins over any result, even a playlist that loaded in full and
					// was already passed to AudioService by loadPlaylist().
					if (cancelled
						|| (loader != null
							&& loader.isCancelled())
						|| (expander != null
								&& expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// The status extra tells receivers the reason: NOT_FOUND, STALE or
						// ERROR_LOADING.
						if (loadedPlaylist == null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						} else {
							if (loadedPlaylist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								// This is set before broadcasting, so receivers calling
								// getPlaylist() get the new playlist.
								currentPlaylist = loadedPlaylist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPANDING makes both isActive() and isSavingOrExpanding() return true.
				setStatus(PlaylistStatus.EXPANDING);
				// Starts from the playlist already stored by a load, an expand or setPlaylist().
				// With none stored, it fails with ERROR_EXPANDING and an ERROR broadcast carrying
				// neither filename nor id.
				Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;

				if (playlist != null) {
					String playlistId = playlist.id;
					// Each id must name a string-array resource. The default 0 names none, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save needs the extra set to true and a filename other than "". A null
					// filename passes this test and is then rejected in savePlaylist() with
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived earlier stops before any work is done, and the early
					// return skips the result checks below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander is seeded with the source playlist's id and name, and
							// with the metadata copied below.
							expander = new PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								if (expander != null) {
									expander.description = playlist.description;
									expander.category = playlist.category;
									expander.author = playlist.author;
									expander.artwork = playlist.artwork;
								}

								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// An expander cancelled partway reports CANCELLED_EXPANDING even if build()
					// returned a playlist.
					if (expander != null
							&& expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// As with loading, the shared playlist is replaced before the
							// broadcast goes out.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// Runs after EXPANDED was broadcast, so the status then moves on to SAVING
						// and ends as SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist() sets SAVING again, or ERROR_SAVING if its input is invalid.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for each start request before the intent is queued, so a cancel
		// takes effect while the worker is still busy with an earlier intent.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() without a start id asks to stop the whole service, which leads to
				// onDestroy() and its cleanup.
				stopSelf();
			}
		}
		// The cancel intent is still passed on to super, so it is also queued and reaches
		// onHandleIntent(), which does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
