/*
 * Each request intent names one of three jobs. A load reads a file through
 * Playlist.PlaylistLoader, rejects it if it is too old, passes a fresh playlist to AudioService
 * and stores it as the static current playlist. An expand builds a new playlist from that current
 * one plus four string-array resources through Playlist.PlaylistExpander, makes the result current
 * and may then save it. A save writes the current playlist to a file. Every step first goes
 * through setStatus, so the status field, the stored preference and the broadcast extras agree.
 * The loader and expander fields are shared with the main thread so that a cancel in
 * onStartCommand can reach work already running.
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
 * IntentService that runs load, expand and save requests one at a time on a worker thread. Status
 * is stored in shared preferences and results go out as local broadcasts.
 */
public class Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager extends IntentService
{
	/**
	 * getActionPrefix returns this, and every action and broadcast name below starts with it. The
	 * extra keys use the shorter package-only prefix instead.
	 */
	private static final String ACTION_PREFIX = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.";
	private static final String ACTION_LOAD = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.action.LOAD";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Read by load, expand and save requests, and sent back in the loaded, saved and error
	 * broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
	private static final String PREFERENCES_NAME = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager";
	/**
	 * The key holds the name() of a PlaylistStatus inside the PREFERENCES_NAME file. getStatus and
	 * putStatus must use the same two names.
	 */
	private static final String PREF_STATUS = "STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS";
	/**
	 * A long in milliseconds. A value of 0 or less turns off the staleness check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * This and the next three extras are string-array resource ids for an expand request. The
	 * arrays go to expander.expand in the order files, titles, descriptions, types.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String ACTION_EXPAND = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_ERROR = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * A boolean that defaults to false when the extra is absent.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Max age 0 turns the staleness check off, so any readable playlist is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		// The LOAD action sends the intent down the load branch of onHandleIntent, and the class
		// makes it an explicit intent for this service.
		Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return result;
	}

	/**
	 * Returns null when the playlist is stale, cancelled, failed or unreadable. A missing file
	 * sets NOT_FOUND and other read errors set ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist result = null;
		// A new loader is made for every load and kept in the field, so onStartCommand and
		// onDestroy can mark it cancelled while load runs.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			PlaylistStatus status;
			try
			{
				long started_loading_at_utc_millisecs = System.currentTimeMillis();
				// load may throw FileNotFoundException or IOException, and both are caught below.
				// A cancel from the main thread can change the loader's state during this call.
				loader.load(this, filename);
				// If the loader was cancelled without failing, no status is set here and null is
				// returned. The status stays LOADING until onHandleIntent reports
				// CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.isFailed())
				{
					long expunged_utc_millisecs = loader.timestamp;
					// Example: a load started at 1,000,000,000 of a playlist saved at 900,000,000
					// gives an age of 100,000,000 ms. That is over one day (86,400,000), so it is
					// STALE. A negative age, meaning a saved time after the load start, is also
					// STALE.
					long age = started_loading_at_utc_millisecs
						- expunged_utc_millisecs;
					// A max age of 0 or less disables the staleness check
					if (0 < maxAge && (0 > age || maxAge < age))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// Only a fresh playlist is built and handed to AudioService.
						result = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				}
				else if (loader.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// Returning inside the try means setStatus at the end runs only after an
				// exception.
				return result;
			}
			catch (FileNotFoundException e)
			{
				// This catch must come before the IOException catch because FileNotFoundException
				// is a subclass of IOException. The local status shadows the field, which changes
				// only through setStatus below.
				status = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(status);
		}
		return result;
	}

	/**
	 * Replaced by every load and save, and read on the main thread by onStartCommand and
	 * onDestroy.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set in onCreate. Every broadcast goes through it, so receivers must register with
	 * LocalBroadcastManager in this process.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * In-memory copy of the stored status. broadcastError and the NOT_LOADED broadcast send it.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Created only by an expand and never cleared, so later loads in the same instance also check
	 * whether it was cancelled.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread. It is never
	 * cleared while this service instance lives.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives each service instance. Expand and save work on whatever the last load
	 * or expand stored here.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Lets other components read the status without a service instance. Returns UNKNOWN when
	 * nothing is stored. The stored text must be a PlaylistStatus constant name, or valueOf
	 * throws.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		// UNKNOWN is also the result when no preferences object is returned.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context
			.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if ((null != preferences) && preferences.contains(PREF_STATUS))
		{
			String statusString = preferences.getString(PREF_STATUS,
				PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusString);
		}
		return result;
	}

	/**
	 * Lets receivers build or match the action and broadcast names without the private constants.
	 */
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	/**
	 * Replaces the playlist that later EXPAND and SAVE requests use. onHandleIntent calls it
	 * before sending the loaded or expanded broadcast, so receivers can read the new one.
	 */
	static void setCurrentPlaylist(Playlist value)
	{
		currentPlaylist = value;
	}

