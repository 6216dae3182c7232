/*
 * Runs playlist jobs one at a time on an IntentService worker thread: LOAD reads a playlist file
 * through Playlist.PlaylistLoader and checks its age, EXPAND builds a new playlist from the
 * current one plus four string-array resources, and SAVE writes the current playlist to a file.
 * Each status change goes both to a field and to private SharedPreferences under "STATUS", so the
 * static helpers such as isLoading can read progress through any ContextWrapper. Results go out as
 * local broadcasts whose actions and extras are built from BASE_NAME and EXTRA_BASE_NAME. The
 * static currentPlaylist holds the last loaded or expanded playlist, which later EXPAND and SAVE
 * intents use. CANCEL is caught in onStartCommand on the main thread, which sets flags that
 * onHandleIntent checks after its work.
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
 * onHandleIntent runs on the worker thread while onStartCommand and onDestroy run on the main
 * thread, so the fields both sides touch are volatile.
 */
public class Shoutcastradio_1608865176_26ad4aab25_PlaylistManager extends IntentService {
    /**
     * Prefixes action names, broadcast actions and the preferences file name; extras use the
     * different EXTRA_BASE_NAME prefix, so senders must build keys from the right one.
     */
    private static final String BASE_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865176_26ad4aab25.PlaylistManager";
    private static final String EXTRA_BASE_NAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager";
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Replaced by each load and each save; the main thread reads it to mark a running load as
     * cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status;
    /**
     * Set only by a CANCEL intent; once true, later LOAD and EXPAND intents in the same service
     * instance report cancellation.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so it outlives one service instance and is shared with callers of getCurrentPlaylist
     * and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    
    public Shoutcastradio_1608865176_26ad4aab25_PlaylistManager() {
        super("Shoutcastradio_1608865176_26ad4aab25_PlaylistManager");
        
        // Only the field starts as UNKNOWN; the stored preference is untouched until the first
        // setStatus call.
        status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Receivers match broadcasts by appending to this, for example getPrefix() +
     * "broadcast.PLAYLIST_LOADED".
     */
    public static String getPrefix() {
        return BASE_NAME + ".";
    }
    
