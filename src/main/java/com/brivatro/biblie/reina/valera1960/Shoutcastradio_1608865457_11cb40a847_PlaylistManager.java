/*
 * Runs playlist work on an IntentService worker thread, one intent at a time. A load intent reads
 * a playlist file and checks its age. An expand intent builds tracks for the current playlist from
 * four string-array resources and may then save the result. A save intent writes the current
 * playlist to a file. Each step records a PlaylistStatus in a volatile field and in shared
 * preferences, then sends a local broadcast. The static currentPlaylist links the steps: a
 * successful load or expand replaces it, and expand and save read it. Cancel intents are acted on
 * in onStartCommand() on the main thread.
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
 * Background worker that loads (from a local file), expands and saves (to a local file)
 * playlists. Also maintains a static reference to the current playlist.
 */
public class Shoutcastradio_1608865457_11cb40a847_PlaylistManager extends IntentService {

	/**
	 * Intent action to load a given playlist file into memory. A playlist file older than the
	 * "max age" extra is not loaded; a max age of 0 disables that check.
	 */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

	/**
	 * Intent action to expand contents of currently loaded Playlist into tracks.
	 */
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

	/**
	 * Intent action to save the current Playlist as a file.
	 */
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

	/**
	 * Intent action to cancel any Playlist work in progress.
	 */
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	/**
	 * The name of the playlist file.
	 */
	private static final String EXTRA_FILENAME =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";

	/**
	 * The ID of a loaded playlist.
	 */
	private static final String EXTRA_PLAYLIST_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * A playlist status.
	 */
	private static final String EXTRA_STATUS =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";

	/**
	 * A resource ID pointing to an array of files for expanded tracks.
	 */
	private static final String EXTRA_FILES_RES_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * A resource ID pointing to an array of the track types for each expanded track.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * A resource ID pointing to an array of titles for expanded tracks.
	 */
	private static final String EXTRA_TITLES_RES_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * A resource ID pointing to an array of descriptions for expanded tracks.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * The maximum age in milliseconds of a playlist file to load.
	 */
	private static final String EXTRA_MAX_AGE_IN_MS =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Whether to save the playlist to the file after expanding.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The action used here when a playlist is loaded.
	 */
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED =
			getActionPrefix() + "broadcast.PLAYLIST_LOADED";

	/**
	 * The action used here when a playlist could not be loaded.
	 */
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
			getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * The action used here when a playlist is expanded.
	 */
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
			getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * The action used here when a playlist is saved.
	 */
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED =
			getActionPrefix() + "broadcast.PLAYLIST_SAVED";

	/**
	 * The action used here to broadcast an error condition.
	 */
	private static final String BROADCAST_ACTION_ERROR =
			getActionPrefix() + "broadcast.ERROR";

	// UI-thread-safe members to show progress:

	/**
	 * Current status of the work in progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Indicates that work should be interrupted.
	 */
	private volatile boolean cancelled;

	// Only modified in onCreate():

	/**
	 * For broadcasting messages to the UI layer.
	 */
	private LocalBroadcastManager broadcastManager;

	//
	// Set in onHandleIntent(), which is invoked on a separate thread.
	//

	/**
	 * The loader is a helper for reading and writing a local playlist file.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * The expander is a helper for expanding a loaded playlist into tracks.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * The current playlist.
	 */
	private static Playlist currentPlaylist;

	// Specify IntentService name.
	public Shoutcastradio_1608865457_11cb40a847_PlaylistManager() {
		// The name given to super labels the single worker thread that IntentService creates;
		// intents are handled on it one at a time, in the order they arrive.
		super("Shoutcastradio_1608865457_11cb40a847_PlaylistManager");
	}

