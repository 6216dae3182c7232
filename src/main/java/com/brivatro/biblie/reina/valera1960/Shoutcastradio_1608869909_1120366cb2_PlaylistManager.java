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
 * {@link IntentService} that loads, expands and saves playlists on a background
 * thread and broadcasts the resulting status.
 */
public class Shoutcastradio_1608869909_1120366cb2_PlaylistManager extends IntentService {
	
	/** Get the prefix value, for construction of intent action strings. */
	public static String getPrefix() { return PREFIX; }
	/**
	 * Actions and broadcasts use this prefix. Extras use the shorter EXTRA_PREFIX, so receivers
	 * should match the constants rather than rebuild strings from one prefix.
	 */
	private static final String PREFIX =
		"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.";
	
	/** Prefix of the intent extra strings. */
	private static final String EXTRA_PREFIX =
		"com.brivatro.biblie.reina.valera1960.PlaylistManager.";
	
	/** Name of the SharedPreferences file holding the status. */
	private static final String PREFS_NAME =
		"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager";
	
	/** Intent actions for requesting playlist operations. */
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	
	/** Intent extras used to pass parameters for playlist operations. */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	/** Intent extras storing status info. */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	
	/** Broadcasts reporting the result of an operation. */
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	/** An error has occurred. Case on status for the type of error. */
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	
	/**
	 * Written by onStartCommand on the main thread and read on the worker thread, hence volatile.
	 * It is never reset, so after one cancel every later LOAD or EXPAND handled by this instance
	 * reports cancellation.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager localBroadcaster;
	/**
	 * Replaced for each operation on the worker thread. onStartCommand and onDestroy read these
	 * from the main thread to cancel the operation in flight.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static so the playlist outlives each service instance.
	 */
	private static Playlist currentPlaylist = null;
	
	/** SharedPreferences keys. */
	private static final String PREF_STATUS = "STATUS";
	
	public Shoutcastradio_1608869909_1120366cb2_PlaylistManager() {
		super("Shoutcastradio_1608869909_1120366cb2_PlaylistManager");
	}
	
