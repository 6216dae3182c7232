/*
 * Takes load, expand and save requests as intents. onStartCommand acts on cancel at once on the
 * main thread, and onHandleIntent runs the other actions in arrival order on the worker thread.
 * Each step records a PlaylistStatus in a field and in private SharedPreferences, then sends a
 * local result broadcast. The working playlist lives in a static field, so expand and save need a
 * prior load, or setLoadedPlaylist, to have anything to act on. The loader and expander fields are
 * what cancellation reaches, so each is assigned before its long work starts.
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
 * IntentService that loads, expands and saves playlists one intent at a time on a worker thread.
 * Status goes to SharedPreferences so an Activity can read it through readStatus() without binding
 * to the service.
 */
public class Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager extends IntentService {
	/**
	 * Actions and broadcasts use this manager-specific prefix, so a manager built with another
	 * prefix neither matches nor answers them.
	 */
	private static final String ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String PREFS_NAME_STATUS = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * This extra prefix is the same one the other manager uses, so the extra keys are identical in
	 * both.
	 */
	static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.";
	
	/**
	 * Names the playlist file to load or save, and is echoed back in result broadcasts.
	 */
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/**
	 * Carries the status name on not-loaded and error broadcasts, so receivers learn why an action
	 * ended.
	 */
	static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * Carries the ID of the playlist on loaded and expanded broadcasts and on some errors.
	 */
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	
	/**
	 * Age limit for a loaded file, in milliseconds; the load branch explains the default and what
	 * 0 means.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	/**
	 * Resource IDs of four string arrays; expansion reads all four, so each must name a real
	 * array.
	 */
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	/**
	 * Asks for the expanded playlist to be written to EXTRA_FILENAME straight after expanding.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/**
	 * Acted on in onStartCommand rather than in onHandleIntent.
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	/**
	 * Sent once per successful load, after loadedPlaylist holds the new playlist.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	/**
	 * Sent when a load ends as STALE, NOT_FOUND or ERROR_LOADING without a cancel.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	/**
	 * Every action's failures and cancels share this broadcast, and EXTRA_STATUS tells them apart.
	 */
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	/**
	 * Static, so it outlives each service instance. Expand and save act on this, and load and
	 * expand replace it.
	 */
	private static Playlist loadedPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Each new instance starts at UNKNOWN, and only the stored preference carries the last value
	 * across instances.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the most recent loader, for either a load or a save, so cancel and onDestroy can mark
	 * it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Assigned in onCreate, and every broadcast depends on it.
	 */
	private LocalBroadcastManager broadcastManager;
	
	public Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager() {
		super("Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager");
	}
	
	/**
	 * Lets callers build action and broadcast strings that match this manager.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Builds an explicit intent for this class; passing it to startService queues a load.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 turns off the staleness check in loadPlaylist.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Null before any load succeeds, or after setLoadedPlaylist(null).
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when the key was never written, and valueOf throws IllegalArgumentException
	 * if the stored string names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME_STATUS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			retStatus = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return retStatus;
	}
	
	/** Returns true if loading or expanding are in progress. */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		// Reads the persisted status rather than the field, so this works without a running
		// service.
		PlaylistStatus status = readStatus(contextWrapper);
		// Example: a stored SAVING returns false here, so a save in progress does not count.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/** Returns true if expanding is in progress. */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/** Returns true if saving or expanding are in progress. */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// LOADING returns false here, so a load in progress does not count.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Called one time when {@link Service} created - before {@link #onStartCommand(Intent, int, int)}.
	 */
	@Override
	public void onCreate() {
		// The superclass sets up the worker thread, so it runs first.
		super.onCreate();
		
		// Local broadcasts stay inside this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.this);
	}
	
	/**
	 * Clean up any pending tasks that might still be running.
	 */
	@Override
	public void onDestroy() {
		// Don't cancel a save!
		if (status != PlaylistStatus.SAVING) {
			// Cancel pending loading task.
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				// Set to cancelled only if loading still in progress.
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		// Cancel pending expanding task.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// After this, the worker's isCancelled check decides whether CANCELLED_EXPANDING is
			// reported.
			expander.cancel();
		}
		
		// Runs last, so the cancel marks are set before the service is torn down.
		super.onDestroy();
	}

	@Override
	/** 
	 * Processes each {@link Intent} made to this {@link Service} - 
	 * one after another.
	 */
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no action, so there is nothing to do.
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		// Actions are matched against the full prefixed strings, and an action that matches no
		// branch does nothing.
		if (ACTION_LOAD.equals(action)) {
			// Set before any work so readers see LOADING while the file is read.
			setStatus(PlaylistStatus.LOADING);
			
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, the limit is 24 hours (86,400,000 ms). createLoadIntent passes 0,
			// which disables the check.
			final long maxMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			Playlist playlist = null;
			// A null or empty name is reported as ERROR_LOADING without trying to load.
			if (fileName != null && !"".equals(fileName)) {
				playlist = loadPlaylist(fileName, maxMillisecs);
			}
			else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}