	// NON-STATIC STUFF

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses broadcastManager without a null check. This works because
		// the service calls onCreate() before any start request reaches onStartCommand().
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread for every start request. Load, expand and save intents pass straight
	 * to the superclass, which queues them for onHandleIntent().
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// IntentService runs queued intents one at a time on its worker thread, so a cancel queued
		// behind running work would only arrive after that work ends; it is acted on here instead,
		// on the main thread.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Nothing in this class resets the flag. On this instance, any later load therefore
			// ends as CANCELLED_LOADING, and any later expand that has a current playlist ends as
			// CANCELLED_EXPANDING.
			cancelled = true;
			// savePlaylist() puts its saving loader in this same field, so this marks a loader
			// cancelled even while it is saving, unlike onDestroy().
			if (loader != null) {
				// Cancel.
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stopping leads to onDestroy(), which cancels a loader or expander that is still
			// pending or running.
			stopSelf();
		}
		// The cancel intent is still queued, and it reaches handleCancelAction(), which does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs after stopSelf() from a cancel, or once IntentService has no more queued intents.
	 */
	@Override
	public void onDestroy() {
		// While status is SAVING, the loader field holds the loader writing the file, so it is
		// left to finish.
		if (status != PlaylistStatus.SAVING) {
			// Cancel any loading but don't try to cancel a save.
			if (loader != null && (loader.isPending()
					|| loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// Only a pending or running expander is cancelled; a finished one keeps its state.
		if (expander != null && (expander.isPending()
				|| expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This happens on a separate thread.
	 *
	 * @param intent The Intent to handle.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// A null intent is skipped. An action that matches none of the four constants changes no
		// status and sends no broadcast.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// LOAD.

				handleLoadAction(intent);
			}
			else if (ACTION_EXPAND.equals(action)) {

				// EXPAND.

				handleExpandAction(intent);
			}
			else if (ACTION_SAVE.equals(action)) {

				// SAVE.

				handleSaveAction(intent);
			}
			else if (ACTION_CANCEL.equals(action)) {

				// CANCEL.

				handleCancelAction();
			}
		}
	}

	/**
	 * Sets LOADING, checks the filename and reads the file through loadPlaylist(). It then sends
	 * one broadcast: an error for a bad name or a cancel, not-loaded when no playlist came back,
	 * or loaded with the playlist ID.
	 */
	private void handleLoadAction(final Intent intent) {
		setStatus(PlaylistStatus.LOADING);
		final String filename =
				intent.getStringExtra(EXTRA_FILENAME);
		// One day.
		final long defaultMaxAgeInMS = 1000 * 60 * 60 * 24;
		// A caller that omits the extra gets the one-day limit of 86,400,000 ms.
		// createLoadIntent() always puts 0, which turns the age check off.
		final long maxAgeInMS =
				intent.getLongExtra(EXTRA_MAX_AGE_IN_MS, defaultMaxAgeInMS);
		// A null or empty filename sets ERROR_LOADING, and the error broadcast then carries no
		// filename.
		if (filename == null
				|| "".equals(filename)) {
			// Error.
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
			return;
		}

		// loadPlaylist() stores its loader in the field, and the cancel check below reads that
		// field.
		final Playlist playlist = loadPlaylist(filename, maxAgeInMS);

		// && binds tighter than ||. Cancellation is checked after loading returns, so a playlist
		// that finished loading just as the work was cancelled is dropped.
		if (cancelled
				|| loader != null
				&& loader.isCancelled()
				|| expander != null
				&& expander.isCancelled()) {
			// Cancelled.
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
			return;
		}

		// loadPlaylist() has already set STALE, NOT_FOUND or ERROR_LOADING in those cases, and the
		// broadcast reports that status.
		if (playlist == null) {
			broadcastPlaylistNotLoaded(filename);
			return;
		}
		// broadcastPlaylistLoaded() also makes this playlist the current one, so it is reached
		// only when a playlist was returned and nothing was cancelled.
		broadcastPlaylistLoaded(playlist,
				filename);
	}

	/**
	 * Reads the current playlist and builds an expander from its id and name. It fills the
	 * expander from four string arrays named by resource IDs in the intent. On success it
	 * publishes the result as the new current playlist and, if asked, saves it to the intent's
	 * filename.
	 */
	private void handleExpandAction(final Intent intent) {
		setStatus(PlaylistStatus.EXPANDING);

		// The static is read once, so a concurrent setCurrentPlaylist() cannot swap the playlist
		// partway through expansion.
		final Playlist thePlaylist = currentPlaylist;
		if (thePlaylist == null) {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			// With no playlist there is no ID and no filename, so the error broadcast carries only
			// the status.
			broadcastError(null, null);
			return;
		}
		// The ID is kept so that the error broadcasts below can name the playlist being expanded.
		final String playlistIdString = thePlaylist.id;

		// Resource IDs of the string arrays that describe the tracks.
		int filesArrayId = 0;
		int trackTypesArrayId = 0;
		int titlesArrayId = 0;
		int descriptionsArrayId = 0;
		String filename = null;

		// All four array IDs should be supplied; the 0 default names no resource.
		filesArrayId =
				intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		titlesArrayId =
				intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		descriptionsArrayId =
				intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		trackTypesArrayId =
				intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		filename =
				intent.getStringExtra(EXTRA_FILENAME);

		boolean saveAfterExpanding = false;
		// A null filename passes this check, but savePlaylist() then rejects it and reports
		// ERROR_SAVING.
		if (!"".equals(filename)) {
			saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		}

		final Playlist playlist;
		// The flag is checked only once, before any resources are read. A cancel that comes after
		// this point reaches the expander instead and is caught after build().
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, thePlaylist.id);
			return;
		} else if (thePlaylist != null) {
			final Resources resources = getResources();
			if (resources != null) {

				// Create an expander.
				expander = new Playlist.PlaylistExpander(thePlaylist.id, thePlaylist.name);
				if (expander != null) {
					// Extract string arrays from resources.
					final String[] files = resources.getStringArray(filesArrayId);
					final String[] trackTitles = resources.getStringArray(titlesArrayId);
					final String[] trackDescriptions = resources.getStringArray(descriptionsArrayId);
					final String[] trackTypesText = resources.getStringArray(trackTypesArrayId);

					// Expand all content.
					expander.description =
							thePlaylist.description;
					expander.category =
							thePlaylist.category;
					expander.author =
							thePlaylist.author;
					expander.artwork =
							thePlaylist.artwork;
					// The four arrays are passed in the order files, titles, descriptions, types.
					playlist = expander.expand(files, trackTitles, trackDescriptions,
							trackTypesText).build();
				} else {
					playlist = null;
				}
			} else {
				playlist = null;
			}
		} else {
			playlist = null;
		}

		// onStartCommand() can cancel the expander from the main thread while build() runs, so a
		// built playlist is still discarded here.
		if (expander != null
				&& expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistIdString);
			return;
		}

		if (playlist != null) {
			// EXPANDED is stored before AudioService is told and before the broadcast, so
			// readStatus() already reports it to receivers.
			setStatus(PlaylistStatus.EXPANDED);

			AudioService.onPlaylistExpanded(playlist);
			// This broadcast replaces currentPlaylist with the expanded playlist before receivers
			// are told.
			broadcastPlaylistExpanded(playlist);

			// Saving runs on the same worker thread, after the expanded broadcast has gone out.
			if (saveAfterExpanding) {
				// savePlaylist() sets SAVING and then SAVED or ERROR_SAVING. After an expand with
				// saving, the last stored status is therefore a save state, not EXPANDED.
				savePlaylist(playlist,
						filename);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlistIdString);
		}
	}

