/*
 * Queues load, expand and save requests and runs them one at a time on the IntentService worker
 * thread. A cancel request is acted on at once in onStartCommand, which runs before the request is
 * queued. Every step records a PlaylistStatus both in a volatile field and in SharedPreferences,
 * so the static getStatus helpers can read progress from any context. A successful load or expand
 * is stored in the static currentPlaylist and announced through LocalBroadcastManager. Expand uses
 * currentPlaylist as its parent and save writes it out, so both need an earlier load or
 * setCurrentPlaylist.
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

public class Shoutcastradio_1608869245_7c692dabdd_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names are built from this prefix, but EXTRA_PREFIX uses its own base
	 * string, so extra keys do not start with it.
	 */
	private static final String ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869245_7c692dabdd.PlaylistManager.";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String PREFERENCE_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869245_7c692dabdd.PlaylistManager";
	/**
	 * 86400000 ms is 24 hours. It is the load age limit when the intent has no
	 * EXTRA_MAX_AGE_MILLISECS; createLoadIntent passes 0 instead, which turns the age check off.
	 */
	private static final long DEFAULT_STALE_MILLISECS = 86400000L;
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String STATUS_PREFERENCE_KEY = "STATUS";
	/**
	 * These three are volatile because the worker thread writes them in onHandleIntent while
	 * onStartCommand and onDestroy read or change them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * It is static, so it outlives each service instance; load and expand replace it, and expand
	 * and save read it.
	 */
	private static Playlist currentPlaylist;	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1608869245_7c692dabdd_PlaylistManager() {
		super("Shoutcastradio_1608869245_7c692dabdd_PlaylistManager");
	}

	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	
	/**
	 * Returns null when the file is missing, unreadable, stale, cancelled or failed. If the loader
	 * cancels without throwing, the status stays LOADING; if it fails, it is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		PlaylistStatus resultStatus = null;
		if (loader != null) {
			try {
				// The age is measured from before the load starts. For example, with a max age of
				// 86400000 and a stored timestamp 90000000 ms before t1, the age is 90000000,
				// which is too old, so the result is STALE and null is returned. A timestamp later
				// than t1 gives a negative age, which is rejected unless maxAgeMillisecs is 0 or
				// less.
				long t1 = System.currentTimeMillis();
				loader.load(this, filename);	// loaded into Playlist
				if (!loader.isCancelled() && !loader.isFailed()) {
					long playlistAge = t1 - loader.timestamp;
					if ((maxAgeMillisecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMillisecs))) {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent stores it in
						// currentPlaylist and broadcasts.
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						resultStatus = PlaylistStatus.STALE;
				}
				else if (loader.isFailed())
					resultStatus = PlaylistStatus.ERROR_LOADING;
			} catch (FileNotFoundException e) { // file not present
				resultStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				resultStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Only the failure paths set resultStatus; the fresh path has already stored FRESH.
			if (resultStatus != null)
				setStatus(resultStatus);
		}
		return playlist;
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * It reads the stored value rather than the field, so it reports the last status written by
	 * any instance, even after the service has stopped. It returns UNKNOWN if nothing was stored,
	 * and valueOf throws IllegalArgumentException if the stored text is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFERENCE_NAME,
																		 MODE_PRIVATE);
		if ((settings != null) && settings.contains(STATUS_PREFERENCE_KEY)) {
			//get the playlistStatus
			String statusString = settings.getString(STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name());
			s = PlaylistStatus.valueOf(statusString);
		}

		return s;
	}
	
	
	/**
	 * Each of these three helpers reloads the stored status from preferences on every call.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		//get the playlistStatus
		PlaylistStatus playlistStatus = getStatus(contextWrapper);
		return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		//get the playlistStatus
		PlaylistStatus playlistStatus = getStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		//get the playlistStatus
		PlaylistStatus playlistStatus = getStatus(contextWrapper);
		return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}

	/**
	 * Callers can set the parent for a later expand, or the source for a later save, without
	 * loading from a file.
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	// stores status for use outside this class
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_PREFERENCE_KEY, status);
	}

	/**
	 * Saving needs a non-null playlist and a non-empty filename. If either is missing, or save
	 * throws IOException, the status ends as ERROR_SAVING and an error broadcast carries the
	 * filename; otherwise it goes SAVING, then SAVED, then a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void saveStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				//Save status to settings
				editor.putString(key, playlistStatus.name());
				// commit writes synchronously, so other readers see the new status before the next
				// step or broadcast.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastError(String filename, String uuid) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The error broadcast carries the status that was just set, so receivers can tell which
		// step failed, for example CANCELLED_LOADING or ERROR_EXPANDING.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (uuid != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, uuid);
		broadcastManager.sendBroadcast(broadcast);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// All of the broadcast helpers use this manager, so they depend on onCreate having run
		// first.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread while onHandleIntent may be busy on the worker thread,
			// so it flags the running loader or expander directly. The cancel intent is still
			// queued by super, where onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so isLoadingOrExpanding
				// reports true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
														   DEFAULT_STALE_MILLISECS);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);
				// After loading, any cancel flag overrides the load result: CANCELLED_LOADING
				// replaces whatever loadPlaylist stored, even FRESH.
				if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
					if (loaded == null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// At this point the status is NOT_FOUND, STALE or ERROR_LOADING, as set by
						// loadPlaylist.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
					else if (loaded != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is set before the broadcast, so receivers that call
						// getCurrentPlaylist get the new playlist.
						currentPlaylist = loaded;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				Playlist parent = currentPlaylist;
				boolean saveAfterExpanding = false;
				String filename = null;
				Playlist expanded = null;
				String uuid = null;
				if (parent == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				else {
					uuid = parent.id;
					// The four extras are string-array resource ids. A missing extra leaves 0, and
					// getStringArray rejects 0 with Resources.NotFoundException.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// The flag is read for a null filename too. In that case savePlaylist later
					// rejects the null name and sets ERROR_SAVING.
					if (!"".equals(filename))
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, parent.id);
					return;
				}
				else if (parent != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The expander takes the parent's id, name, author, link, description and
						// artwork. The built playlist combines those with the four parallel
						// arrays.
						expander = new Playlist.PlaylistExpander(parent.id, parent.name);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.author = parent.author;
							expander.link = parent.link;
							expander.description = parent.description;
							expander.artwork = parent.artwork;
							expanded = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation is checked before a null result, so a cancel during expansion
				// reports CANCELLED_EXPANDING even if expansion produced a playlist.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, uuid);
					return;
				}
				else if (expanded == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, uuid);
					return;
				}
				// EXPANDED is stored and AudioService is notified before currentPlaylist changes
				// and the broadcast goes out.
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is passed the expanded playlist.
				AudioService.onPlaylistExpanded(expanded);
				if (expanded != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expanded;
					broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcastManager.sendBroadcast(broadcast);
				}
				if (saveAfterExpanding) {
					// This moves the status on from EXPANDED to SAVING and then to SAVED or
					// ERROR_SAVING.
					savePlaylist(expanded, filename);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// This saves whatever is in currentPlaylist; if it is null, the result is
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}


	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869245_7c692dabdd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) { // let an ongoing save finish
			if ((loader != null) && loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled on destroy unless it is pending, whatever the current status.
		if ((expander != null) && !expander.isPending()) {
			expander.cancel();
		}

		super.onDestroy();
	}

}
