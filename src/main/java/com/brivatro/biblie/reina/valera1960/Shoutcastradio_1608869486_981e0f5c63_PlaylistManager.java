/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * while CANCEL is handled on the main thread in onStartCommand so it can reach work already
 * running. Each step records a PlaylistStatus in a volatile field and in private
 * SharedPreferences, so the static query methods can read it from other components even when the
 * service is not running. Results go out as local broadcasts, and a loaded or expanded playlist is
 * kept in a static field that EXPAND and SAVE read. EXPAND therefore needs a LOAD, or a
 * setCurrentPlaylist call, to come first.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
* An IntentService subclass for handling asynchronous task requests in
* a service on a separate handler thread.
*/
public class Shoutcastradio_1608869486_981e0f5c63_PlaylistManager extends IntentService
{       
    // Set by a CANCEL request; never cleared while the service lives.
    private volatile boolean cancelled;             
    /**
     * Set in onCreate; every broadcast in this class goes through it, so receivers must register
     * with the same LocalBroadcastManager.
     */
    private android.support.v4.content.LocalBroadcastManager localBroadcaster;             
    /**
     * Replaced by each load and each save, and marked CANCELLED by CANCEL or onDestroy; volatile
     * because those run on the main thread while the worker uses it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;             
    /**
     * A new expander is made for each EXPAND request; volatile so cancel() from the main thread
     * reaches the instance the worker is using.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    
	/**
	 * Mirrors the last value passed to setStatus; the STATUS extra of error and not-loaded
	 * broadcasts is read from here, and onDestroy checks it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The max age of 0 turns off the staleness check in loadPlaylist, which only applies when
	 * maxAgeMilliSecs > 0; a LOAD intent built without this extra falls back to one day.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.action.LOAD", null, context, com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63_PlaylistManager.class);
    	intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
    	intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    	return intent;
	}    

	/**
	 * Written by the worker after a successful load or expand; static, so it outlives the service
	 * instance that set it.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}                     

    /**
     * Matches the start of the action and broadcast names used in this class.
     */
    public static String getPrefix()
    {
        return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.";
    }            

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    /**
     * Reads the persisted status rather than the field, so it works without a running service;
     * returns UNKNOWN if nothing was ever stored, and the stored string is an enum name written by
     * putStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Each call rereads SharedPreferences, so the answer reflects the latest committed setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Static because an IntentService instance stops once its queue is empty, while callers still
     * need the playlist afterwards.
     */
    private static Playlist currentPlaylist;
    
  public Shoutcastradio_1608869486_981e0f5c63_PlaylistManager()
  {    
    // The string names the worker thread that runs onHandleIntent.
    super("Shoutcastradio_1608869486_981e0f5c63_PlaylistManager");
  }

