/*
 * Handles load, save and expand intents one at a time on an IntentService worker thread. Load
 * reads a file through a PlaylistLoader and rejects it when it is older than the max age. Expand
 * turns the static current playlist into tracks from four string-array resources and can then save
 * the result; save writes the current playlist to a file. Each outcome is stored with setStatus()
 * and then sent as a local broadcast. A cancel intent is acted on early, in onStartCommand() on
 * the main thread.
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

public class Shoutcastradio_1608865585_7b65d437ed_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name starts with this prefix. Extra keys use the shorter
	 * EXTRA_PREFIX, so the two prefixes cannot be swapped.
	 */
	private static final String ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865585_7b65d437ed.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.";
	/**
	 * Both readStatus() and saveStatus() use this preferences name, so they always read and write
	 * the same file.
	 */
	private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865585_7b65d437ed.PlaylistManager";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/**
	 * Key under which the status is stored as an enum name.
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Written from onStartCommand on the main thread and read on the worker thread, hence
	 * volatile.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Read by the broadcasts on the worker thread and by onDestroy() on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Both fields are replaced on the worker thread and read by onStartCommand() and onDestroy()
	 * on the main thread. During a save, loader holds the saving loader rather than a loading one.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives this service instance and is shared with the static getter and
	 * setter. Only a successful load or expand replaces it.
	 */
	private static Playlist currentPlaylist;
		
	/**
	 * Set in onCreate(); every broadcast uses it without a null check.
	 */
	private LocalBroadcastManager broadcaster;

	public Shoutcastradio_1608865585_7b65d437ed_PlaylistManager() {
		// The name labels the single worker thread that runs onHandleIntent().
		super("Shoutcastradio_1608865585_7b65d437ed_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A max age of 0 disables the age check, so any saved file is accepted however old it is.
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608865585_7b65d437ed_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when the file was read and passed the age check. On every other path
	 * it returns null, after setting NOT_FOUND, STALE or ERROR_LOADING, or no new status at all
	 * when the loader was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		
		// The loader is kept in a field so that onStartCommand and onDestroy can cancel it while a
		// read is running.
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.isFailed()) {
					// The age is measured against a clock reading taken before open, so the time
					// spent opening does not count toward the age.
					final long fileAgeMillis = now - loader.timestamp;
					// A negative age (a file timestamp in the future) is treated as stale.
					// Example: with the one-day default of 86400000, a file 90000000 ms old is
					// STALE and null is returned.
					if(maxAgeMillis <= 0 || (fileAgeMillis >= 0 && fileAgeMillis <= maxAgeMillis)) {
						result = loader.createPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService hears of the playlist here, before the loaded broadcast is
						// sent and before currentPlaylist is set.
						AudioService.onPlaylistLoaded(result);							
					} else 
						setStatus(PlaylistStatus.STALE);
				} else if(loader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so that a write in progress is not cut short by
		// the service stopping.
		if(status != PlaylistStatus.SAVING && (loader != null && loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if(expander != null && !expander.isPending())
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or an unknown action does nothing and leaves the status unchanged.
		if(intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status is persisted before any work starts so that isLoadingOrExpanding() in
				// other components sees LOADING at once.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);				
				// With no extra, the limit is one day: 24 * 60 * 60 * 1000 = 86400000 ms.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// An empty or missing name ends here with ERROR_LOADING, without any file access.
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				
				// A cancel from any source, whether the service flag, the loader or the expander,
				// turns the result into CANCELLED_LOADING, even if a playlist was read.
				if(!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
					if(playlist == null) {
						final Intent msgIntent = new Intent();
						msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// status here is FRESH, STALE, NOT_FOUND or ERROR_LOADING as set by
						// loadPlaylist, and tells receivers why nothing was loaded.
						msgIntent.putExtra(EXTRA_STATUS, status.name());
						msgIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(msgIntent);
					} else {
						if(playlist != null) {
							final Intent msgIntent = new Intent();
							msgIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// currentPlaylist changes only when a load succeeds; a failed or stale
							// load keeps the earlier playlist.
							currentPlaylist = playlist;
							msgIntent.putExtra(EXTRA_FILENAME, filename);
							msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(msgIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is stored before savePlaylist() checks its arguments, so onDestroy()
				// leaves the loader alone for the whole save.
				setStatus(PlaylistStatus.SAVING);
				
				// The save writes whatever currentPlaylist holds when this intent is handled, so a
				// load queued before it decides what gets written.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist playlist = currentPlaylist;
				
				Playlist expandedPlaylist = null;
				String playlistId = null;

				// Without a current playlist there is no ID, so the error broadcast carries only
				// the ERROR_EXPANDING status.
				if(playlist != null)
					playlistId = playlist.id;
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// These ids default to 0. getStringArray throws for an id that does not exist, so
				// callers must supply all four.
				final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename does not; savePlaylist then
				// reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// The flag is checked once, before resources are read. A cancel that arrives later
				// is seen through expander.isCancelled() below.
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if(playlist != null) {
					final Resources res = getResources();
					if(res != null) {
						// The expander is stored in the field before expand(), so onStartCommand()
						// can cancel it while it builds.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

						if(expander != null) {							
							final String[] files = res.getStringArray(filesId);
							final String[] titles = res.getStringArray(titlesId);
							final String[] descriptions = res.getStringArray(descriptionsId);
							final String[] trackTypes = res.getStringArray(trackTypesId);
							
							// Metadata is copied from the current playlist; the track data comes
							// only from the resource arrays.
							expander.author = playlist.author;
							expander.artwork = playlist.artwork;
							expander.description = playlist.description;
							expander.version = playlist.version;
							
							// The arrays are passed in the order files, titles, descriptions,
							// track types.
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				} 
				
				// A cancel that arrives during build() wins over a built playlist.
				if(expander == null || !expander.isCancelled()) {
					if(expandedPlaylist != null) {
						// EXPANDED is stored before AudioService is told and before the broadcast,
						// so receivers that call readStatus() see it.
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if(expandedPlaylist != null) {
							final Intent msgIntent = new Intent();
							msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The expanded playlist replaces the current one before the broadcast
							// goes out, so receivers that call getCurrentPlaylist() get it.
							currentPlaylist = expandedPlaylist;
							msgIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(msgIntent);
						}
						
						// The save runs after the expanded broadcast and leaves SAVED or
						// ERROR_SAVING as the last stored status.
						if(saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread even while onHandleIntent() is busy, so a cancel takes effect at
		// once instead of waiting behind queued work.
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				// The flag is never reset on this instance, so any later load on it ends as
				// CANCELLED_LOADING.
				cancelled = true;
				
				if(loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
				if(expander != null)
					expander.cancel();
				
				// stopSelf() leads to onDestroy(), which cancels the loader or the expander again
				// if it is still active.
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A missing playlist, a null name or an empty name each end in ERROR_SAVING without
		// touching any file.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		// The saving loader replaces the field. onDestroy() recognises it through the SAVING
		// status and lets it finish.
		loader = new Playlist.PlaylistLoader(playlist);
		if(loader != null) {
			try {
				loader.save(this, filename);
				
				// Only a save() that returns without an exception reaches SAVED and the saved
				// broadcast; an IOException falls through to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(msgIntent);
	}
	
	/**
	 * Callers set the status before broadcasting, because broadcastError copies the current field
	 * into the intent.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putString(key, value.name());
				// commit() writes synchronously, so a readStatus call right after sees the new
				// value.
				edit.commit();
			}
		}
	}
	
	
	/**
	 * Stored values are enum names. valueOf throws for any other string, so renaming a constant
	 * breaks reading a status saved under the old name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains(PREF_STATUS))
				result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts here and in isSavingOrExpanding(), so only isExpanding() tells
		// expansion apart from loading or saving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	private void broadcastError(String filename, String playlistId) {
		final Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell apart which phase failed only through this status name.
		msgIntent.putExtra(EXTRA_STATUS, status.name());
		// A null filename or ID is left out, so receivers must handle a missing extra.
		if(filename != null)
			msgIntent.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null)
			msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(msgIntent);
	}

	static Playlist getCurrentPlaylist() {
		// The field is static, so this returns the last loaded or expanded playlist even after the
		// service instance that set it is destroyed.
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		// A playlist set here is the one the next expand or save intent works on.
		currentPlaylist = playlist;
	}
}
