/*
 * Keeps one playlist in a static field and moves it through load, expand and save steps, each
 * announced by a local broadcast whose error reason travels in the STATUS extra. LOAD checks the
 * stored file's age against a max-age extra. EXPAND builds a new playlist from the current one
 * plus four string-array resources and can save it right after. SAVE writes the current playlist.
 * CANCEL takes effect in onStartCommand on the main thread, where it flags the service and the
 * live loader and expander so a step already running on the worker can stop.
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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. Each status
 * change is also written to SharedPreferences, so the static helpers can report progress without a
 * reference to the service.
 */
public class Shoutcastradio_1608870148_bce4fd868f_PlaylistManager extends IntentService {
	/**
	 * Base name for actions, broadcasts and the preferences file. Extras use IA_EXTRA_PREFIX
	 * instead, which does not contain IA.
	 */
	private static final String IA = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager";
	
	//Miscellaneous actions
	private static final String IA_ACTION_PREFIX = IA + ".";
	
	//Actions
	private static final String IA_ACTION_LOAD = IA_ACTION_PREFIX + "action.LOAD";
	private static final String IA_ACTION_EXPAND = IA_ACTION_PREFIX + "action.EXPAND";
	private static final String IA_ACTION_SAVE = IA_ACTION_PREFIX + "action.SAVE";
	/**
	 * CANCEL is acted on in onStartCommand, and onHandleIntent has no branch for it.
	 */
	private static final String IA_ACTION_CANCEL = IA_ACTION_PREFIX + "action.CANCEL";
	
	//Extras
	private static final String IA_EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";

	/**
	 * Keys read from requests are FILENAME, MAX_AGE_MS, the four RES_IDs and SAVE_AFTER_EXPANDING.
	 * Keys written into broadcasts are FILENAME, STATUS and PLAYLIST_ID.
	 */
	private static final String IA_EXTRA_FILENAME = IA_EXTRA_PREFIX + "FILENAME";
	private static final String IA_EXTRA_MAX_AGE_MS = IA_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String IA_EXTRA_STATUS = IA_EXTRA_PREFIX + "STATUS";
	private static final String IA_EXTRA_FILES_RES_ID = IA_EXTRA_PREFIX + "FILES_RES_ID";
	private static final String IA_EXTRA_TITLES_RES_ID = IA_EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String IA_EXTRA_DESCRIPTIONS_RES_ID = IA_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String IA_EXTRA_TRACK_TYPES_RES_ID = IA_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String IA_EXTRA_SAVE_AFTER_EXPANDING = IA_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String IA_EXTRA_PLAYLIST_ID = IA_EXTRA_PREFIX + "PLAYLIST_ID";

	//Broadcasts
	private static final String IA_BROADCAST_PREFIX = IA + ".broadcast.";

	private static final String IA_BROADCAST_PLAYLIST_LOADED = IA_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String IA_BROADCAST_PLAYLIST_NOT_LOADED = IA_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String IA_BROADCAST_PLAYLIST_EXPANDED = IA_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String IA_BROADCAST_PLAYLIST_SAVED = IA_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String IA_BROADCAST_ERROR = IA_BROADCAST_PREFIX + "ERROR";
	
	/**
	 * getStatus and storeStatus use this same file name and key, so they always see the same
	 * value.
	 */
	private static final String STORAGE_NAME = IA;
	private static final String STORE_STATE_ID = "STATUS";

	/**
	 * These fields are volatile because onStartCommand and onDestroy use them on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by CANCEL and never cleared in this instance, so any LOAD or EXPAND handled after it
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so other components in the process can read it through getCurrentPlaylist, and it
	 * outlives each service instance.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Points at the last loader made, for loading or for saving. onStartCommand and onDestroy mark
	 * it CANCELLED by setting its state directly.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set in onCreate and used without a check by every broadcast.
	 */
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1608870148_bce4fd868f_PlaylistManager() {
    	// IntentService uses this string to name its worker thread.
    	super("Shoutcastradio_1608870148_bce4fd868f_PlaylistManager");
    }

