/*
 * Runs playlist load, expand and save requests as an IntentService. Each request is an intent
 * built from the ACTION_ and EXTRA_ keys below, and onHandleIntent handles it on the worker thread
 * and ends it with a local broadcast of the result. Loading and saving go through a
 * Playlist.PlaylistLoader, and expansion goes through a Playlist.PlaylistExpander fed from four
 * string-array resources. The static current playlist carries the result of one request to later
 * EXPAND and SAVE requests. Every step writes its status to a field, which broadcasts carry, and
 * to shared preferences, which the static helpers poll.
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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted on
 * in onStartCommand instead, because a queued intent would only reach onHandleIntent after the
 * current work ends.
 */
public class Shoutcastradio_1608869463_2a18b36784_PlaylistManager extends IntentService {

	/**
	 * The four request actions. onHandleIntent matches them with equals, so an intent with any
	 * other action is ignored.
	 */
	public static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.action.CANCEL";
	
	/**
	 * Every result intent also carries CATEGORY_DEFAULT, so a receiver's IntentFilter must list
	 * that category as well as the action in order to match.
	 */
	public static final String ACTION_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys use a shorter prefix than the actions, so getActionPrefix does not cover them.
	 * The four _RES_ID extras name string-array resources, and only EXPAND reads them.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
	/**
	 * Only LOAD reads this extra. When it is absent, the one-day default below applies.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * One day: 1000 * 60 * 60 * 24 = 86,400,000 ms. The cast to long makes the multiplication
	 * happen in long arithmetic.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = (long)1000 * 60 * 60 * 24;
	
	/**
	 * Set in onCreate, which the framework runs before any intent reaches onHandleIntent, and used
	 * for every result broadcast.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so the current playlist outlives this service instance, which stops once its queue
	 * is empty.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Each new instance starts at UNKNOWN, even though the stored copy may still hold a value from
	 * an earlier run. broadcastError and the NOT_LOADED broadcast report this field, and onDestroy
	 * checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only onStartCommand sets this, on CANCEL, and no shown code clears it. Once it is set, any
	 * later LOAD or EXPAND on this instance reports a cancelled status.
	 */
	private volatile boolean cancelled;
	/**
	 * The preferences file that holds the STATUS key, written by writeStatus and read by
	 * readStatus.
	 */
	private static final String SHARED_PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager";

	/**
	 * The name passed to super becomes the name of the IntentService worker thread.
	 */
	public Shoutcastradio_1608869463_2a18b36784_PlaylistManager() {
		super("Shoutcastradio_1608869463_2a18b36784_PlaylistManager");
	}
	
