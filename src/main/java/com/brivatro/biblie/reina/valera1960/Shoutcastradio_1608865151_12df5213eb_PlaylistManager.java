/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, one intent at a time,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in the
 * instance field and in private shared preferences under "STATUS". Static helpers such as
 * getStatus and isBusy can therefore read progress from any context without a service instance. A
 * successful load or expand puts its result in the static currentPlaylist, which EXPAND and SAVE
 * then work on, so those actions need an earlier load or setCurrentPlaylist. Cancel is caught in
 * onStartCommand on the main thread, which sets flags that onHandleIntent checks after each step.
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

public class Shoutcastradio_1608865151_12df5213eb_PlaylistManager extends IntentService
{
	/*
	 * Preferences
	 */
	private static final String PREFS_NAME =
		"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager";
	/**
	 * Load max age used when the intent has no MAX_AGE_MILLISECS_EXTRA: 24 × 60 × 60 × 1000 =
	 * 86,400,000 ms, which is one day.
	 */
	private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 24L * 60 * 60 * 1000;

	/*
	 * Actions
	 */
	private final static String LOAD_ACTION = 
		getPrefix() + "action.LOAD";
	private final static String SAVE_ACTION =
		getPrefix() + "action.SAVE";
	private final static String EXPAND_ACTION =
		getPrefix() + "action.EXPAND";
	private final static String CANCEL_ACTION =
		getPrefix() + "action.CANCEL";
	
	/*
	 * Extras
	 */
	private static final String EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
	/**
	 * Public extra keys use EXTRA_PREFIX, which is a different string from getPrefix(). Senders
	 * and receivers must use these constants rather than rebuild the key strings.
	 */
	public static final String MAX_AGE_MILLISECS_EXTRA = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String STATUS_EXTRA = EXTRA_PREFIX + "STATUS";
	public static final String FILENAME_EXTRA = EXTRA_PREFIX + "FILENAME";
	public static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/*
	 * Broadcasts
	 */
	private static final String PLAYLIST_SAVED_BROADCAST = 
		getPrefix()+"broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_LOADED_BROADCAST = 
		getPrefix()+"broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST = 
		getPrefix()+"broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_BROADCAST = 
		getPrefix()+"broadcast.PLAYLIST_EXPANDED";
	private static final String ERROR_BROADCAST = 
		getPrefix()+"broadcast.ERROR";
	
	
	/**
	 * Broadcast manager
	 */
	private LocalBroadcastManager broadcastManager;

	/** The playlist loader task */
	private volatile Playlist.PlaylistLoader playlistLoader;

	/** The playlist expander task */
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Holds the last value set by setStatus. broadcastError and the not-loaded broadcast read it
	 * to report which kind of failure happened. It is volatile because onDestroy reads it on the
	 * main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Shared by all service instances. It is set by a successful load or expand, or by
	 * setCurrentPlaylist, and it is the input to EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set only by onStartCommand on a CANCEL intent. LOAD checks it after loading and EXPAND
	 * checks it before starting.
	 */
	private volatile boolean cancelled;

	/**
	 * A max age of 0 turns off the staleness test in loadPlaylist, so a load started from this
	 * intent never ends STALE.
	 */
	static Intent createLoadIntent (Context context, String filename) {
		Intent intent = new Intent(LOAD_ACTION,null,
				context,
				Shoutcastradio_1608865151_12df5213eb_PlaylistManager.class);
		
		intent.putExtra (FILENAME_EXTRA, filename);
		intent.putExtra (MAX_AGE_MILLISECS_EXTRA, 0L);
		
		return intent;
	}

	public Shoutcastradio_1608865151_12df5213eb_PlaylistManager() {
		super("Shoutcastradio_1608865151_12df5213eb_PlaylistManager");
	
	}
	
	
	/**
	 * Returns null when the playlist is stale, not found or unreadable, and also when the loader
	 * ends cancelled or failed. A cancel leaves the status unchanged, normally LOADING; a failure
	 * sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		
		if (playlistLoader != null) {
			try {
				// The time is taken before load, so the age compares the stored timestamp with the
				// start of this read.
				long loadTimeMillis = System.currentTimeMillis();
				
				playlistLoader.load(this, filename);
				
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					long ageMillis = loadTimeMillis - playlistLoader.timestamp;
					// Example with the default one day: a timestamp 25 h old gives 90,000,000 >
					// 86,400,000, so the status is STALE and no playlist is returned. A timestamp
					// in the future gives a negative age and is also STALE.
					if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
						setStatus (PlaylistStatus.STALE);
					}
					else {
						playlist = playlistLoader.createPlaylist(this);
						setStatus (PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (playlistLoader.isFailed()) {
					setStatus (PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first for the status to be NOT_FOUND.
				setStatus (PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus (PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads the status stored by saveStatus and returns UNKNOWN when no key is stored. A stored
	 * string that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (settings != null && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
		
	/**
	 * Called from the static field initialisers above; it returns a constant, so the order of
	 * those fields does not matter.
	 */
	public static String getPrefix() {
		return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.";
	}