  /**
   * Updates the field and the persisted copy together; putStatus commits synchronously, so
   * getStatus on another thread sees the new value once this returns.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    putStatus("STATUS", status);
  }

	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs before any onHandleIntent call, so localBroadcaster is set before the
		// first broadcast.
		localBroadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
    @Override
    public void onDestroy()
    {
        // A loader is left alone while the status is SAVING; otherwise a running or pending load
        // is marked cancelled before the service goes away.
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
        		(playlistFile.isRunning() || playlistFile.isPending()))
        {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null &&
                (playlistExpander.isRunning() || playlistExpander.isPending()))
        {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	// Only LOAD, EXPAND and SAVE are handled here; a queued CANCEL intent, or any other
    	// action, matches no branch and does nothing.
    	if (intent != null)
    	{
    		final String action = intent.getAction();
    		if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.action.LOAD".equals(action))
    		{
    			// LOADING is set before the filename check, so even an empty request moves through
    			// LOADING to ERROR_LOADING.
    			setStatus(PlaylistStatus.LOADING);
    			String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
    			long maxAgeMilliSecs = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A null or empty filename never reaches the loader.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // A cancel during the load wins even if a playlist came back. Because && binds
                    // tighter than ||, each null check guards only its own object.
                    if (cancelled || playlistFile != null && playlistFile.isCancelled() ||
                            playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null) 
                    {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent
                            .setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                        localBroadcaster.sendBroadcast(broadcastIntent);
                    }
                    else if (playlist != null)
                    {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent
                            .setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced before the broadcast, so a receiver
                        // calling getCurrentPlaylist sees the new one.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
                        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        localBroadcaster.sendBroadcast(broadcastIntent);
                    }
                }
    		}
    		else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.action.EXPAND".equals(action))
    		{
    			// Without a current playlist the request falls to the final else and reports
    			// ERROR_EXPANDING with a null playlist id.
    			setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                if (playlist != null)
                {
                    playlistId = playlist.id;
                    // The four array resource ids default to 0 and are passed to expand in the
                    // order files, titles, descriptions, types.
                    int filesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME");
                    // Saving after expanding needs the extra set to true and a filename other than
                    // ""; a null filename passes this test, but savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename) && 
                        intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded = null;
                    // The expansion is not started at all once a CANCEL has arrived.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }             
                    else
                    {
                        if (playlist != null)
                        {
                            Resources res = getResources();
                            if (res != null)
                            {
                                // The expander is stored in the field before expanding so CANCEL
                                // or onDestroy can reach it; the current playlist's metadata is
                                // copied onto it.
                                playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (playlistExpander != null)
                                {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] types = res.getStringArray(trackTypesResId);
                                    playlistExpander.name = playlist.name;
                                    playlistExpander.author = playlist.author;
                                    playlistExpander.description = playlist.description;
                                    playlistExpander.artwork = playlist.artwork;
                                    expanded = playlistExpander.expand(files, titles, descriptions, types)
                                        .build();
                                }
                            }
                        }
                    }
                    // A cancel that arrives during expand() is only noticed here, after it
                    // returns, and the result is thrown away.
                    if (playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expanded != null)
                    {
                        // Order matters here: status, AudioService, current playlist, broadcast,
                        // then the optional save. The save therefore writes the expanded playlist,
                        // and the status moves EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist; it becomes current just
                        // below.
                        com.brivatro.biblie.reina.valera1960.AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                .setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expanded);
                            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            localBroadcaster.sendBroadcast(broadcastIntent);
                        }
                        if (saveAfter) savePlaylist(expanded, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
    		}
    		else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.action.SAVE".equals(action))
    		{
                // Saves whatever playlist is current; a null playlist or a missing filename ends
                // in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME"));
    		}
    	}
    }    

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
     * is busy; the intent is still handed to super and queued. stopSelf ends the service, which
     * leads to onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (playlistFile != null) playlistFile.state = 
                        Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null) playlistExpander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the file is
     * within the age limit; every other outcome returns null, with the reason left in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
    	Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null)
        {
	    	try
	    	{
                // The time is taken before loading, so the load's own duration does not add to the
                // file's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
	    		if (!playlistFile.isCancelled() && !playlistFile.isFailed())
	    		{
                    // Check for last modified date.
                    long lastModified = playlistFile.timestamp;
                    // Example: a one-day limit is 86,400,000 ms, and a timestamp two days old
                    // gives an age of 172,800,000, so the status becomes STALE. A timestamp in the
                    // future gives a negative age, which is also STALE.
                    long ageMilliSecs = now - lastModified;
                    if (maxAgeMilliSecs > 0 &&
                            (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
		                // AudioService is told about the playlist here, before the caller sends
		                // PLAYLIST_LOADED.
		                playlist = playlistFile.createPlaylist(this);
		                setStatus(PlaylistStatus.FRESH);
		                com.brivatro.biblie.reina.valera1960.AudioService.onPlaylistLoaded(playlist);
		    		}
	    		}
	    		else if (playlistFile.isFailed())
	    		{
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
	    	}
	    	catch (FileNotFoundException e)
	    	{
                setStatus(PlaylistStatus.NOT_FOUND);
	    	}	
	    	catch (IOException e)
	    	{
                setStatus(PlaylistStatus.ERROR_LOADING);
	    		e.printStackTrace();
	    	}	
        }
        return playlist;
    }
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The field now holds a saving loader; onDestroy skips cancelling it because the
            // status is SAVING.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile != null)
            {
                try
                {                                                 
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    /**
     * Every caller in this class uses the key "STATUS", which is the key getStatus reads.
     */
    private void putStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously on the calling thread, unlike apply.
                editor.commit();
            }
        }
    }
    /**
     * The STATUS extra comes from the field, so setStatus must run before this; the filename and
     * playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcaster.sendBroadcast(broadcastIntent);
    }
    /**
     * Carries only the filename; the saved playlist is the one passed to savePlaylist.
     */
    private void broadcastPlaylistSaved(String filename)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent
            .setAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869486_981e0f5c63.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        localBroadcaster.sendBroadcast(broadcastIntent);
    }
}