	/**
	 * Builds a LOAD request for filename. The caller still has to pass it to startService.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent load = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869463_2a18b36784_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check. An intent without this extra gets the
		// one-day default.
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return load;
	}
	
	private Playlist loadPlaylist(String filename, long maxage) {
		// Load the playlist file specified by the given filename.
		// If the file is stale, can't be found or can't be read,
		// return null and set the playlist status.

		Playlist pl = null;
		// The loader is stored in the field before load runs, so a CANCEL handled in
		// onStartCommand during the read can mark it CANCELLED.
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return pl;
		PlaylistStatus error = PlaylistStatus.UNKNOWN;
		try {
			// The clock is read before the file is read, so the time spent loading does not count
			// toward the age.
			long time = System.currentTimeMillis();
			loader.load(this, filename);
			// If the loader ends cancelled, this method sets no status and it stays LOADING.
			// onHandleIntent then sees isCancelled and reports CANCELLED_LOADING.
			if (!loader.isCancelled()) {
				// The do-while(false) lets each check leave with break and fall through to the
				// status step after the try.
				do {
					if (loader.isFailed()) {
						error = PlaylistStatus.ERROR_LOADING;
						break;
					}
					
					// Check validity of playlist
					long age = time - loader.timestamp;
					// A max age of 0 or less skips this check. A negative age means loadedAt lies
					// ahead of now, and it counts as stale. Example: loaded 25 hours ago with the
					// default limit gives 90,000,000 > 86,400,000, so the status is STALE.
					if (maxage > 0 && (age < 0 || age > maxage)) {
						setStatus(PlaylistStatus.STALE);
						break;
					}
					
					pl = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told here, before onHandleIntent checks the cancelled flag.
					// It can therefore hear of a playlist that is then reported as
					// CANCELLED_LOADING.
					AudioService.onPlaylistLoaded(pl);
					
				} while (false);
			}
		}
		catch (FileNotFoundException e) {
			// FileNotFoundException is caught before its supertype IOException, so a missing file
			// reports NOT_FOUND rather than ERROR_LOADING.
			error = PlaylistStatus.NOT_FOUND;
		}
		catch (IOException e) {
			e.printStackTrace();
			error = PlaylistStatus.ERROR_LOADING;
		}

		// Only the exception and failure paths set the status here. The stale and fresh paths have
		// already set it.
		if (error != PlaylistStatus.UNKNOWN) {
			setStatus(error);
		}
		
		return pl;
	}
	
	/**
	 * The shared start of the action and broadcast names above. The EXTRA_ keys do not begin with
	 * it.
	 */
	public static String getActionPrefix() {
		return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869463_2a18b36784.PlaylistManager.";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader holds the playlist being written, so it is not marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// Only a running or pending expander is cancelled, so a finished one keeps its state.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent does nothing and sets no status.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// A missing or empty filename fails at once. It sends an ERROR broadcast with
				// ERROR_LOADING, not PLAYLIST_NOT_LOADED.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist pl = loadPlaylist(filename, maxage);
					// Any of these conditions reports CANCELLED_LOADING, even when a playlist was
					// built, and that playlist is dropped.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (pl != null) {
						if (pl != null) {
							Intent loaded = new Intent();
							loaded.setAction(ACTION_PLAYLIST_LOADED);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast, so receivers that call
							// getCurrentPlaylist see the new playlist.
							setCurrentPlaylist(pl);
							loaded.putExtra(EXTRA_FILENAME, filename);
							loaded.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							broadcastManager.sendBroadcast(loaded);
						}
					}
					else {
						// Reached for STALE, NOT_FOUND and ERROR_LOADING. Receivers tell these
						// apart by EXTRA_STATUS.
						Intent notloaded = new Intent();
						notloaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notloaded.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left behind.
						notloaded.putExtra(EXTRA_STATUS, status.name());
						notloaded.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notloaded);
					}
				}
			}

			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on whatever the last LOAD, EXPAND or setCurrentPlaylist stored. With none,
				// it fails before reading any extras.
				Playlist pl = getCurrentPlaylist();
				if (pl == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					// Kept so the error broadcasts below can name the playlist.
					final String playlistId = pl.id;
					// A missing resource id stays 0, and getStringArray(0) throws
					// Resources.NotFoundException, so all four ids are required.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns the save off. A null filename still passes here, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean needsSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					
					do {
						// The cancelled flag is checked once, before the expander exists. A CANCEL
						// during the build is caught by expander.isCancelled after the loop.
						if (cancelled) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, pl.id);
							return;
						}

						if (pl == null) break;

						Resources res = getResources();
						if (res == null) break;	// this should never happen

						// Stored in the field before expand runs, so onStartCommand and onDestroy
						// can cancel it mid-build. It takes the id, the name and four directory
						// fields from the current playlist, and the tracks come from the four
						// resource arrays.
						expander = new Playlist.PlaylistExpander(pl.id, pl.name);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.baseDir = pl.baseDir;
							expander.titleDir = pl.titleDir;
							expander.urlDir = pl.urlDir;
							expander.typeDir = pl.typeDir;
							expanded = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					} while (false);
					
					// Cancellation is checked first and wins over a finished expansion.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							Intent expIntent = new Intent();
							expIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers read the expanded playlist.
							setCurrentPlaylist(expanded);
							expIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(expIntent);
						}
						// Receivers get PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or ERROR.
						if (needsSave) {
							savePlaylist(expanded, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}	
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist once the playlist and filename
				// pass.
				setStatus(PlaylistStatus.SAVING);
				final Playlist pl = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				savePlaylist(pl, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Replaces the loader field with one that wraps pl, so cancel and onDestroy act on the save.
	 * Only success returns early. A null pl, a bad filename or an IOException all end in
	 * ERROR_SAVING.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		// Save the playlist file specified by the given
		// filename. If filename is invalid or the file can't be written,
		// set the playlist status and broadcast an error.

		if (pl != null) {
			do {
				if (filename == null || "".equals(filename)) break;
				setStatus(PlaylistStatus.SAVING);
				loader = new Playlist.PlaylistLoader(pl);
				if (loader == null) return;
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			} while (false);
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	private void writeStatus(String key, PlaylistStatus status) {
		// commit() writes synchronously, so readStatus called elsewhere sees the value at once,
		// and the value outlives the service.
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Every status change goes through here, so the field and the stored copy agree. Each call
	 * does a synchronous preferences write on the calling thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus("STATUS", status);
	}
	
	/**
	 * Returns UNKNOWN when no status has been written yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf would throw on an unknown name. Only status.name() values are ever written
			// under this key.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set on the main thread while the worker may still be inside loadPlaylist or the
				// expansion. The CANCEL intent is still queued by super and does nothing when it
				// reaches onHandleIntent.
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

		// super queues the intent for onHandleIntent, which is why a CANCEL still reaches it
		// later.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction(ACTION_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// The status at the time of the failure, as set just before each call.
		error.putExtra(EXTRA_STATUS, status.name());
		// A null filename or playlistId leaves that extra out, so receivers must cope with either
		// one missing.
		if (filename != null) {
			error.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(error);
	}

	private void broadcastPlaylistSaved(String filename) {
		// Sent only after save returns without an IOException.
		Intent error = new Intent();
		error.setAction(ACTION_PLAYLIST_SAVED);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(error);
	}
	
	/**
	 * These helpers read the persisted status, which is the last value setStatus wrote in any run
	 * of the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING ? true : false;
	}
	
	/**
	 * Reads the stored status, so an EXPAND that goes on to save turns this false once the status
	 * becomes SAVING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING ? true : false;
	}
	
	/**
	 * EXPANDING counts here too, since an EXPAND may end with a save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ? true : false;
	}
}
