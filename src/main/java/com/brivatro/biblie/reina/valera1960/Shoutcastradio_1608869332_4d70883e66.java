/*
 * Shows a radio playlist in a RecyclerView with play, pause and stop controls, drives playback
 * through a bound AudioService, and keeps per-track download state in a bound AudioCacheService.
 * The playlist comes from one of two places. It can come from the playlist manager service, which
 * answers load, expand and save intents with local broadcasts handled by PlaylistManagerReceiver
 * and hands the list over through its static current playlist. When the playlist is not
 * expandable, it is built at once from resource arrays. AudioServiceReceiver reflects player state
 * in the title, time, seek bar and buttons, while progressUpdater runs during playback and
 * timeBlinker runs during pause. Context and options menu actions start service intents,
 * permission requests and a two-step track info dialog whose fetch begins in onPrepareDialog and
 * ends in showTrackInfo. Bindings and receivers are set up in onStart and released in onStop.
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
import android.content.res.Resources;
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

/**
 * Acts as its own click listener for the control buttons and as the adapter's track click and
 * context menu listener, so the adapter built in setupTrackList routes taps and long presses back
 * to onTrackClick and onCreateTrackContextMenu.
 */
public class Shoutcastradio_1608869332_4d70883e66 extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean enabled = true;

	/**
	 * Static, so one helper is shared by every instance of this activity; shouldShowAds asks it
	 * whether ads are enabled.
	 */
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

	/**
	 * Dialog ids handed to showDialog; onCreateDialog builds the dialog for each id and
	 * onPrepareDialog fills it or starts the fetch behind it.
	 */
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
	
	/** Controls color. */
	private int controlsBackgroundColor;

	/** Text shown as the track title. */
	private String statusText;
	
	/** Track info dialog view. */
	private View trackInfoView;
	
	/** Scroll position of the track info dialog. */
	int trackInfoScrollY;
	
	/** Trackinfo title. */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	
	/** Track whose info is being fetched. */
	AudioItem pendingTrackInfoItem;
	
	/** Trackinfo task. */
	TrackInfoTask trackInfoTask;
	
	/** Last bad html processed. */
	volatile String lastBadHtml;

	/** Activity config is being retained for quick restart? */
	private boolean configRetained;

	/** Recyclerview for tracks. */
	protected RecyclerView recyclerView;
	
	/** Layoutmanager for recyclerview. */
	protected LinearLayoutManager layoutManager;

	/** Playlist shown in the recyclerview. */
	private Playlist playlist;

	/** Refresh menu item. */
	private MenuItem refreshMenuItem;
	
	/** True to start progress animation. */
	private boolean progressWhenReady;
	
	/** True when the refresh action is offered. */
	private boolean refreshPending;
	
	/** Showing trackinfo dialog. */
	boolean showingTrackInfo;

	/**
	 * Cancelled with interruption and cleared in onStop, so an activity that is restarted never
	 * gets results from an earlier sync.
	 */
	private CacheSyncTask metadataTask;

	/**
	 * Views are found lazily by the setters below; onStop nulls seekBar and trackTitleView so that
	 * they are looked up again after a restart.
	 */
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it from ThemeHelper, and the share
	 * actions use it to name the theme when there is no track text.
	 */
	int themeResId = -1;

	/** Whether the current time is shown in the blink cycle. */
	private boolean timeVisible = false;

	/**
	 * Created with the activity on its main thread; showTrackInfo and the asset error path post UI
	 * work through it so that dialog changes run there, whichever thread the task callback arrives
	 * on.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Registered with the local broadcast manager in onStart and unregistered in onStop; it
	 * mirrors AudioService state into the controls, but only while the service is playing this
	 * activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The service may be playing another playlist, so its state, position and title
			// broadcasts would describe tracks that are not in this list.
			if (!isPlayingPlaylist()) {
				// not our playlist. don't care.
				return;
			}

			if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
				String stateExtra = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
				intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws an IllegalArgumentException for an unknown state name and a
				// NullPointerException when the STATE extra is absent.
				switch (AudioService.PlaybackState.valueOf(stateExtra)) {
				case Playing:
					// refreshPlaybackUi also posts progressUpdater, which keeps moving the seek
					// bar once a second while the track plays.
					refreshPlaybackUi();

					updatePlayPauseButtons(true);
					stopTimeBlink();

					break;
					
				// A new track is loading, so its title is taken from the service and the seek bar
				// and time restart from zero before any position broadcast arrives.
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopTimeBlink();

					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");

					break;

				// A stopped player clears the title, but a title that reads no_track is left alone
				// so the placeholder text stays visible.
				case Stopped:
					resetProgress();

					updatePlayPauseButtons(false);

					stopTimeBlink();
					
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}

					break;

				// While paused the time view blinks; Playing, Preparing and Stopped each call
				// stopTimeBlink so that the view is left visible.
				case Paused:
					updatePlayPauseButtons(false);
					startTimeBlink();

					break;

				default:
					break;
				}

				// update list view
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				// Rows draw the playing state of their track, so the whole list is redrawn after
				// every state change.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar in the layout only the time text is updated; both branches
				// format the same SEEK_POSITION extra, which defaults to 0.
				if (seekBar != null) {
					int seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setTimeText(TimeFormatter.format(seekPos));

				} else {
					int seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPos));
				}

			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no_track string. A real text is blanked
				// when the service is stopped and the shown title is something other than
				// no_track, which matches the title clearing done for Stopped above.
				if (trackTitle != null && trackTitle.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						trackTitle = "";
					}
				} else {
					trackTitle = getString(R.string.no_track);
				}
				setTrackTitle(trackTitle);
				
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
				// An error message replaces the track title; a broadcast with no message leaves
				// the title unchanged.
				String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Receives the playlist manager's results for the LOAD, EXPAND and SAVE intents sent by
	 * loadPlaylist, startPlaylistExpand and savePlaylist; the new list itself is read from the
	 * manager's static current playlist.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// The check runs before the playlist field is replaced. Because && binds tighter
				// than ||, a service with no playlist still counts as playing this one; for
				// example, getPlaylist() returning null leaves playingPlaylist true.
				boolean playingPlaylist = true;
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().matches(playlist)) {
					playingPlaylist = false;
				}
				
				// Repeat is forced to OFF on every load, while shuffle is carried over by
				// getPlaylistMode from the playlist that is about to be replaced, or else from the
				// service.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				
				// A null result leaves the old playlist, list and service untouched.
				Playlist loadedPlaylist = Shoutcastradio_1608869332_4d70883e66_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
			
					// update playlist with settings
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					// Runs before setupTrackList so the service's current track index is mapped
					// into the new list before the adapter shows it. The updated list is then sent
					// back to the manager to be saved.
					syncServicePlaylist(playlist);
					
					setupTrackList();
					
					// now the list is set, update it
					savePlaylist();
					
					// playingPlaylist can only still be true when audioService was non-null above,
					// so the dereference here depends on that first check.
					if (playingPlaylist) {
						// assign the updated playlist to the audio service
						audioService.setPlaylist(playlist);
						audioService.playerType = RADIO_PLAYER;
					}
					
					// update buttons
					refreshPlaybackUi();
					
					// A reload while the service is paused restarts the blinking time, which was
					// stopped in the earlier state handling.
					if (audioService != null && isPlayingPlaylist() && audioService.getState()
						== AudioService.PlaybackState.Paused) {
						startTimeBlink();
					}
				}

			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// create the playlist
				startPlaylistExpand();
				
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// expansion was complete. now let's load the playlist.
				boolean playingPlaylist = true;
				// Same hand-over as PLAYLIST_LOADED but without saving, because
				// startPlaylistExpand asks the manager to save after expanding.
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().matches(playlist)) {
					playingPlaylist = false;
				}
				
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist loadedPlaylist = Shoutcastradio_1608869332_4d70883e66_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
			
					// update playlist with settings
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
			
					syncServicePlaylist(playlist);
					
					setupTrackList();
						
					if (playingPlaylist) {
						// assign the updated playlist to the audio service
						audioService.setPlaylist(playlist);
						audioService.playerType = RADIO_PLAYER;
					}
				}
			
				// Runs even when no playlist was returned, so a finished expansion always ends the
				// refresh spinner started by startPlaylistExpand.
				stopRefreshAnimation();

			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {

			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// The status name is parsed with valueOf, which throws for an unknown name; only
				// ERROR_EXPANDING has an effect, ending the refresh spinner.
				String stateExtra = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
				if (stateExtra != null ) {
					PlaylistStatus status = PlaylistStatus.valueOf(stateExtra);

					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Registered in onStart for the ringtone service's success and error actions; both branches
	 * are empty, so the broadcasts cause no change here.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	
	/**
	 * Reconciles each playlist item's cache record with the files on disk and with the player's
	 * current item, in the background. The activity field must be set before execute, because
	 * doInBackground reads the playlist and both services through it.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
		Shoutcastradio_1608869332_4d70883e66 activity;
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// Set whenever a cache record is changed, so that onPostExecute redraws the list only
			// when something moved.
			boolean madeChanges = false;
			
			Playlist playlist = activity.playlist;
			if (playlist != null && activity.cacheService != null) {
				// Read once per run, so settings changed mid-run take effect on the next sync.
				boolean cacheMetadataEnabled = CacheSettings.isCacheEnabled();
				boolean cacheAutoDownload = CacheSettings.isAutoDownloadEnabled();
				
				boolean playingPlaylist;
				boolean isCurrentItem;
				AudioItem currentItem;
				if (activity.audioService != null) {
					playingPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
					// When another playlist is playing, items are compared against
					// AudioItem.empty() instead of the service's item, so the current-item checks
					// below do not mark a track from this list.
					currentItem = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					
					int count = activity.playlist.size();
					// Cancellation is checked before each item, so a cancelled task stops between
					// items instead of after the whole list.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}
						
						String playlistItemUri = item.uri;
						
						isCurrentItem = item.isSameAs(currentItem);
						
						if (activity.cacheService.hasItem(playlistItemUri)) {
							CacheItem copy = activity.cacheService.getItem(playlistItemUri);
							// A cached record stays cached only while caching is enabled and its
							// file still exists under the cache service's path; otherwise the
							// record is marked not complete.
							if (copy.cached) {
								// keep cached only while its file exists
								boolean resetToNone = !(cacheMetadataEnabled
										&& activity.cachedFileExists(copy.fileName));
								
								if (resetToNone) {
									// reset to non-cached
									activity.cacheService.setComplete(playlistItemUri, false);
									madeChanges = true;
								}
								
							} else if (copy.state == CacheItem.CacheState.DOWNLOADED) {
								// A DOWNLOADED record that is not yet cached is marked complete if
								// its file is present and caching is on; otherwise it falls back
								// to NONE. Either way the list must be redrawn.
								boolean restoreLocalFileLocation = cacheMetadataEnabled
										&& activity.cachedFileExists(copy.fileName);

								// switch to cached
								if (restoreLocalFileLocation) {
									activity.cacheService.setComplete(playlistItemUri, true);
								} else {
									activity.cacheService.setState(playlistItemUri,
											CacheItem.CacheState.NONE);
								}
								
								madeChanges = true;
							}
								
							// normalize other values, see if state changed
							CacheItem.CacheState initialState = copy.state;
							// With auto-download on, a QUEUED record is sent to download again,
							// but live streams and items that cannot be downloaded are skipped.
							if (cacheAutoDownload && initialState == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									// auto-download again
									activity.cacheService.download(item.uri);
								}

							} else if (initialState == CacheItem.CacheState.PLAYING
									|| initialState == CacheItem.CacheState.STREAMING) {
								// reset state to other if not playing current
								if (!playingPlaylist || !isCurrentItem) {
									activity.cacheService.setState(playlistItemUri,
											CacheItem.CacheState.STOPPED);
									madeChanges = true;
								}
							}
						}					
						
						// The current item's record follows the service: STREAMING or PLAYING
						// while playing, depending on isStreaming, and PAUSED while paused. A
						// stopped service leaves the record as it is.
						if (playingPlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setState(playlistItemUri,
											CacheItem.CacheState.STREAMING);
									madeChanges = true;

								} else {
									activity.cacheService.setState(playlistItemUri,
											CacheItem.CacheState.PLAYING);
									madeChanges = true;
								}
							
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(playlistItemUri,
										CacheItem.CacheState.PAUSED);
								madeChanges = true;
							}
						}
					}
				} else {
					// player not running
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}

						String playlistItemUri = item.uri;
						
						if (activity.cacheService.hasItem(playlistItemUri)) {
							// reset state to other, confirm cache settings
							CacheItem copy = activity.cacheService.getItem(playlistItemUri);
							if (copy.cached) {
								boolean resetToNone = !(cacheMetadataEnabled
										&& activity.cachedFileExists(copy.fileName));
								
								if (resetToNone) {
									// reset to non-cached
									activity.cacheService.setComplete(playlistItemUri, false);
									madeChanges = true;
								}
							
							} else {
								if (copy.state == CacheItem.CacheState.DOWNLOADED) {
									boolean restoreLocalFileLocation = cacheMetadataEnabled
											&& activity.cachedFileExists(copy.fileName);

									// switch to cached
									if (restoreLocalFileLocation) {
										activity.cacheService.setComplete(playlistItemUri, true);
									} else {
										activity.cacheService.setState(playlistItemUri,
												CacheItem.CacheState.NONE);
									}
									
									madeChanges = true;
								}
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}
			
			return madeChanges;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A task cancelled in onStop must not touch the recycler view of an activity that is
			// stopping.
			if (isCancelled()) {
				return;
			}
			
			// result is a Boolean unboxed here; doInBackground returns a primitive, so it is never
			// null.
			if (result && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

	}
	
	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		Playlist.ShuffleMode saveShuffleMode;
		if (this.playlist != null) {
			saveShuffleMode = this.playlist.shuffleMode;
		} else if (audioService != null) {
			saveShuffleMode = audioService.getShuffleMode();
		} else {
			saveShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		
		return saveShuffleMode;
	}

	private void restoreListScroll() {
		// Uses the activity-private preferences, separate from the shared file returned by
		// getPrefs; listIndex defaults to 0, the top of the list.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}
	
	private void saveListScroll() {
		if (layoutManager != null) {
			// Returns -1 when no row is completely visible, for example on an empty list or a very
			// short window, so 0 is stored instead.
			int firstCompleteItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstCompleteItemPosition == -1) {
				firstCompleteItemPosition = 0;
			}
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				if (prefsEditor != null) {
					prefsEditor.putInt("listIndex", firstCompleteItemPosition);
					
					if (playlist != null) {
						// The playlist's playback state name and current index are stored with the
						// scroll position; commit writes synchronously before onPause returns.
						prefsEditor.putString("playerState", playlist.playbackState.name());
						prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					
					prefsEditor.commit();
				}
			}
		}
	}
	
	private void refreshPlaybackUi() {
		// Does nothing until the service is bound and playing this playlist, so calls from onStart
		// before binding are harmless.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				// The title is set only when the view has not been looked up yet; playTrack and
				// onStop null trackTitleView for exactly this, so the next refresh shows the new
				// title.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPos = audioService.getPosition();
				// A position of -1 shows 0:00; other values are formatted by TimeFormatter.
				if (seekPos != -1) {
					setTimeText(TimeFormatter.format(seekPos));
				} else {
					setTimeText("0:00");
				}

				boolean isPlaying = audioService.isPlaying();
				if (isPlaying) {
					// re-start progress updater
					if (timeCurrentView != null) {
						// Restarts progressUpdater after 1000 ms; it then reposts itself while the
						// service keeps playing.
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/** Shows the current time again and stops its blinking. */
	private void stopTimeBlink() {
		// The blinker may have stopped on an invisible phase, so the view is made visible
		// explicitly.
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/** Starts blinking the current time while paused. */
	private void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Looks the seek bar up if onStop cleared it, so a Stopped broadcast still zeroes it.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	private void showTrackInfo(final AudioItem item, final StreamInfo info, final String artist, final String album,
			final String year) {
		// The fetch has finished, so both are cleared before the dialog changes;
		// onSaveInstanceState then no longer saves the pending item.
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		
		if (handler != null) {
			// Posted to the handler because the callbacks from the info tasks, and the asset error
			// path, may arrive outside the main thread's current frame.
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
			
					StringBuilder shoutcastString = new StringBuilder();
					// Compared by reference with StreamInfo.empty(), so only that returned object
					// counts as no info.
					if (info != null && info != StreamInfo.empty()) {
						String lineSeparator = System.getProperty("line.separator");
	
						// With a song title the dialog title becomes the track title, two line
						// separators, then the song; for example "Radio" and "News" give "Radio",
						// a blank line, then "News".
						trackInfoTitle = info.getSongTitle().length() > 0
								? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
						
						// A non-zero status reads as online; the other lines format listener
						// counts and bitrate through string resources, one per line.
						shoutcastString.append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
								.append(lineSeparator)
								.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
								.append(lineSeparator)
								.append(getString(R.string.metadata_peak_listeners, info.peakListeners))
								.append(lineSeparator)
								.append(getString(R.string.metadata_max_listeners, info.maxListeners))
								.append(lineSeparator)
								.append(getString(R.string.metadata_bitrate, info.bitrate));
					} else {
						trackInfoTitle = item.title;
					}
					
					// Stays empty when there is no stream info, which hides the stream section
					// when onPrepareDialog fills the dialog.
					trackInfoShoutcast = shoutcastString.toString();
					// Artist, album and year are a file's tags, or cleared for a stream so a previous
					// track's values cannot show; the dialog hides empty sections.
					trackInfoArtist = artist;
					trackInfoAlbum = album;
					trackInfoYear = year;
					trackInfoDescription = item.description;
					
					// A new info dialog starts at the top; only a restored dialog reuses the saved
					// scroll position.
					trackInfoScrollY = 0;
					
					// Must be set before showDialog, because onPrepareDialog fills the track info
					// view only while showingTrackInfo is true.
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO_ID);
					
					hasNewHtml(item.uri);
				}
			});
		}
	}
	
	/**
	 * One listener serves both buttons; callers tell yes from no by the which argument, and the
	 * cancel listener covers back presses and outside touches.
	 */
	private void showConfirmDialog(String msg, DialogInterface.OnClickListener onHandler,
			DialogInterface.OnCancelListener onCancelHandler) {
		// show alert
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.yes, onHandler).setNegativeButton(android.R.string.no, onHandler)
		.setOnCancelListener(onCancelHandler).create().show();
	}

	/**
	 * Marks the index current in the local playlist, then asks the service to play it with a play
	 * intent. Requires recyclerView to have been set in onCreate, and does nothing without a bound
	 * service or when the adapter has no item at that index.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem currentTrack = null;
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (playlistAdapter != null) {
			currentTrack = (AudioItem) playlistAdapter.getItem(index);
		}
		
		if (currentTrack != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = RADIO_PLAYER;

			// Explicit play requests turn auto play off on the service before the play intent is
			// delivered.
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
			startService(intent);
		
			// Clearing the cached view lets refreshPlaybackUi set the new title on the next
			// refresh.
			trackTitleView = null; // clear old title
			// If the service is not bound yet, binding with the same intent makes
			// onServiceConnected refresh the UI later; otherwise the refresh happens now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
	
	private boolean isPlayingPlaylist() {
		// matches compares this playlist with the service's; a null service playlist is passed
		// straight to matches.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/** Hands the given playlist to the audio service, keeping its current track. */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentServicePlaylist = audioService.getPlaylist();
			if (currentServicePlaylist != null) {
				// Playlist.prepare() is called before the playlists are compared.
				Playlist.prepare();
				// isIdentical is checked against the current playlist field, not newPlaylist; a
				// service playlist that is unrelated to newPlaylist causes an early return, and
				// the service keeps its own list.
				if (!currentServicePlaylist.isIdentical(playlist)) {
					if (!currentServicePlaylist.matches(newPlaylist)) {
						return;
					}
					int findTrackIndex = currentServicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at the service's current
					// item. Otherwise that item is searched in the new list, first by item and
					// then by uri; for example, a track moved from index 2 to 5 is found at 5.
					if (findTrackIndex == -1 || !AudioItem.areSame(currentServicePlaylist.getItem(findTrackIndex),
							audioService.getCurrentItem())) {
						// try to find matching index on the new playlist
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							findTrackIndex = newPlaylist.indexOf(currentTrack);
							if (findTrackIndex == -1) {
								findTrackIndex = newPlaylist.indexOfUri(currentTrack.uri);
							}
						} else {
							findTrackIndex = -1;
						}
					}
					// An index not found stays -1, which isValidIndex rejects, so the new list
					// keeps its own current index.
					if (newPlaylist.isValidIndex(findTrackIndex)) {
						newPlaylist.setCurrentIndex(findTrackIndex);
					}
				}
				// restore state from service
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = RADIO_PLAYER;
		}
	}

	/**
	 * Returns false without a cache service or for a null or empty path. The path goes through
	 * cacheService.getPath before the existence check.
	 */
	private boolean cachedFileExists(String path) {
		return cacheService != null && path != null && path.length() > 0
				&& new File(cacheService.getPath(path)).exists();
	}
	
	/**
	 * Request codes 1 to 3 double as pendingPermissionType values and pick the sound type in
	 * requestStoragePermission and onRequestPermissionsResult.
	 */
	final private int PERMISSION_REQUEST_STORAGE_RINGTONE = 1;
	final private int PERMISSION_REQUEST_STORAGE_NOTIFICATION_SOUND = 2;
	final private int PERMISSION_REQUEST_STORAGE_ALARM_SOUND = 3;

	/**
	 * -1 in either field means no request is waiting; each path that ends a request sets both back
	 * to -1.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackIndex = -1;

	/**
	 * Stores the sound type and track so that the asynchronous permission result can finish the
	 * job. When storage permission is already granted it calls setAsSound at once; otherwise it
	 * asks, first through a rationale dialog when the platform wants one.
	 */
	private void requestStoragePermission(int type, final int trackIndex) {
		pendingPermissionType = type;
		pendingTrackIndex = trackIndex;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
				            // The request code is the stored pendingPermissionType, so
				            // onRequestPermissionsResult can map it back to a sound type.
				            ActivityCompat.requestPermissions(Shoutcastradio_1608869332_4d70883e66.this,
				                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                    pendingPermissionType);
							
							break;
							
						case DialogInterface.BUTTON_NEGATIVE:
							// Declining or dismissing the rationale drops the pending request so
							// that a later result cannot act on it.
							pendingPermissionType = -1;
							pendingTrackIndex = -1;
							break;
							
						default:
							pendingPermissionType = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingTrackIndex = -1;
					}
				});
			} else {
	            ActivityCompat.requestPermissions(Shoutcastradio_1608869332_4d70883e66.this,
	                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                    type);
			}
		} else {
			// Permission is already held, so the sound is set immediately; an unknown type does
			// nothing but still clears the pending fields.
			int soundType;
			switch (type) {
			case PERMISSION_REQUEST_STORAGE_RINGTONE:
				soundType = RingtoneManager.TYPE_RINGTONE;
				setAsSound(trackIndex, soundType);
				
				break;
				
			case PERMISSION_REQUEST_STORAGE_NOTIFICATION_SOUND:
				soundType = RingtoneManager.TYPE_NOTIFICATION;
				setAsSound(trackIndex, soundType);
				
				break;
				
			case PERMISSION_REQUEST_STORAGE_ALARM_SOUND:
				soundType = RingtoneManager.TYPE_ALARM;
				setAsSound(trackIndex, soundType);
				
				break;
				
			default:
				// do nothing
				break;
			}

			pendingPermissionType = -1;
			pendingTrackIndex = -1;
		}
	}
	
	/**
	 * Request code for the system write-settings screen, returned in onActivityResult.
	 */
	final private int PERMISSION_REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Writing system sounds needs the write-settings grant first; on yes the system settings
	 * screen for this package opens, and onActivityResult continues to the storage request.
	 */
	private void requestWriteSettingsPermission(int type, final int trackIndex) {
		pendingPermissionType = type;
		pendingTrackIndex = trackIndex;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					settingsIntent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
					startActivityForResult(settingsIntent,
							PERMISSION_REQUEST_WRITE_SETTINGS);
					break;
				}
				
				case DialogInterface.BUTTON_NEGATIVE:
					pendingPermissionType = -1;
					pendingTrackIndex = -1;
					break;
					
				default:
					pendingPermissionType = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
		// Request codes 1 to 3 map to ringtone, notification and alarm; pendingTrackIndex holds
		// the track saved before the request.
		int soundType;
		
        switch (requestCode) {
        case PERMISSION_REQUEST_STORAGE_RINGTONE:
			// An interrupted request arrives with empty result arrays, so the length is checked
			// before reading the first result.
			if (grantResults.length > 0
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				soundType = RingtoneManager.TYPE_RINGTONE;
				setAsSound(pendingTrackIndex, soundType);
        	}
			
            break;
            
        case PERMISSION_REQUEST_STORAGE_NOTIFICATION_SOUND:
			if (grantResults.length > 0
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				soundType = RingtoneManager.TYPE_NOTIFICATION;
				setAsSound(pendingTrackIndex, soundType);
        	}
			
            break;
            
        case PERMISSION_REQUEST_STORAGE_ALARM_SOUND:
			if (grantResults.length > 0
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				soundType = RingtoneManager.TYPE_ALARM;
				setAsSound(pendingTrackIndex, soundType);
        	}
			
            break;
            
        default:
        	// Unknown request codes go to the superclass, but the pending fields are still cleared
        	// below.
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PERMISSION_REQUEST_WRITE_SETTINGS: {
			// The settings screen does not report the grant through resultCode, so
			// canWriteSettings checks it again; a grant goes on to the storage permission step
			// only if both pending values are still set.
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
					requestStoragePermission(pendingPermissionType,
							pendingTrackIndex);
				}
				
			} else {
				pendingPermissionType = -1;
				pendingTrackIndex = -1;
			}
			break;
		}
		
		default:
			// do nothing
			break;
		}

		// The superclass receives every result, including this request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean canWriteSettings() {
		boolean granted = true;

		// Before API 23 there is no separate write-settings grant, so it counts as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(this)) {
				granted = false;
			}
		}
		
		return granted;
	}

	private boolean hasCellularPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service is treated as having a phone; only PHONE_TYPE_NONE reports
		// no cellular radio.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private String getSoundTypeName(int type) {
		int nameResId;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			nameResId = R.string.alarm_sound;
			break;
		case RingtoneManager.TYPE_RINGTONE:
			nameResId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			nameResId = R.string.notification_sound;
			break;
		default:
			// Only the three RingtoneManager types have names; any other value throws, so callers
			// pass only those.
			throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
		}
		return getString(nameResId);
	}

	/**
	 * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
	 * track is not a live stream, and a ringtone needs a phone. Each failure shows a toast and
	 * stops. Success hands the track, folder and type to SetRingtoneService.
	 */
	private void setAsSound(final int trackIndex, int type) {
		// confirm access to external storage
		if (!isExternalStorageMounted()) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {
			AudioItem track = playlist.isValidIndex(trackIndex) ? playlist
					.getItem(trackIndex) : null;
			if (track != null) {
				if (track.type.isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
					// can't set ringtones on phones without cellular service
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", track);
				intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);

			} else {
				Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}
	
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	/**
	 * Without a menu item yet, progressWhenReady is kept true so onCreateOptionsMenu starts the
	 * animation once the refresh item exists.
	 */
	private void startRefreshAnimation() {
		boolean animationStarted = true;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			animationStarted = false;
		}

		progressWhenReady = animationStarted;
	}
	
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		
		// Cleared so a menu created later does not restart the animation.
		progressWhenReady = false;
	}

	/**
	 * The menu item id is the track index and the group id picks the action.
	 * onCreateTrackContextMenu adds groups 6 and 1 to 4. An id of -1 is not a track and goes to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int id = item.getItemId();

		if (id == -1) {
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		// Group 6 shows the progress dialog and lets onPrepareDialog start the info fetch for the
		// stored track.
		if (groupId == 6) {
			if (playlist != null) {
				AudioItem track = playlist.getItem(id);
				if (track != null) {
					pendingTrackInfoItem = track;
					showDialog(DIALOG_GETTING_TRACK_INFO_ID);
				}
			}
			return true;
		}
		
		switch (groupId) {
		case 1:
			// Each sound action first makes sure writing system settings is allowed, then asks for
			// storage permission; the can* flags gate the handler as well as the menu entry.
			if (canSetRingtone) {
				if (canWriteSettings()) {
					requestStoragePermission(PERMISSION_REQUEST_STORAGE_RINGTONE, id);
				} else {
					requestWriteSettingsPermission(PERMISSION_REQUEST_STORAGE_RINGTONE, id);
				}
			}
			
			break;
			
		case 2:
			if (canSetNotificationSound) {
				if (canWriteSettings()) {
					requestStoragePermission(PERMISSION_REQUEST_STORAGE_NOTIFICATION_SOUND, id);
				} else {
					requestWriteSettingsPermission(PERMISSION_REQUEST_STORAGE_NOTIFICATION_SOUND, id);
				}
			}
			
			break;
			
		case 3:
			if (canSetAlarmSound) {
				if (canWriteSettings()) {
					requestStoragePermission(PERMISSION_REQUEST_STORAGE_ALARM_SOUND, id);
				} else {
					requestWriteSettingsPermission(PERMISSION_REQUEST_STORAGE_ALARM_SOUND, id);
				}
			}
			
			break;
			
		case 4:
			// Shares the track's now-playing text as plain text; if that text is empty, the theme
			// name is shared instead.
			if (canShareTrack) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem track = playlist.getItem(id);
					if (track != null) {
						String playingText = buildNowPlayingText(track);
						if (playingText.length() == 0) {
							playingText = getString(R.string.listening_to,
									ThemeHelper.getThemeName(this, themeResId));
						}
						
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, playingText);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				
				if (intent != null) {
					startActivity(intent);
				}
			}

			break;
			
		// Group 11 downloads a non-live, downloadable track and plays it when done. The play
		// intent and the playlist load intent are wrapped in PendingIntents with separate codes
		// from RequestCodes.next, so neither replaces the other.
		case 11:
			if (playlist != null) {
				AudioItem track = playlist.getItem(id);
				if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = track.title;

					Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
							null, this, AudioService.class);
					playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", id);
					playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", RADIO_PLAYER);
					if (currentPlaylist != null) {
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
								currentPlaylist.id);
					}
					playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1608869332_4d70883e66_PlaylistManager.getPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
					}
					Intent loadIntent = Shoutcastradio_1608869332_4d70883e66_PlaylistManager.createLoadIntent(this,
							playlistFilename);
					playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

					// A null PendingIntent means the play request cannot be handed to the cache,
					// so an error toast is shown instead.
					PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (autoPlayIntent != null) {
						// A bound cache service takes the request directly; otherwise the download
						// intent starts AudioCacheService with the auto-play PendingIntent as an
						// extra.
						if (cacheService != null) {
							cacheService.requestDownload(track.uri, false, true, autoPlayIntent);
						} else {
							Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
							downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT",
									autoPlayIntent);
							startService(downloadIntent);
						}

						getAnalyticsEvent();
						getString(R.string.Shoutcastradio_1608869332_4d70883e66_activity_title);
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}

			break;
			
		case 12:
			if (playlist != null) {
				AudioItem track = playlist.getItem(id);
				if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
					// Plain download without auto play, through the bound service when available
					// or a DOWNLOAD intent when not.
					if (cacheService == null) {
						Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
						downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
						startService(downloadIntent);
					} else {
						cacheService.download(track.uri);
					}
				}
			}

			break;
	
		case 13:
			// Cancelling needs the bound cache service; without it the action does nothing but
			// still counts as handled.
			if (playlist != null && cacheService != null) {
				AudioItem track = playlist.getItem(id);
				if (track != null) {
					cacheService.cancelDownload(track.uri);
				}
			}

			break;
			
		// Groups 14 and 15 both play the chosen track.
		case 14:
		case 15:
			playTrack(id);

			getAnalyticsEvent();
			getString(R.string.Shoutcastradio_1608869332_4d70883e66_activity_title);

			break;
			
		// Pause is sent only when this playlist is on the service and the chosen row is its
		// current track.
		case 16:
			// can only pause current track if playing this playlist
			if (audioService != null
					&& playlist != null
					&& playlist.matches(audioService.getPlaylist())
					&& playlist.isCurrentIndex(id)) {
				audioService.playerType = RADIO_PLAYER;
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			
			break;
			
		case 17:
			// can only stop current track if playing this playlist
			if (audioService != null
					&& playlist != null
					&& playlist.matches(audioService.getPlaylist())
					&& playlist.isCurrentIndex(id)) {
				audioService.playerType = RADIO_PLAYER;
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			
			break;
			
		// Resets the stored progress of the track to 0. If it is the current track of this
		// playlist, playback stops first. The list is redrawn only if something changed.
		case 18:
			if (audioService != null && playlist != null) {
				boolean changed = false;
				if (playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(id)) {
					audioService.playerType = RADIO_PLAYER;
					audioService.setAutoPlay(false);
					audioService.stopPlayback();
				
					if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(id),
								0);
					}
					changed = true;
					
				} else if (cacheService != null) {
					cacheService.setProgress(playlist.getUri(id),
							0);
					changed = true;
				}

				if (changed) {
					RecyclerView.Adapter itemList = recyclerView.getAdapter();
					if (itemList != null) {
						itemList.notifyDataSetChanged();
					}
				}
			}
			
			break;
			
		// Deletes the cached copy through the bound service, or through a DELETE intent to
		// AudioCacheService when not bound.
		case 19:
			if (playlist != null) {
				AudioItem track = playlist.getItem(id);
				if (track != null) {
					if (cacheService == null) {
						Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
						startService(deleteIntent);
					} else {
						cacheService.delete(track.uri);
					}
				}
			}

			break;

		default:
			return super.onContextItemSelected(item);
		}

		// Every group handled above returns true, even when its guards skipped the action.
		return true;
	}

	/**
	 * Builds the share text from the item's tags. For example, title "T" with album "A" and year
	 * "Y" gives "T (A, Y)". A remote item gets a space and its uri appended. With no title the uri
	 * alone is used, and a null item yields the listening_to string around an empty title.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String trackTitle = "";

		if (item != null) {
			String track = item.title;
			if (track != null && track.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					// Details follow the order album, artist, year, separated by ", ", and the
					// parentheses appear only when at least one of them is non-empty.
					String details = track + " (";
					if (hasAlbum) {
						details += album;
						if (hasArtist) {
							details += ", " + artist;
						}
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasArtist) {
						details += artist;
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasYear) {
						details += year;
					}
					track = details + ")";
				}

				if (item.isRemote()) {
					trackTitle = (track.length() > 0 ? track + " " : track) + item.uri;
				} else {
					trackTitle = track;
				}

			} else {
				// use filename
				String origFilename = item.uri;
				if (origFilename != null && origFilename.length() > 0) {
					trackTitle = item.uri;
				}
			}
		}
		
		return getString(R.string.listening_to, trackTitle);
	}

	private static String getAnalyticsEvent() {
		// Returns "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	public final void onTrackClick(int trackIndex) {
		// Negative indexes from the adapter are ignored.
		if (trackIndex < 0) {
			// do nothing
			return;
		}
		
		playTrack(trackIndex);
		
		getAnalyticsEvent();
		
		getString(R.string.Shoutcastradio_1608869332_4d70883e66_activity_title);
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.title);
				
				// The info entry appears only for a real track; a null item gets the generic menu
				// title instead.
				menu.add(6, index, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (canSetRingtone && hasCellularPhone()) {
				menu.add(1, index, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) {
				menu.add(2, index, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(3, index, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			
			if (canShareTrack) {
				menu.add(4, index, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	// ads

	@Override
	protected final boolean shouldShowAds() {
		// Ads are checked against the fixed theme name "none".
		String currentTheme = "none";
		return adHelper.isEnabled(this, currentTheme);
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608869332_4d70883e66_activity_title);
	}

	@Override
    protected final void applyColors(int primaryColor, int themeResId) {
        // -1 leaves the controls background unchanged. themeResId is passed on as the color
        // argument, where -1 makes applyThemeColors resolve a color from the toolbar theme.
        if (primaryColor != -1) {
            controlsBackgroundColor = primaryColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(themeResId);
    }

	/**
	 * With -1 the color comes from the toolbar theme attribute, and if that attribute is absent
	 * primaryColor keeps its previous value. accentColor starts as primaryColor and is replaced by
	 * the themed default when a toolbar theme exists. The result tints the play, pause and stop
	 * icons and the title and time text.
	 */
	private void applyThemeColors(int color) {
		if (color == -1) {
			int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				primaryColor = color;
			}
		} else {
			primaryColor = color;
		}
		accentColor = primaryColor;
		int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
		}

		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(primaryColor);
		}
		TextView timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(primaryColor);
		}
		ImageView stopView = (ImageView) findViewById(R.id.stop);
		if (stopView != null) {
			stopView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		final int id = v.getId();
		
		// Play hands the playlist to the service and starts at the current index, or 0 with no
		// playlist, then starts the service with the PLAY action.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = RADIO_PLAYER;
	
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", RADIO_PLAYER);

				startService(intent);
				
				getAnalyticsEvent();
				
				getString(R.string.Shoutcastradio_1608869332_4d70883e66_activity_title);
			}

		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}

		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}

		} else if (id == R.id.prev) {
			// While this playlist is on the service, previous and next go through the service;
			// otherwise only the local current index moves and the list is redrawn, without
			// starting playback.
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.previous();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}

		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}

		} else if (id == R.id.indicator_shuffle) {
			String message;
			// Toggles between SEQUENTIAL and SHUFFLE starting from getPlaylistMode, so any mode
			// other than SEQUENTIAL switches to SEQUENTIAL.
			Playlist.ShuffleMode saveShuffleMode = getPlaylistMode();
			if (saveShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				saveShuffleMode = Playlist.ShuffleMode.SHUFFLE;
				
				message = getString(R.string.audio_shuffle_is_on);
			} else {
				saveShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				
				message = getString(R.string.audio_shuffle_is_off);
			}

			setPlaylistMode(saveShuffleMode, message);

		} else if (id == R.id.indicator_repeat) {
			String message;
			// Cycle order is OFF, ONE_TRACK, ALL_TRACKS, then OFF again, from the playlist's mode.
			Playlist.RepeatMode saveRepeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (saveRepeatMode) {
				case OFF:
					saveRepeatMode = Playlist.RepeatMode.ONE_TRACK;

					message = getString(R.string.repeating_current_song);
					break;
					
				case ONE_TRACK:
					saveRepeatMode = Playlist.RepeatMode.ALL_TRACKS;

					message = getString(R.string.repeating_all_songs);
					break;
					
				case ALL_TRACKS:
					saveRepeatMode = Playlist.RepeatMode.OFF;

					message = getString(R.string.repeat_is_off);
					break;
					
				default:
					// An unknown repeat mode ends the click without changing anything or showing a
					// toast.
					return;
				}

			
			setRepeatMode(saveRepeatMode, message);
		}
	}

	/**
	 * Updates this playlist, the service's playlist object and the PLAYLIST_MODE preference, so
	 * the mode survives restarts and is read back through getPlaylistMode. Menu callers pass a
	 * null message, which shows no toast.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode saveShuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = saveShuffleMode;
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = saveShuffleMode;
		}
			
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs
				.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE",
						saveShuffleMode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The service's repeat mode is set through the service call, while the local playlist field is
	 * set directly; REPEAT_MODE is stored in the same shared preferences file.
	 */
	private void setRepeatMode(Playlist.RepeatMode saveRepeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(saveRepeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = saveRepeatMode;
		}
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs
				.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE",
						saveRepeatMode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private Toast toast = null;
	/**
	 * One Toast is created and then reused with new text, so quick toggles update the shown toast
	 * instead of queueing new ones.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * A named preferences file shared by name, unlike the activity-private preferences used for
	 * the list scroll.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences(
				"com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
	}

	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Overwritten by applyThemeColors when a color is passed in or resolved from the theme.
	 */
	private int primaryColor = -536870913;
	private int accentColor = -536870913;

	// audio service
	private AudioService audioService;
	/**
	 * bindRequested stops onStart from binding twice while a bind is in flight; onStop clears both
	 * flags after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	// cache service
	private AudioCacheService cacheService;
	private boolean cacheServiceBound;

	/**
	 * Gate both the context menu entries and their handlers; share is on by default.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;

	private boolean canShareTrack = true;
	private boolean shareMenuVisible = true;


	/**
	 * On connect it refreshes the controls, resumes blinking if the service is paused on this
	 * playlist, and then reconciles the two playlists. An empty service gets this playlist, while
	 * a matching service playlist replaces the local one so that both share one object. Finally it
	 * honours a pending auto play.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName cn, IBinder binder) {
			// The service is read from the binder's serviceRef, so the binder must be a
			// ServiceBinder.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;

			// update ui from service
			refreshPlaybackUi();

			if (audioService != null && isPlayingPlaylist() && audioService.getState()
					== AudioService.PlaybackState.Paused) {
				startTimeBlink();
			}
			
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = RADIO_PLAYER;

					audioService.setAutoPlay(false);
				} else {
					boolean isSamePlaylist = playlist.matches(servicePlaylist);

					// After adoption, index and state changes made by the service are seen
					// directly by this activity and its adapter.
					if (isSamePlaylist) {
						playlist = servicePlaylist;

						audioService.playerType = RADIO_PLAYER;

						audioService.setAutoPlay(false);

						PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView
								.getAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.setPlaylist(servicePlaylist);
						}
					}
				}
				
				// A track requested by the launching intent plays only if the service is stopped,
				// or paused on another playlist; the request is cleared either way, so it runs at
				// most once.
				if (autoPlayTrack >= 0) {
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
						playTrack(autoPlayTrack);
					}
					
					autoPlayTrack = -1;
					pendingPlaylistLoad = false;
				} else if (pendingPlaylistLoad) {
					playTrack(0);
					
					pendingPlaylistLoad = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; audioService keeps its reference until onDestroy.
			serviceBound = false;
		}

	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName cn, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef
				.get();
			cacheServiceBound = true;

			// Selects the shared cache store and then merges this activity's own cache file into
			// it; the order is fixed, with select first.
			cacheService.select("audio_cache.dat");
			cacheService.mergeFile(cacheFilename);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheServiceBound = false;
			// The loader is dropped along with the connection.
			trackInfoLoader = null;
		}

	};

	/** Toggles the current time view while paused. */
	private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				// timeVisible starts false, so the first tick hides the view and the second shows
				// it, alternating until stopTimeBlink.
				if (timeVisible) {
					timeCurrentView.setVisibility(View.VISIBLE);
				} else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}
				timeVisible = !timeVisible;
			}
		}
	});

	/** Updates the seek bar and current time once a second while playing. */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				// The next run is posted on whichever view exists, the seek bar first, and stops
				// once the service is no longer playing; a position of -1 shows 0:00.
				if (seekBar != null) {
					int seekPos = audioService.getPosition();
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setTimeText(TimeFormatter.format(seekPos));
					} else {
						seekBar.setProgress(seekPos);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					return;
				}
				int seekPos = audioService.getPosition();
				if (seekPos != -1) {
					setTimeText(TimeFormatter.format(seekPos));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};

	/**
	 * When true, the next service connection or list setup plays track 0 if the service is
	 * stopped, or paused on another playlist.
	 */
	private boolean pendingPlaylistLoad;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
        
        setActivityTitle(R.string.Shoutcastradio_1608869332_4d70883e66_activity_title);

		Intent intent;
		
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		// Inflates the radio controls into the stub; View.NO_ID keeps the id that the inflated
		// layout declares instead of assigning a new one.
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View inflatedControls = controlsStub.inflate();
			if (inflatedControls == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}

        if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
    		playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
        	stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }

		// assign the recycler's view & view's properties
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Row changes do not resize the list itself, so layout passes can skip remeasuring the
		// recycler.
		recyclerView.setHasFixedSize(true);

		// assign a layout
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeResId == -1) {
			themeResId = ThemeHelper.getThemeId(this);
		}

        boolean trackInfoForUpdate = false;
        // Restores the dialog and status fields under the same keys onSaveInstanceState writes,
        // including the key spelled LastBad7Html.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means the info fetch was interrupted; it is used below to load
			// the playlist without a maximum age.
			trackInfoForUpdate = pendingTrackInfoItem != null;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        intent = getIntent();
    	if (intent != null) {
    		// -1 means no auto play was requested; setupTrackList or the service connection
    		// consumes it.
    		autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
    		intent.getBooleanExtra("fromNotification", false);
    	}
    	
    	pendingPlaylistLoad = false;
        
        // A load already in progress will report through PlaylistManagerReceiver, so only the
        // flags are computed, and only on a fresh start; an ongoing expansion resumes the spinner.
        if (Shoutcastradio_1608869332_4d70883e66_PlaylistManager.isLoading(this)) {
        	if (savedInstanceState == null) {
                refreshPending = playlistExpandable = Playlist.isExpandable(
                		this,
                		R.array.Shoutcastradio_1608869332_4d70883e66_track_types,
                		R.array.Shoutcastradio_1608869332_4d70883e66_track_files);
        	}
        	
    		if (Shoutcastradio_1608869332_4d70883e66_PlaylistManager.isExpanding(this)) {
    			startRefreshAnimation();
    		}
        } else {
        	// check if playlist file is defined
            playlistExpandable = Playlist.isExpandable(
            		this,
            		R.array.Shoutcastradio_1608869332_4d70883e66_track_types,
            		R.array.Shoutcastradio_1608869332_4d70883e66_track_files);
            if (playlistExpandable) {
        		// load playlist in background
            	refreshPending = true;
            	
            	if (!showingTrackInfo && !trackInfoForUpdate) {
            		// Loads with a maximum age of 24 hours, 24 × 60 × 60 × 1000 = 86,400,000 ms,
            		// unless a track info dialog is open or pending, in which case 0 is passed.
            		loadPlaylist(24 * 60 * 60 * 1000);
            	} else {
            		loadPlaylist(0);
            	}
            } else {
				// A playlist that is not expandable is built synchronously from the track resource
				// arrays, so the list is ready before onCreate returns.
				Playlist.PlaylistExpander playlistExpander =
						new Playlist.PlaylistExpander(this);
				playlistExpander.path = "Shoutcastradio_1608869332_4d70883e66/radio_playlist_104";
				
				playlistExpander = playlistExpander.addTracks(this,
						R.array.Shoutcastradio_1608869332_4d70883e66_track_files,
		        		R.array.Shoutcastradio_1608869332_4d70883e66_track_titles,
		        		R.array.Shoutcastradio_1608869332_4d70883e66_track_descriptions,
		        		R.array.Shoutcastradio_1608869332_4d70883e66_track_types);
				// expand using default settings
				playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;

				playlistExpander.shuffleMode = getPlaylistMode();

				playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
				
				playlistExpander.ownerClassName = getClass().getName();
				playlist = playlistExpander.build();
				
				setupTrackList();
            }
        }
        
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.loadContentAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));

		// Records the screen rotation at creation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// apply the colors
        applyThemeColors(-1);
    }

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	
	@Override
	public final void loadAds() {
		super.loadAds();
		
		AdManager.loadContentAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
    @Override
	public void onStart() {
        // The player type is read again from preferences on every start.
        super.onStart();
        
		// determine the type of player
		playerType = PodcastPreferences.getPlayerType(this);

		// The START intent creates the service if needed, and BIND_AUTO_CREATE keeps it alive
		// while bound; onServiceConnected finishes the setup.
		if (!serviceBound && !bindRequested) {
			// inform service that it should start
			bindRequested = true;
			
			Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", RADIO_PLAYER);
			
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// register broadcast receiver to get status updates
		if (audioServiceReceiver == null) {
			IntentFilter audioIntentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver,
						audioIntentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			// ringtone set receiver
			IntentFilter ringtoneIntentFilter = new IntentFilter(
					"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter
					.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver,
						ringtoneIntentFilter);
			}
		}
		
		// playlist manager receiver
		if (playlistManagerReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter(
					"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction(
					"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction(
					"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction(
					"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction(
					"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager
						.registerReceiver(playlistManagerReceiver,
								playlistIntentFilter);
			}
		}

		// Uses the service reference kept from an earlier bind; on the first start audioService is
		// null and this does nothing.
		refreshPlaybackUi();
    }

    @Override
    public void onResume() {
		super.onResume();
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

    @Override
    protected void onRestart() {
    	super.onRestart();

    	// Only expandable playlists are refreshed on restart.
    	if (!playlistExpandable) {
    		return;
    	}

    	AdManager.refresh();

		PlaylistStatus status = Shoutcastradio_1608869332_4d70883e66_PlaylistManager.readStatus(this);
	
		// An EXPANDED status restarts the expansion, while a SAVED status reloads the saved file
		// with the 24 hour maximum age; any other status does nothing.
		if (status == PlaylistStatus.EXPANDED) {
			// start expand again so user can re-do edits
			startPlaylistExpand();
			
		} else if (status == PlaylistStatus.SAVED) {
			// load saved data, 24 hours
			loadPlaylist(24 * 60 * 60 * 1000);
		}
    }
    
    @Override
	public Object onRetainCustomNonConfigurationInstance() {
    	// Marked during a configuration change; onPause resets the flag.
    	configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);		
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

		// The pending track is saved only while a fetch is waiting, so onCreate can tell an
		// interrupted fetch from none.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read from the live dialog only while it is shown; otherwise the
		// last stored trackInfoScrollY is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

    @Override
    public void onStop() {
    	super.onStop();
        
		// Saves an expandable playlist on stop unless the manager is already saving one.
		if (playlistExpandable) {
			// save again unless the playlist manager is already saving
			if (!Shoutcastradio_1608869332_4d70883e66_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager
					.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager
					.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// null this out so that if we re-start we update the description and
		// duration
		trackTitleView = null;
		seekBar = null;
		
		// The menu item may be gone by the next start, so the spinner is stopped here.
		stopRefreshAnimation();
    }

	@Override
	protected void onUserLeaveHint() {
	}

    @Override
    public void onPause() {
    	super.onPause();
    	
		// The scroll and playback position are saved on every pause, not only when the activity
		// finishes.
		saveListScroll();
		
    	configRetained = false;
    }

    @Override
	public void onDestroy() {
    	// null these out so new activity uses its own
    	if (trackInfoTask != null) {
    		// Cancels a pending info fetch so that its callback cannot open a dialog on a
    		// destroyed activity.
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingTrackInfoItem = null;
    	// Stops the blinker so it does not keep running after the activity is destroyed.
    	timeBlinker.stop();
    	audioService = null;

		super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share item is pinned to the action bar with its icon, or removed entirely when
		// hidden.
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// The refresh item is kept only while a refresh is offered, and its reference is what
		// startRefreshAnimation expands; a spinner requested earlier starts now.
		if (refreshPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.createOptionsMenu(inflater, menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
        // Handle item selection
        switch (item.getItemId()) {
        // Repeat menu items act only with a playlist; the shuffle items set the mode but leave
        // handled false, so the superclass also receives them.
        case R.id.repeat_mode_off:
        	if (playlist != null) {
        		setRepeatMode(Playlist.RepeatMode.OFF, null);
        		
        		handled = true;
        	}
        	
            break;
            
        case R.id.repeat_mode_all:
        	if (playlist != null) {
        		setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        		
        		handled = true;
        	}
        	
            break;
            
        case R.id.repeat_mode_single:
        	if (playlist != null) {
        		setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        		
        		handled = true;
        	}
        	
            break;
            
        case R.id.shuffle_mode_off:
        	setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        	
        	break;
        	
        case R.id.shuffle_mode_on:
        	setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
        	
        	break;
        	
        case R.id.goto_current_track:
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
        	
        	handled = true;
        	
        	break;
          	
        case R.id.stop:
    		if (audioService != null) {
    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    			startService(intent);
    		}

    		handled = true;
    		
    		break;
    		
        // Saves the list position before expanding, because the expanded playlist replaces the
        // adapter's data.
        case R.id.refresh:
        	saveListScroll();

			startPlaylistExpand();
			
			getAnalyticsEvent();
			
			getString(R.string.Shoutcastradio_1608869332_4d70883e66_activity_title);
			
			handled = true;
    		
    		break;
    		
        case R.id.share:
			String trackTitle = "";
			// Shares the service's now-playing text, with the uri appended for remote items;
			// without a track it falls back to the playlist's current item, and finally to the
			// theme name.
			if (audioService != null && audioService.hasTrack()) {
				String nowPlaying = audioService.getNowPlayingText();
				if (nowPlaying != null && nowPlaying.length() > 0
						&& !nowPlaying.equals(getString(R.string.no_track))) {
					trackTitle = getString(R.string.listening_to,
							nowPlaying);
				}

				AudioItem currentTrack = audioService.getCurrentItem();
				if (currentTrack != null && currentTrack.isRemote()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += currentTrack.uri;
				}
			} else if (playlist != null
					&& playlist.getCurrentIndex() != -1) {
				trackTitle = buildNowPlayingText(
						playlist.getCurrentItem());
			}
			if (trackTitle.length() == 0) {
				trackTitle = getString(R.string.listening_to,
						ThemeHelper.getThemeName(this, themeResId));
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
			startActivity(intent);
			
			handled = true;
    		
    		break;

        default:
        	break;
        }

        // Return false if you have not handled the menu item.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        // Cancelling the progress dialog cancels the running info task, and it removes the dialog
        // only when a task existed.
        case DIALOG_GETTING_TRACK_INFO_ID:
            dialog = new ProgressDialog(this);

            ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
		    		if (trackInfoTask != null) {
		    			trackInfoTask.cancel(true);
		    			trackInfoTask = null;
		    			pendingTrackInfoItem = null;
		    			
		    			removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
		    		}
				}
            });

            break;
            
        case DIALOG_TRACK_INFO_ID:
        	// A fresh view is inflated each time the dialog is created; onSaveInstanceState reads
        	// the scroll position from it.
        	trackInfoView = LayoutInflater.from(this).inflate(
        			R.layout.audio_track_info, null);
        	
        	dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// when close button clicked, update as no longer showing
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// when dialog cancelled, update as no longer showing
							showingTrackInfo = false;
						}
					})
					.create();

        	break;
            
        default:
            dialog = super.onCreateDialog(id);
            
            break;
        }
        
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
		// Live streams use StreamInfoTask unless their uri equals lastBadHtml, in which case
		// empty info is shown at once. Assets are read through an AssetFileDescriptor, and other
		// tracks through RemoteInfoTask. Every path ends in showTrackInfo.
		if (id == DIALOG_GETTING_TRACK_INFO_ID) {
    		// A null item, for example one that was not saved across a restart, just removes the
    		// progress dialog.
    		final AudioItem track = pendingTrackInfoItem;
    		if (track != null) {
	        	// check if live streaming
    			if (track.type.isLiveStream()) {
					if (hasNewHtml(track.uri)) {
						// Kept set while the stream task runs, so a restart during the fetch
						// restores and retries it.
						pendingTrackInfoItem = track;

						StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.Listener() {
							@Override
							public void onStreamInfo(StreamInfo info) {
								showTrackInfo(track, info, null, null, null);
							}
						});
						trackInfoTask = task;
						task.execute(new String[]{track.uri});
					} else {
						showTrackInfo(track, StreamInfo.empty(), null, null, null);
					}
					return;
				}

				pendingTrackInfoItem = track;
				TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
					@Override
					public void onTrackInfo(String title, String artist, String album, String year) {
						showTrackInfo(track, StreamInfo.empty(), artist, album, year);
					}
				};

				if (track.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(listener);
					trackInfoTask = task;
					try {
			        	String filename = track.uri;
			        	String folder = playlist != null ? playlist.folder : null;
			        	// The asset path joins the playlist folder and the uri; for example,
			        	// folder "radio" and uri "a.mp3" give "radio/a.mp3", and an empty folder
			        	// uses the uri alone.
			        	String assetPath = folder != null && !"".equals(folder)
								? folder + "/" + filename : filename;
						task.execute(new AssetFileDescriptor[]{getAssets()
								.openFd(assetPath)});
					} catch (IOException e) {
						e.printStackTrace();
		    	        
		    			trackInfoTask = null;
		    			pendingTrackInfoItem = null;
		    			
		    			if (handler != null) {
			    			handler.post(new Runnable() {
								@Override
								public void run() {
									showTrackInfo(track, StreamInfo.empty(), null, null, null);
								}
			    			});
		    			}
					}
					return;
				}

		        RemoteInfoTask task = new RemoteInfoTask(listener);
		        trackInfoTask = task;
		        task.execute(new String[]{track.uri});
	    	} else {
	    		if (handler != null) {
	    			handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
						}
	    			});
	    		}
    		}
        } else if (id == DIALOG_TRACK_INFO_ID) {
			// Each section is shown with its text when the value is non-empty and hidden with its
			// heading and divider otherwise; the title falls back to track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
							trackInfoTitle : getString(R.string.track_has_no_title));
				}
	        	
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        	View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistTextView != null) artistTextView.setVisibility(View.GONE);
				}
	        	
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	        	View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumTextView != null) albumTextView.setVisibility(View.GONE);
				}
	        	
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearTextView != null) yearTextView.setVisibility(View.GONE);
				}
	        	
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
				}
	        	
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has been laid out; it is
							// restored only when the description section is shown.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
				}
			}
    	}
	}

	private boolean hasNewHtml(String uri) {
		
		// False for a null uri or one equal to lastBadHtml; onPrepareDialog then shows empty
		// stream info instead of fetching.
		return uri != null && !uri.equals(lastBadHtml);
	}

	private void updatePlayPauseButtons(boolean show) {
		// The pause button shows only when asked for and this playlist is the one playing; play
		// and pause are always each other's opposite.
		boolean showPause = show && isPlayingPlaylist();
        if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
        }
		if (playButton != null) {
	        if (showPause) {
	        	playButton.setVisibility(View.GONE);
	        } else {
	        	playButton.setVisibility(View.VISIBLE);
	        }
		}
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
		if (pauseButton != null) {
	        if (showPause) {
	        	pauseButton.setVisibility(View.VISIBLE);
	        } else {
	        	pauseButton.setVisibility(View.GONE);
	        }
		}
	}

	private void setTimeText(String currentTimeDisplay) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTimeDisplay);
		}
	}

	private void setTrackTitle(String title) {
		// statusText is saved in onSaveInstanceState and compared with no_track by the receiver,
		// so it is updated even when no title view exists.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    private void setupTrackList() {
    	// Called by the playlist receivers and onCreate, which all set recyclerView first; the
    	// early return guards other orders.
    	if (recyclerView == null) {
    		return;
    	}
    	
		// The adapter is created once and later given the new playlist, so the list keeps its
		// adapter across reloads.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, 
				playlist, R.layout.audio_list_row_shoutcastradio_1608869332_4d70883e66));
		} else {
			// assign the recycler's adapter
			PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}

    	restoreListScroll();

    	// Without a bound service the auto play waits for onServiceConnected, which applies the
    	// same stopped or paused-elsewhere rule.
    	if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					playTrack(autoPlayTrack);
				}
				
				autoPlayTrack = -1;
			} else {
				if (!pendingPlaylistLoad) {
					return;
				}
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					playTrack(0);
				}
			}
			pendingPlaylistLoad = false;
		}
    }

    private void savePlaylist() {
		Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1608869332_4d70883e66_PlaylistManager.class);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", playlistFilename);
		
		// The playlist is handed to the manager through its static current playlist before the
		// SAVE intent starts, so the service saves this list.
		Shoutcastradio_1608869332_4d70883e66_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
    }
    
    private void loadPlaylist(long expansionLimitMs) {
		Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608869332_4d70883e66_PlaylistManager.class);
		
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", playlistFilename);
		// The maximum age goes with the LOAD intent; the result arrives as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED, and the latter starts an expansion.
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", expansionLimitMs);
		
		startService(intent);
    }

	/**
	 * Builds an expander seeded with the current shuffle mode, repeat OFF and this class as owner,
	 * stores it as the manager's current playlist, and passes the track resource ids.
	 * SAVE_AFTER_EXPANDING asks the manager to save the result, which arrives as
	 * PLAYLIST_EXPANDED.
	 */
	private void startPlaylistExpand() {
		Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869332_4d70883e66.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1608869332_4d70883e66_PlaylistManager.class);
		
		// expand using default settings
		Playlist.PlaylistExpander playlistExpander =
				new Playlist.PlaylistExpander(this);
		playlistExpander.path = "Shoutcastradio_1608869332_4d70883e66/radio_playlist_104";

		playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;

		playlistExpander.shuffleMode = getPlaylistMode();
		
		playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
		
		playlistExpander.ownerClassName = getClass().getName();
		Shoutcastradio_1608869332_4d70883e66_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1608869332_4d70883e66_track_files);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1608869332_4d70883e66_track_titles);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1608869332_4d70883e66_track_descriptions);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1608869332_4d70883e66_track_types);

		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", playlistFilename);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		
		startRefreshAnimation();
	}

	/**
	 * Per-activity file names: the playlist file is used for load, save and expand, and the cache
	 * file is merged into the cache store on connect.
	 */
	private final String playlistFilename = "Shoutcastradio_1608869332_4d70883e66_playlist.json";
	private final String cacheFilename = "Shoutcastradio_1608869332_4d70883e66_cache.dat";

	private int displayRotation = -1;

	/**
	 * Track index requested by the launching intent, or -1 when none is pending.
	 */
	private int autoPlayTrack = -1;

	private PlaylistLoader trackInfoLoader;

	/**
	 * Decides whether the playlist goes through the manager service and whether onStop and
	 * onRestart save or refresh it; it survives recreation through the saved state.
	 */
	private boolean playlistExpandable;

	/**
	 * Replaced in onStart with the player type stored in preferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Player type value given to the audio service's playerType field and sent as the PLAYER_TYPE
	 * extra.
	 */
	private static final int RADIO_PLAYER = 3;

	@Override
	public final String[] getActivityClasses() {
		final Resources appResources = getResources();
		// Returns the activity class names from the activity_000_classes string array resource.
		return appResources.getStringArray(R.array.activity_000_classes);
	}
}