	/**
	 * A null playlist or a null or empty filename reports ERROR_SAVING and writes nothing.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			// The status is set before this call because broadcastError sends the status field.
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// The loader wrapping the playlist does the writing. It also replaces the loader
			// field, and onDestroy skips cancelling it while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					// SAVED is stored before the broadcast goes out, so a receiver that queries
					// getStatus sees it.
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
	}

	/**
	 * Every change is written through, so the static status queries see it.
	 */
	private void setStatus(PlaylistStatus value)
	{
		// The field is set first, because the broadcasts that follow read it rather than the
		// preference.
		status = value;
		putStatus(PREF_STATUS, value);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		// Because the intent carries CATEGORY_DEFAULT, a receiver's IntentFilter must list that
		// category too, or the broadcast does not match.
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * value must be non-null, since name() is called on it. setStatus always passes PREF_STATUS as
	 * the key.
	 */
	private void putStatus(String key, PlaylistStatus value)
	{
		SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_NAME,
			Context.MODE_PRIVATE);
		if (null != preferences)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (null != editor)
			{
				editor.putString(key, value.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows.
				editor.commit();
			}
		}
	}

	/**
	 * A null filename or playlist_id is left out of the extras. An empty filename is still added.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// status is never null, because the constructor starts it at UNKNOWN.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Because the status is persisted, a value written before the process ended is still returned
	 * afterwards.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		final PlaylistStatus status = Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.getStatus(context);
		return (PlaylistStatus.EXPANDING == status);
	}

	/**
	 * SAVING does not count as active here, only LOADING and EXPANDING.
	 */
	static boolean isActive(ContextWrapper context)
	{
		PlaylistStatus status = Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.getStatus(context);
		return ((status == PlaylistStatus.LOADING)
			|| (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return ((PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status));
	}

	/**
	 * IntentService uses the name given to super for its worker thread. Starting the status at
	 * UNKNOWN means broadcastError never sees a null field.
	 */
	public Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager()
	{
		super("Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread when the service stops, either after the queue empties or after
	 * stopSelf from a cancel.
	 */
	public void onDestroy()
	{
		// A running save is not cancelled
		if ((status != PlaylistStatus.SAVING))
			if ((loader != null)
				&& (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		// The expander is cancelled even while a save runs.
		if ((expander != null)
			&& (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time. A null intent or an unmatched
	 * action, including CANCEL, does nothing.
	 */
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored before the filename is checked, so isActive reports the load
				// at once, and every branch below overwrites it.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int. Used only
				// when the intent has no max-age extra.
				long default_expiration = 1000 * 60 * 60 * 24 * 1;
				// Example: createLoadIntent puts 0, so this is 0 and no age is rejected. An intent
				// without the extra gets 86,400,000.
				long max_age_millisecs = intent.getLongExtra( //
					EXTRA_MAX_AGE_MILLISECS, default_expiration //
				);
				// A null or empty filename reports ERROR_LOADING without touching the loader.
				if ((filename == null) || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// loadPlaylist replaces the loader field, and the cancel check below reads
					// that new loader.
					Playlist playlist = loadPlaylist(filename, max_age_millisecs);
					// A cancel that arrives during loading overrides any loaded result.
					if (cancelled || (loader != null)
						&& loader.isCancelled()
						|| (expander != null)
						&& expander.isCancelled())
					{
						// Reached when cancelled is set, or when the loader or an expander left
						// from an earlier expand reports cancelled (&& binds tighter than ||).
						// Since cancelled is never reset, every later load in this instance also
						// ends here.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is replaced before the broadcast, so a
								// receiver calling getCurrentPlaylist gets this one.
								Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							// status here is whatever loadPlaylist left, such as STALE or
							// NOT_FOUND.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// The expand branch needs a current playlist from an earlier load or expand, or
				// one set through setCurrentPlaylist.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager
					.getCurrentPlaylist();
				if (null == playlist)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					// The source id is kept so the error broadcasts below name the playlist being
					// expanded.
					String playlistID = playlist.id;
					// 0 is not a valid resource id, and getStringArray throws
					// Resources.NotFoundException for it. All four extras must be supplied.
					int files_resid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_resid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_resid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int types_resid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filenameForSavingAfterExpanding = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a filename other than the empty string. A null
					// filename passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean savePlaylistAfterExpanding = !"".equals(filenameForSavingAfterExpanding)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// This check runs before any resource is read. A cancel arriving during
					// expansion is caught by the expander check further down, and the return also
					// skips any save.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if ((playlist != null))
					{
						Resources res = getResources();
						if (res != null)
						{
							// Stored in the field so a cancel on the main thread can reach the
							// running expansion.
							expander = new Playlist.PlaylistExpander(
								playlist.id, playlist.name);
							if (expander != null)
							{
								// getStringArray throws when an id is missing. That exception
								// leaves onHandleIntent with no further status change, so the
								// stored status stays EXPANDING.
								final String files[] = res
									.getStringArray(files_resid);
								final String titles[] = res
									.getStringArray(titles_resid);
								final String descriptions[] = res
									.getStringArray(descriptions_resid);
								final String types[] = res
									.getStringArray(types_resid);
								// Copies the metadata so the expanded playlist keeps it.
								expander.creator = playlist.creator;
								expander.annotation = playlist.annotation;
								expander.info = playlist.info;
								expander.artwork = playlist.artwork;
								// build produces the new playlist, which replaces the local
								// playlist. playlistID still holds the source id.
								Playlist.PlaylistExpander expanded = expander.expand(files, titles,
									descriptions, types);
								playlist = expanded.build();
							}
							else
								playlist = null;
						}
						else
							playlist = null;
					}
					else
						playlist = null;
					// A cancel that arrives during expansion discards the built playlist, and
					// nothing is saved.
					if ((expander != null)
						&& expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// Called before setCurrentPlaylist, and AudioService gets the expanded
						// playlist.
						AudioService.onPlaylistExpanded(
							playlist);
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Runs after EXPANDED is broadcast. It moves the status on to SAVING, then
						// SAVED or ERROR_SAVING.
						if (savePlaylistAfterExpanding)
							savePlaylist(playlist, filenameForSavingAfterExpanding);
					}
					else
					{
						// Reached when getResources returned null, which leaves playlist null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist either sets SAVING again and then SAVED, or sets ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whichever playlist is current, so a SAVE with no earlier load or expand
				// reports ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}

		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches work already
	 * running on the worker thread. The cancel intent is still queued, and onHandleIntent ignores
	 * it.
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			// The flag is read by the worker thread on its next check and is never reset in this
			// instance.
			cancelled = true;
			if (loader != null)
			{
				// The loader's state is set directly, which is what isCancelled later reports in
				// loadPlaylist and onHandleIntent.
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null)
				expander.cancel();
			// Stopping leads to onDestroy, which cancels any loader or expander still pending or
			// running.
			stopSelf();
		}
		// super queues the intent for onHandleIntent and returns IntentService's start mode.
		return super.onStartCommand(intent, flags, startId);
	}

}
