/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the step from the intent action in onHandleIntent. Each step records a PlaylistStatus
 * in the volatile status field and also in private shared preferences under the key STATUS, which
 * the static getStatus helpers read back from any context. Results go out as local broadcasts
 * carrying the filename, the playlist id or the status name. A loaded or expanded playlist is kept
 * in the static currentPlaylist, so an expand or save only works after a successful load.
 * Cancellation arrives through onStartCommand on the main thread, which flags the loader and
 * expander the worker is using.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

/**
 * IntentService handles one intent at a time on a worker thread. Status is also written to shared
 * preferences so other components can poll it through getStatus.
 */
public class Shoutcastradio_1608865385_776c6013d8_PlaylistManager extends IntentService
{
	/**
	 * Serves as the shared preferences file name and as the prefix of every action and broadcast,
	 * so changing it orphans the stored status.
	 */
	private static final String PACKAGE
		= "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager";

	private static final String
		ACTION_PREFIX_ = PACKAGE + ".",
		ACTION_LOAD = ACTION_PREFIX_ + "action.LOAD",
		ACTION_EXPAND = ACTION_PREFIX_ + "action.EXPAND",
		ACTION_SAVE = ACTION_PREFIX_ + "action.SAVE",
		ACTION_CANCEL = ACTION_PREFIX_ + "action.CANCEL";