	private void handleSaveAction(final Intent intent) {
		// SAVING is stored first, so onDestroy() leaves the loader alone from the start of the
		// save.
		setStatus(PlaylistStatus.SAVING);
		final String filename =
				intent.getStringExtra(EXTRA_FILENAME);
		// This saves whatever playlist is current when the intent is handled. A null playlist or a
		// null or empty filename ends in ERROR_SAVING.
		savePlaylist(currentPlaylist,
				filename);
	}

	private void handleCancelAction() {
		// Cancelling is done in onStartCommand().
	}

	/**
	 * Every action and broadcast name here starts with this prefix, so receivers must match any
	 * change.
	 */
	public static String getActionPrefix() {
		return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865457_11cb40a847.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		// The playlist set here is the one the next expand or save intent works on, until a later
		// successful load or expand replaces it.
		currentPlaylist = playlist;
	}

	/**
	 * This is also true while EXPANDING, just as isSaving() is, because expanding may finish with
	 * a save.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Status is read from preferences, not from the volatile field, so callers without the service
	 * instance see the last status written.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		// UNKNOWN is returned when nothing has been stored yet, for example before the first
		// intent is handled.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		// This file name must match the one in saveStatus().
		final String PLAYLIST_STATUS_NAME_PREFS =
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865457_11cb40a847.PlaylistManager";
		final SharedPreferences preferences =
				contextWrapper.getSharedPreferences(
						PLAYLIST_STATUS_NAME_PREFS, Context.MODE_PRIVATE);
		if (preferences != null) {
			// This key must match the one setStatus() passes to saveStatus().
			final String playlistStatusName = "STATUS";
			if (preferences.contains(playlistStatusName)) {
				// valueOf() throws if the stored name is no longer a PlaylistStatus constant, for
				// example after a constant is renamed.
				playlistStatus = PlaylistStatus.valueOf(preferences
						.getString(playlistStatusName, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}

	/**
	 * Every state change goes through here, so after each call the in-memory status and the stored
	 * status are equal.
	 */
	private void setStatus(final PlaylistStatus playlistStatus) {
		// The volatile field feeds broadcasts from this instance; the persisted copy feeds
		// readStatus().
		status = playlistStatus;
		saveStatus("STATUS", playlistStatus);
	}

