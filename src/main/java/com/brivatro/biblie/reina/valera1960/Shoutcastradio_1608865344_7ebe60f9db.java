/*
 * Hosts a radio playlist screen: it shows the tracks in a RecyclerView, drives a bound
 * AudioService for playback, and mirrors that service's state in the controls through local
 * broadcasts. The playlist itself is loaded, expanded and saved by a separate playlist-manager
 * service, which hands lists over through its static current-playlist holder and reports back by
 * broadcast. The shared state is the `playlist` field, the bound `audioService` and the optional
 * `cacheService`; the list counts as active only while it matches the service's list. onStart
 * binds the service and registers the receivers, and onStop saves, unbinds and unregisters them.
 * Track context menus and the options menu add sharing, set-as-sound with its permission flow,
 * track-info dialogs, repeat and shuffle.
 */
package com.brivatro.biblie.reina.valera1960;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Shoutcastradio_1608865344_7ebe60f9db extends AndromoActivity
implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Cache index chosen with cacheService.select as soon as the cache service connects; the
	 * activity-specific file below is then merged into it, so that order must hold.
	 */
	private static final String FILENAME_AUDIO_CACHE = "audio_cache.dat";
	private static final String FILENAME_CACHE_FILE = "Shoutcastradio_1608865344_7ebe60f9db_cache.dat";
	/**
	 * Playlist file name sent with every load, save and expand request to the playlist manager,
	 * and used for the pending load intent attached to download auto-play.
	 */
	private static final String FILENAME_PLAYLIST = "Shoutcastradio_1608865344_7ebe60f9db_playlist.json";

	/**
	 * Intent extra read in onCreate; a value of 0 or more names a track to start once both the
	 * service and the list exist, after which autoPlayTrack returns to -1.
	 */
	private static final String ARG_AUTO_PLAY = "AutoPlayTrack";
	private static final String ARG_FROM_NOTIFICATION = "fromNotification";
	/**
	 * Keys for onSaveInstanceState and the matching reads in onCreate; ARG_GETTING_TRACK_INFO
	 * holds the AudioItem whose info fetch was in flight, the rest hold dialog text, scroll
	 * offset, refresh-menu flags and the title text.
	 */
	private static final String ARG_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String ARG_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String ARG_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String ARG_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String ARG_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String ARG_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String ARG_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String ARG_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String ARG_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String ARG_SHOW_UPDATE_PROGRESS = "StartProgressWhenActionReady";
	private static final String ARG_NEED_REFRESH_BUTTON = "NeedRefreshAction";
	private static final String ARG_LAST_BAD_HTML = "LastBad7Html";
	private static final String ARG_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String ARG_STATUS_TEXT = "StatusText";

	/**
	 * Request code for the system write-settings screen; onActivityResult retries the pending
	 * set-as-sound request only when this code comes back.
	 */
	private static final int REQUEST_ACTION_MANAGE_WRITE_SETTINGS = 50;

	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; the progress dialog (3)
	 * starts the fetch and the info dialog (2) displays its result.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu groups; the sound groups double as permission request codes.
	private static final int RINGTONE_MENU_GROUP = 1;
	private static final int NOTIFICATION_MENU_GROUP = 2;
	private static final int ALARM_MENU_GROUP = 3;
	private static final int SHARE_MENU_GROUP = 4;
	private static final int TRACK_INFO_MENU_GROUP = 6;
	/**
	 * Groups 11 to 19 are matched in onContextItemSelected; groups 14 and 15 are matched there as
	 * CANCEL_DOWNLOAD_MENU_GROUP + 1 and + 2 and both play the chosen track.
	 */
	private static final int DOWNLOAD_MENU_GROUP = 11;
	private static final int STREAM_MENU_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
	private static final int PAUSE_MENU_GROUP = 16;
	private static final int STOP_MENU_GROUP = 17;
	private static final int REMOVE_MENU_GROUP = 18;
	private static final int DELETE_MENU_GROUP = 19;

	private static boolean firstLaunch = true;
	/**
	 * Static, so one helper serves every instance of this activity; shouldShowAds asks it whether
	 * ads apply.
	 */
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

	/**
	 * Registered in onStart for the two ringtone-service results; both branches return without
	 * doing anything, so a result changes nothing on screen.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				// Nothing to do here.
			}
			else
			if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action))
			{
				// Nothing to do here.
			}
		}
	}

	/**
	 * Handles playlist-manager broadcasts. On LOADED and EXPANDED it fetches the manager's current
	 * playlist, makes it the local list, and reconciles it with whatever the audio service is
	 * playing, so playback continues from the same track.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before `playlist` is replaced: true when the service is bound and
				// either holds no list or holds one matching the old local list.
				boolean wasActive = (audioService != null) &&
				    (audioService.getPlaylist() == null ||
				    audioService.getPlaylist().matches(playlist));

				// Loaded lists always start with repeat OFF, while shuffle is kept;
				// getPlaybackOrder still reads the old local list here because the swap happens
				// below.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

				// The list arrives through the manager's static holder rather than as an intent
				// extra, so a null here means nothing usable was produced.
				Playlist newPlaylist = Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					if (audioService != null && newPlaylist != null)
					{
						// If we're already playing a track from this playlist,
						// reorder the loaded playlist to continue where we left off.
						Playlist currentServicePlaylist = audioService.getPlaylist();
						// Starts true so that a service holding no list at all simply adopts the
						// new one.
						boolean sameList = true;
						if (currentServicePlaylist != null)
						{
							Playlist.prepare();
							// When the service already holds this very list nothing is reindexed;
							// otherwise matches decides whether the new list has the same content,
							// and only then is the playing position carried over.
							if (!currentServicePlaylist.isIdentical(playlist))
							{
								sameList = currentServicePlaylist.matches(newPlaylist);
								if (sameList)
								{
									// The old index is kept only if it points at the item the
									// service is playing. Otherwise the item is searched for in
									// the new list, first by item then by URI; e.g. an item at old
									// index 4 found at new index 2 makes 2 the current index.
									int playingTrackIndex = currentServicePlaylist.getCurrentIndex();
									if (playingTrackIndex == -1 ||
										!AudioItem.areSame(currentServicePlaylist.getItem(playingTrackIndex), audioService.getCurrentItem()))
									{
										AudioItem currentItem = audioService.getCurrentItem();
										if (currentItem != null)
										{
											playingTrackIndex = newPlaylist.indexOf(currentItem);
											if (playingTrackIndex == -1)
											{
												playingTrackIndex = newPlaylist.indexOfUri(currentItem.uri);
											}
										}
										else
										{
											playingTrackIndex = -1;
										}
									}
									// -1 or an out-of-range index leaves the new list's own
									// current index untouched.
									if (newPlaylist.isValidIndex(playingTrackIndex))
									{
										newPlaylist.setCurrentIndex(playingTrackIndex);
									}
								}
							}
							if (sameList)
							{
								// Copies the service's state so rows drawn from the new list show
								// the same playing or paused status.
								newPlaylist.playbackState = audioService.getState();
							}
						}
						if (sameList)
						{
							// In this activity, each hand-over of a list to the service is
							// followed by setting playerType to 3.
							audioService.setPlaylist(newPlaylist);
							audioService.playerType = 3;
						}
					}

					// Rebinds the adapter and may start a pending auto-play, so the service must
					// already hold the new list at this point.
					updatePlaylistView();

					// Writes the freshly loaded list back through the manager's SAVE action; the
					// EXPANDED branch skips this because expansion is requested with
					// SAVE_AFTER_EXPANDING.
					savePlaylist();

					// A service that was playing the old local list is switched to the new list
					// here even when sameList came out false.
					if (wasActive)
					{
						// If we're already playing the list we were in, just reset it.
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updatePlaybackState();

					// updatePlaybackState does not start blinking, so a paused service restarts
					// the blinking time display here.
					if (audioService != null && isPlaylistActive())
					{
						if (audioService.getState() == AudioService.PlaybackState.Paused)
						{
							if (blinker != null)
							{
								blinker.start();
							}
						}
					}
				}
			}
			else
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No list could be loaded, so an expansion is requested instead; expandPlaylist
				// also starts the refresh animation.
				expandPlaylist();
			}
			else
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// Nothing to do here.
			}
			else
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same reconciliation as PLAYLIST_LOADED, except that the list is not saved again
				// here and the refresh animation always stops at the end.
				boolean wasActive = (audioService != null) &&
					(audioService.getPlaylist() == null ||
					audioService.getPlaylist().matches(playlist));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

				Playlist newPlaylist = Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					if (audioService != null && newPlaylist != null)
					{
						// If we're already playing a track from this playlist,
						// reorder the loaded playlist to continue where we left off.
						Playlist currentServicePlaylist = audioService.getPlaylist();
						boolean sameList = true;
						if (currentServicePlaylist != null)
						{
							Playlist.prepare();
							if (!currentServicePlaylist.isIdentical(playlist))
							{
								sameList = currentServicePlaylist.matches(newPlaylist);
								if (sameList)
								{
									int playingTrackIndex = currentServicePlaylist.getCurrentIndex();
									if (playingTrackIndex == -1 ||
										!AudioItem.areSame(currentServicePlaylist.getItem(playingTrackIndex), audioService.getCurrentItem()))
									{
										AudioItem currentItem = audioService.getCurrentItem();
										if (currentItem != null)
										{
											playingTrackIndex = newPlaylist.indexOf(currentItem);
											if (playingTrackIndex == -1)
											{
												playingTrackIndex = newPlaylist.indexOfUri(currentItem.uri);
											}
										}
										else
										{
											playingTrackIndex = -1;
										}
									}
									if (newPlaylist.isValidIndex(playingTrackIndex))
									{
										newPlaylist.setCurrentIndex(playingTrackIndex);
									}
								}
							}
							if (sameList)
							{
								newPlaylist.playbackState = audioService.getState();
							}
						}
						if (sameList)
						{
							audioService.setPlaylist(newPlaylist);
							audioService.playerType = 3;
						}
					}

					updatePlaylistView();

					if (wasActive)
					{
						// If we're already playing the list we were in, just reset it.
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				// Stops the spinner even when the manager produced no list, so the refresh action
				// does not keep spinning.
				stopRefreshAnimation();
			}
			else
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// The STATUS extra must be an exact PlaylistStatus name, since valueOf rejects
				// anything else; only ERROR_EXPANDING stops the animation, and other errors leave
				// it as it was.
				String statusText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
				if (statusText != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status)
					{
						case ERROR_EXPANDING :
						stopRefreshAnimation();
						break;

						default :
						break;
					}
				}
			}
		}
	}

	/**
	 * Reflects AudioService broadcasts in the controls, but returns at once unless the local list
	 * matches the service's list, so playback of some other list never drives these views.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isPlaylistActive())
			{
				return;
			}

			if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
				intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold an exact PlaybackState name. Every state branch first
				// fixes the buttons and time display, and the list rows are then redrawn.
				switch (AudioService.PlaybackState.valueOf(state))
				{
					// updatePlaybackState schedules the one-second progress updater; blinking
					// stops and the time is forced visible, since a blink may have left it hidden.
					case Playing :
					updatePlaybackState();
					updatePlayPauseButtons(true);
					if (blinker != null && currentTimeView != null)
					{
						blinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

					// A new track is being prepared, so the title comes from the service and the
					// seek bar and time reset to zero.
					case Preparing :
					if (audioService != null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					if (blinker != null && currentTimeView != null)
					{
						blinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					if (seekBar != null)
					{
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;

					// The seek bar reference is dropped in onStop, so it is looked up again here
					// before being reset. The title is blanked unless it already shows the
					// no-track text.
					case Stopped :
					if (seekBar == null)
					{
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null)
					{
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					updatePlayPauseButtons(false);
					if (blinker != null && currentTimeView != null)
					{
						blinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					if (statusText != null && !statusText.equals(getString(R.string.no_track)))
					{
						setTrackTitle("");
					}
					break;

					// A paused service makes the time display blink through the BlinkTimer.
					case Paused :
					updatePlayPauseButtons(false);
					if (blinker != null)
					{
						blinker.start();
					}
					break;

					default :
					break;
				}
				// Rows are redrawn after every state change so that per-row play indicators follow
				// the service; recyclerView is set in onCreate and is not null-checked here.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action))
			{
				// The SEEK_POSITION extra defaults to 0 and is shown on the seek bar, when there
				// is one, and as text through TimeFormatter.
				int seekPosition;
				if (seekBar != null)
				{
					seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
				else
				{
					seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else
			if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Null or empty text becomes the no-track string. When the service is stopped and
				// the title already shows something else, a blank title is shown instead. The
				// local statusText hides the field, which is reached through the qualified this.
				String statusText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
				if (statusText == null || statusText.length() == 0)
				{
					statusText = getString(R.string.no_track);
				}
				else
				if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
					Shoutcastradio_1608865344_7ebe60f9db.this.statusText != null && !Shoutcastradio_1608865344_7ebe60f9db.this.statusText.equals(getString(R.string.no_track)))
				{
					statusText = "";
				}
				setTrackTitle(statusText);
			}
			else
			if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else
			if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action))
			{
				// A null message leaves the current title in place.
				String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Background pass over the list that reconciles cache-service entries with files on disk and
	 * with the service's playback state. It returns Boolean changed, and onPostExecute redraws the
	 * rows when that is true. Every step reads through the `activity` field.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Shoutcastradio_1608865344_7ebe60f9db activity;

		@Override
		protected Object doInBackground(Object[] params)
		{
			boolean changed = false;
			if (activity.playlist != null && activity.cacheService != null)
			{
				// Both cache settings are read once per pass, so a change during the pass takes
				// effect on the next run.
				boolean persistCache = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null)
				{
					// serviceIsPlaying means the service holds a list matching this one; when it
					// does not, playingItem is AudioItem.empty() and no row counts as the playing
					// item.
					boolean serviceIsPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
					AudioItem playingItem = (serviceIsPlaying) ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int trackCount = activity.playlist.size();
					// isCancelled is checked before each item, so the cancel(true) in onStop ends
					// the pass between items.
					for (int i = 0; (i < trackCount) && !isCancelled(); ++i)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							boolean isPlayingItem = item.isSameAs(playingItem);
							if (activity.cacheService.hasItem(uri))
							{
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								// An entry flagged cached keeps that flag only while caching is
								// enabled, it has a non-empty file name, and that file exists at
								// getPath; otherwise it is marked incomplete.
								if (cacheItem.cached)
								{
									boolean hasCachedFile = (persistCache &&
										activity.cacheService != null &&
										cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
										new File(activity.cacheService.getPath(cacheItem.fileName)).exists());
									if (!hasCachedFile)
									{
										activity.cacheService.setComplete(uri, false);
										changed = true;
									}
								}
								else
								if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									// A finished download not yet flagged cached becomes complete
									// when its file exists, or is reset to NONE when it does not;
									// both outcomes count as a change.
									boolean hasCachedFile = (persistCache &&
										activity.cacheService != null &&
										cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
										new File(activity.cacheService.getPath(cacheItem.fileName)).exists());
									if (hasCachedFile)
									{
										activity.cacheService.setComplete(uri, true);
									}
									else
									{
										activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								// QUEUED entries start downloading only with auto-download on, and
								// only for downloadable items that are not live streams.
								CacheItem.CacheState cacheState = cacheItem.state;
								if (autoDownload && cacheState == CacheItem.CacheState.QUEUED)
								{
									if (item.isDownloadable() && !item.type.isLiveStream())
									{
										activity.cacheService.download(item.uri);
									}
								}
								else
								if ((cacheState == CacheItem.CacheState.PLAYING ||
									cacheState == CacheItem.CacheState.STREAMING) &&
									(!serviceIsPlaying || !isPlayingItem))
								{
									// An entry still marked PLAYING or STREAMING that is not the
									// service's current item becomes STOPPED, so only one row
									// shows live playback.
									activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}

							// The playing item's state is set from the service even if it had no
							// cache entry: STREAMING or PLAYING while playing, PAUSED while
							// paused, and unchanged when stopped.
							if (serviceIsPlaying && isPlayingItem)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
									}
									else
									{
										activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								}
								else
								if (activity.audioService.isPaused())
								{
									activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					// Without a bound audio service only the file checks run; nothing is
					// auto-downloaded and no play state is set.
					int trackCount = activity.playlist.size();
					for (int i = 0; (i < trackCount) && !isCancelled(); ++i)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							if (activity.cacheService.hasItem(uri))
							{
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								if (cacheItem.cached)
								{
									boolean hasCachedFile = (persistCache &&
										activity.cacheService != null &&
										cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
										new File(activity.cacheService.getPath(cacheItem.fileName)).exists());
									if (!hasCachedFile)
									{
										activity.cacheService.setComplete(uri, false);
									}
									else
									{
										// Entries whose file is present skip the shared `changed =
										// true` at the end of this block.
										continue;
									}
								}
								else
								if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean hasCachedFile = (persistCache &&
										activity.cacheService != null &&
										cacheItem.fileName != null && cacheItem.fileName.length() > 0
										&& new File(activity.cacheService.getPath(cacheItem.fileName)).exists());
									if (hasCachedFile)
									{
										activity.cacheService.setComplete(uri, true);
									}
									else
									{
										activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								else
								{
									// Entries in any other state are skipped unchanged.
									continue;
								}
								// Reached only after a cached entry lost its file or a downloaded
								// entry was updated.
								changed = true;
							}
						}
					}
				}
			}
			else
			if (activity.playlist != null)
			{
				AudioCacheService service = activity.cacheService;
			}
			return Boolean.valueOf(changed);
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// The result is the Boolean built in doInBackground; a cancelled task never redraws.
			boolean changed = ((Boolean) result).booleanValue();
			if (!isCancelled())
			{
				if (changed)
				{
					if (activity.recyclerView != null)
					{
						RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Lower-cases the activity type and appends "_event", giving "radio_event".
	 */
	private static String eventName()
	{
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * With share on, and the ringtone, notification and alarm flags below off,
	 * onCreateTrackContextMenu offers only track info (when the item exists) and share.
	 */
	private boolean shareContextEnabled = true;
	private boolean shareMenuVisible = true;
	private boolean timeVisible = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * serviceBindPending is set whenever bindService is issued, and both flags are cleared
	 * together in onStop once bound, which stops onStart from binding twice.
	 */
	private boolean audioServiceBound = false;
	private boolean serviceBindPending = false;
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * The list on screen. It is replaced by playlist-manager broadcasts, by adopting the service's
	 * list on connect, or by building it from resources in onCreate.
	 */
	private Playlist playlist;
	private PlaylistLoader pendingLoad;
	private AudioService audioService;
	private AudioCacheService cacheService;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private int controlsBackgroundColor;
	private int accentColor = -0x20000001;
	private int secondaryColor = -0x20000001;
	private Toast toast = null;
	/**
	 * Carry a set-as-sound request across the permission dialog and the system settings screen; -1
	 * in either means no request is pending.
	 */
	private int pendingSoundType = -1;
	private int pendingTrackIndex = -1;

	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlayerType playerType = PlayerType.STREAM;
	private boolean cacheBound;
	private LocalBroadcastManager broadcastManager;
	private CacheSyncTask cacheSyncTask;

	private View trackInfoView;
	/**
	 * Created on the UI thread with the activity, so callbacks from the info tasks can post their
	 * dialog changes back to it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Content of the track-info dialog: filled before showDialog(DIALOG_TRACK_INFO), read in
	 * onPrepareDialog, and saved across recreation. trackInfoItem is non-null only while a fetch
	 * for that item is pending.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared by isNewBadUrl; a live stream whose URI equals it skips the metadata fetch and
	 * shows basic info only.
	 */
	volatile String lastBadUrl;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view is found, so that it can be
	 * saved and restored.
	 */
	private String statusText;

	private int displayRotation = -1;
	/**
	 * Track index from the launch intent, or -1 when nothing should auto-play.
	 */
	private int autoPlayTrack = -1;
	/**
	 * True when the resource arrays describe a list the manager must expand. It selects
	 * load-versus-build in onCreate, saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean pendingAutoPlay;
	boolean showingTrackInfo;
	/**
	 * refreshSpinning stays true only while an animation is waiting for the refresh menu item to
	 * exist; onCreateOptionsMenu then starts it.
	 */
	private MenuItem refreshItem;
	private boolean refreshSpinning;
	private boolean needRefreshAction;

	/**
	 * Resolved in onCreate and used for the fallback share text when nothing is playing.
	 */
	int themeIndex = -1;

	/**
	 * On connect, takes the service from the binder, refreshes the controls, and syncs lists: a
	 * service with no tracks is given the local list, while a matching service list replaces the
	 * local one so both share one index and state. A different non-empty list is left alone.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName component, IBinder iService)
		{
			ServiceBinder binder = (ServiceBinder) iService;
			audioService = (AudioService) binder.serviceRef.get();
			audioServiceBound = true;

			updatePlaybackState();
			if (audioService != null && isPlaylistActive())
			{
				if (audioService.getState() == AudioService.PlaybackState.Paused)
				{
					if (blinker != null)
					{
						blinker.start();
					}
				}
			}

			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else
				{
					// Adopting the service's own object keeps the adapter, the local list and the
					// service pointing at the same current index.
					if (playlist.matches(servicePlaylist))
					{
						Shoutcastradio_1608865344_7ebe60f9db.this.playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}

				// A launch auto-play runs only when the service is stopped, or paused on another
				// list, so a track already playing from this list is not restarted.
				if (autoPlayTrack >= 0)
				{
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist())))
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					pendingAutoPlay = false;
				}
				else
				if (pendingAutoPlay)
				{
					playTrack(0);
					pendingAutoPlay = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName component)
		{
			audioServiceBound = false;
		}
	};

	/**
	 * Cache service connection; the select-then-merge order sets the active cache index before the
	 * activity's own file is added to it.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName component, IBinder iService)
		{
			ServiceBinder binder = (ServiceBinder) iService;
			cacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			cacheService.select(FILENAME_AUDIO_CACHE);
			cacheService.mergeFile(FILENAME_CACHE_FILE);
		}

		@Override
		public final void onServiceDisconnected(ComponentName component)
		{
			cacheBound = false;
			pendingLoad = null;
		}
	};

	/**
	 * Each tick applies the current timeVisible and then flips it; e.g. false hides the time, and
	 * the next tick shows it again, giving a blink while paused.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Refreshes the seek bar and time text, then reposts itself after 1000 ms only while the
	 * service is playing, so the loop ends by itself on pause or stop. A position of -1 shows
	 * 0:00.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if (audioService != null)
			{
				int seekPosition;
				if (seekBar != null)
				{
					seekPosition = audioService.getPosition();
					if (seekPosition != -1)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
					else
					{
						seekBar.setProgress(seekPosition);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekPosition = audioService.getPosition();
					if (seekPosition != -1)
					{
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
					else
					{
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying())
					{
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Looked up lazily, in the Stopped branch of the receiver, and cleared in onStop.
	 */
	private SeekBar seekBar;

	/**
	 * Acts only while this list is the service's list. The title is reloaded only when the title
	 * view reference was cleared (by onStop or playTrack); the time is shown, the progress loop is
	 * started while playing, and the buttons are matched to the state.
	 */
	private void updatePlaybackState()
	{
		if (audioService != null && isPlaylistActive())
		{
			if (audioService.hasTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int seekPosition = audioService.getPosition();
				if (seekPosition != -1)
				{
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
				else
				{
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying())
				{
					if (currentTimeView != null)
					{
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
			else
			{
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The list is published through the manager's static holder before the SAVE intent is sent, so
	 * the service finds it when the intent arrives.
	 */
	private void savePlaylist()
	{
		Intent loadIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.action.SAVE",
			null, this, Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.class);
		loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
			FILENAME_PLAYLIST);
		Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.setCurrentPlaylist(playlist);
		startService(loadIntent);
	}

	/**
	 * Builds "title (album, artist, year)", dropping missing parts, and appends the URI for remote
	 * items, inside the listening_to string. E.g. title A, artist B, year 1999, remote URI u gives
	 * "A (B, 1999) u". With no title only the URI is used; a null item gives an empty name.
	 */
	private String nowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		if (item != null)
		{
			if (item.title != null && item.title.length() > 0)
			{
				nowPlaying = item.title;
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveAlbum || haveArtist || haveYear)
				{
					nowPlaying = nowPlaying + " (";
					if (haveAlbum)
					{
						nowPlaying = nowPlaying + album;
						if (haveArtist)
						{
							nowPlaying = nowPlaying + ", " + artist;
						}
						if (haveYear)
						{
							nowPlaying = nowPlaying + ", " + year;
						}
					}
					else
					if (haveArtist)
					{
						nowPlaying = nowPlaying + artist;
						if (haveYear)
						{
							nowPlaying = nowPlaying + ", " + year;
						}
					}
					else
					if (haveYear)
					{
						nowPlaying = nowPlaying + year;
					}
					nowPlaying = nowPlaying + ")";
				}
				if (item.isRemote())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying = nowPlaying + " ";
					}
					nowPlaying = nowPlaying + item.uri;
				}
			}
			else
			{
				if (item.uri != null && item.uri.length() > 0)
				{
					nowPlaying = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Asks the manager to load the saved list; onCreate passes 0 while track info is showing or
	 * pending, otherwise 86,400,000 ms (one day) as the age limit.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent loadIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.action.LOAD",
			null, this, Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.class);
		loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
			FILENAME_PLAYLIST);
		loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * May be called from a task callback, so task state is cleared at once and all dialog work is
	 * posted to the UI handler. With stream info, the title becomes the item title, two line
	 * breaks and the song title, followed by status, listener counts and bitrate.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info)
	{
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					removeDialog(DIALOG_GETTING_TRACK_INFO);

					trackInfoTitle = item.title;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";

					String shoutcast = "";
					// Compared by reference with StreamInfo.empty(); status 0 is shown as offline
					// and any other value as online.
					if (info != null && info != StreamInfo.empty())
					{
						String newline = System.getProperty("line.separator");
						if (info.getSongTitle().length() > 0)
						{
							trackInfoTitle = item.title + newline + newline + info.getSongTitle();
						}
						else
						{
							trackInfoTitle = item.title;
						}
						shoutcast =
							getString((info.status == 0) ? R.string.metadata_status_offline : R.string.metadata_status_online) + newline +
							getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newline +
							getString(R.string.metadata_peak_listeners, info.peakListeners) + newline +
							getString(R.string.metadata_max_listeners, info.maxListeners) + newline +
							getString(R.string.metadata_bitrate, info.bitrate);
					}
					else
					{
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = shoutcast;
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadUrl(item.uri);
				}
			});
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by `which`; a back-press cancel goes
	 * to the separate cancel listener.
	 */
	private void showConfirmDialog(String message,
		DialogInterface.OnClickListener resultClickListener,
		DialogInterface.OnCancelListener cancelListener)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message).
		setPositiveButton(android.R.string.yes, resultClickListener).
		setNegativeButton(android.R.string.no, resultClickListener).
		setOnCancelListener(cancelListener);
		builder.create().show();
	}

	/**
	 * Before API 23 (M) no runtime write-settings grant exists, so this returns true.
	 */
	private boolean canWriteSettings()
	{
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			result = Settings.System.canWrite(this);
		}
		return result;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports a device
	 * without it.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (tm == null) || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * True for a non-null URL that differs from lastBadUrl; a null URL gives false.
	 */
	private boolean isNewBadUrl(String url)
	{
		boolean isNew = false;
		if (url != null)
		{
			isNew = url.equals(lastBadUrl) == false;
		}
		return isNew;
	}

	/**
	 * Shows exactly one of play or pause; playing is shown only while this list is active, so
	 * another list's playback shows the play button.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		isPlaying = isPlaying && isPlaylistActive();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Needs storage permission before setting a sound. The menu group doubles as the permission
	 * request code, so onRequestPermissionsResult can map the answer back; the pending values stay
	 * set until the dialog or the permission result clears them.
	 */
	private void setAsSoundWithPermission(int type, int trackIndex)
	{
		pendingSoundType = type;
		pendingTrackIndex = trackIndex;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
			PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE :
							// Uses pendingSoundType instead of `type` because the answer arrives
							// later, after this method has returned.
							ActivityCompat.requestPermissions(Shoutcastradio_1608865344_7ebe60f9db.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingSoundType);
							break;

							case DialogInterface.BUTTON_NEGATIVE :
							pendingSoundType = -1;
							pendingTrackIndex = -1;
							break;

							default :
							pendingSoundType = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingSoundType = -1;
						pendingTrackIndex = -1;
					}
				});
				return;
			}

			// With no rationale needed the system prompt is shown at once; the outcome goes to
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			return;
		}

		// Only the three sound groups map to a RingtoneManager type; any other value sets nothing
		// but still clears the pending request.
		int soundType;
		switch (type)
		{
			case RINGTONE_MENU_GROUP :
			soundType = RingtoneManager.TYPE_RINGTONE;
			setTrackAsSound(trackIndex, soundType);
			break;

			case NOTIFICATION_MENU_GROUP :
			soundType = RingtoneManager.TYPE_NOTIFICATION;
			setTrackAsSound(trackIndex, soundType);
			break;

			case ALARM_MENU_GROUP :
			soundType = RingtoneManager.TYPE_ALARM;
			setTrackAsSound(trackIndex, soundType);
			break;
		}

		pendingSoundType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Records the request, then asks the user to open the system write-settings screen for this
	 * package; the answer returns through onActivityResult with
	 * REQUEST_ACTION_MANAGE_WRITE_SETTINGS.
	 */
	private void requestWriteSettings(int type, int trackIndex)
	{
		pendingSoundType = type;
		pendingTrackIndex = trackIndex;
		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message,
		new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE :
					Intent action = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					action.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
					startActivityForResult(action, REQUEST_ACTION_MANAGE_WRITE_SETTINGS);
					break;

					case DialogInterface.BUTTON_NEGATIVE :
					pendingSoundType = -1;
					pendingTrackIndex = -1;
					break;

					default :
					pendingSoundType = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		},
		new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				pendingSoundType = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * Looks the time view up lazily, so calls before inflation or after onStop still work once the
	 * view exists.
	 */
	private void setCurrentTime(String currentTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(currentTime);
		}
	}

	private static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * -1 means take the accent from the toolbar theme; when that theme attribute resolves to 0,
	 * accentColor keeps its previous value. The accent then tints the play, pause and stop buttons
	 * and colours the title and time text.
	 */
	private void applyThemeColors(int color)
	{
		if (color == -1)
		{
			int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				accentColor = color;
			}
		}
		else
		{
			accentColor = color;
		}
		secondaryColor = accentColor;
		int toolbarIndex = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
		if (toolbarIndex != 0)
		{
			secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, toolbarIndex), accentColor);
		}

		ImageView view = (ImageView) findViewById(R.id.play);
		if (view != null)
		{
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		view = (ImageView) findViewById(R.id.pause);
		if (view != null)
		{
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView text = (TextView) findViewById(R.id.track_title);
		if (text != null)
		{
			text.setTextColor(accentColor);
		}

		text = (TextView) findViewById(R.id.time_current);
		if (text != null)
		{
			text.setTextColor(accentColor);
		}

		view = (ImageView) findViewById(R.id.stop);
		if (view != null)
		{
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Stores the text first so it survives in statusText even when the title view cannot be found.
	 */
	private void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * Sets the index on the local list before handing it over, so the service receives the
	 * selected position. The item comes from the adapter; without an adapter or an item, nothing
	 * happens.
	 */
	private void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(position) : null;
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
				startService(intent);
				// Cleared so that the next updatePlaybackState loads the title from the service
				// for the new track.
				trackTitleView = null;

				// When not yet bound, the same play intent is used to bind; the connection
				// callback refreshes the controls on arrival.
				if (!audioServiceBound)
				{
					serviceBindPending = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updatePlaybackState();
				}
			}
		}
	}

	/**
	 * Checks, in this order, mounted external storage, a list, a valid index, not a live stream,
	 * and telephony for ringtones, with a toast for each failure; otherwise SetRingtoneService
	 * gets the item, the list folder and the sound type.
	 */
	private void setTrackAsSound(int trackIndex, int type)
	{
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
							Toast.LENGTH_LONG).show();
					}
					else
					if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accepts only the three RingtoneManager sound types and throws IllegalArgumentException for
	 * anything else.
	 */
	private String getSoundTypeName(int type)
	{
		String name;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE :
			name = getString(R.string.ringtone);
			break;

			case RingtoneManager.TYPE_NOTIFICATION :
			name = getString(R.string.notification_sound);
			break;

			case RingtoneManager.TYPE_ALARM :
			name = getString(R.string.alarm_sound);
			break;

			default :
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return name;
	}

	/**
	 * Applies the order to both the local and the service list and stores its name under
	 * PLAYLIST_MODE; commit writes synchronously. A null or empty message shows no toast.
	 */
	private void setPlaybackOrder(Playlist.ShuffleMode order, String showMessage)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = order;
		}
		Playlist servicePlaylist;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = order;
		}
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (showMessage != null && showMessage.length() > 0)
		{
			showToast(showMessage);
		}
	}

	/**
	 * Same as setPlaybackOrder, but the service is updated through setRepeatMode and the name is
	 * stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String showMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (showMessage != null && showMessage.length() > 0)
		{
			showToast(showMessage);
		}
	}

	/**
	 * One Toast is reused, so quick toggles replace the message instead of queuing several toasts.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	@Override
	public String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType()
	{
		return "Radio";
	}

	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.Shoutcastradio_1608865344_7ebe60f9db_activity_title);
	}

	@Override
	protected boolean shouldShowAds()
	{
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public void loadAds()
	{
		super.loadAds();

		// Retrieve the layout that holds the AdView and attach ads to it.
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void applyColors(int primaryColor, int accentColor)
	{
		// -1 leaves the controls background unchanged; the accent is always passed on, and -1
		// there means take it from the theme.
		if (primaryColor != -1)
		{
			controlsBackgroundColor = primaryColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null)
			{
				layout.setBackgroundColor(controlsBackgroundColor);
			}
		}

		applyThemeColors(accentColor);
	}

	/**
	 * The retry runs only when write access was granted and both pending values are set; a refusal
	 * drops the request. super is always called afterwards.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_ACTION_MANAGE_WRITE_SETTINGS :
			if (canWriteSettings())
			{
				if (pendingSoundType != -1 && pendingTrackIndex != -1)
				{
					setAsSoundWithPermission(pendingSoundType, pendingTrackIndex);
				}
			}
			else
			{
				pendingSoundType = -1;
				pendingTrackIndex = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons. Prev and next go to the service only while this list is
	 * active; otherwise they just move the local selection and redraw the rows.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Sends the local current index, or 0 without a list, so play resumes at the
					// selected row.
					intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
					startService(intent);
					eventName();
					getString(R.string.Shoutcastradio_1608865344_7ebe60f9db_activity_title);
				}
			}
			else
			if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else
			if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else
			if (id == R.id.prev)
			{
				// isPlaylistActive also guarantees audioService is not null here.
				if (isPlaylistActive())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			if (id == R.id.next)
			{
				if (isPlaylistActive())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			if (id == R.id.indicator_shuffle)
			{
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL.
				if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			}
			else
			if (id == R.id.indicator_repeat)
			{
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a list the cycle
				// starts from OFF.
				Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (mode)
				{
					case OFF :
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;

					case ONE_TRACK :
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					break;

					case ALL_TRACKS :
					setRepeatMode(Playlist.RepeatMode.OFF,
						getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons and list, restores saved dialog
	 * and menu state, and then either requests a load or builds the list from resources, depending
	 * on the manager's state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		int stringId = R.string.Shoutcastradio_1608865344_7ebe60f9db_activity_title;
		setActivityTitle(stringId);

		// setInflatedId(View.NO_ID) leaves the inflated controls with the id from
		// their own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// The layout must contain this RecyclerView; several later methods use recyclerView
		// without a null check.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeIndex == -1)
		{
			themeIndex = ThemeHelper.getThemeId(this);
		}

		// Becomes true when a track-info fetch was in flight; together with showingTrackInfo it
		// forces a load with no age limit.
		boolean showingAnyTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(ARG_SHOWING_TRACK_INFO);
			lastBadUrl = savedInstanceState.getString(ARG_LAST_BAD_HTML);

			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(ARG_GETTING_TRACK_INFO);
			if (trackInfoItem != null)
			{
				showingAnyTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(ARG_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(ARG_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(ARG_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(ARG_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(ARG_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(ARG_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(ARG_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(ARG_STATUS_TEXT);
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			refreshSpinning = savedInstanceState.getBoolean(ARG_SHOW_UPDATE_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(ARG_NEED_REFRESH_BUTTON);
			playlistExpandable = savedInstanceState.getBoolean(ARG_PLAYLIST_IS_EXPANDABLE);
		}

		Intent intent = getIntent();
		if (intent != null)
		{
			// -1 when the launch intent carries no auto-play track.
			autoPlayTrack = intent.getIntExtra(ARG_AUTO_PLAY, -1);
			intent.getBooleanExtra(ARG_FROM_NOTIFICATION, false);
		}
		pendingAutoPlay = false;

		// When the manager is idle, an expandable list is loaded with an age limit, and any other
		// list is built here from the resource arrays. When it is busy, the broadcast will bring
		// the list, and a fresh start only recomputes expandability.
		if (Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.isLoading(this) == false)
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865344_7ebe60f9db_track_types,
				R.array.Shoutcastradio_1608865344_7ebe60f9db_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// E.g. a recreation with the info dialog open passes 0; a normal start passes
				// 86,400,000 ms, one day.
				long maxAge = (showingTrackInfo || showingAnyTrackInfo) ? 0L : 86400000L;
				loadPlaylist(maxAge);
			}
			else
			{
				// The non-expandable path builds the list synchronously and shows it at once,
				// without waiting for any broadcast.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// This path is kept identical to the one set in expandPlaylist.
				expander.path = "Shoutcastradio_1608865344_7ebe60f9db/radio_playlist_83";
				Playlist.PlaylistExpander trackBuilder = expander.addTracks(this, R.array.Shoutcastradio_1608865344_7ebe60f9db_track_files,
					R.array.Shoutcastradio_1608865344_7ebe60f9db_track_titles,
					R.array.Shoutcastradio_1608865344_7ebe60f9db_track_descriptions,
					R.array.Shoutcastradio_1608865344_7ebe60f9db_track_types);
				trackBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
				trackBuilder.shuffleMode = getPlaybackOrder();
				trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
				trackBuilder.ownerClassName = getClass().getName();
				playlist = trackBuilder.build();
				updatePlaylistView();
			}
		}
		else
		{
			// Saved state already carries these flags, so they are recomputed only on a fresh
			// start.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865344_7ebe60f9db_track_types,
					R.array.Shoutcastradio_1608865344_7ebe60f9db_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.isExpanding(this))
			{
				startRefreshAnimation();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Retrieve the layout that holds the AdView and attach ads to it.
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}

		// -1 derives the accent from the toolbar theme.
		applyThemeColors(-1);
	}

	/**
	 * Cancelling the progress dialog aborts the running fetch and discards it; the track-info view
	 * is kept in trackInfoView so that onPrepareDialog can fill it.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_GETTING_TRACK_INFO :
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public final void onCancel(DialogInterface dialog)
				{
					if (trackInfoTask != null)
					{
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			break;

			case DIALOG_TRACK_INFO :
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated anew each time the dialog is created; onPrepareDialog fills whatever view
			// is current.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showingTrackInfo = false;
					}
				}).
				setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				}).create();
			break;

			default :
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share item is kept as an always-shown icon or removed. The refresh item exists only when
	 * needRefreshAction is set, and a spin that was requested before the menu existed starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuVisible)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// Capturing refreshItem here is what lets start and stop of the refresh animation reach
		// the menu.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
			{
				startRefreshAnimation();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Cancels any pending info fetch, stops the blinking and drops the service reference before
	 * the activity goes away.
	 */
	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		blinker.stop();
		audioService = null;

		super.onDestroy();
	}

	/**
	 * The shuffle items leave `handled` false, so super also receives them; the repeat items count
	 * as handled only when a list exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		Playlist.ShuffleMode shuffleMode = null;
		Playlist.RepeatMode repeatMode = null;
		switch (item.getItemId())
		{
			case R.id.shuffle_mode_on :
			shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			setPlaybackOrder(shuffleMode, null);
			break;

			case R.id.shuffle_mode_off :
			shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			setPlaybackOrder(shuffleMode, null);
			break;

			case R.id.repeat_mode_off :
			if (playlist != null)
			{
				repeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;

			case R.id.repeat_mode_single :
			if (playlist != null)
			{
				repeatMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;

			case R.id.repeat_mode_all :
			if (playlist != null)
			{
				repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;

			case R.id.goto_current_track :
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

			// The scroll position is saved first, since expansion rebinds the list and
			// restoreListPosition scrolls back to it.
			case R.id.refresh :
			saveListPosition();
			expandPlaylist();
			eventName();
			getString(R.string.Shoutcastradio_1608865344_7ebe60f9db_activity_title);
			handled = true;
			break;

			// Share text: the service's now-playing text plus the URI of a remote item; otherwise
			// the local current item through nowPlayingText; otherwise the theme name. The service
			// branch is taken whenever the service has a track, even one from another list.
			case R.id.share :
			String text = "";

			if (audioService != null && audioService.hasTrack())
			{
				String nowPlaying = audioService.getNowPlayingText();
				if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
				{
					text = getString(R.string.listening_to, nowPlaying);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isRemote())
				{
					if (text.length() > 0)
					{
						text = text + " ";
					}
					text = text + currentItem.uri;
				}
			}
			else
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				// Used only when the service has no track.
				AudioItem currentItem = playlist.getCurrentItem();
				text = nowPlayingText(currentItem);
			}

			// Fallback when no track text could be built.
			if (text.length() == 0)
			{
				text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
			}

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(share);
			handled = true;
			break;

			case R.id.stop :
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}
		return handled ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the scroll position, the playback state and the current track index in the activity's
	 * preferences.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For the info dialog, fills the title (or a no-title text) and shows each section only when
	 * its text is non-empty. For the progress dialog, starts the fetch that matches the item:
	 * stream info for live streams, asset metadata for assets, remote metadata otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView text;
				View line;

				text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null)
				{
					if (trackInfoTitle == null || trackInfoTitle.length() == 0)
					{
						text.setText(getString(R.string.track_has_no_title));
					}
					else
					{
						text.setText(trackInfoTitle);
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after layout; an immediate scrollTo
						// could be clamped to the unmeasured content.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new Runnable()
							{
								@Override
								public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
			}
		}
		else
		if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// Copied to a final local because the callbacks below capture it after the field is
			// cleared.
			final AudioItem item = trackInfoItem;
			if (item != null)
			{
				// A live stream whose URI equals lastBadUrl skips the network fetch and shows
				// basic info from the item.
				if (item.type.isLiveStream())
				{
					// This is a remote stream.
					if (isNewBadUrl(item.uri))
					{
						trackInfoItem = item;
						StreamInfoTask.Listener callback = new StreamInfoTask.Listener()
						{
							@Override
							public final void onStreamInfo(StreamInfo info)
							{
								showTrackInfo(item, info);
							}
						};
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] {item.uri});
						return;
					}
					showTrackInfo(item, StreamInfo.empty());
				}
				else
				{
					trackInfoItem = item;
					InfoCallback callback = new InfoCallback()
					{
						@Override
						public final void onTrackInfo(TrackInfo info)
						{
							// A null result falls back to the item's own metadata field by field.
							final String title = (info != null) ? info.title : item.title;
							final String artist = (info != null) ? info.artist : item.artist;
							final String album = (info != null) ? info.album : item.album;
							final String year = (info != null) ? info.year : item.year;
							final String description = (info != null) ? info.description : item.description;

							// Cleared before posting, so a save in between does not store an item
							// whose fetch already finished.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										removeDialog(DIALOG_GETTING_TRACK_INFO);

										trackInfoTitle = title;
										trackInfoArtist = artist;
										trackInfoAlbum = album;
										trackInfoYear = year;
										trackInfoShoutcast = "";
										trackInfoDescription = description;

										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					};
					if (item.isAsset())
					{
						// This is an asset stream.
						try
						{
							AssetInfoTask task = new AssetInfoTask(callback);
							trackInfoTask = task;
							String assetPath = item.uri;
							// A non-empty list folder prefixes the asset path; e.g. folder "x" and
							// URI "a.mp3" open "x/a.mp3".
							String playlistDir = playlist != null ? playlist.folder : null;
							if (playlistDir != null && !"".equals(playlistDir))
							{
								assetPath = playlistDir + "/" + assetPath;
							}
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(assetPath)});
						}
						catch (IOException x)
						{
							// When the asset cannot be opened, the dialog still appears with the
							// item's own fields.
							x.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										trackInfoTitle = item.title;
										trackInfoArtist = item.artist;
										trackInfoAlbum = item.album;
										trackInfoYear = item.year;
										trackInfoShoutcast = "";
										trackInfoDescription = item.description;

										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					}
					else
					{
						// This is a remote stream.
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] {item.uri});
					}
				}
			}
			else
			{
				// With no item there is nothing to fetch, so only the progress dialog is removed.
				if (handler != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public final void run()
						{
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the sound menu group chosen in setAsSoundWithPermission; a grant sets
	 * the pending track as that sound. The pending request is cleared whatever the result.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case RINGTONE_MENU_GROUP :
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;

			case NOTIFICATION_MENU_GROUP :
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

			case ALARM_MENU_GROUP :
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;

			default :
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingSoundType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * After returning, reads the manager's stored status: EXPANDED expands again, SAVED reloads
	 * with a one-day limit, and any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else
			if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the fields that onCreate reads back; the dialog's scroll offset is taken live from
	 * its ScrollView, and only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (trackInfoItem != null)
		{
			outState.putParcelable(ARG_GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putString(ARG_LAST_BAD_HTML, lastBadUrl);

		outState.putBoolean(ARG_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(ARG_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(ARG_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(ARG_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(ARG_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(ARG_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(ARG_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(ARG_TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(ARG_SHOW_UPDATE_PROGRESS, refreshSpinning);
		outState.putBoolean(ARG_NEED_REFRESH_BUTTON, needRefreshAction);
		outState.putBoolean(ARG_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		outState.putString(ARG_STATUS_TEXT, statusText);
	}

	/**
	 * With the menu item present the spinner view is expanded and nothing stays pending; without
	 * it the request is remembered until onCreateOptionsMenu.
	 */
	private void startRefreshAnimation()
	{
		boolean spinning = true;
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			spinning = false;
		}
		refreshSpinning = spinning;
	}

	private void stopRefreshAnimation()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshSpinning = false;
	}

	/**
	 * Binds to AudioService once and registers the three receivers on the local broadcast manager;
	 * onStop nulls them, so each start registers fresh ones. The controls are refreshed at the
	 * end.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		this.playerType = PodcastPreferences.getPlayerType(this);
		// Binding alone does not deliver the START action to the service; the intent only
		// identifies the service to bind.
		if (!audioServiceBound && !serviceBindPending)
		{
			serviceBindPending = true;
			Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, which keeps duplicate
		// registrations out if onStart runs again before onStop.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		updatePlaybackState();
	}

	/**
	 * Saves an expandable list unless the manager is already saving, cancels the cache pass,
	 * unbinds, unregisters the receivers, and drops cached views so they are looked up again after
	 * a restart.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (playlistExpandable)
		{
			if (!Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.isSaving(this))
			{
				savePlaylist();
			}
		}
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (audioServiceBound)
		{
			unbindService(audioConnection);
			audioServiceBound = false;
			serviceBindPending = false;
		}
		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views may be recreated before the next start, so the lazy lookups run again.
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Negative positions are ignored; any other position plays that row through playTrack.
	 */
	@Override
	public void onTrackClick(int position)
	{
		if (position < 0)
		{
			return;
		}
		playTrack(position);
		eventName();
		getString(R.string.Shoutcastradio_1608865344_7ebe60f9db_activity_title);
	}

	/**
	 * Each entry uses the group id for the action and the item id for the list position, which
	 * onContextItemSelected reads back.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(TRACK_INFO_MENU_GROUP, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled)
			{
				if (hasTelephony())
				{
					menu.add(RINGTONE_MENU_GROUP, position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled)
			{
				menu.add(NOTIFICATION_MENU_GROUP, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(ALARM_MENU_GROUP, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled)
			{
				menu.add(SHARE_MENU_GROUP, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The item id carries the list position and the group id the action; an id of -1 or an unknown
	 * group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = item.getItemId();
		if (position != -1)
		{
			Intent shareIntent = null;
			switch (item.getGroupId())
			{
				case RINGTONE_MENU_GROUP :
				if (ringtoneEnabled)
				{
					if (canWriteSettings())
					{
						setAsSoundWithPermission(RINGTONE_MENU_GROUP, position);
					}
					else
					{
						requestWriteSettings(RINGTONE_MENU_GROUP, position);
					}
				}
				break;

				case NOTIFICATION_MENU_GROUP :
				if (notificationEnabled)
				{
					if (canWriteSettings())
					{
						setAsSoundWithPermission(NOTIFICATION_MENU_GROUP, position);
					}
					else
					{
						requestWriteSettings(NOTIFICATION_MENU_GROUP, position);
					}
				}
				break;

				case ALARM_MENU_GROUP :
				if (alarmEnabled)
				{
					if (canWriteSettings())
					{
						setAsSoundWithPermission(ALARM_MENU_GROUP, position);
					}
					else
					{
						requestWriteSettings(ALARM_MENU_GROUP, position);
					}
				}
				break;

				case SHARE_MENU_GROUP :
				if (shareContextEnabled)
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							String text = nowPlayingText(selectedItem);
							if (text.length() == 0)
							{
								text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				if (shareIntent != null)
				{
					startActivity(shareIntent);
				}
				break;

				// Builds a PendingIntent that plays this track once its download finishes. It
				// carries the list id, the manager prefix, the title, and a nested pending load
				// intent so the list can be reloaded first. Without a bound cache service, the
				// request goes to AudioCacheService as an intent.
				case DOWNLOAD_MENU_GROUP :
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
					{
						// Each PendingIntent gets its own code from RequestCodes.next, so two
						// pending downloads do not replace each other's intent.
						int requestCode = RequestCodes.next();
						Playlist playingPlaylist = playlist;
						String title = audioItem.title;
						Intent serviceIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
						serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
						serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
						if (playingPlaylist != null)
						{
							serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playingPlaylist.id);
						}
						serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.getPackagePrefix());
						if (title != null && !title.isEmpty())
						{
							serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
						}
						Intent underlyingIntent = Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.createLoadIntent(this, FILENAME_PLAYLIST);
						serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), underlyingIntent, 0));
						PendingIntent playIntent = PendingIntent.getService(this, requestCode, serviceIntent, 0);
						if (playIntent != null)
						{
							if (cacheService != null)
							{
								cacheService.requestDownload(audioItem.uri, false, true, playIntent);
							}
							else
							{
								Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playIntent);
								startService(downloadIntent);
							}
							eventName();
							getString(R.string.Shoutcastradio_1608865344_7ebe60f9db_activity_title);
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

				// Downloads the track without auto-play, under the same downloadable,
				// not-a-live-stream rule.
				case STREAM_MENU_GROUP :
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
					{
						if (cacheService != null)
						{
							cacheService.download(audioItem.uri);
						}
						else
						{
							Intent serviceIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
							serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				break;

				case CANCEL_DOWNLOAD_MENU_GROUP :
				if (playlist != null)
				{
					if (cacheService != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.uri);
						}
					}
				}
				break;

				case DELETE_MENU_GROUP :
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						if (cacheService != null)
						{
							cacheService.delete(audioItem.uri);
						}
						else
						{
							Intent serviceIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
							startService(serviceIntent);
						}
					}
				}
				break;

				case TRACK_INFO_MENU_GROUP :
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

				// Groups 14 and 15 both play the chosen track.
				case CANCEL_DOWNLOAD_MENU_GROUP + 1 :
				case CANCEL_DOWNLOAD_MENU_GROUP + 2 :
				playTrack(position);
				eventName();
				getString(R.string.Shoutcastradio_1608865344_7ebe60f9db_activity_title);
				break;

				// Pause and stop act only when the position is the service's current track in this
				// list.
				case PAUSE_MENU_GROUP :
				if (audioService != null)
				{
					if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
						startService(intent);
					}
				}
				break;

				case STOP_MENU_GROUP :
				if (audioService != null)
				{
					if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
						startService(intent);
					}
				}
				break;

				// Resets the stored progress to 0 and redraws the rows; the current track is
				// stopped first.
				case REMOVE_MENU_GROUP :
				if (audioService != null)
				{
					boolean needAdapterNotification = false;
					if (playlist != null)
					{
						boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (isCurrent)
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stopPlayback();
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getUri(position), 0);
							}
							needAdapterNotification = true;
						}
						else
						if (cacheService != null)
						{
							cacheService.setProgress(playlist.getUri(position), 0);
							needAdapterNotification = true;
						}

						if (needAdapterNotification)
						{
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;

				default :
				return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Takes the order from the local list, then from the service, and falls back to SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaybackOrder()
	{
		Playlist.ShuffleMode order;
		if (playlist != null)
		{
			order = playlist.shuffleMode;
		}
		else
		if (audioService != null)
		{
			order = audioService.getShuffleMode();
		}
		else
		{
			order = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return order;
	}

	/**
	 * Creates the adapter once and afterwards only swaps its list. It then restores the scroll
	 * position and applies a pending auto-play under the same stopped, or paused on another list,
	 * rule as the service connection.
	 */
	private void updatePlaylistView()
	{
		if (recyclerView == null)
		{
			return;
		}

		if (recyclerView.getAdapter() == null)
		{
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608865344_7ebe60f9db);
			recyclerView.setAdapter(adapter);
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}
		// Runs on every rebind, so a list refreshed by a broadcast scrolls back to the saved row.
		restoreListPosition();
		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean isServicePlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaying))
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				pendingAutoPlay = false;
			}
			else
			if (pendingAutoPlay)
			{
				boolean isServicePlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaying))
				{
					playTrack(0);
				}
				pendingAutoPlay = false;
			}
		}
	}

	/**
	 * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE, separate from the
	 * activity-private preferences used for the scroll position.
	 */
	private SharedPreferences getAudioPreferences()
	{
		String prefsName = "com.brivatro.biblie.reina.valera1960.AudioActivity";
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		return prefs;
	}

	/**
	 * Reads listIndex from the activity-private preferences, defaulting to row 0.
	 */
	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Saves the first fully visible row, or 0 when there is none, plus the list's playback state
	 * name and current index.
	 */
	private void saveListPosition()
	{
		if (layoutManager != null)
		{
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
			{
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Publishes a list that has only path, modes and owner set through the manager's static
	 * holder. It then sends the resource array ids to expand, asks for a save afterwards, and
	 * starts the spinner, which stops on EXPANDED or ERROR_EXPANDING.
	 */
	private void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865344_7ebe60f9db.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Shoutcastradio_1608865344_7ebe60f9db/radio_playlist_83";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlaybackOrder();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		// The path matches the one used when onCreate builds the list, so expanded and locally
		// built lists share one folder.
		Shoutcastradio_1608865344_7ebe60f9db_PlaylistManager.setCurrentPlaylist(expander.build());
		expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608865344_7ebe60f9db_track_files);
		expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608865344_7ebe60f9db_track_titles);
		expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608865344_7ebe60f9db_track_descriptions);
		expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608865344_7ebe60f9db_track_types);
		expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", FILENAME_PLAYLIST);
		expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);

		startRefreshAnimation();
	}

	/**
	 * True only with a bound service whose list matches the local one; the receivers and the
	 * buttons use it to ignore playback of another list.
	 */
	private boolean isPlaylistActive()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
}