	/** Get a LOAD intent, which must be passed at least a filename argument. */
	static Intent createLoadIntent(final Context context, final String filename) {
		
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869909_1120366cb2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist. Intents without this extra
		// fall back to one day instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/** Load the given filename and return the resulting {@link Playlist} object. */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		
		Playlist p = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			
			try {
				
				long startTime = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				if (!loader.isCancelled() && !loader.isFailed()) {
					
					long loadTime = loader.timestamp;
					long elapsedTime = startTime - loadTime;
					
					// A max age of zero or less accepts any age. Otherwise the gap between
					// startTime and loader.timestamp must lie in 0..maxAgeMillis. With the one-day
					// default of 86400000 ms, a gap of 90000000 ms marks the playlist STALE and
					// returns null.
					if (maxAgeMillis <= 0 || (elapsedTime >= 0 && elapsedTime <= maxAgeMillis)) {
						p = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(p);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.isFailed()) {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				
				// FileNotFoundException is caught ahead of its superclass IOException, so a
				// missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		// Null unless a fresh playlist was built. The caller reports whatever status was left.
		return p;
	}
	
	/** Get the {@link PlaylistStatus} from internal storage. */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Status lives in SharedPreferences so the static checks can query it without a running
		// service instance.
		SharedPreferences storage = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (storage != null && storage.contains(PREF_STATUS)) {
			
			String defaultStatus = PlaylistStatus.UNKNOWN.name();
			// valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(storage.getString(PREF_STATUS, defaultStatus));
		}
		
		return status;
	}
	
	/** Set the current playlist. */
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1608869909_1120366cb2_PlaylistManager.currentPlaylist = playlist;
	}
	
	/** Save the given playlist to the given filename. */
	private void savePlaylist(Playlist playlist, String filename) {
		
		// A missing playlist or a null or empty filename fails before anything is written.
		if (playlist == null || filename == null || "".equals(filename)) {
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader == null) {
				
				return;
			}
			
			try {
				
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				
				// Returning here skips the error reporting below, which is reached only when save
				// throws.
				return;
			} catch (IOException ioe) {
				
				ioe.printStackTrace();
			}
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/** Set and persist the current status. */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	/** Broadcast that the {@link Playlist} has been successfully saved. */
	private void broadcastSaved(String filename) {
		
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		localBroadcaster.sendBroadcast(intent);
	}
	
	/** Persist a status value. */
	private void saveStatus(String key, PlaylistStatus status) {
		
		SharedPreferences storage = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (storage != null) {
			
			SharedPreferences.Editor storageEditor = storage.edit();
			
			if (storageEditor != null) {
				
				storageEditor.putString(key, status.name());
				// commit() writes synchronously, so a readStatus that follows sees the new value.
				storageEditor.commit();
			}
		}
	}

	/** Broadcast that an error has occurred. */
	private void broadcastError(String filename, String id) {
		
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The status is read when the broadcast is built, so callers must set the error status
		// first.
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (id != null) {
			
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		
		localBroadcaster.sendBroadcast(intent);
	}
	
	/** Get the current playlist. */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/** Check whether the current playlist is being expanded. */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/** Check whether the current playlist is being loaded or expanded. */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/** Check whether the current playlist is being saved or expanded. */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		
		// While status is SAVING the loader is left alone, so destroying the service does not cut
		// a save short.
		if (status != PlaylistStatus.SAVING && loader != null && loader.isRunning()) {
			
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the IntentService worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent == null) {
			
		} else {
			
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				/* defaults to one day */
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				// Status is already LOADING, so an invalid filename still moves it to
				// ERROR_LOADING before the error broadcast.
				if (filename == null || "".equals(filename)) {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					
					Playlist p = loadPlaylist(filename, maxAgeMillis);

					/* if cancellation has been signalled, then report the status and exit */
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
						return;
					}
					
					if (p != null) {
					
						Intent loadIntent = new Intent();
					
						loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Stored before broadcasting so receivers calling getCurrentPlaylist see
						// the new playlist.
						currentPlaylist = p;
						
						/* include filename and playlist id in the loaded broadcast */
						loadIntent.putExtra(EXTRA_FILENAME, filename);
						loadIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);

						localBroadcaster.sendBroadcast(loadIntent);
					} else {
						
						Intent loadIntent = new Intent();
						
						loadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, so receivers can tell a stale file
						// from a missing or unreadable one.
						loadIntent.putExtra(EXTRA_STATUS, status.name());
						loadIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcaster.sendBroadcast(loadIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p = null;
				String currentPlaylistId = null;
				// Local copy of the static field, so a concurrent setCurrentPlaylist does not
				// change the playlist during expansion.
				Playlist currentPlaylist = Shoutcastradio_1608869909_1120366cb2_PlaylistManager.currentPlaylist;
				
				if (currentPlaylist != null) {
					
					currentPlaylistId = currentPlaylist.id;
					// A missing resource id defaults to 0. getStringArray throws
					// Resources.NotFoundException for an id that does not exist, so callers must
					// pass all four ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename does not, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpand = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					/* if cancellation has already been signalled, then report the status */
					if (cancelled) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);						
						return;
					} else {
						
						if (currentPlaylist != null) {
						
							Resources res = getResources();
							
							if (res != null) {
							
								expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
								
								if (expander != null) {
									
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									
									// The expanded playlist inherits folder, root, mode and extra
									// from the current one.
									expander.path = currentPlaylist.folder;
									expander.root = currentPlaylist.root;
									expander.mode = currentPlaylist.mode;
									expander.extra = currentPlaylist.extra;
									
									p = expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
					/* if the expansion was cancelled, then report the status and exit */
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (p != null) {
						
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(p);
						
						if (p != null) {
						
							Intent expandIntent = new Intent();
						
							expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Replaced before the broadcast so receivers read the expanded
							// playlist.
							Shoutcastradio_1608869909_1120366cb2_PlaylistManager.currentPlaylist = p;	
							
							/* include the playlist id in the expanded broadcast */
							expandIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
			
							localBroadcaster.sendBroadcast(expandIntent);
						}

						if (saveAfterExpand) {
							
							// Runs after the EXPANDED broadcast, so status moves on to SAVED or
							// ERROR_SAVING and a second broadcast follows.
							savePlaylist(p, filename);
						}
					} else {
						
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				
				// If no current playlist is set, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				
				/* cancellation is handled in onStartCommand */
			} 
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		/* on a cancel request, flag cancellation so the processing thread can stop itself */
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			
			// This runs on the main thread before the intent is queued, so the cancel reaches the
			// running operation instead of waiting behind it.
			cancelled = true;
			
			if (loader != null) {
				
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (expander != null) {
				
				expander.cancel();
			}
			
			// stopSelf() without an id stops the service even if intents are still queued.
			// onDestroy then cancels any loader or expander left running.
			stopSelf();
		}
		
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