	private void saveStatus(final String key, final PlaylistStatus value) {
		final String PLAYLIST_STATUS_NAME_PREFS =
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865457_11cb40a847.PlaylistManager";
		final SharedPreferences preferences =
				getSharedPreferences(PLAYLIST_STATUS_NAME_PREFS, Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// The enum name is stored rather than its ordinal, so readStatus() can turn it
				// back with valueOf().
				editor.putString(key, value.name());
				// commit() writes synchronously, which is acceptable on the worker thread, so the
				// status is stored before any broadcast that follows.
				editor.commit();
			}
		}
	}

	private Playlist loadPlaylist(
			final String filename, final long maxAgeInMS) {
		Playlist playlist = null;

		// The field is replaced before reading, so onStartCommand() and onDestroy() can reach this
		// loader while load() runs.
		loader =
				new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// Example: with a max age of 86,400,000 ms, a file stamped 90,000,000 ms earlier is
			// stale. A timestamp in the future (negative age) is also stale. A max age of 0 or
			// less skips the check.
			final long currentTimeInMS = System.currentTimeMillis();
			// Besides throwing, load() can end with the loader cancelled or failed; both are
			// checked before the timestamp is used.
			loader.load(this, filename);

			// A cancelled load returns null without changing the status. The status stays LOADING
			// until handleLoadAction() sees the cancelled loader and sets CANCELLED_LOADING.
			if (loader.isCancelled()
					|| loader.isFailed()) {
				if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			final long ageInMS = currentTimeInMS - loader.timestamp;
			if (maxAgeInMS > 0
					&& (ageInMS < 0 || ageInMS > maxAgeInMS)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			// createPlaylist() is called only for a file that passed the age check, so a stale
			// file never becomes a Playlist.
			playlist = loader.createPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// currentPlaylist is set only later, in broadcastPlaylistLoaded().
			AudioService.onPlaylistLoaded(playlist);
		} catch (final FileNotFoundException e) {
			// FileNotFoundException is an IOException, so it must be caught first to get its own
			// status.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void savePlaylist(
			final Playlist playlist, final String filename) {
		// These checks come before SAVING is set, so invalid arguments go straight to
		// ERROR_SAVING.
		if (playlist != null
				&& filename != null
				&& !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			// The field is replaced so that cancel paths see the saving loader, which onDestroy()
			// leaves alone while SAVING.
			loader =
					new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				// SAVED and the saved broadcast follow only a save() that returns without
				// throwing.
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// Broadcast that the playlist was saved.
				broadcastPlaylistSaved(filename);
				return;
			} catch (final IOException e) {
				// Fall through.
				e.printStackTrace();
			}
		}
		// Reached on invalid arguments or an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		// The filename is reported as given, and left out of the extras when it is null.
		broadcastError(filename, null);
	}

	private void broadcastPlaylistLoaded(
			final Playlist playlist, final String filename) {
		final Intent intent =
				new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Store the playlist in a static for easy access:
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		// playlist.id is read without a check, so callers pass only a non-null playlist.
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(final String filename) {
		final Intent intent =
				new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers get the status as its enum name.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(final Playlist playlist) {
		final Intent intent =
				new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Store the playlist in a static for easy access:
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Send an error broadcast with the current status and, where given, the filename and the
	 * playlist ID.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent =
				new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// status is the volatile field, so callers call setStatus() before this for the broadcast
		// to carry the right reason.
		intent.putExtra(EXTRA_STATUS, status.name());
		// Only put extra info if it's non-null.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast that the playlist was saved to the given file.
	 */
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent =
				new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Create Intent which can be used to load a playlist. Its max age is 0, so the file is
	 * loaded whatever its age.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// The explicit component targets this service class, so the intent starts it and is
		// handled in onHandleIntent() on the worker thread.
		final Intent intent =
				new Intent(ACTION_LOAD, null, context,
						Shoutcastradio_1608865457_11cb40a847_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// The extra is a long, to match getLongExtra() in handleLoadAction(). Stored as an int, it
		// would be read back as the one-day default.
		intent.putExtra(EXTRA_MAX_AGE_IN_MS, 0L);
		return intent;
	}

}
