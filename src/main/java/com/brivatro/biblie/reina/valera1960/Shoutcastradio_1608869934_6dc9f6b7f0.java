/*
 * Runs a radio screen that lists stations in a RecyclerView and controls their playback through a
 * bound AudioService. onStart binds the audio service and registers three local broadcast
 * receivers, and onStop undoes both and saves an expandable playlist to file. The shown playlist
 * is either built inline from resource arrays or loaded and expanded by the PlaylistManager
 * service, whose broadcasts replace it and pass it to the audio service when that service has no
 * playlist or a matching one. Broadcasts from the audio service about state, position, now-playing
 * text and errors drive the title, time text, seek bar and play/pause buttons. Context menu
 * entries fetch track info into a dialog, set sounds after permission prompts, and drive the audio
 * cache service, while fields such as autoPlayTrack, pendingSoundType and pendingTrackIndex carry
 * a request across asynchronous steps and return to -1 once it is used.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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

public class Shoutcastradio_1608869934_6dc9f6b7f0 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{
	private static boolean initialized = true;
	/**
	 * Static, so every instance of this activity shares one helper; shouldShowAds asks it whether
	 * ads are enabled under the key "none".
	 */
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

	/**
	 * Set by applyColors only when it receives a background colour other than -1, and painted onto
	 * the music_controls layout.
	 */
	private int controlsBackgroundColor;
	/**
	 * Last text given to setTrackTitle. It is saved under "StatusText", restored in onCreate, and
	 * compared with the no_track string to decide whether a stop clears the title.
	 */
	private String trackTitleText;

	/**
	 * Null until onServiceConnected and again after onDestroy, so nearly every method null-checks
	 * it before use.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	/**
	 * Filled in by cacheConnection. When it is null, the download, delete and download-and-play
	 * menu entries start AudioCacheService with an intent instead of calling it.
	 */
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Cancelled and dropped in onStop, so a sync never outlives the started state.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Inflated by onCreateDialog for dialog 2. onPrepareDialog fills its sections, and
	 * onSaveInstanceState reads its scroll view offset.
	 */
	private View trackInfoView;

	/**
	 * Vertical scroll offset of the track info description, saved while dialog 2 is showing and
	 * reapplied by onPrepareDialog after layout.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the track info dialog, filled by fillTrackInfo or the TrackInfoTask listener and
	 * kept across recreation through the instance state bundle. A null or empty value hides its
	 * heading, line and text in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	/**
	 * Multi-line station status text built by fillTrackInfo from StreamInfo. It is empty for
	 * non-live items, which hides that section.
	 */
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched while progress dialog 3 is up. It is parcelled in
	 * onSaveInstanceState, so after recreation onPrepareDialog for dialog 3 starts the fetch
	 * again.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Fetch in progress for the track info dialog. The progress dialog's cancel listener and
	 * onDestroy cancel it with interruption.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last live stream whose StreamInfoTask reported null. isNewHtml compares against
	 * it, so that station is not queried again and an empty StreamInfo is shown instead. Declared
	 * volatile, so a write made on one thread is visible to reads on another.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource arrays describe an expandable playlist. This decides between loading
	 * or expanding through PlaylistManager and building inline, and whether onStop saves the list
	 * and onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Request to start track 0 once both the playlist and the service exist. onCreate clears it,
	 * and the code that acts on it clears it after use.
	 */
	private boolean pendingAutoPlay;
	/**
	 * Set when the framework asks for a retained non-configuration instance and cleared again in
	 * onPause.
	 */
	private boolean retainingInstance;

	protected RecyclerView playlistView;
	/**
	 * Also used to save and restore the first visible row through the activity preferences.
	 */
	protected LinearLayoutManager layoutManager;

	/**
	 * Refresh menu item whose action view is expanded while an expansion runs. It is null before
	 * the menu is created or when refresh is removed from the menu.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that expandRefreshAction ran before the menu item existed, so onCreateOptionsMenu
	 * expands the action once it finds the item. It is saved across recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item. It is true only for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog should be filled. The OK button and cancel clear it, and it
	 * is saved across recreation.
	 */
	boolean showingTrackInfo;

	private Playlist playlist;
	private PlaylistLoader cacheHelper;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * -1 until onCreate resolves the theme. The theme name is the share text when no track
	 * description is available.
	 */
	int themeId = -1;

	/**
	 * Context-menu sound code (1 ringtone, 2 notification, 3 alarm) waiting on the write-settings
	 * screen or a storage permission prompt. -1 means nothing is pending.
	 */
	private int pendingSoundType = -1;
	/**
	 * Playlist position that goes with pendingSoundType; it is reset to -1 together with it.
	 */
	private int pendingTrackIndex = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single Toast built lazily by showToast and reused, with its text replaced for each
	 * message.
	 */
	private Toast toast = null;
	/**
	 * Colour for the control icons and texts until applyThemeColors resolves one from the toolbar
	 * theme or the colour passed in.
	 */
	private int iconColor = -536870913;
	private int textColor = -536870913;
	/**
	 * True from onServiceConnected until disconnect or onStop. bindRequested stops onStart from
	 * binding again while a bind is still pending.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * These flags gate the matching context menu entries and their handlers. As set here, only the
	 * share entry passes its check.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;

	/**
	 * Visibility the blink runnable applies next; it flips on every tick.
	 */
	private boolean timeVisible = false;
	/**
	 * Created with the activity, so posted runnables run on the thread that created it; dialogs
	 * are shown and removed through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured in onCreate.
	 */
	private int rotation = -1;
	/**
	 * Index from the launching intent's "AutoPlayTrack" extra, -1 for none. It is played at most
	 * once, by whichever of onServiceConnected and refreshPlaylistView first has both the playlist
	 * and the service.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection audioConnection = new ServiceConnection() {
		// Bind callback for AudioService. It adopts the service's playlist when it matches the
		// shown one, otherwise gives the service the shown playlist, and then handles any one-time
		// auto-play request.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder carries a reference to the service instance, which is read out and cast
			// here.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;

			// Brings the controls in line with what the service is already doing, since the
			// receivers only report later changes.
			updatePlaybackUi();

			// Start the blink helper if the service is bound and we're paused
			if (audioService != null && isPlayingPlaylist() &&
					audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			// Replace the playlist with the one being used by the service
			if (playlist != null && audioService != null) {
				// A matching playlist from the service replaces the shown one, so the list shows
				// the service's current index and playback state. For example, after coming back
				// to the screen the service's copy already holds the playing track.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.matches(servicePlaylist)) {
						playlist = servicePlaylist;
						// Sets the service's player type to 3, the value every hand-off in this
						// class uses, and turns off its own auto-play.
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					// Initialize the service playlist with the one shown
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// Plays the requested track only if the service is stopped, or paused on a
				// different playlist. If it is paused on this same playlist, the request is
				// dropped and autoPlayTrack is still cleared. The early return skips the
				// pendingAutoPlay branch.
				if (autoPlayTrack >= 0) {
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
						playTrack(autoPlayTrack);
					}
					// Only auto play the track once
					autoPlayTrack = -1;
					pendingAutoPlay = false;
					return;
				}
				// Without an explicit track, a pending auto-play starts from the first entry.
				if (pendingAutoPlay) {
					playTrack(0);
					pendingAutoPlay = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// Unwraps the cache service from the binder the same way the audio connection does.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// Selects the shared cache file and then this screen's own cache file, in that order.
			audioCacheService.select("audio_cache.dat");
			audioCacheService.select("Shoutcastradio_1608869934_6dc9f6b7f0_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// Dropping cacheHelper on disconnect keeps the screen from using a helper tied to the
			// lost service.
			cacheHelper = null;
		}
	};

	/**
	 * Each tick toggles the current-time view, which makes the time flash while playback is
	 * paused. stopBlinking halts it and forces the view visible.
	 */
	private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Refreshes the seek bar and time text from the service position and reposts itself every 1000
	 * ms only while the service reports playing, so the loop ends on its own after pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();
					// A position of -1 shows "0:00" and is still written to the seek bar.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					}
					else {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// The repost goes through the seek bar when there is one and through the
						// time view otherwise, so the callback runs on the UI thread either way.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					return;
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};


	/**
	 * Background pass that reconciles each playlist item's cache entry with the files on disk and
	 * with the player's state. It returns whether any entry changed so that onPostExecute can
	 * refresh the list. The activity field must be set before execute.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Shoutcastradio_1608869934_6dc9f6b7f0 activity;

		@Override
		protected final Boolean doInBackground(Void... params) {
			// Both the playlist and the cache service must exist; otherwise no entry is touched
			// and false is returned.
			Playlist activityPlaylist = activity.playlist;
			boolean hasChanges = false;
			if (activityPlaylist != null && activity.audioCacheService != null) {
				// Cache settings are read once per pass, so a change during the loop applies only
				// from the next pass.
				boolean useCache = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

				// With a bound audio service, entries also follow the player's state; without one,
				// only file presence is checked in the branch below.
				if (activity.audioService != null) {
					// If service is playing current playlist, get the current track - otherwise use an empty track
					boolean currentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
					// Uses AudioItem.empty() as the comparison target when the service plays
					// another playlist. The current-item updates below also require
					// currentPlaylist.
					AudioItem currentItem = currentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int n = activity.playlist.size();
					// The loop checks isCancelled on every item, so onStop's cancel ends it early.
					for (int i = 0; i < n && !isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean current = item.isSameAs(currentItem);
							// Try to update any current file cache item
							if (activity.audioCacheService.hasItem(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								// Case: the entry claims a cached file. If caching is off or the
								// file is gone, the entry falls back to streaming and the pass
								// reports a change.
								if (cacheItem.cached) {
									// Switch to streaming (no cache) if using a file but it's not there
									if (!(useCache && activity.cachedFileExists(cacheItem.fileName))) {
										// For example, a cached file deleted by the user makes
										// hasItem true, cached true and exists false, so
										// setComplete(uri, false) runs.
										activity.audioCacheService.setComplete(uri, false);
										hasChanges = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// Switch from streaming (no cache) to use the file if it's there
									if (useCache && activity.cachedFileExists(cacheItem.fileName)) { activity.audioCacheService.setComplete(uri, true); }
									// Otherwise switch the cache state to being invalid
									else { activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE); }
									// Both outcomes of a DOWNLOADED entry change something, so the
									// change is recorded either way.
									hasChanges = true;
								}

								// The state is read from the entry fetched at the top of this
								// iteration.
								CacheItem.CacheState cacheState = cacheItem.state;
								// Download any items still queued when auto-download is on
								if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
									// Only cacheable, non-live items are queued for download.
									if (item.isCacheable() && !item.type.isLiveStream()) {
										activity.audioCacheService.download(item.uri);
									}
								}
								// Update any cache items set to playing but not currently playing
								else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) &&
										(!currentPlaylist || !current)) {
									// A PLAYING or STREAMING entry that is not the service's
									// current track, or that belongs to another playlist, is set
									// to STOPPED.
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									hasChanges = true;
								}
							}

							// Update current item to reflect player state
							if (currentPlaylist && current) {
								// The current item's entry mirrors the player: STREAMING or
								// PLAYING while playing, depending on isStreaming, and PAUSED
								// while paused.
								CacheItem.CacheState playerState;
								if (activity.audioService.isPlaying()) {
									playerState = activity.audioService.isStreaming() ?
											CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
								}
								else {
									// A stopped player leaves the entry as it is and goes to the
									// next item.
									if (!activity.audioService.isPaused()) { continue; }
									playerState = CacheItem.CacheState.PAUSED;
								}
								activity.audioCacheService.setState(uri, playerState);
								hasChanges = true;
							}
						}
					}
				}
				else {
					// Same file reconciliation without any player-state handling.
					int n = activity.playlist.size();
					for (int i = 0; i < n && !isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							// Try to update any current file cache item
							if (activity.audioCacheService.hasItem(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.cached) {
									// Switch to streaming (no cache) if using a file but it's not there
									if (useCache && activity.cachedFileExists(cacheItem.fileName)) { continue; }
									activity.audioCacheService.setComplete(uri, false);
								}
								else {
									// Entries that are neither cached nor DOWNLOADED are skipped.
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) { continue; }
									// Switch from streaming (no cache) to use the file if it's there
									if (useCache && activity.cachedFileExists(cacheItem.fileName)) { activity.audioCacheService.setComplete(uri, true); }
									// Otherwise switch the cache state to being invalid
									else { activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE); }
								}
								// Reached only after one of the updates above ran.
								hasChanges = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return hasChanges;
		}

		@Override
		protected final void onCancelled() {}

		@Override
		protected final void onPostExecute(Boolean aBoolean) {
			// The list is redrawn only when the pass finished uncancelled and changed at least one
			// entry.
			if (!isCancelled() && aBoolean && activity.playlistView != null) {
				RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
				if (adapter != null) { adapter.notifyDataSetChanged(); }
			}
		}
	}


	/**
	 * Receives the audio service's local broadcasts and updates the title, time, buttons, blink
	 * timer and list rows.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every action is ignored unless the service is playing this screen's playlist, so
			// another screen's playback does not repaint these controls.
			if (!isPlayingPlaylist()) { return; }

			if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
				// valueOf needs the STATE extra to carry a PlaybackState constant name exactly.
				String playbackStateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
				intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or not a PlaybackState name.
				switch (AudioService.PlaybackState.valueOf(playbackStateName)) {
					// While preparing, the buttons already show the playing layout and the time
					// restarts at "0:00".
					case Preparing: {
						// Set the track title
						if (audioService != null) { setTrackTitle(audioService.getNowPlayingText()); }
						updatePlayPauseButtons(true);

						// Stop the blinker
						stopBlinking();

						if (seekBar != null) { seekBar.setProgress(0); }
						setCurrentTimeText("0:00");
						break;
					}

					// On stop, the title is cleared unless it already shows the no_track text, so
					// that message stays visible.
					case Stopped: {
						resetProgress();
						updatePlayPauseButtons(false);

						// Stop the blinker
						stopBlinking();

						// Clear the track title
						if (trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					}

					// Playing refreshes everything through updatePlaybackUi, which also restarts
					// the progress loop.
					case Playing: {
						updatePlaybackUi();
						updatePlayPauseButtons(true);

						// Stop the blinker
						stopBlinking();
						break;
					}

					// Paused shows the play button and starts the time blinking.
					case Paused: {
						updatePlayPauseButtons(false);

						// Start the blinker
						startBlinking();
						break;
					}

					default: break;
				}

				// Update the playlist view
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				// Rows are redrawn after every state change so each row shows the new state of its
				// track.
				if (adapter != null) { adapter.notifyDataSetChanged(); }
			}
			else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
				// Position broadcasts move the seek bar when there is one; the time text is
				// updated in both branches.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
				// A non-empty text is blanked when the service is stopped and the title is not the
				// no_track text. An empty or missing text becomes the no_track string. For
				// example, "Song A" arriving after a stop gives "".
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (audioService != null &&
							audioService.getState() == AudioService.PlaybackState.Stopped &&
							trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				else { nowPlayingText = getString(R.string.no_track); }
				setTrackTitle(nowPlayingText);
			}
			else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
				// Errors replace the title text; a broadcast without a message changes nothing.
				String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
				if (errorMessage != null) { setTrackTitle(errorMessage); }
			}
		}
	}

	/**
	 * Syncs the title, time and buttons with the service, but only when it is playing this
	 * playlist.
	 */
	private void updatePlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				// The title is taken from the service only while trackTitleView is null, which
				// playTrack and onStop arrange; setTrackTitle then finds and caches the view.
				if (trackTitleView == null) { setTrackTitle(audioService.getNowPlayingText()); }

				// A position of -1 shows "0:00", the same rule progressUpdater uses.
				int seekPosition = audioService.getPosition();
				setCurrentTimeText(seekPosition != -1 ? TimeFormatter.format(seekPosition) : "0:00");

				// Starts the one-second progress loop while playing.
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
			else { setCurrentTimeText("0:00"); }

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * True only when the service exists, a playlist is shown, and the service's playlist matches
	 * it.
	 */
	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
			playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Asks PlaylistManager to write the shown playlist to its JSON file.
	 */
	private void saveToPlaylistFile() {
		Intent playlistIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.class);
		playlistIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869934_6dc9f6b7f0_playlist.json");
		// The playlist goes to the manager through its static setter before the service starts,
		// since the intent carries only the file name.
		Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Builds the share text for one track, wrapped in the listening_to string. For example, title
	 * "A", artist "B" and year "1999" give "A (B, 1999)", and a remote item adds its URI after a
	 * space. An item without a title uses its URI, and a null track gives an empty detail.
	 */
	private String describeTrack(AudioItem track) {
		String trackInfo = "";
		if (track != null) {
			String title = track.title;
			if (title != null && title.length() > 0) {
				String artist = track.artist;
				String album = track.album;
				String year = track.year;

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Parentheses are added only when at least one of artist, album or year is
				// present; otherwise the title stands alone.
				if (hasArtist || hasAlbum || hasYear) {
					trackInfo = title + " (";
					if (hasArtist) {
						trackInfo += artist;
						if (hasAlbum) { trackInfo += ", " + album; }
						if (hasYear) { trackInfo += ", " + year; }
					}
					else if (hasAlbum) {
						trackInfo += album;
						if (hasYear) { trackInfo += ", " + year; }
					}
					else if (hasYear) { trackInfo += year; }
					trackInfo += ")";
				}
				else { trackInfo = title; }
				if (track.isRemote()) {
					if (trackInfo.length() > 0) { trackInfo += " "; }
					trackInfo += track.uri;
				}
			}
			else {
				// With no title, the URI alone is used when it is non-empty.
				String address = track.uri;
				if (address != null && address.length() > 0) { trackInfo = track.uri; }
			}
		}

		return getString(R.string.listening_to, trackInfo);
	}

	/**
	 * Starts the PlaylistManager LOAD action for this screen's JSON file. The result arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		// Start the service that loads the playlist file
		Intent playlistIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.class);
		playlistIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869934_6dc9f6b7f0_playlist.json");
		// The age limit is passed in milliseconds; callers use 86400000 (24 hours) or 0.
		playlistIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(playlistIntent);
	}

	/**
	 * Applies a shuffle mode to the shown playlist and to the service's copy, and stores its name
	 * under PLAYLIST_MODE in the audio preferences.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
		if (playlist != null) { playlist.shuffleMode = mode; }

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) { servicePlaylist.shuffleMode = mode; }

		// commit writes synchronously, so the mode is stored before the toast appears.
		SharedPreferences sharedPreferences = getAudioPreferences();
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(
						PLAYLIST_MODE,
						mode.name());
				editor.commit();
			}
		}

		// A null or empty message skips the toast; the options menu passes null.
		if (toastMessage != null && toastMessage.length() > 0) { showToast(toastMessage); }
	}

	/**
	 * Applies a repeat mode to the service and the shown playlist and stores its name under
	 * REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null) { audioService.setRepeatMode(mode); }
		if (playlist != null) { playlist.repeatMode = mode; }

		// Save the updated repeat mode
		SharedPreferences sharedPreferences = getAudioPreferences();
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(
						REPEAT_MODE,
						mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) { showToast(toastMessage); }
	}


	/**
	 * Handles PlaylistManager broadcasts: loaded or expanded playlists replace the shown one, a
	 * failed load starts an expansion, and an expansion error or finish collapses the refresh
	 * progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced: the service gets the new list only when
				// it is bound and has no playlist, or has one that matches the old shown list. For
				// example, a service playing another screen's playlist keeps it.
				boolean useServicePlaylist = !(audioService == null ||
						audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist));

				// Repeat is reset to OFF, while shuffle keeps the mode of the playlist being
				// replaced, or the service's, or SEQUENTIAL.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				// Replace the playlist with the one that was loaded
				Playlist loadedPlaylist = Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.getCurrentPlaylist();
				// The loaded playlist is handed back through the manager's static field; null
				// means nothing changes.
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Carries the service's current track and playback state over before the list
					// is shown and saved again.
					syncPlaylist(playlist);

					refreshPlaylistView();
					saveToPlaylistFile();

					// audioService is non-null here because useServicePlaylist requires it.
					if (useServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updatePlaybackUi();

					// Start the blink helper if the service is bound and we're paused
					if (audioService != null && isPlayingPlaylist() &&
							audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
			}
			else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no saved file could be used, the playlist is expanded from the resource
				// arrays instead.
				expandPlaylist();
			}
			else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same rule as the loaded branch; the expanded list is not saved here because
				// expandPlaylist asks the manager to save after expanding.
				boolean useServicePlaylist = !(audioService == null ||
						audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				// Replace the playlist with the one that was expanded
				Playlist expandedPlaylist = Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylist(playlist);

					refreshPlaylistView();

					if (useServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// The refresh progress collapses even when no playlist came back.
				collapseRefreshAction();
			}
			else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
				// an effect.
				String status = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING: {
							collapseRefreshAction();
							break;
						}

						default: break;
					}
				}
			}
		}
	}

	/**
	 * Carries the service's current track and playback state into a freshly loaded or expanded
	 * playlist and then makes it the service's playlist. It returns early, leaving the service
	 * untouched, when the service's list is not identical to the shown one and does not match the
	 * new one.
	 */
	private void syncPlaylist(Playlist updatedPlaylist) {
		if (audioService != null && updatedPlaylist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.prepare();
				// Index repair is needed only when the service's list differs from the shown one
				// but matches the new one.
				if (!svcPlaylist.isIdentical(playlist)) {
					if (!svcPlaylist.matches(updatedPlaylist)) { return; }

					// Set the playlist index
					int index = svcPlaylist.getCurrentIndex();
					// The stored index is trusted only when it points at the service's current
					// item; otherwise the item is looked up in the new list.
					if (index == -1 ||
							!AudioItem.areSame(svcPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem svcItem = audioService.getCurrentItem();
						if (svcItem != null) {
							// Looked up first as an exact item, then by URI alone. For example, an
							// expansion that rebuilt item objects still finds the playing station
							// by its address.
							index = updatedPlaylist.indexOf(svcItem);
							// Be more lenient looking for a match after expanding the playlist
							if (index == -1) { index = updatedPlaylist.indexOfUri(svcItem.uri); }
						}
						else { index = -1; }
					}

					// An index that is still -1 or out of range leaves the new playlist's own
					// index unchanged.
					if (updatedPlaylist.isValidIndex(index)) { updatedPlaylist.setCurrentIndex(index); }
				}
				// The playback state is copied whenever the service has a playlist, so rows show
				// play or pause correctly.
				updatedPlaylist.playbackState = audioService.getState();
			}
			// When the service has no playlist yet, the updated one is installed directly.
			audioService.setPlaylist(updatedPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Called from fetch listeners with the gathered info. It clears the pending fetch at once and
	 * then posts the dialog switch to the handler.
	 */
	void showTrackInfoDialog(final AudioItem item, final StreamInfo streamInfo) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// The progress dialog is removed before the info dialog is shown, so the two
					// never stack.
					removeDialog(3);
					fillTrackInfo(item, streamInfo);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// showDialog(2) ends in onPrepareDialog, which reads the fields fillTrackInfo
					// just set.
					showDialog(2);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Fills the dialog fields for a live item. With real stream info, the title gains the current
	 * song and the station text lists status, listeners, peak, maximum and bitrate; otherwise only
	 * the item title is used.
	 */
	private void fillTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// A null result or the empty StreamInfo both lead to the plain-title branch.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			// For example, station "Radio 1" playing "Song X" gives "Radio 1", a blank line, then
			// "Song X".
			trackInfoTitle = streamInfo.getSongTitle().length() > 0 ?
					item.title + lineSeparator + lineSeparator + streamInfo.getSongTitle() : item.title;

			// A status of 0 selects the offline text; any other value selects the online text.
			trackInfoShoutcast =
					getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
					getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners)) + lineSeparator +
					getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.peakListeners)) + lineSeparator +
					getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.maxListeners)) + lineSeparator +
					getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.bitrate));
		}
		else {
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}

		// Live items carry no artist, album or year, so those sections are hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Keys for the stored shuffle and repeat modes in the audio preferences file.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Private preferences file shared by name with any other code that reads the same file name.
	 */
	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Resolves the shuffle mode from the shown playlist first, then the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		Playlist.ShuffleMode playlistMode = null;

		if (playlistMode == null) {
			// Try to get the mode from the current playlist
			if (playlist != null) { playlistMode = playlist.shuffleMode; }
			// Get the mode from the service's playlist
			else if (audioService != null) { playlistMode = audioService.getShuffleMode(); }
			else { playlistMode = Playlist.ShuffleMode.SEQUENTIAL; }
		}

		return playlistMode;
	}

	/**
	 * Makes trackIndex current, gives the playlist to the service and sends its play action with
	 * TRACK_INDEX. If the adapter has no item there or the service is missing, only the index
	 * moves.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) { playlist.setCurrentIndex(trackIndex); }

		// The item comes from the adapter, so an index the adapter does not hold yields null and
		// nothing starts.
		PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			// The play command is a started-service intent, so it reaches the service even while
			// the bind is still pending.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Clearing the cached title view makes the next updatePlaybackUi fetch the now-playing
			// text again.
			trackTitleView = null;
			// When unbound, the method binds and returns; onServiceConnected then refreshes the
			// controls.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updatePlaybackUi();
		}
	}

	/**
	 * Shows the pause button only when the service is playing this playlist and the play button
	 * otherwise. Missing views are looked up once and cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isOurs = isPlaying && isPlayingPlaylist();

		if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play); }
		if (playButton != null) {
			if (isOurs) { playButton.setVisibility(View.GONE); }
			else { playButton.setVisibility(View.VISIBLE); }
		}

		if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause); }
		if (pauseButton != null) {
			if (isOurs) { pauseButton.setVisibility(View.VISIBLE); }
			else { pauseButton.setVisibility(View.GONE); }
		}
	}

	/**
	 * Yes and No share one listener, which tells them apart by the button argument; a separate
	 * listener handles cancel.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * False for a missing service or an empty name; otherwise the name is resolved through the
	 * cache service and checked on disk.
	 */
	private boolean cachedFileExists(String path) {
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getPath(path)).exists();
	}

	/**
	 * Empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) { toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); }
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * True for a non-null URI that differs from the last one whose stream info failed.
	 */
	private boolean isNewHtml(String fullHtml) {
		return fullHtml != null && !fullHtml.equals(lastBadHtml);
	}

	/**
	 * Checks each condition in turn before starting SetRingtoneService: mounted external storage,
	 * a playlist, a valid index, a non-live item and, for ringtones, a telephony device. Each
	 * failure shows its own toast. soundType is 1, 2 or 4.
	 */
	private void setAsSound(int trackIndex, int soundType) {
		if (isExternalStorageMounted()) {
			AudioItem audioItem;
			if (playlist != null) {
				// An out-of-range index leads to the could-not-get-item toast below.
				if (playlist.isValidIndex(trackIndex)) { audioItem = playlist.getItem(trackIndex); }
				else { audioItem = null; }
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}

			if (audioItem != null) {
				// Make sure that the user doesn't try to set a live stream as the sound
				if (audioItem.type.isLiveStream()) {
					// Live streams have no file to copy, so they are refused for every sound type.
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
							Toast.LENGTH_LONG).show();
				}
				else if (!hasTelephony() && soundType == 1) {
					// Make sure that the user doesn't try to set a ringtone when there is no telephony device
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else {
					// Set up and start the service that copies and sets the ringtone
					Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
					// The service receives the item, the playlist folder and the sound type, and
					// does the copying and setting itself.
					ringtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
					ringtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					ringtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
					startService(ringtoneIntent);
				}
			}
			else {
				// Inform the user that the requested sound can't be set
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// getSoundTypeName throws for any type other than 1, 2 or 4, and this call is reached
			// even before the item is checked.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Looks the view up lazily, so it also works after onStop cleared other cached views.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Resolves the control colour: -1 means read it from the toolbar theme when that attribute
	 * exists; any other value is used as given. Play, pause and stop icons are tinted and the
	 * title and time texts are coloured with iconColor.
	 */
	private void applyThemeColors(int color) {
		if (color == -1) {
			int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				iconColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarTheme));
			}
		}
		else { iconColor = color; }

		// textColor starts as iconColor and takes the theme colour when the toolbar theme
		// resolves.
		textColor = iconColor;
		int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			textColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, toolbarTheme), iconColor);
		}

		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) { imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN); }

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) { imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN); }

		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) { textView.setTextColor(iconColor); }

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) { textView.setTextColor(iconColor); }

		imageView = (ImageView) findViewById(R.id.stop);
		if (imageView != null) { imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN); }
	}

	/**
	 * Maps sound type 1, 2 or 4 to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		int stringId;
		switch (soundType) {
			case 1: { stringId = R.string.ringtone; break; }
			case 2: { stringId = R.string.notification_sound; break; }
			case 4: { stringId = R.string.alarm_sound; break; }
			default: throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return getString(stringId);
	}

	/**
	 * Stores the text and shows it, finding the title view if it is not cached.
	 */
	private void setTrackTitle(String text) {
		trackTitleText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Without a time view nothing is stopped; otherwise the view is forced visible so it cannot
	 * stay hidden mid-blink.
	 */
	private void stopBlinking() {
		if (blinkHelper != null && currentTimeView != null) {
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startBlinking() {
		if (blinkHelper != null) { blinkHelper.start(); }
	}

	/**
	 * Resets the seek bar, looked up if needed, and the time text to zero.
	 */
	private void resetProgress() {
		if (seekBar == null) { seekBar = (SeekBar) findViewById(R.id.seekbar); }
		if (seekBar != null) { seekBar.setProgress(0); }
		setCurrentTimeText("0:00");
	}

	/**
	 * Gives "radio_event".
	 */
	private static String analyticsEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Class names read from the activity_000_classes resource array.
	 */
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608869934_6dc9f6b7f0_activity_title);
	}

	/**
	 * Ads are shown only when the shared helper enables them for this activity.
	 */
	@Override
	protected final boolean shouldShowAds() {
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Adds the content ad to contentAdLayout after the base class has loaded its own ads.
	 */
	@Override
	public final void loadAds() {
		super.loadAds();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * A background of -1 leaves the controls background alone; the control colour always goes
	 * through applyThemeColors, where -1 means theme-derived.
	 */
	@Override
	protected final void applyColors(int backgroundColor, int controlColor) {
		if (backgroundColor != -1) {
			controlsBackgroundColor = backgroundColor;
			LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlLayout != null) { controlLayout.setBackgroundColor(controlsBackgroundColor); }
		}

		// Update the rest of the theme colors
		applyThemeColors(controlColor);
	}


	/**
	 * Request code 50 comes back from the write-settings screen. If writing is now allowed, a
	 * pending sound request continues to the storage permission step; otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Permission to edit system settings
		if (requestCode == 50) {
			if (canWriteSettings()) {
				// Continues only when both pending values were set by
				// requestWriteSettingsPermission.
				if (pendingSoundType != -1 && pendingTrackIndex != -1) {
					requestStoragePermissionAndSet(pendingSoundType, pendingTrackIndex);
				}
			} else {
				pendingSoundType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play, pause and stop act only with a bound service. Prev and
	 * next command the service when it plays this playlist and otherwise only move the shown
	 * playlist's index. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to
	 * OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) { return; }

		int elementId = view.getId();

		if (elementId == R.id.play) {
			if (audioService != null) {
				// The shown playlist is handed over first, so play starts this screen's list at
				// its current index, or index 0 without a playlist.
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
				startService(intent);

				analyticsEventName();
				getString(R.string.Shoutcastradio_1608869934_6dc9f6b7f0_activity_title);
			}
		} else if (elementId == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (elementId == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (elementId == R.id.prev) {
			// When the service plays something else, previous only moves the shown list's
			// selection and redraws it, without starting playback.
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			}
			else {
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null) { adapter.notifyDataSetChanged(); }
				}
				else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); }
			}
		} else if (elementId == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			}
			else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null) { adapter.notifyDataSetChanged(); }
				}
				else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); }
			}
		} else if (elementId == R.id.indicator_shuffle) {
			// Any mode other than SEQUENTIAL counts as on, so the click turns shuffle off.
			if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (elementId == R.id.indicator_repeat) {
			// Without a playlist the cycle starts from OFF, so the first click picks ONE_TRACK.
			Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (repeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Dispatches context menu commands by group id, with the item id holding the playlist
	 * position. Groups 1 to 4 come from onCreateTrackContextMenu (Menu.FIRST is 1) and group 6
	 * shows track info. Ids not handled here go to the base class, and handled ones return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int position = menuItem.getItemId();
		// Item ids carry the playlist position set in onCreateTrackContextMenu. An id of -1 has no
		// position and goes to the base class.
		if (position == -1) { return super.onContextItemSelected(menuItem); }

		// Handle any selected context menu items
		switch (menuItem.getGroupId()) {
			// Show track info dialog
			case 6: {
				// Only stores the item and shows the progress dialog; onPrepareDialog for dialog 3
				// starts the fetch.
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						pendingTrackInfoItem = item;
						showDialog(3);
					}
				}
				break;
			}

			// Set the selected item as the ringtone
			case 1: {
				// Sound requests first need permission to write system settings and then, in
				// requestStoragePermissionAndSet, storage permission. A missing settings
				// permission sends the user to the system screen.
				if (ringtoneAllowed) {
					// Check user's WRITE_SETTINGS permission
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(1, position);
					}
					else { requestWriteSettingsPermission(1, position); }
				}
				break;
			}

			// Set the selected item as the notification sound
			case 2: {
				if (notificationAllowed) {
					// Check user's WRITE_SETTINGS permission
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(2, position);
					}
					else { requestWriteSettingsPermission(2, position); }
				}
				break;
			}

			// Set the selected item as the alarm sound
			case 3: {
				if (alarmAllowed) {
					// Check user's WRITE_SETTINGS permission
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(3, position);
					}
					else { requestWriteSettingsPermission(3, position); }
				}
				break;
			}

			// Share info about the selected track
			case 4: {
				// Shares a text description of the selected track, or the theme name when the
				// description is empty; missing items or playlists give a toast instead.
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String trackInfo = describeTrack(item);
							if (trackInfo.length() == 0) {
								trackInfo = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
						}
						else { Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show(); }
					}
					else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); }
					if (intent != null) { startActivity(intent); }
				}
				break;
			}

			// Download the item and play it once downloaded
			case 11: {
				// Builds a pending PLAY intent for this track and asks the cache to download it
				// and fire the intent afterwards. Only cacheable, non-live items qualify.
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
						// Each PendingIntent gets its own request code from RequestCodes.next(),
						// so the play and load intents do not collapse into one.
						int requestCode = RequestCodes.next();
						String title = item.title;
						Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
						if (playlist != null) {
							playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlist.id);
						}
						// The manager prefix and a pending LOAD intent let the service reload this
						// playlist by itself when the play intent fires.
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.getPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1608869934_6dc9f6b7f0_playlist.json");
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

						// Download the file and play it afterwards
						if (pendingPlayIntent != null) {
							// A bound cache service takes the request directly; otherwise a
							// DOWNLOAD intent with AUTOPLAY true starts it.
							if (audioCacheService != null) {
								audioCacheService.requestDownload(item.uri, false, true, pendingPlayIntent);
							} else {
								Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
								intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
								intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingPlayIntent);
								startService(intent);
							}
							analyticsEventName();
							getString(R.string.Shoutcastradio_1608869934_6dc9f6b7f0_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}

			// Download the item
			case 12: {
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
						// Download only, no play afterwards; the same cacheable and non-live check
						// applies.
						if (audioCacheService == null) {
							Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
							startService(intent);
						}
						else { audioCacheService.download(item.uri); }
					}
				}
				break;
			}

			case 13: {
				// Cancelling needs a bound cache service; without one, nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						audioCacheService.cancelDownload(item.uri);
					}
				}
				break;
			}

			// Play the item
			case 14:
			// Groups 14 and 15 both start the selected track.
			case 15: {
				playTrack(position);
				analyticsEventName();
				getString(R.string.Shoutcastradio_1608869934_6dc9f6b7f0_activity_title);
				break;
			}

			// Pause the item in the service's playlist
			case 16: {
				// Pause and stop apply only when the selected row is the service's current track
				// on this playlist.
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			}

			// Stop playing the service's playlist
			case 17: {
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}

			// Cache context menu commands
			case 18: {
				// Resets the item's cache progress to 0. If the item is the current track,
				// playback is stopped first. The list is redrawn only when an entry was actually
				// reset.
				if (audioService != null && playlist != null) {
					boolean handled = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						handled = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						handled = true;
					}

					// If a cache item was changed, update the view
					if (handled) {
						RecyclerView.Adapter adapter = playlistView.getAdapter();
						if (adapter != null) { adapter.notifyDataSetChanged(); }
					}
				}
				break;
			}

			// Delete the cached file
			case 19: {
				// Deletes through the bound cache service, or through a DELETE intent when it is
				// not bound.
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						if (audioCacheService == null) {
							Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
							startService(intent);
						}
						else { audioCacheService.delete(item.uri); }
					}
				}
				break;
			}

			default:
				return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	/**
	 * Sets up the controls and list, restores saved dialog and menu state, reads any auto-play
	 * request, then builds the playlist inline or has PlaylistManager load it. If the manager is
	 * already loading or expanding, only the flags are restored and the result arrives later
	 * through the receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1608869934_6dc9f6b7f0_activity_title);

		// Inflate the audio controls
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		// The controls must be inflated before the buttons below are looked up. With View.NO_ID
		// the inflated root keeps its own id.
		if (viewStub != null) {
			// radio_controls replaces the stub, and the inflated root keeps the id from that
			// layout.
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			View controls = viewStub.inflate();
			if (controls == null) { viewStub.setVisibility(View.GONE); }
		}

		if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play); }
		if (playButton != null) { playButton.setOnClickListener(this); }

		if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause); }
		if (pauseButton != null) { pauseButton.setOnClickListener(this); }

		if (stopButton == null) { stopButton = (ImageButton) findViewById(R.id.stop); }
		if (stopButton != null) { stopButton.setOnClickListener(this); }

		// Initialize the playlist view
		playlistView = (RecyclerView) findViewById(R.id.recycler);
		// Rows do not change the RecyclerView's size, so setHasFixedSize skips a relayout when
		// adapter contents change.
		playlistView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		playlistView.setLayoutManager(layoutManager);

		if (themeId == -1) { themeId = ThemeHelper.getThemeId(this); }

		boolean restoringTrackInfo;
		// Saved state restores the info dialog fields, the last failed stream URI, the title text
		// and the refresh-menu flags.
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// An unfinished fetch counts as restoring the track info, which changes how old a
			// saved playlist may be.
			if (pendingTrackInfoItem != null) { restoringTrackInfo = true; }

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			trackTitleText = savedInstanceState.getString("StatusText");
			if (trackTitleText != null) { setTrackTitle(trackTitleText); }

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else { restoringTrackInfo = false; }

		// Get the intent that was used to load this activity
		Intent intent = getIntent();
		if (intent != null) {
			// -1 when the launching intent has no AutoPlayTrack extra.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		pendingAutoPlay = false;

		// Load the list of audio items
		if (!Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.isLoadingOrExpanding(this)) {
			// An expandable playlist is loaded from file, or expanded when loading fails, and the
			// refresh action is enabled.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_types,
					R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_files);

			if (playlistExpandable) {
				// The age limit is 86400000 ms (one day) normally and 0 while the info dialog is
				// showing or being restored.
				needRefreshAction = true;

				// Try to load the playlist file if it exists (if it's not too old)
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else {
				// A non-expandable playlist is built at once from the track resource arrays, with
				// repeat off and the saved shuffle mode.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.path = "Shoutcastradio_1608869934_6dc9f6b7f0/radio_playlist_129";
				Playlist.PlaylistExpander expander = builder.addTracks(this,
						R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_files,
						R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_titles,
						R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_descriptions,
						R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_types);
				expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				expander.shuffleMode = getPlaylistMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClassName = getClass().getName();
				// The built playlist is shown immediately, and refreshPlaylistView handles any
				// auto-play once the service is bound.
				playlist = expander.build();

				refreshPlaylistView();
			}
		}
		else {
			// Without saved state, both flags are recomputed from the resources; with saved state
			// they keep the restored values.
			if (savedInstanceState == null) { needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_types,
					R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_files);
			}
			// An expansion already running shows its progress in the refresh action.
			if (Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.isExpanding(this)) { expandRefreshAction(); }
		}


		// Modify the volume slider behavior
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Refresh ads
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Watch for rotation changes
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) { rotation = d.getRotation(); }

		// Initialize the audio control colors
		applyThemeColors(-1);
	}

	/**
	 * Asks PlaylistManager to expand the resource arrays into a full playlist, save it after
	 * expanding, and broadcast PLAYLIST_EXPANDED. The progress indicator starts now.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.class);

		// Create a new "expand only" playlist
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Shoutcastradio_1608869934_6dc9f6b7f0/radio_playlist_129";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		// The manager receives an empty expand-only playlist through its static setter before the
		// service starts; the intent supplies the resource ids to fill it.
		Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_files);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_titles);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_descriptions);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869934_6dc9f6b7f0_track_types);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869934_6dc9f6b7f0_playlist.json");
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		expandRefreshAction();
	}

	/**
	 * Attaches or updates the adapter with the current playlist, restores the saved scroll
	 * position, then handles auto-play under the same rules as onServiceConnected. Nothing happens
	 * without a list view.
	 */
	private void refreshPlaylistView() {
		if (playlistView == null) { return; }

		// Set up the playlist view
		if (playlistView.getAdapter() == null) {
			// The activity serves as context, click listener and context menu listener for the new
			// adapter.
			playlistView.setAdapter(new PlaylistAdapter(this, this, this,
					playlist, R.layout.audio_list_row_shoutcastradio_1608869934_6dc9f6b7f0));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
			if (adapter != null) { adapter.setPlaylist(playlist); }
		}

		// Restore the list to display the first row visible before any refresh
		restoreListPosition();

		// Start playing a track now that the playlist is set up
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean serviceUsingPlaylist = playlist.matches(audioService.getPlaylist());
				// Plays only when the service is stopped or paused on a different playlist. For
				// example, with the service paused on this list, autoPlayTrack 2 is dropped
				// without playing.
				if (audioService.isStopped() || (audioService.isPaused() && !serviceUsingPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else {
				// Without either request there is nothing more to do, and pendingAutoPlay keeps
				// its value.
				if (!pendingAutoPlay) { return; }
				boolean serviceUsingPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !serviceUsingPlaylist)) {
					playTrack(0);
				}
			}
			pendingAutoPlay = false;
		}
	}

	/**
	 * Creates dialog 2, the track info view with an OK button, and dialog 3, an indeterminate
	 * progress dialog whose cancel stops the fetch. Other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Track info dialog
			case 2: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialogInterface, int which) {
								// Leaving the dialog, by OK or back, clears the flag, so a later
								// recreation does not reopen it.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialogInterface) {
								// User could have backed out of the dialog using the back key
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			}

			// Progress dialog while getting track info
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						// Cancelling the progress dialog cancels the running fetch and removes the
						// dialog, so the next request builds it again.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				break;
			}

			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Share is shown as an action only when showShareAction is set; the refresh item stays only
	 * for expandable playlists, and a pending progress request expands it as soon as it is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else { menu.removeItem(R.id.share); }

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Applies an expansion that started before the menu was created.
			if (progressWhenReady) { expandRefreshAction(); }
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		// The blink timer is stopped and the service reference dropped so neither keeps working
		// for a destroyed screen.
		blinkHelper.stop();
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Shuffle items report not handled, so the base class also receives them. Repeat items report
	 * handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled;
		switch (menuItem.getItemId()) {
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}

			case R.id.refresh: {
				// The scroll position is saved before expanding, so the rebuilt list can return to
				// the same rows.
				saveListPosition();
				expandPlaylist();

				analyticsEventName();
				getString(R.string.Shoutcastradio_1608869934_6dc9f6b7f0_activity_title);
				handled = true;
				break;
			}

			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				else { handled = false; }
				break;
			}

			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				else { handled = false; }
				break;
			}

			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				else { handled = false; }
				break;
			}

			// Shares the service's now-playing text and remote URI while it has a track; otherwise
			// it describes the shown playlist's current item. Failing both, it uses the theme
			// name.
			case R.id.share: {
				// Get the track description or the station
				String trackInfo = "";
				if (audioService != null && audioService.hasTrack()) {
					String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0 &&
							!trackTitle.equals(getString(R.string.no_track))) {
						trackInfo = getString(R.string.listening_to, trackTitle);
					}
					AudioItem item = audioService.getCurrentItem();
					if (item != null && item.isRemote()) {
						if (trackInfo.length() > 0) { trackInfo += " "; }
						trackInfo += item.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Used only when the playlist has a current index other than -1.
					trackInfo = describeTrack(playlist.getCurrentItem());
				}

				if (trackInfo.length() == 0) {
					trackInfo = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
				startActivity(intent);
				handled = true;
				break;
			}

			case R.id.shuffle_mode_off: {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			}

			case R.id.shuffle_mode_on: {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			}

			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			}

			default: {
				handled = false;
				break;
			}
		}
		return handled || super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Saves the list position every time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Save the list view position in preferences
		saveListPosition();

		retainingInstance = false;
	}

	/**
	 * Scrolls to the row saved under "listIndex", or row 0 when none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null) {
			int index = sharedPreferences.getInt("listIndex", 0);
			if (layoutManager != null) { layoutManager.scrollToPosition(index); }
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is, together with the playlist's playback
	 * state and current index.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			// Get the first completely visible list view position
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION means no row is fully visible, so 0 is stored.
			if (position == RecyclerView.NO_POSITION) { position = 0; }

			// Save the activity preferences
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * For dialog 2, each info section is shown or hidden depending on whether its text is empty.
	 * For dialog 3, the fetch matching the pending item starts. With no pending item, the progress
	 * dialog is removed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Nothing is filled unless showingTrackInfo is set and the view exists.
		if (id == 2) {
			// Populate the dialog with the obtained track info
			if (showingTrackInfo && trackInfoView != null) {

				// Update the dialog title
				TextView trackInfoTitleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleText != null) {
					trackInfoTitleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
							trackInfoTitle : getString(R.string.track_has_no_title));
				}

				// Show artist information, if any
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoArtistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) { artistHeadingView.setVisibility(View.VISIBLE); }
					if (artistLineView != null) { artistLineView.setVisibility(View.VISIBLE); }
					if (trackInfoArtistText != null) {
						trackInfoArtistText.setText(trackInfoArtist);
						trackInfoArtistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) { artistHeadingView.setVisibility(View.GONE); }
					if (artistLineView != null) { artistLineView.setVisibility(View.GONE); }
					if (trackInfoArtistText != null) { trackInfoArtistText.setVisibility(View.GONE); }
				}

				// Show album information, if any
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView trackInfoAlbumText = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) { albumHeadingView.setVisibility(View.VISIBLE); }
					if (albumLineView != null) { albumLineView.setVisibility(View.VISIBLE); }
					if (trackInfoAlbumText != null) {
						trackInfoAlbumText.setText(trackInfoAlbum);
						trackInfoAlbumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) { albumHeadingView.setVisibility(View.GONE); }
					if (albumLineView != null) { albumLineView.setVisibility(View.GONE); }
					if (trackInfoAlbumText != null) { trackInfoAlbumText.setVisibility(View.GONE); }
				}

				// Show year information, if any
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView trackInfoYearText = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) { yearHeadingView.setVisibility(View.VISIBLE); }
					if (yearLineView != null) { yearLineView.setVisibility(View.VISIBLE); }
					if (trackInfoYearText != null) {
						trackInfoYearText.setText(trackInfoYear);
						trackInfoYearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) { yearHeadingView.setVisibility(View.GONE); }
					if (yearLineView != null) { yearLineView.setVisibility(View.GONE); }
					if (trackInfoYearText != null) { trackInfoYearText.setVisibility(View.GONE); }
				}

				// Show stream information, if any
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackInfoShoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) { shoutcastHeadingView.setVisibility(View.VISIBLE); }
					if (shoutcastLineView != null) { shoutcastLineView.setVisibility(View.VISIBLE); }
					if (trackInfoShoutcastText != null) {
						trackInfoShoutcastText.setText(trackInfoShoutcast);
						trackInfoShoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) { shoutcastHeadingView.setVisibility(View.GONE); }
					if (shoutcastLineView != null) { shoutcastLineView.setVisibility(View.GONE); }
					if (trackInfoShoutcastText != null) { trackInfoShoutcastText.setVisibility(View.GONE); }
				}

				// Show description information, if any
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView trackInfoDescriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) { descriptionHeadingView.setVisibility(View.VISIBLE); }
					if (descriptionLineView != null) { descriptionLineView.setVisibility(View.VISIBLE); }
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setText(trackInfoDescription);
						trackInfoDescriptionText.setVisibility(View.VISIBLE);

						// Restore the saved scroll position
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog has laid out its
							// text.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descriptionHeadingView != null) { descriptionHeadingView.setVisibility(View.GONE); }
					if (descriptionLineView != null) { descriptionLineView.setVisibility(View.GONE); }
					if (trackInfoDescriptionText != null) { trackInfoDescriptionText.setVisibility(View.GONE); }
				}
			}
		}
		else if (id == 3) {
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams query station info unless this URI failed before, in which case the
				// dialog opens at once with empty stream info.
				if (item.type.isLiveStream()) {
					if (isNewHtml(item.uri)) {
						pendingTrackInfoItem = item;
						StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
							@Override
							public void onStreamInfo(StreamInfo streamInfo) {
								// Remember a station whose page could not be read
								if (streamInfo == null) { lastBadHtml = item.uri; }
								showTrackInfoDialog(item, streamInfo);
							}
						};
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{ item.uri });
						return;
					}
					showTrackInfoDialog(item, StreamInfo.empty());
					return;
				}

				// Non-live items are read either from a packaged asset or from a remote URI.
				pendingTrackInfoItem = item;
				TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
					@Override
					public void onTrackInfo(final String title, final String artist, final String album, final String year) {
						trackInfoTask = null;
						pendingTrackInfoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(3);
									// An empty tag title falls back to the item's own title.
									trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
									trackInfoArtist = artist;
									trackInfoAlbum = album;
									trackInfoYear = year;
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(2);
								}
							});
						}
					}
				};

				// Assets are opened inside the playlist folder when it has one. For example,
				// folder "radio" and file "a.mp3" give "radio/a.mp3".
				if (item.isAsset()) {
					AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
					trackInfoTask = assetInfoTask;
					try {
						String file = item.uri;
						String playlistFolder = playlist != null ? playlist.folder : null;
						String path = playlistFolder != null && !"".equals(playlistFolder) ? playlistFolder + "/" + file : file;
						assetInfoTask.execute(new AssetFileDescriptor[]{ getAssets().openFd(path) });
						return;
					} catch (IOException e) {
						e.printStackTrace();
						// When the asset cannot be opened, the dialog still appears, with the
						// title only.
						trackInfoTask = null;
						pendingTrackInfoItem = null;

						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() { showTrackInfoDialog(item, null); }
							});
						}
						return;
					}
				}

				// Any other non-live item has its tags read from its URI.
				RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
				trackInfoTask = remoteInfoTask;
				remoteInfoTask.execute(new String[]{ item.uri });
				return;
			}

			// With no pending item, the progress dialog is simply removed.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public final void run() { removeDialog(3); }
				});
			}
		}
	}

	/**
	 * Negative positions are ignored; any other position starts that row.
	 */
	@Override
	public final void onTrackClick(int position) {
		if (position < 0) { return; }

		playTrack(position);
		analyticsEventName();
		getString(R.string.Shoutcastradio_1608869934_6dc9f6b7f0_activity_title);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds the menu for a valid row, using the position as every item id so that
	 * onContextItemSelected can find the track. The info entry needs a non-null item, and the
	 * ringtone entry also needs a telephony device.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu contextMenu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				contextMenu.setHeaderTitle(item.title);
				contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else { contextMenu.setHeaderTitle(R.string.audio_context_menu_title); }

			if (ringtoneAllowed && hasTelephony()) {
				contextMenu.add(Menu.FIRST, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				contextMenu.add(Menu.FIRST + 1, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				contextMenu.add(Menu.FIRST + 2, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				contextMenu.add(Menu.FIRST + 3, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * For expandable playlists, the saved status decides what happens: EXPANDED expands again,
	 * SAVED reloads the file if it is at most one day old, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reload or re-expand the playlist depending on its saved status
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) { loadPlaylist(86400000L); }
		}
	}

	private SharedPreferences.Editor unusedEditor;

	/**
	 * Expands the refresh action now when the menu item exists; otherwise it sets
	 * progressWhenReady so that onCreateOptionsMenu does it later.
	 */
	private void expandRefreshAction() {
		boolean startWhenReady;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startWhenReady = false;
		} else { startWhenReady = true; }
		progressWhenReady = startWhenReady;
	}

	/**
	 * Collapses the action when present and clears the deferred request either way.
	 */
	private void collapseRefreshAction() {
		if (refreshMenuItem != null) { android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem); }
		progressWhenReady = false;
	}

	/**
	 * Before Android M no runtime check applies, so writing settings counts as allowed.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Records that the instance is being retained across a configuration change; onPause clears it
	 * again.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the track info fields, the pending fetch item, the last failed stream URI, the refresh
	 * flags and the title. The dialog's scroll offset is saved only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The offset is read from the live view, so it matches the position when the
				// screen is recreated.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", trackTitleText);
	}

	/**
	 * Binds the audio service once and registers the three local receivers, each only if not
	 * already registered, then refreshes the controls. onStop reverses each step.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Always reset the player type in case the user changed it
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service
		if (!serviceBound && !bindRequested) {
			// Setting bindRequested before binding prevents a second bind while the first is still
			// pending.
			bindRequested = true;
			Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Create the broadcast receiver that responds to audio playback and error messages
		if (audioReceiver == null) {
			// Filter for the audio service's state, text, position, track and error broadcasts.
			IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) { localBroadcastManager.registerReceiver(audioReceiver, intentFilter); }
		}

		// Create the broadcast receiver that waits for a ringtone operation to complete
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) { localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter); }
		}

		// Create the broadcast receiver that waits for the playlist to load or expand
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869934_6dc9f6b7f0.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) { localBroadcastManager.registerReceiver(playlistReceiver, intentFilter); }
		}

		// If the service is already bound, the controls update now; otherwise onServiceConnected
		// updates them.
		updatePlaybackUi();
	}

	/**
	 * Stores the request, and when storage permission is missing either explains it in a dialog or
	 * asks for it directly, using the sound code as the request code. When permission is already
	 * granted, it maps code 3 to sound type 4 and sets the sound, then clears the pending values.
	 */
	private void requestStoragePermissionAndSet(int type, int position) {
		pendingSoundType = type;
		pendingTrackIndex = position;

		// Check user's WRITE_EXTERNAL_STORAGE permission (if not previously granted)
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The request code is pendingSoundType, which equals type
										// here, so onRequestPermissionsResult can tell which sound
										// was wanted.
										ActivityCompat.requestPermissions(Shoutcastradio_1608869934_6dc9f6b7f0.this,
												new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
												pendingSoundType);
										return;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										// Declining or cancelling the explanation drops the
										// pending request.
										pendingSoundType = -1;
										pendingTrackIndex = -1;
										return;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								pendingSoundType = -1;
								pendingTrackIndex = -1;
							}
						});
				return;
			}
			ActivityCompat.requestPermissions(this,
					new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
					type);
			return;
		}

		switch (type) {
			case 1: {
				setAsSound(position, 1);
				break;
			}
			case 2: {
				setAsSound(position, 2);
				break;
			}
			case 3: {
				// Context code 3 (alarm) maps to sound type 4, the value getSoundTypeName and
				// setAsSound expect.
				setAsSound(position, 4);
				break;
			}
			default: { break; }
		}
		pendingSoundType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Request codes 1 to 3 are the sound codes from requestStoragePermissionAndSet. A grant sets
	 * the pending track with the mapped type 1, 2 or 4, and the pending values are cleared for
	 * every code, granted or not.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, 1);
				}
				break;
			}

			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, 2);
				}
				break;
			}

			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, 4);
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		pendingSoundType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Explains the need to change system settings and, on Yes, opens this package's write-settings
	 * page with request code 50. No or cancel drops the request.
	 */
	private void requestWriteSettingsPermission(int type, int position) {
		pendingSoundType = type;
		pendingTrackIndex = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								// Launch system settings for allowing/disallowing editing of settings
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The package URI makes the settings screen open directly on this
								// app's entry.
								intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
								startActivityForResult(intent, 50);
								return;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingSoundType = -1;
								pendingTrackIndex = -1;
								return;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingSoundType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync, unbinds, unregisters the receivers and drops cached views, undoing onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// If the playlist was created from resource types, save it to file so it can be loaded
		if (playlistExpandable && !Shoutcastradio_1608869934_6dc9f6b7f0_PlaylistManager.isSavingOrExpanding(this)) {
			// Skipped while the manager is saving or expanding, so two writes of the same file do
			// not run together.
			saveToPlaylistFile();
		}

		// Stop the cache syncing task
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Both bind flags are reset, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Release any references to UI elements
		trackTitleView = null;
		// These views are found again by their lazy lookups after a restart.
		seekBar = null;

		// Remove the refresh progress in case onPrepareOptionsMenu isn't called on restart
		collapseRefreshAction();
	}

	@Override
	protected void onUserLeaveHint() {}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
	 * unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