    /**
     * A max age of 0 turns off the age check in loadPlaylist, whereas a LOAD intent without this
     * extra gets the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(BASE_NAME + ".action.LOAD", null, context, Shoutcastradio_1608865176_26ad4aab25_PlaylistManager.class);
        
        intent.putExtra(EXTRA_BASE_NAME + ".extra.FILENAME", filename);
        intent.putExtra(EXTRA_BASE_NAME + ".extra.MAX_AGE_MILLISECS", 0l);
        
        return intent;
    }

    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the file is
     * young enough; otherwise it returns null with the reason left in status. With a max age of
     * 86,400,000 ms and a timestamp two days old, the age is 172,800,000 ms, so the status becomes
     * STALE. A timestamp later than now gives a negative age, which is also STALE whenever the max
     * age is above 0.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        
        loader = new Playlist.PlaylistLoader();
        
        if (loader != null) {
            try {
                // The current time is read before loading, so the time the load takes is not added
                // to the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                
                // A cancelled open sets no status here, so the caller's LOADING stays; a failed
                // one sets ERROR_LOADING. Both return null.
                if (!(loader.isCancelled() || loader.isFailed())) {
                    long age = now - loader.timestamp;
                    
                    if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        // AudioService gets the playlist before onHandleIntent stores it as
                        // currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored yet. The value is always written with name() by
     * setStatus, but valueOf would throw IllegalArgumentException for any string that is not an
     * enum constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences statusPrefs = context.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        
        if ((statusPrefs != null) && statusPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        
        return status;
    }

    /**
     * Lets other code choose the template that EXPAND uses and the playlist that SAVE writes.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, ends as ERROR_SAVING with an error broadcast.
     * Otherwise the status goes from SAVING to either SAVED with a PLAYLIST_SAVED broadcast, or
     * ERROR_SAVING when the write throws. While the status is SAVING, onDestroy leaves the new
     * loader alone.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if ((playlist == null) || (playlistFilename == null) || ("".equals(playlistFilename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            
            loader = new Playlist.PlaylistLoader(playlist);
            
            if (loader != null) {
                try {
                    loader.save(this, playlistFilename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(playlistFilename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFilename, null);
                }
            }
        }
    }

    /**
     * broadcastError reads the status field, so setStatus has to run before each error broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref("STATUS", status);
    }

    private void broadcastSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(BASE_NAME + ".broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        intent.putExtra(EXTRA_BASE_NAME + ".extra.FILENAME", playlistFilename);
        
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously on the worker thread, so readStatus sees the new value as soon
     * as this returns.
     */
    private void putStatusPref(String prefName, PlaylistStatus status) {
        SharedPreferences statusPrefs = getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        
        if (statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            
            if (editor != null) {
                editor.putString(prefName, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id extras are added only when they are non-null, so receivers must
     * handle them being missing.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BASE_NAME + ".broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        intent.putExtra(EXTRA_BASE_NAME + ".extra.STATUS", status.name());
        if (playlistFilename != null) {
            intent.putExtra(EXTRA_BASE_NAME + ".extra.FILENAME", playlistFilename);
        }
        
        if (playlistId != null) {
            intent.putExtra(EXTRA_BASE_NAME + ".extra.PLAYLIST_ID", playlistId);
        }
        
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading as well.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, since an expand may be followed by a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Set before any intent is handled, because every result broadcast goes through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * A running load is marked cancelled, but not while a save is in progress, so a write in
     * progress is not cut off. The expander is cancelled only when it is not pending.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) 
        		&& (loader != null) 
        		&& loader.isRunning()) {
        	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
        
        if ((expander != null) 
        		&& !expander.isPending()) {
        	expander.cancel();
    	}
        
    	super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            
            if ((BASE_NAME + ".action.LOAD").equals(action)) {
                // LOADING is set before the file name is checked, so an empty name moves the
                // status from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                
                String playlistFilename = intent.getStringExtra(EXTRA_BASE_NAME + ".extra.FILENAME");
                // The default is 1000 × 60 × 60 × 24 = 86,400,000 ms.
                long maxAgeMillis = intent.getLongExtra(EXTRA_BASE_NAME + ".extra.MAX_AGE_MILLISECS", 1000l * 60l * 60l * 24l);  // 1 day
                
                if ((playlistFilename == null) || ("".equals(playlistFilename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                	Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                	
                	// Three flags count here: the service-wide cancelled flag, the loader just
                	// used, and an expander left over from an earlier EXPAND.
                	if (cancelled
                    		|| (loader != null) && loader.isCancelled()
                    		|| (expander != null) && expander.isCancelled()) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(playlistFilename, null);
                	} else if (playlist != null) {
	                    if (playlist != null) {
	                        Intent messageIntent = new Intent();
	                        messageIntent.setAction(BASE_NAME + ".broadcast.PLAYLIST_LOADED");
	                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        
	                        // currentPlaylist is replaced before the broadcast goes out, so
	                        // receivers that call getCurrentPlaylist get the new playlist.
	                        currentPlaylist = playlist;
	                        
	                        messageIntent.putExtra(EXTRA_BASE_NAME + ".extra.FILENAME", playlistFilename);
	                        messageIntent.putExtra(EXTRA_BASE_NAME + ".extra.PLAYLIST_ID", playlist.id);
	                        
	                        localBroadcastManager.sendBroadcast(messageIntent);
	                    }
                	} else {
                        Intent messageIntent = new Intent();
                        messageIntent.setAction(BASE_NAME + ".broadcast.PLAYLIST_NOT_LOADED");
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        messageIntent.putExtra(EXTRA_BASE_NAME + ".extra.STATUS", status.name());
                        messageIntent.putExtra(EXTRA_BASE_NAME + ".extra.FILENAME", playlistFilename);
                        
                        localBroadcastManager.sendBroadcast(messageIntent);
                	}
                }
            } else if ((BASE_NAME + ".action.EXPAND").equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);

            	// Takes a local copy of the static field so the template stays the same for this
            	// whole expand.
            	Playlist templatePlaylist = currentPlaylist;
            	
            	if (templatePlaylist != null) {
            		String templatePlaylistId = templatePlaylist.id;
                	
	            	// Each ID defaults to 0. getStringArray throws Resources.NotFoundException for
	            	// an ID that does not exist, so senders must supply all four.
	            	int filesArrayResId = intent.getIntExtra(EXTRA_BASE_NAME + ".extra.FILES_RES_ID", 0);
	            	int titlesArrayResId = intent.getIntExtra(EXTRA_BASE_NAME + ".extra.TITLES_RES_ID", 0);
	            	int descriptionsArrayResId = intent.getIntExtra(EXTRA_BASE_NAME + ".extra.DESCRIPTIONS_RES_ID", 0);
	            	int trackTypesArrayResId = intent.getIntExtra(EXTRA_BASE_NAME + ".extra.TRACK_TYPES_RES_ID", 0);
	            	String playlistFilename = intent.getStringExtra(EXTRA_BASE_NAME + ".extra.FILENAME");
	            	// The save happens only when the flag is true and the name is not empty. A
	            	// null name still passes this test, and savePlaylist then reports
	            	// ERROR_SAVING.
	            	boolean savePlaylistAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_BASE_NAME + ".extra.SAVE_AFTER_EXPANDING", false); 
	            	
	            	Playlist playlist = null;
	            	
	            	// A CANCEL received before the expand starts returns at once, and no expander
	            	// is created.
	            	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		
	            		broadcastError(null, templatePlaylist.id);
	            		return;
	            	} else if (templatePlaylist != null) {
	            		Resources resources = getResources();
	            		
	            		if (resources != null) {
		                	// The new expander is stored in the field before expand runs, so
		                	// CANCEL or onDestroy can cancel it while it works.
		                	expander = new Playlist.PlaylistExpander(templatePlaylist.id, templatePlaylist.name);
		                	
		                	if (expander != null) {
				            	String[] files = resources.getStringArray(filesArrayResId);
				            	String[] titles = resources.getStringArray(titlesArrayResId);
				                String[] descriptions = resources.getStringArray(descriptionsArrayResId);
				                String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
				                
				                // The expanded playlist keeps the template's metadata; only the
				                // tracks come from the four arrays.
				                expander.description = templatePlaylist.description;
				                expander.author = templatePlaylist.author;
				                expander.genre = templatePlaylist.genre;
				                expander.artwork = templatePlaylist.artwork;
		                        
		                        playlist = expander.expand(files, titles, descriptions, trackTypes).build();
		                	}
	            		}
	            	}
	    	
	            	// A cancellation seen after expansion wins over a playlist that was still
	            	// built.
	            	if ((expander != null) && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		
	            		broadcastError(null, templatePlaylistId);
	            	} else if (playlist != null) {
		                setStatus(PlaylistStatus.EXPANDED);
		                
		                // AudioService receives the expanded playlist, before currentPlaylist is replaced.
		                AudioService.onPlaylistExpanded(playlist);
		                
		                if (playlist != null) {
		                    Intent messageIntent = new Intent();
		                    messageIntent.setAction(BASE_NAME + ".broadcast.PLAYLIST_EXPANDED");
		                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                    
		                    // Replaced before the broadcast, so receivers and any later SAVE
		                    // intent see the expanded playlist.
		                    currentPlaylist = playlist;
		                    
		                    messageIntent.putExtra(EXTRA_BASE_NAME + ".extra.PLAYLIST_ID", playlist.id);
		                    
		                    localBroadcastManager.sendBroadcast(messageIntent);
		                }
		            	
		                // After this the status is SAVED or ERROR_SAVING, not EXPANDED.
		                if (savePlaylistAfterExpanding) {
		                	savePlaylist(playlist, playlistFilename);
		                }
	            	} else {
		                setStatus(PlaylistStatus.ERROR_EXPANDING);
		                broadcastError(null, templatePlaylistId);
	            	}
            	} else {
	                // With no current playlist there is neither an id nor a file name to report.
	                setStatus(PlaylistStatus.ERROR_EXPANDING);
	                broadcastError(null, null);
            	}
            } else if ((BASE_NAME + ".action.SAVE").equals(action)) {
            	// Set here and again in savePlaylist; with no currentPlaylist it goes straight to
            	// ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	
                String playlistFilename = intent.getStringExtra(EXTRA_BASE_NAME + ".extra.FILENAME");
                savePlaylist(currentPlaylist, playlistFilename);
            } else if ((BASE_NAME + ".action.CANCEL").equals(action)) {
            	// doesn't interrupt the current thread; handled in onStartCommand()
            }
        }
    }

	/**
	 * Runs on the main thread before the intent is queued, which lets CANCEL reach work that is
	 * already running. The CANCEL intent is still passed to super afterwards and later reaches
	 * onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            
            if ((BASE_NAME + ".action.CANCEL").equals(action)) {
            	cancelled = true;
            	
            	if (loader != null) {
            		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	
            	if (expander != null) {
            		expander.cancel();
            	}
            	
            	// Asks the service to stop; onDestroy then applies its own cancel checks.
            	stopSelf();
            }
        }

		return super.onStartCommand(intent, flags, startId);
	}
}