	private static final String
		BROADCAST_PREFIX = PACKAGE + ".broadcast.",
		BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR",
		BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED",
		BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	// Extras use a shorter prefix than actions and broadcasts
	private static final String
		EXTRA_PREFIX = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.",
		EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
		EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
		EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
		EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
		EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * Static, so it outlives one service instance; it is set by a successful load or expand and by
	 * setCurrentPlaylist, and while it is null an expand ends in ERROR_EXPANDING and a save in
	 * ERROR_SAVING.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These four are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * commit writes synchronously before returning, so a getStatus call made right after this one
	 * sees the new value.
	 */
	private void putStatus(final String name, final PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences(PACKAGE, MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				// Stored by enum name and parsed back with valueOf in getStatus, so renaming a
				// constant makes an old stored value throw.
				edit.putString(name, status.name());
				edit.commit();
			}
		}
	}

	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		putStatus("STATUS", status);
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet, so callers can poll before the service
	 * has ever run.
	 */
	static PlaylistStatus getStatus(final android.content.ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = ctx.getSharedPreferences(PACKAGE, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	static boolean isExpanding(final android.content.ContextWrapper ctx)
	{
		return PlaylistStatus.EXPANDING == getStatus(ctx);
	}

	static boolean isLoadingOrExpanding(final android.content.ContextWrapper ctx)
	{
		final PlaylistStatus status = getStatus(ctx);
		return (PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status);
	}

	static boolean isSavingOrExpanding(final android.content.ContextWrapper ctx)
	{
		final PlaylistStatus status = getStatus(ctx);
		return (PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status);
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, which needs maxAge > 0; an
	 * intent without this extra gets one day instead.
	 */
	static android.content.Intent createLoadIntent(
		android.content.Context ctx, final String filename)
	{
		final android.content.Intent intent
			= new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1608865385_776c6013d8_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Sends the status field as it is at call time, so callers set the error status first and then
	 * broadcast.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);

		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX_;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader that is saving is left running; only a loader that is loading is marked
		// cancelled.
		if ((status != PlaylistStatus.SAVING) && (loader != null)
			&& loader.isRunning())
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((expander != null) && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
	}

	public Shoutcastradio_1608865385_776c6013d8_PlaylistManager()
	{
		super("Shoutcastradio_1608865385_776c6013d8_PlaylistManager");
	}

	/**
	 * Returns the playlist with status FRESH, or null with status ERROR_LOADING, STALE or
	 * NOT_FOUND, or null with status unchanged when the loader was cancelled.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return playlist;

		PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;

		try
		{
			final long loadAttemptedTime = System.currentTimeMillis();
			loader.load(this, filename);
			// A failed load sets ERROR_LOADING. A cancelled one returns null without touching
			// status, so it stays as the caller set it.
			if (loader.isFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			if (loader.isCancelled() || loader.isFailed())
				return playlist;

			// Example: with maxAge 86,400,000 (one day) and a file timestamp 90,000,000 ms before
			// the attempt, age exceeds maxAge and the result is STALE; a timestamp in the future
			// gives a negative age and is also STALE.
			final long playlistAge = loadAttemptedTime - loader.timestamp;
			if ((maxAge > 0) && ((playlistAge < 0) || (playlistAge > maxAge)))
			{
				setStatus(PlaylistStatus.STALE);
				return playlist; // playlist is null
			}

			playlist = loader.createPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService hears of the playlist before onHandleIntent broadcasts it.
			AudioService.onPlaylistLoaded(playlist);
		}
		catch (java.io.FileNotFoundException e)
		{
			errorStatus = PlaylistStatus.NOT_FOUND;
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			errorStatus = PlaylistStatus.ERROR_LOADING;
		}

		// errorStatus still UNKNOWN means no exception was thrown, and the status set in the try
		// block stands.
		if (errorStatus != PlaylistStatus.UNKNOWN)
			setStatus(errorStatus);

		return playlist;
	}

	/**
	 * Replaces the shared loader field with one that wraps the playlist, then sends either a saved
	 * broadcast or an error broadcast carrying the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if ((playlist == null) || (filename == null) || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;

		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) // Load a playlist
		{
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day when the extra is absent; createLoadIntent always sends 0.
			final long maxAge
				= intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

			if ((filename == null) || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = null;

			playlist = loadPlaylist(filename, maxAge);
			// The loaded broadcast goes out only if neither the service flag, the loader nor the
			// expander reports cancellation; otherwise status becomes CANCELLED_LOADING and an
			// error is broadcast.
			if (!cancelled && ((loader == null) || !loader.isCancelled())
					&& ((expander == null) || !expander.isCancelled()))
			{
				if (playlist != null)
				{
					if (playlist != null)
					{
						// Signal that this playlist has been loaded.

						final Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending so receivers that call getCurrentPlaylist on the
						// broadcast see the new playlist.
						currentPlaylist = playlist;

						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(loadedIntent);
					}

					return;
				}

				final Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status name tells receivers why nothing was loaded, such as STALE, NOT_FOUND
				// or ERROR_LOADING.
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(notLoadedIntent);
				return;
			}

			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
			return;
		}
		else if (ACTION_EXPAND.equals(action)) // Expand current playlist
		{
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist playlist = currentPlaylist;

			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			final String playlistId = playlist.id;
			// All four array ids must be supplied, since a missing extra gives 0, which
			// getStringArray cannot resolve.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns off saving; a null filename does not, and the later save
			// then reports ERROR_SAVING.
			final boolean saveAfterExpanding = "".equals(filename) ? false
				: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist newPlaylist = null;
			// A cancel that arrived before this point stops the expand before any resources are
			// read.
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			else if (playlist != null)
			{
				Resources resources = getResources();
				if (resources != null)
				{
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander != null)
					{
						final String[] files = resources.getStringArray(filesResId);
						final String[] titles = resources.getStringArray(titlesResId);
						final String[] descriptions = resources.getStringArray(descriptionsResId);
						final String[] trackTypes = resources.getStringArray(trackTypesResId);
						// The expander takes its metadata from the current playlist.
						expander.baseUrl = playlist.baseUrl;
						expander.pattern = playlist.pattern;
						expander.prefix = playlist.prefix;
						expander.suffix = playlist.suffix;

						// The four arrays are passed side by side to the expander, and build
						// produces the new playlist.
						newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// Checked after expand returns, because a cancel from onStartCommand can land while
			// expand is running.
			if ((expander != null) && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (newPlaylist != null)
			{
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(newPlaylist);

				if (newPlaylist != null)
				{
					// Signal that this playlist has been expanded.

					final Intent expandedIntent = new Intent();
					expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the current one, so a later ACTION_SAVE
					// writes the expanded version.
					currentPlaylist = newPlaylist;

					expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(expandedIntent);
				}

				if (saveAfterExpanding)
					savePlaylist(newPlaylist, filename);

				return;
			}

			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlistId);
			return;
		}
		else if (ACTION_SAVE.equals(action)) // Save the current playlist
		{
			// savePlaylist sets SAVING again itself, or ERROR_SAVING when there is no current
			// playlist or filename.
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
			return;
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// Nothing to do here, since onStartCommand has already applied the cancel before this
			// intent was queued.
			return;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so a cancel reaches a loader or
		// expander even while the worker is busy; the cancelled flag then stays set for the life
		// of this service instance.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

			if (expander != null)
				expander.cancel();

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
