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
 * IntentService that loads, expands and saves the shared playlist one intent at a time on a worker
 * thread. Each step's status is also written to shared preferences, so the static isLoading,
 * isSaving and isExpanding checks work without a service instance.
 */
public class Shoutcastradio_1608864931_c08a290ac0_PlaylistManager extends IntentService {
    
    // Constants
    private static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * This preferences file holds only the status name under STATUS_KEY. readStatus and putStatus
     * must use the same file name and key.
     */
    private static final String PREFS_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
	
	// The app's local broadcast manager, used to send the playlist broadcasts
	private LocalBroadcastManager broadcastManager;

	// The loaded playlist
	private static Playlist loadedPlaylist;
	
	// Current status of playlist (e.g. loaded, not loaded, error, etc.)
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Set to true once a cancel intent has been received
    private volatile boolean cancelled;

	// Current playlist loader operation
	private volatile Playlist.PlaylistLoader loader;
	
    // Current playlist expander operation
    private volatile Playlist.PlaylistExpander expander;

	// Loads the playlist with the given filename if its cache file hasn't expired.
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Returns null for a cancelled or failed open, a stale or missing cache file, or a read
		// error. Callers use the status and the cancel flags to decide what to broadcast.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before open, so the time spent reading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
	        	loader.load(this, filename);
	        	if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
	        	if (loader.isCancelled() || loader.isFailed()) return playlist;
	        	