	static void setCurrentPlaylist (Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename ends with ERROR_SAVING and an error broadcast,
	 * and so does an IOException from save. Success sets SAVED and broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus (PlaylistStatus.SAVING);
			// Kept in the field so that onDestroy finds this loader while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
		
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus (PlaylistStatus.SAVED);					
					broadcastPlaylistSaved (filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				return;
			}
		}
		setStatus (PlaylistStatus.ERROR_SAVING);
		broadcastError (filename, null);
	}
	
	/**
	 * Writes the field and preferences together, so static queries and broadcasts report the same
	 * status.
	 */
	private void setStatus (PlaylistStatus status) {
		this.status = status;
		saveStatus ("STATUS", status);
	}
	
	private void broadcastPlaylistSaved (String filename) {		
		Intent broadcast = new Intent();
		broadcast.setAction(PLAYLIST_SAVED_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(FILENAME_EXTRA, filename);

		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void saveStatus (String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences (PREFS_NAME, 0);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString (key, status.name());
				// commit writes synchronously on this worker thread, so a getStatus call made
				// right after sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name so receivers can tell which failure happened. Filename and
	 * playlist id are added only when they are non-null.
	 */
	private void broadcastError (String filename, String playlistId) {		
		Intent broadcast = new Intent();
		broadcast.setAction(ERROR_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(STATUS_EXTRA, status.name());
		
		if (filename != null) {
			broadcast.putExtra(FILENAME_EXTRA, filename);
		}
		
		if (playlistId != null) {
			broadcast.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}

		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	/**
	 * Counts LOADING and EXPANDING only; SAVING is not counted as busy.
	 */
	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	/**
	 * Reports true for SAVING and also for EXPANDING.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created here before any intent is handled, because every broadcast helper uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		
		// While saving, the loader is left running so the write can finish. Otherwise a pending or
		// running loader is marked CANCELLED directly through its state field.
		if (status != PlaylistStatus.SAVING) {
			
			// Allow the file to be saved.
			
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (LOAD_ACTION.equals(action)) {
				// LOADING is stored before the filename is checked, so isBusy reports the load
				// straight away.
				setStatus (PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				// A missing max-age extra means the one-day default; createLoadIntent sends 0
				// instead.
				long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);

				if (filename == null || "".equals(filename)) {
					setStatus (PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist (filename, maxAgeMillis);

					// Any cancel signal wins even when a playlist was read, because loadPlaylist
					// leaves the status unchanged on cancel. The expander from an earlier EXPAND
					// is checked too.
					if (cancelled || 
							playlistLoader != null && playlistLoader.isCancelled() || 
							playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus (PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
					
						if (playlist != null) {
								if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		
								// Stored before the broadcast is sent, so receivers that call
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
		
								broadcast.putExtra(FILENAME_EXTRA, filename);
								broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

								broadcastManager.sendBroadcast(broadcast);
							}
						}
						else {
							Intent broadcast = new Intent();
							broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Here status is STALE, NOT_FOUND or ERROR_LOADING.
							broadcast.putExtra(STATUS_EXTRA, status.name());
							broadcast.putExtra(FILENAME_EXTRA, filename);
	
							broadcastManager.sendBroadcast(broadcast);
						}
					}
				}
			}
			else if (EXPAND_ACTION.equals(action)) {
				setStatus (PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				
				if (playlist != null) {
					String playlistId = playlist.id;
					
					Resources res = getResources();
					// Each resource id is 0 when its extra is missing, and all four are passed to
					// getStringArray.
					final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					final int descsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
					final String filename = intent.getStringExtra(FILENAME_EXTRA);
					// Saving needs a non-empty filename and the SAVE_AFTER_EXPANDING flag. A null
					// filename passes this test, and savePlaylist then ends with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
					Playlist expansion = null;
					
					// A cancel that arrives before expansion starts ends here, without building
					// anything.
					if (cancelled) {
						setStatus (PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null && res != null) {
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

						if (playlistExpander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descs = res.getStringArray(descsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);

							// Metadata not given to the constructor is copied from the current
							// playlist onto the expansion.
							playlistExpander.description = playlist.description;
							playlistExpander.artwork = playlist.artwork;
							playlistExpander.author = playlist.author;
							playlistExpander.link = playlist.link;
						
							expansion = 
								playlistExpander.expand (files, titles, descs, trackTypes).build();
						}
					}

					// A cancel during expansion takes precedence over a built expansion.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus (PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expansion != null) {
						setStatus (PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expansion);
						
						if (expansion != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	
							currentPlaylist = expansion;
	
							broadcast.putExtra(PLAYLIST_ID_EXTRA, expansion.id);

							broadcastManager.sendBroadcast(broadcast);
						}
						
						// When a save follows, the final status is SAVED or ERROR_SAVING rather
						// than EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(expansion, filename);
						}
					}
					else {
						setStatus (PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no current playlist, the error broadcast carries neither a filename nor
					// an id.
					setStatus (PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (SAVE_ACTION.equals(action)) {
				setStatus (PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
			}
			else if (CANCEL_ACTION.equals(action)) {
				// no-op --- onStartCommand() handles this
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, whereas onHandleIntent waits
		// behind queued work. This lets a cancel reach the loader or expander in the middle of a
		// task.
		if (intent != null && CANCEL_ACTION.equals(intent.getAction())) {
			cancelled = true;

			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (playlistExpander != null) {
				playlistExpander.cancel();
			}

			// stopSelf() without an id stops the service even with intents still queued. onDestroy
			// then runs its own cancellation checks as well.
			stopSelf();
		}

		// The cancel intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