    /**
     * Get the action prefix for actions used by this service
     */
    public static String getActionPrefix() {
    	// Returns IA followed by a dot. Every action constant is this prefix plus action.NAME.
    	return IA_ACTION_PREFIX;
    }
    
    /* used by clients */
    
	static Playlist getCurrentPlaylist() {
		// Returns what the last LOAD, EXPAND or setCurrentPlaylist stored, or null if none has run
		// in this process.
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		// Replaces the playlist that the next EXPAND or SAVE works on. The status does not change
		// and no broadcast is sent.
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the file that setStatus writes. Returns UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences store = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		if (store != null) {
			if (store.contains(STORE_STATE_ID)) {
				String statusName = store.getString(STORE_STATE_ID, PlaylistStatus.UNKNOWN.name());
				// A stored name that is not a PlaylistStatus constant makes valueOf throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * True only while loading or expanding. SAVING is not counted.
	 */
	static boolean isWorking(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as well, because an EXPAND can finish with a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist. An intent without this extra
	 * would instead default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(IA_ACTION_LOAD, null, context, Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.class);
		i.putExtra(IA_EXTRA_FILENAME, filename);
		i.putExtra(IA_EXTRA_MAX_AGE_MS, 0L);
		return i;
	}
    
    /* used internally */ 

    @Override
    public void onCreate() {
    	super.onCreate();
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
   
    @Override
    public void onDestroy() {
    	// During a save, playlistLoader is the saver, so it is left alone. Otherwise a pending or
    	// running load is marked cancelled.
    	if (status != PlaylistStatus.SAVING && playlistLoader != null) {
    		if (playlistLoader.isPending() || playlistLoader.isRunning())
    			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	// The expander is stopped through cancel(), not through a state field.
    	if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
    		playlistExpander.cancel();
    	}
    	super.onDestroy();
    }
    
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
            final String action = intent.getAction();
            if (IA_ACTION_CANCEL.equals(action)) {
            	// These steps run on the main thread while a LOAD or EXPAND may be running on the
            	// worker thread.
            	cancelled = true;
            	if (playlistLoader != null)
            		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	if (playlistExpander != null)
            		playlistExpander.cancel();
            	// stopSelf leads to onDestroy, which again cancels anything still pending or
            	// running.
            	stopSelf();
            }
        }
        // The CANCEL intent is still queued here, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);  
    }  
    
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (IA_ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename check, so getStatus reports it even for a
				// request that then fails at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(IA_EXTRA_FILENAME);
				// defaults to one day
				final long maxAge = intent.getLongExtra(IA_EXTRA_MAX_AGE_MS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					//load playlist
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Any of the three cancellation signals discards a loaded playlist and
					// broadcasts CANCELLED_LOADING as an error, even if loadPlaylist already set
					// FRESH.
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						//did load complete and was it successful?
						if (playlist != null) {
							//yes
							//broadcast successful load
							if (playlist != null) {
								Intent result = new Intent();
								result.setAction(IA_BROADCAST_PLAYLIST_LOADED);
								result.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is set before sendBroadcast, so a receiver
								// calling getCurrentPlaylist sees the new playlist.
								currentPlaylist = playlist;
								result.putExtra(IA_EXTRA_FILENAME, filename);
								result.putExtra(IA_EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(result);
							}
						} else {
							//no
							//broadcast not loaded
							Intent result = new Intent();
							result.setAction(IA_BROADCAST_PLAYLIST_NOT_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// Holds whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
							result.putExtra(IA_EXTRA_STATUS, status.name());
							result.putExtra(IA_EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(result);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null filename leaves the FILENAME extra out of the error broadcast, and an
					// empty one is sent as it is.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (IA_ACTION_EXPAND.equals(action)) {
				//expand playlist
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// The branch works on this local copy, so it keeps using one playlist even if
				// setCurrentPlaylist changes the static field meanwhile.
				Playlist current = currentPlaylist;
				if (current != null) {
					// Set up what we need to expand playlist.
					String playlistId = current.id;
					// All four resource ids must be supplied: 0 is never a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(IA_EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(IA_EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(IA_EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(IA_EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(IA_EXTRA_FILENAME);
					// A null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(IA_EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived before this point ends the branch before any resource
					// is read.
					if (cancelled)  {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						return;
					} else {
						if (current != null) {
							Resources res = this.getResources();
							if (res != null) {
								// Replacing the field lets CANCEL and onDestroy reach this
								// expansion. The expander starts from the current playlist's id
								// and name, and artwork is copied across next.
								playlistExpander = new Playlist.PlaylistExpander(current.id, current.name);
								if (playlistExpander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									playlistExpander.artwork = current.artwork;
									// expand returns an object whose build() gives the new
									// playlist. A null result leads to ERROR_EXPANDING below.
									playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					//was expanding cancelled?
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						//did expand complete and was it successful?
						//yes
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist;
						// currentPlaylist is replaced with the expanded one only below.
						AudioService.onPlaylistExpanded(playlist);
						//broadcast successful expand
						if (playlist != null) {
							Intent result = new Intent();
							result.setAction(IA_BROADCAST_PLAYLIST_EXPANDED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							result.putExtra(IA_EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(result);
						}
						//save playlist?
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						//no
						//broadcast error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, and the error broadcast
					// carries neither a filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (IA_ACTION_SAVE.equals(action)) {
				// SAVING is stored here and again inside savePlaylist once its checks pass.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(IA_EXTRA_FILENAME);
				// A null current playlist or a missing filename is reported by savePlaylist as
				// ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
		}
	}
	
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		// Replacing playlistLoader makes this load the one that a CANCEL or onDestroy acts on.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Load playlist file; one older than maxAge is reported as stale and not returned.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A cancelled load that throws nothing leaves status unchanged, a failed one
				// sets ERROR_LOADING; both return null.
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					long age = now - playlistLoader.timestamp;
					// A negative age, meaning the timestamp is after now, also counts as stale.
					// Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age
					// exceeds maxAge, so the result is STALE and null is returned.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// createPlaylist runs only for a fresh file. AudioService hears about the
						// playlist before onHandleIntent broadcasts it.
						result = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				} else if (playlistLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it must be caught first to be
				// reported as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * A null playlist or a null or empty filename, as well as an IOException, ends in ERROR_SAVING
	 * plus an error broadcast. A successful save returns before that point. playlistLoader is
	 * replaced here, so a later cancel or onDestroy acts on the saver.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					// SAVED is stored before the broadcast is sent, so a receiver that calls
					// getStatus sees SAVED.
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent result = new Intent();
		result.setAction(IA_BROADCAST_PLAYLIST_SAVED);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(IA_EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(result);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent result = new Intent();
		result.setAction(IA_BROADCAST_ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell failure kinds apart by this status name.
		result.putExtra(IA_EXTRA_STATUS, status.name());
		if (filename != null)
			result.putExtra(IA_EXTRA_FILENAME, filename);
		// Only EXPAND errors pass a playlist id. LOAD and SAVE errors pass the filename.
		if (playlistId != null)
			result.putExtra(IA_EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(result);
	}

	/**
	 * commit writes synchronously, so the stored status is in place before any broadcast that
	 * follows.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is what broadcasts report, and the stored copy is what the static helpers
		// read.
		this.status = status;
		storeStatus(STORE_STATE_ID, status);
	}

	private void storeStatus(String id, PlaylistStatus status) {
		SharedPreferences store = this.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		if (store != null) {
			SharedPreferences.Editor e = store.edit();
			if (e != null) {
				// The name is stored, not the ordinal, so getStatus can rebuild the value with
				// valueOf.
				e.putString(id, status.name());
				e.commit();
			}
		}
	}
}