				// If the saved playlist is older than the given max age, it is considered stale
				long age = now - loader.timestamp;
				// A max age of 0 or less turns this check off. A timestamp in the future (negative
				// age) also counts as stale. Example: a max of 86,400,000 ms (24 h) and a file
				// saved 25 h ago give an age of 90,000,000, so the status is STALE.
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}

				playlist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				
				// The playlist cache file doesn't exist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				
				// Other read errors are a problem
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
    // Save the current playlist
	private void savePlaylist(Playlist playlist, String filename) {
		// Stays false unless save returns without throwing. A null playlist, a null or empty
		// filename and an IOException all end in ERROR_SAVING plus an error broadcast that names
		// the filename.
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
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

	// Convenience method to start this service with playlist load intent.
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist skip the staleness check, so a cached file of any age
        // is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}

	// Returns true if the playlist is expanding, false otherwise
	static boolean isExpanding(ContextWrapper context) {
	    return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	// Returns true if the playlist is loading or expanding, false otherwise
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context); 
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	// Returns true if the playlist is saving or expanding, false otherwise
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	// Read playlist status
	static PlaylistStatus readStatus(ContextWrapper context) {
	    PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    if (settings != null && settings.contains(STATUS_KEY)) {
	    	// Enum.valueOf throws IllegalArgumentException for a string that is not a
	    	// PlaylistStatus name. Only names written by putStatus belong under this key.
	    	status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
	    }
	    
	    return status;
	}

	// Returns a String prefix to prepend to "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", etc.
	// (Includes the dot after "PlaylistManager")
    public static String getPrefix() {
    	return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.";
    }
    
    // Set current playlist
    static void setPendingPlaylist(Playlist playlist) {
    	loadedPlaylist = playlist;
    }

    // Get current playlist
    static Playlist getLoadedPlaylist() {
    	return loadedPlaylist;
    }
    
	public Shoutcastradio_1608864931_c08a290ac0_PlaylistManager() {
		super("Shoutcastradio_1608864931_c08a290ac0_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here rather than in onHandleIntent because intents are handled one
		// after another on the worker thread. A queued cancel would only be seen after the running
		// load or expand had finished. Setting the flags here lets the running work notice it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (expander != null) expander.cancel();

			stopSelf();
		}

		// Cancel intents still go to super, so they are queued and reach the empty branch in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		// Cancel the loader when the service is destroyed (if it is running and not saving)
		if (status != PlaylistStatus.SAVING && loader != null && loader.isRunning()) {
			// Only reached when the status is not SAVING, so a save in progress is left to finish.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending())) {
		    expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {

			// Process the load playlist intent
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 86,400,000 ms (24 h) default applies only when the extra is absent.
				// createLoadIntent always supplies 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist playlist = null;
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				playlist = loadPlaylist(filename, maxAgeMillis);
				// Checked after loadPlaylist returns, so a cancel that arrives mid-load yields
				// CANCELLED_LOADING instead of a loaded or not-loaded broadcast.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Broadcast "Playlist loaded" message
				if (playlist != null) {
					if (playlist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast goes out, so receivers calling
						// getLoadedPlaylist get this playlist.
						loadedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}

				// Broadcast "Playlist not loaded" message so receivers know not to expect a playlist
				} else {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
					// ERROR_LOADING, so receivers can tell why nothing was loaded.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				return;
			}

			// Process the expand playlist intent
			if (ACTION_EXPAND.equals(action)) {
			    setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Resources resources = null;
				String playlistId = null;
				// Every resource id defaults to 0. Resources.getStringArray throws
				// Resources.NotFoundException for an id that does not exist, so senders must
				// supply all four arrays.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename passes this check, is then
				// rejected by savePlaylist, and ends as ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				// Expansion works on this snapshot of the static field.
				Playlist currentPlaylist = loadedPlaylist;

				// See if the current playlist is null
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				playlistId = currentPlaylist.id;
				
				// Check for cancellation
				if (cancelled) {
				    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
				} else if (currentPlaylist != null) {
					resources = getResources();
					if (resources != null) {
					    expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
					    if (expander != null) {
					        String[] files = resources.getStringArray(filesResId);
					        String[] titles = resources.getStringArray(titlesResId);
					        String[] descriptions = resources.getStringArray(descriptionsResId);
					        String[] trackTypes = resources.getStringArray(trackTypesResId);

					        // Set the expander's playlist properties based on the current playlist
					        // These are copied before expanding, so the built playlist keeps the
					        // shuffle and repeat settings.
					        expander.shuffleMode = currentPlaylist.shuffleMode;
					        expander.repeatMode = currentPlaylist.repeatMode;

					        // Expand the playlist
					        playlist = expander.expand(files, titles, descriptions, trackTypes).build();
					    }
					}
				}
				
				// Check for cancellation
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

				// Ensure the player has the expanded playlist.
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
	                if (playlist != null) {
	                    final Intent broadcastIntent = new Intent();
	                    broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    // Replaces the shared playlist before the broadcast, so receivers reading
	                    // getLoadedPlaylist see the new track list.
	                    loadedPlaylist = playlist;
	                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                    broadcastManager.sendBroadcast(broadcastIntent);
	                }

					// Save the new track list if requested
					if (saveAfterExpanding) savePlaylist(playlist, filename);
                
				// Playlist expansion must have failed -- error broadcast
				} else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
				}
				return;
			}

			// Process the save playlist intent
			if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = loadedPlaylist; 
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
				return;
			}
			
			// The cancel playlist intent is handled in onStartCommand
			if (ACTION_CANCEL.equals(action)) {
			}
	  	}
	}
	
	// Broadcast playlist saved message
	private void broadcastPlaylistSaved(String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	// Broadcast error saving/loading playlist intent
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The broadcast carries the status current at call time, so each caller sets its specific
		// error status first.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	// Save the new playlist status
	private void setStatus(PlaylistStatus newStatus) {
		// Kept in the field as well as in preferences. onDestroy and the broadcasts read the
		// field, while the static checks read preferences.
		status = newStatus;
		putStatus(STATUS_KEY, status);
	}
	
	// Update a playlist status setting
	private void putStatus(final String key, final PlaylistStatus newStatus) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor prefsEditor = settings.edit();
			if (prefsEditor != null)  {
				prefsEditor.putString(key, newStatus.name());
			    // commit writes synchronously, so a readStatus right after setStatus sees the new
			    // value.
			    prefsEditor.commit();
			}
		}
	}
}