			// Might have been cancelled.
			if (cancelled || 
					(loader != null && loader.isCancelled()) || 
					(expander != null && expander.isCancelled())) {
				// This overrides whatever status loadPlaylist set. cancelled is only ever set to
				// true, so after a cancel every later load on this instance ends here.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}
			
			if (playlist != null) {
				// Sets loadedPlaylist and sends PLAYLIST_LOADED with the file name and playlist
				// ID.
				broadcastPlaylistLoaded(playlist, fileName);
			}
			else {
				// The broadcast carries the status loadPlaylist left: STALE, NOT_FOUND or
				// ERROR_LOADING.
				broadcastPlaylistNotLoaded(fileName);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			// EXPANDING is stored even when nothing is loaded, and the branch then overwrites it
			// with ERROR_EXPANDING.
			setStatus(PlaylistStatus.EXPANDING);
			
			// Expansion needs a playlist already held in the static field. Without one, it reports
			// ERROR_EXPANDING.
			Playlist playlistToExpand = loadedPlaylist;
			// Captured so that later broadcasts use the original ID, even after loadedPlaylist is
			// replaced by the expanded playlist.
			String playlistToExpandId = null;
			if (playlistToExpand != null) {
				playlistToExpandId = playlistToExpand.id;
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				// With no playlist there is no ID to report, so the broadcast carries only the
				// status.
				broadcastError(null, null);
				return;
			}
			
			// All four array IDs must be supplied. 0 is not a valid resource ID, and
			// getStringArray throws Resources.NotFoundException for it.
			int filesResid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			boolean saveAfterExpanding = false;
			// A null name passes this test, but savePlaylist then rejects it and reports
			// ERROR_SAVING.
			if (!("".equals(fileName)) && 
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
				saveAfterExpanding = true;
			}

			Playlist expandedPlaylist = null;
			// A cancel that came earlier on this instance stops expansion before any resource is
			// read.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				// Reports the ID of the playlist that would have been expanded.
				broadcastError(null, playlistToExpand.id);
				return;
			}
			else if (playlistToExpand != null) {
				// The resources supply the arrays named by the four IDs from the intent.
				Resources res = getResources();
				if (res != null) {
					String[] files = null;
					String[] titles = null;
					String[] descriptions = null;
					String[] trackTypes = null;
					
					// Kept in a field so a cancel intent or onDestroy can stop it from the main
					// thread.
					expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
					
					if (expander != null) {
						files = res.getStringArray(filesResid);
						titles = res.getStringArray(titlesResid);
						descriptions = res.getStringArray(descriptionsResid);
						trackTypes = res.getStringArray(trackTypesResid);

						// In case something happened to loadedPlaylist variable.
						// That might happen if Activity recreates while being saved.
						expander.defaultFile = playlistToExpand.defaultFile;
						expander.defaultTitle = playlistToExpand.defaultTitle;
						expander.defaultDescription = playlistToExpand.defaultDescription;
						expander.defaultTrackType = playlistToExpand.defaultTrackType;
						// The four arrays go in the order files, titles, descriptions, track
						// types.
						expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			
			// Might have been cancelled.
			if (expander != null && expander.isCancelled()) {
				// Checked after expand returns, so a cancel during expansion discards the result
				// even when a playlist was built.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistToExpandId);
				return;
			}
			
			if (expandedPlaylist != null) {
				// EXPANDED is stored before AudioService is told and before the broadcast goes
				// out.
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the expanded playlist before broadcastPlaylistExpanded
				// replaces loadedPlaylist.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				broadcastPlaylistExpanded(expandedPlaylist);
				
				// Saving moves the final status from EXPANDED to SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					// fileName comes from the expand intent, and savePlaylist rejects a null one.
					savePlaylist(expandedPlaylist, fileName);
				}
			}
			else {
				// Covers both an expansion that gave no playlist and a null Resources.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistToExpandId);
				return;
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// Set while saving (in case Activity recreates and needs to know its still saving).
			setStatus(PlaylistStatus.SAVING);
			
			// If nothing is loaded, savePlaylist reports ERROR_SAVING.
			Playlist playlistToSave = loadedPlaylist;
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Saves loadedPlaylist under fileName, and a null playlist or a null or empty name
			// ends as ERROR_SAVING.
			savePlaylist(playlistToSave, fileName);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancelling set in onStartCommand()
		}
	}

	/**
	 * Process each {@link Intent} made to this {@link Service} - 
	 * one after another.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling done here!
		if (intent != null) {
			String action = intent.getAction();
			// Handled here on the main thread because the worker is busy with the current intent
			// and would reach a queued cancel only afterwards.
			if (ACTION_CANCEL.equals(action)) {
				// This will stop the loader task.
				cancelled = true;
				if (loader != null) {
					// Stopping the loader means setting its state field directly; no method is
					// called on it.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				// This will stop the expander task. 
				if (expander != null) {
					expander.cancel();
				}
				
				// Stop after current operation is completed.
				stopSelf();
			}
		}
		
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** Loads selected Playlist from file system. */
	private Playlist loadPlaylist(String fileName, long maxMillisecs) {
		// Stays null on every path except a fresh, uncancelled load.
		Playlist playlist = null;
		// Stored in the field so a cancel can mark it CANCELLED while it loads.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			// Load Playlist.
			try {
				// Taken before loading, so the age is measured from the start of the load.
				long now = System.currentTimeMillis();
				// A cancel can set the loader's state from the main thread while this call runs;
				// the checks below read that state afterwards.
				loader.load(Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.this, fileName);
				// Might have been cancelled.
				if (loader.isCancelled() || loader.isFailed()) {
					// A failure ends as ERROR_LOADING. The caller's cancel check reports the
					// cancelled case.
					if (!loader.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					// Returns null and leaves loadedPlaylist as it was.
					return playlist;
				}
				// Example: a timestamp 10 hours old gives 36,000,000 ms, under the 24-hour
				// default, so it is fresh. A timestamp in the future gives a negative age and
				// counts as stale.
				long millisecsFromNow = now - loader.timestamp;
				// A zero or negative limit skips the age test entirely.
				if (maxMillisecs > 0L && (millisecsFromNow < 0L || millisecsFromNow > maxMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}

				// Built only after the age test passes, so data that is too old never becomes a
				// playlist here.
				playlist = loader.createPlaylist(Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.this);
				setStatus(PlaylistStatus.FRESH);
				
				// AudioService hears only about fresh playlists.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException fe) {
				// Must come before the IOException catch, since FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ie) {
				ie.printStackTrace();
				// Any other read error is reported the same way as a loader that failed.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/** Saves Playlist to file system. */
	private void savePlaylist(Playlist playlist, String fileName) {
		// Tracks success, so one error exit at the end covers both bad input and a failed write.
		boolean saved = false;
		// A null playlist or a null or empty name ends as ERROR_SAVING with an error broadcast.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			// Stored again so that a save run after an expand moves the status out of EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces any load loader. onDestroy leaves the loader alone while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					// An IOException skips SAVED and the broadcast, leaving saved false.
					loader.save(Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.this, fileName);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					// Sent only after SAVED is stored, so a receiver that reads the status sees
					// SAVED.
					broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (!saved) {
			// The one error exit, shared by bad input and a failed write.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
	}
	
	/** Saves current status to shared preferences. */
	private void setStatus(PlaylistStatus newStatus) {
		// The field serves onDestroy and the broadcasts, and the preference serves other
		// components.
		status = newStatus;
		// Every change is written synchronously, so each status step costs a disk write on the
		// calling thread.
		writeStatus(KEY_STATUS, status);
	}

	/** Broadcast that file was saved. */
	private void broadcastPlaylistSaved(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		// Receivers' intent filters must include CATEGORY_DEFAULT, or they will not match.
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/** Broadcast that Playlist was loaded. */
	private void broadcastPlaylistLoaded(Playlist loadedData, String fileName) {
		// A null playlist sends nothing and leaves loadedPlaylist unchanged.
		if (loadedData != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Save loaded Playlist to static variable.
			loadedPlaylist = loadedData;
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedData.id);
			// The static field is assigned before sending, so a receiver calling
			// getLoadedPlaylist() gets this playlist.
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistNotLoaded(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so the status must be set before this call.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/** Broadcast that Playlist was expanded. */
	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Update static variable.
			loadedPlaylist = expandedPlaylist;
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}
	
	/** Writes status to shared preferences. */
	private void writeStatus(String key, PlaylistStatus status) {
		// readStatus reads this same file, which is how other components see progress.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_STATUS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the constant's name, for example "EXPANDING", which readStatus turns
				// back into a constant with valueOf.
				editor.putString(key, status.name());
				// commit() writes synchronously, so a readStatus() right after this returns sees
				// the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * The current status is always included, so set the status before calling. File name and ID
	 * are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Lets other components replace the playlist that expand and save act on.
	 */
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		// Leaves the stored status alone; the next expand or save request acts on the playlist
		// given here.
		Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}
}
