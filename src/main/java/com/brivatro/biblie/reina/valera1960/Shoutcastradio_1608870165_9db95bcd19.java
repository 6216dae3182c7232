/*
 * Shows a list of radio stations and drives playback through a bound AudioService, with downloads
 * handled by AudioCacheService. onCreate inflates the player controls and either builds the
 * playlist directly from resource arrays or asks the PlaylistManager service to load it from a
 * JSON file, falling back to expanding it. PlaylistManagerReceiver installs a loaded or expanded
 * playlist, hands it to the player and fills the RecyclerView. onStart binds the player and
 * registers three local receivers, and onStop saves the playlist, unbinds and unregisters them;
 * player broadcasts update the title, time, seek bar, buttons and the paused-time blink. The track
 * context menu leads to the track info dialogs (ids 2 and 3), a chain of write-settings and
 * storage permission requests for setting a track as a sound, and download actions.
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
 *    This Shoutcastradio_1608870165_9db95bcd19 activity presents
 *    a list of radio stations.
 */
public class Shoutcastradio_1608870165_9db95bcd19 extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{

	// The activity's content ID
	int contentId = -1;
	
	// Activity is showing the track information dialog
	boolean showingTrackInfo;

	// The track info dialog's view
	private View trackInfoView;
	
	// The track info dialog's scroll position
	int trackInfoScrollY;

	/**
	 * Text for the track info dialog. applyTrackInfo fills these, onSaveInstanceState and onCreate
	 * carry them across re-creation, and onPrepareDialog hides any section whose value is null or
	 * empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	// Used for getting stream information
	AudioItem pendingInfoItem;
	/**
	 * The running info request. It is cancelled when the progress dialog is cancelled and in
	 * onDestroy, and showTrackInfo clears it once results arrive.
	 */
	TrackInfoTask infoTask;
	
	// Stream URL for which no new track info request is started
	volatile String lastErrorHtml;

	// The app-specific playlist file name
	private static final String PLAYLIST_JSON_FILE = "Shoutcastradio_1608870165_9db95bcd19_playlist.json";

	// The playlist key handed to the playlist expander
	private static final String PLAYLIST_KEY = "Shoutcastradio_1608870165_9db95bcd19/radio_playlist_131";

	// Global preferences file name and preference keys
	private static final String APP_PREFERENCES = "com.brivatro.biblie.reina.valera1960.AudioActivity";
	/**
	 * Both keys store an enum's name() in the app preferences file, written by setPlaylistMode and
	 * setRepeatMode.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	// The ads helper class manages advertising
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

	// The current playlist
	private Playlist playlist;
	private PlaylistLoader cacheHolder;
	
	// Indicates set ringtone/alarm/notification capabilities
	private boolean ringtoneAllowed = false;
	/**
	 * These flags, like ringtoneAllowed, decide whether onCreateTrackContextMenu adds the matching
	 * entry, and onContextItemSelected checks them again before acting.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	
	// Indicates share capability
	private boolean shareAllowed = true;
	
	// Indicator that Share as a separate menu item is visible
	private boolean shareMenuVisible = true;

	// Receives player broadcasts from AudioService
	private AudioServiceReceiver audioReceiver;
	
	// Receives broadcasts from SetRingtoneService
	private SetRingtoneReceiver ringtoneReceiver;

	// The playlist manager receiver gets notified when the playlist is
	// loaded, saved, or expanded
	private PlaylistManagerReceiver playlistReceiver;

	// The local broadcast manager helps receive app broadcasts
	private LocalBroadcastManager broadcastManager;

	// The actual playlist view
	protected RecyclerView playlistView;
	
	// The playlist layout manager
	protected LinearLayoutManager layoutManager;

	// The refresh menu item
	private MenuItem refreshMenuItem;
	
	// Indicates if the refresh action should be animating
	private boolean refreshAnimating;
	
	// Indicates that the refresh action menu is needed.
	private boolean refreshActionNeeded;
	
	// Indicates that the playlist can be loaded or expanded
	private boolean playlistExpandable;

	// Indicates that the first track should be played once the
	// playlist and the service are ready
	private boolean autoPlayPending;

	// The track to play once the playlist and the service are ready.
	// This is set from onCreate() only.
	private int autoPlayTrack = -1;

	static private boolean firstStart = true;

	// Indicates that the activity is being re-created due to a configuration change
	private boolean retainingInstance;

	// The cache service that caches remote audio items
	private AudioCacheService audioCacheService;

	// Indicator that the cache service is bound
	private boolean cacheBound;

	// Background color for the layout that hosts the
	// media controls and track timeline
	private int backgroundColor;

	/**
	 * Rotation of the default display, read once in onCreate; it stays -1 if no display was
	 * returned.
	 */
	private int displayRotation = -1;

	// The handler posts UI work for the track info dialogs
	private final Handler handler = new Handler();

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	// The source of the status text displayed
	private String statusText;

	/**
	 * The sound type (1 ringtone, 2 notification, 3 alarm) and track waiting on a permission
	 * answer. They must outlive the system settings screen and the permission prompt, and every
	 * exit path resets both to -1, which means nothing is pending.
	 */
	private int pendingSoundType = -1;
	private int pendingTrackIndex = -1;

	// The main view's track title
	private TextView trackTitleView;
	
	// The main view's seek bar
	private SeekBar seekBar;
	
	// The main current time display
	private TextView timeView;

	/**
	 * Looked up lazily with findViewById, so each use re-checks for null before touching them.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * A single Toast that showToast creates on first use and then updates with setText for every
	 * later message.
	 */
	private Toast toast = null;

	/**
	 * audioService is set by audioConnection and cleared in onDestroy. serviceBindRequested stops
	 * onStart from calling bindService a second time while a bind is still waiting for its
	 * callback. onStop resets both flags after unbinding.
	 */
	private AudioService audioService;
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	/**
	 * Flipped by the blinkTimer runnable on each tick to alternate the time view between visible
	 * and invisible.
	 */
	private boolean blinkVisible = false;

	// Colors for the playback controls and their text
	private int primaryColor = 0xdfffffff;
	private int accentColor = 0xdfffffff;

	/**
	 * A cache sync task; onStop cancels it and drops the reference.
	 */
	private PlaybackCacheTask cacheSyncTask;

	/**
	 * Routes the player buttons by view id. Play, pause and stop need a bound service; previous
	 * and next fall back to moving the local playlist cursor when the service is not playing this
	 * playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		int id = v.getId();
		// Hands this playlist to the service before starting it with the PLAY action. The start
		// index is the playlist's current index, or 0 when no playlist has arrived yet.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);

				startService(intent);
				analyticsEventName();
				getString(R.string.Shoutcastradio_1608870165_9db95bcd19_activity_title);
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
			// When the service plays this playlist, the service moves to the previous track.
			// Otherwise only the local cursor moves, and the list is redrawn so the current-row
			// highlight follows it.
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			// Same split as previous, with the local move marked MANUAL for the playlist's advance
			// logic.
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			// Any mode other than SEQUENTIAL counts as on, so a tap switches it to SEQUENTIAL.
			Playlist.ShuffleMode shuffleMode = getPlaylistMode();
			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			// Off => Play One => Play All => Off
			Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			// With no playlist yet the cycle starts from OFF, so the first tap selects ONE_TRACK.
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
	 * Negative positions are ignored. Any other position starts that track through playTrack.
	 */
	@Override
	public final void onTrackClick(int position) {
		if (position >= 0) {
			playTrack(position);
			analyticsEventName();
			getString(R.string.Shoutcastradio_1608870165_9db95bcd19_activity_title);
		}
	}

	/**
	 * Each item's id carries the track index and its group id names the action (6 info, 1
	 * ringtone, 2 notification, 3 alarm, 4 share); onContextItemSelected reads both back. Nothing
	 * is added for an invalid index or a missing playlist.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony, since setTrackAsSound refuses ringtones on
			// devices without a phone.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public final String[] getActivityClasses() {
		Resources resources = getResources();
		return resources.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608870165_9db95bcd19_activity_title);
	}

	/**
	 * Delegates to the static AdHelper shared by every instance, using the key "none".
	 */
	@Override
	protected final boolean shouldShowAds() {
		return adHelper.isEnabled(this, "none");
	}

	/**
	 * newThemeRes is applied directly as the control bar's background color; -1 leaves the
	 * background as it is. The theme color always goes on to applyThemeColors.
	 */
	@Override
	protected final void applyColors(int newThemeRes, int newThemeColor) {
		if (newThemeRes != -1) {
			backgroundColor = newThemeRes;
			LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlLayout != null) {
				controlLayout.setBackgroundColor(backgroundColor);
			}
		}

		applyThemeColors(newThemeColor);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
	 * the permission is now granted and a request is pending, the flow continues to the storage
	 * permission step; otherwise the pending request is dropped. The superclass sees every result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the system's write settings screen
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingSoundType != -1 && pendingTrackIndex != -1) {
					requestStoragePermissionThenSet(pendingSoundType, pendingTrackIndex);
				}
			} else {
				pendingSoundType = -1;
				pendingTrackIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The item id is the track index that onCreateTrackContextMenu stored, and the group id
	 * chooses the action. Handled groups return true even when their preconditions fail and
	 * nothing happens.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int position = menuItem.getItemId();
		if (position != -1) {
			int groupId = menuItem.getGroupId();
			switch (groupId) {
				case 6: // View track info
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							pendingInfoItem = item;
							showDialog(3);
						}
					}
					break;
				// Setting a sound takes two permissions in turn: write settings first, through the
				// system screen if it is missing, then external storage. The values 1, 2 and 3
				// travel on as the pending sound type and as the permission request code.
				case 1: // Set as ringtone
					if (ringtoneAllowed) {
						if (canWriteSettings()) {
							requestStoragePermissionThenSet(1, position);
						} else {
							requestWriteSettingsPermission(1, position);
						}
					}
					break;
				case 2: // Set as notification sound
					if (notificationAllowed) {
						if (canWriteSettings()) {
							requestStoragePermissionThenSet(2, position);
						} else {
							requestWriteSettingsPermission(2, position);
						}
					}
					break;
				case 3: // Set as alarm sound
					if (alarmAllowed) {
						if (canWriteSettings()) {
							requestStoragePermissionThenSet(3, position);
						} else {
							requestWriteSettingsPermission(3, position);
						}
					}
					break;
				// Shares the track's description as plain text. When describeTrack returns an
				// empty string, the text falls back to the listening-to string with the theme name
				// for contentId.
				case 4: // Share
					if (shareAllowed) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem item = playlist.getItem(position);
							if (item != null) {
								// Get a description of the track for use in the shared text
								String shareMessage = describeTrack(item);
								if (shareMessage.length() == 0) {
									shareMessage = getString(R.string.listening_to, ThemeHelper.getThemeName(this, contentId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Downloads a non-live, cacheable track and plays it once it is stored. The PLAY
				// intent for AudioService carries the track index, playlist id, manager action
				// prefix and title. A second pending intent lets the playlist be reloaded from the
				// JSON file.
				case 11: // Download and play
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
							// Each PendingIntent gets its own code from RequestCodes.next(), so
							// the play intent and the load intent are not treated as the same
							// PendingIntent and neither overwrites the other.
							final int pendingIntentRequestCode = RequestCodes.next();
							Playlist pl = playlist;
							String title = item.title;
							Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
							if (pl != null) {
								intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", pl.id);
							}
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
							}
							Intent loadPlaylist = Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.createLoadIntent(this, PLAYLIST_JSON_FILE);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadPlaylist, 0));
							PendingIntent cachePendingIntent = PendingIntent.getService(this, pendingIntentRequestCode, intent, 0);
							if (cachePendingIntent != null) {
								// With the cache service bound, the request goes straight to it.
								// Otherwise a DOWNLOAD intent starts the cache service with the
								// URI, AUTOPLAY true and the play intent as the autoplay intent.
								if (audioCacheService != null) {
									audioCacheService.requestDownload(item.uri, false, true, cachePendingIntent);
								} else {
									Intent downloadIntent = new Intent(
										"com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
									downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
									downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", cachePendingIntent);
									startService(downloadIntent);
								}
								analyticsEventName();
								getString(R.string.Shoutcastradio_1608870165_9db95bcd19_activity_title);
							} else {
								Toast.makeText(
									this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				// Queues a download without autoplay. It uses the bound cache service when
				// available, or a DOWNLOAD intent with AUTOPLAY false when not.
				case 12: // Queue for download
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
							if (audioCacheService == null) {
								Intent queueIntent = new Intent(
									"com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
								queueIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
								queueIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
								startService(queueIntent);
							} else {
								audioCacheService.download(item.uri);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; without it the selection does nothing.
				case 13: // Cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							audioCacheService.cancelDownload(item.uri);
						}
					}
					break;
				case 14:
				case 15: // Play
					playTrack(position);
					analyticsEventName();
					getString(R.string.Shoutcastradio_1608870165_9db95bcd19_activity_title);
					break;
				// Pause and stop act only on the track the service is currently playing from this
				// playlist, so they cannot touch playback started from another list.
				case 16: // Pause
					if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 17: // Stop
					if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				// Resets a track's cache progress to 0. If that track is the one playing here,
				// playback is stopped first. With no bound cache service, a track that is not
				// playing is left as it is and the list is not redrawn.
				case 18: // Release storage
					if (audioService != null && playlist != null) {
						boolean refreshPlaylistView = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stopPlayback();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							refreshPlaylistView = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							refreshPlaylistView = true;
						}
						if (refreshPlaylistView) {
							RecyclerView.Adapter a = playlistView.getAdapter();
							if (a != null) {
								a.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached file through the bound cache service, or through a DELETE
				// intent when the service is not bound.
				case 19: // Delete cached file
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							if (audioCacheService == null) {
								Intent deleteIntent = new Intent(
									"com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
								deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", item.uri);
								startService(deleteIntent);
							} else {
								audioCacheService.delete(item.uri);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(menuItem);
			}
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Sets up the views before the playlist, because populatePlaylistView needs playlistView and
	 * layoutManager. It then restores saved state, reads the autoplay extra and starts or awaits
	 * the playlist. Theme colors come last so they reach the freshly inflated controls.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1608870165_9db95bcd19_activity_title);

		// Inflate the player layout
		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		// The control layout is inflated into the music_controls stub; if inflation returns null,
		// the stub is hidden.
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated root keeps the id from its own layout.
			playerStub.setInflatedId(View.NO_ID);
			if (playerStub.inflate() == null) {
				playerStub.setVisibility(View.GONE);
			}
		}

		// The null checks keep any button that is already set and attach this activity as the
		// click listener.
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

		// playlistView is used without a null check here, so the layout must contain the recycler
		// view.
		playlistView = (RecyclerView) findViewById(R.id.recycler);
		playlistView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		playlistView.setLayoutManager(layoutManager);

		if (contentId == -1) {
			contentId = ThemeHelper.getThemeId(this);
		}

		boolean isTrackInfoAvailable = false;
		// These keys match the ones written in onSaveInstanceState. isTrackInfoAvailable becomes
		// true if the info dialog was open or an info request was still pending.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			isTrackInfoAvailable = showingTrackInfo;
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");

			pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			isTrackInfoAvailable |= pendingInfoItem != null;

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

			refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// A track to play as soon as the service and playlist are ready
		if (intent != null) {
			// -1 means no track was requested. populatePlaylistView or the service connection
			// consumes the value once, whichever finds both the playlist and the service ready.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// Load or expand the playlist
		if (!Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.isLoadingOrExpanding(this)) {
			// Runs only when the manager is not already loading or expanding. Otherwise its
			// broadcast will deliver the playlist, and starting a second job is avoided.
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608870165_9db95bcd19_track_types, R.array.Shoutcastradio_1608870165_9db95bcd19_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;

				// Load the playlist from the local JSON file; a saved playlist may be
				// up to 24 hours old unless track info is being restored
				long ms = (!showingTrackInfo && !isTrackInfoAvailable) ? 86400000L : 0L;
				// The age is 86400000 ms (24 × 60 × 60 × 1000, one day) on a normal start, and 0
				// when the info dialog flag or a pending info item was restored.
				loadPlaylist(ms);
			} else {
				// Create the playlist from resources
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// A non-expandable playlist is built synchronously from the four resource arrays
				// and shown at once, without going through the manager service.
				expander.path = PLAYLIST_KEY;
				Playlist.PlaylistExpander resourceExpander = expander.addTracks(
					this,
					R.array.Shoutcastradio_1608870165_9db95bcd19_track_files,
					R.array.Shoutcastradio_1608870165_9db95bcd19_track_titles,
					R.array.Shoutcastradio_1608870165_9db95bcd19_track_descriptions,
					R.array.Shoutcastradio_1608870165_9db95bcd19_track_types
				);
				// Same settings expandPlaylist gives the manager: automatic expansion, the current
				// shuffle mode, repeat off, and this class as owner.
				resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				resourceExpander.shuffleMode = getPlaylistMode();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.ownerClassName = this.getClass().getName();
				playlist = resourceExpander.build();

				populatePlaylistView();
			}
		} else {
			// Only on a fresh start are the flags worked out again; after re-creation the values
			// restored from the bundle stay.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608870165_9db95bcd19_track_types, R.array.Shoutcastradio_1608870165_9db95bcd19_track_files);
				refreshActionNeeded = playlistExpandable;
			}

			// Shows the refresh animation while an expansion started earlier is still running, so
			// the busy state is visible again after re-creation.
			if (Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}
		
		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Show ads
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Keep track of current orientation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 makes applyThemeColors take the primary color from the toolbar theme.
		applyThemeColors(-1);
	}

	/**
	 * Dialog 2 shows the track details and dialog 3 is an indeterminate progress dialog shown
	 * during an info request. Leaving dialog 2 by OK or by cancel clears showingTrackInfo, so it
	 * is not restored.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 2:
				{
					LayoutInflater factory = LayoutInflater.from(this);
					// Kept in a field because onPrepareDialog fills it and onSaveInstanceState
					// reads its scroll position.
					trackInfoView = factory.inflate(R.layout.audio_track_info, null);
					dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface di) {
								showingTrackInfo = false;
							}
						})
						.create();
				}
				break;
			case 3:
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					// Cancelling the progress dialog stops the request and removes dialog 3, so
					// the next showDialog(3) builds it again. This happens only if a task is
					// running.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Stop asynchronous information request and reset pending info item
							if (infoTask != null) {
								infoTask.cancel(true);
								infoTask = null;
								pendingInfoItem = null;
								removeDialog(3);
							}
						}
					});
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share item is pinned to the action bar, or removed when shareMenuVisible is false. The
	 * refresh item is kept only when the playlist can be expanded.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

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

		// If an animation was asked for before the menu existed, refreshAnimating is still true,
		// and startRefreshAnimation now finds the item, expands it and clears the flag.
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshAnimating) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Cancels the info task and stops the blink timer so neither calls back into a destroyed
	 * activity.
	 */
	@Override
	public void onDestroy() {
		// Stop asynchronous information request and reset pending info item
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		blinkTimer.stop();
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isConsumed = false;

		int id = item.getItemId();
		// Always shows the no-current-track message and counts as handled.
		if (id == R.id.goto_current_track) {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			isConsumed = true;
		} else if (id == R.id.refresh) {
			// The scroll position is saved before expanding so the rebuilt list can return to it
			// through restoreListScroll.
			saveListState();
			expandPlaylist();
			analyticsEventName();
			getString(R.string.Shoutcastradio_1608870165_9db95bcd19_activity_title);
			isConsumed = true;
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, null);
				isConsumed = true;
			}
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(repeatMode, null);
				isConsumed = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				isConsumed = true;
			}
		} else if (id == R.id.share) {
			String shareMessage = "";
			
			// Use the now playing text or the description of the current track
			if (audioService != null && audioService.hasTrack()) {
				// The now-playing text is used unless it is empty or the no-track placeholder. For
				// a live stream the URI is appended; for example, text T on stream U becomes the
				// listening-to string for T, a space, then U.
				String text = audioService.getNowPlayingText();
				if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
					shareMessage = getString(R.string.listening_to, text);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.type.isLiveStream()) {
					if (shareMessage.length() > 0) {
						shareMessage += " ";
					}
					shareMessage += currentItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				// Without a service track, the playlist's current item is described; an index of
				// -1 skips this and leads to the theme-name fallback.
				AudioItem currentItem = playlist.getCurrentItem();
				shareMessage = describeTrack(currentItem);
			}
			if (shareMessage.length() == 0) {
				shareMessage = getString(R.string.listening_to, ThemeHelper.getThemeName(this, contentId));
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");  
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);  
			startActivity(shareIntent);
			isConsumed = true;
		} else if (id == R.id.shuffle_mode_off) {
			// The two shuffle items leave isConsumed false, so the return value comes from the
			// superclass.
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			setPlaylistMode(shuffleMode, null);
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			isConsumed = true;
		}

		return isConsumed || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list scroll, playback state and current track to this activity's preferences each
	 * time the activity leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields. Dialog 3 is where the info request actually
	 * starts, so every showDialog(3) launches a request for pendingInfoItem.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					tv.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each optional section (artist, album, year, shoutcast, description) has a
				// heading, a divider and a text view, shown together when the value is non-empty
				// and hidden together otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the new text has been laid
							// out; scrolling earlier would be clamped to the old content height.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = pendingInfoItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					// Don't query the stream URL again that is remembered in lastErrorHtml
					if (isNewErrorHtml(item.uri)) {
						// The track info dialog is shown when the information is available.
						// The user can cancel the request.
						pendingInfoItem = item;
						// A live stream whose URI differs from lastErrorHtml is queried over the
						// network. A URI equal to it skips the query and shows the dialog with
						// empty stream info.
						StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
							@Override
							public void onStreamInfo(StreamInfo streamInfo) {
								showTrackInfo(item, streamInfo, null, null, null);
							}
						};
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						infoTask = streamTask;
						streamTask.execute(new String[]{item.uri});
					}
					else {
						showTrackInfo(item, StreamInfo.empty(), null, null, null);
					}
				} else {
					// The track info dialog is shown when the information is available.
					// The user can cancel the request.
					pendingInfoItem = item;
					TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
						@Override
						public void onTrackInfo(String title, String artist, String album, String year) {
							showTrackInfo(item, StreamInfo.empty(), artist, album, year);
						}
					};
					// Asset tracks are read from an AssetFileDescriptor. The path is the playlist
					// folder joined with the URI, for example folder "radio" and URI "a.mp3" give
					// "radio/a.mp3"; a null or empty folder uses the URI alone.
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						infoTask = assetTask;
						try {
							String uri = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						}
						catch (IOException ioe) {
							// If the asset cannot be opened, the request state is cleared and the
							// dialog is shown with only the item's own title and description.
							ioe.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										showTrackInfo(item, StreamInfo.empty(), null, null, null);
									}
								});
							}
						}
					} else {
						// Any other non-stream item is read remotely from its URI.
						RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
						infoTask = remoteTask;
						remoteTask.execute(new String[]{item.uri});
					}
				}
			} else {
				// With nothing to query, removing dialog 3 is posted to the handler so it runs
				// after onPrepareDialog returns.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
						}
					});
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request codes are the sound types 1, 2 and 3 that requestStoragePermissionThenSet passed
	 * to requestPermissions. A grant maps each to its RingtoneManager type for the pending track.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults) {

		switch (requestCode) {
			case 1:
				{
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
					}
				}
				break;
			case 2:
				{
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
				}
				break;
			case 3:
				{
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
					}
				}
				break;
			default:
				// Don't know what the permission is for; let the superclass handle it
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Pending values are cleared after every result, including denial and unknown codes, so a
		// stale request cannot be applied later.
		pendingSoundType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Coming back from the background, an expandable playlist is refreshed according to the
	 * manager's stored status: EXPANDED triggers a new expansion, SAVED reloads the file with a
	 * one-day age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);	// 24 hours
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastErrorHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

		outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Read on each start, so a preference changed elsewhere applies when the screen returns.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// BIND_AUTO_CREATE creates AudioService if needed. audioConnection sets serviceBound when
		// the binding arrives.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, which avoids double
		// registration; onStop unregisters each one and sets it back to null.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Does nothing until the service is bound and playing this playlist; audioConnection calls
		// it again after binding.
		refreshPlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The playlist is not saved while the manager is saving or expanding, since that job
		// writes the file itself.
		if (playlistExpandable && !Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.isSavingOrExpanding(this)) {
			// Save the playlist's current state
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Both bind flags are reset here, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Remove references to transient GUI elements
		trackTitleView = null;
		// These views are dropped and found again by the setters, and a null trackTitleView makes
		// refreshPlaybackUi reload the now-playing title.
		seekBar = null;

		// Reset the refresh (action) menu user interface
		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint() {}

	/**
	 * Lowercases "Radio" and adds a suffix, giving "radio_event".
	 */
	private static String analyticsEventName() {
		String screenName = "Radio";
		return screenName.toLowerCase() + "_event";
	}

	/**
	 * Repeat mode given to every playlist that PlaylistManagerReceiver installs.
	 */
	private static Playlist.RepeatMode defaultRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	// Hands the given playlist to the audio service, keeping the service's
	// current track selected in it
	private void applyCurrentPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist pl = audioService.getPlaylist();
			if (pl != null) {
				Playlist.prepare();
				// If the service already holds exactly this activity's playlist, only the playback
				// state is copied. A playlist that does not match the service's is not handed over
				// at all.
				if (!pl.isIdentical(this.playlist)) {
					if (!pl.matches(playlist)) {
						return;
					}
					int index = pl.getCurrentIndex();
					// The service's index can point at another item after a reload. In that case
					// the service's current item is looked up in the new playlist, by item first
					// and then by URI; for example, index 2 in the service but the item now at 4
					// gives index 4, and -1 leaves the current index unchanged.
					if (index == -1 || !AudioItem.areSame(pl.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
		}
	}

	private void applyThemeColors(int themeColor) {
		// Without a given color, derive it from the toolbar theme
		if (themeColor == -1) {
			// For -1, the primary color comes from the toolbar theme attribute. If the theme has
			// none, the previous primaryColor stays.
			int toolbarThemeRes = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (toolbarThemeRes != 0) {
				Context toolbarThemeColor = ThemeUtils.getThemedContext(this, toolbarThemeRes);
				primaryColor = ThemeUtils.getColor(toolbarThemeColor);
			}
		} else {
			primaryColor = themeColor;
		}
		// The accent starts equal to the primary color and takes the toolbar theme's accent only
		// when the theme defines a toolbar theme that has one.
		accentColor = primaryColor;

		// The accent falls back to the primary color when the toolbar theme has no accent. The
		// primary color tints the play, pause and stop icons and colors the title and time text.
		int toolbarThemeRes = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
		if (toolbarThemeRes != 0) {
			Context toolbarThemeColor = ThemeUtils.getThemedContext(this, toolbarThemeRes);
			accentColor = ThemeUtils.getColorOrDefault(toolbarThemeColor, primaryColor);
		}

		ImageView imageButton = (ImageView) findViewById(R.id.play);
		if (imageButton != null) {
			imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageButton = (ImageView) findViewById(R.id.pause);
		if (imageButton != null) {
			imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView artistLabel = (TextView) findViewById(R.id.track_title);
		if (artistLabel != null) {
			artistLabel.setTextColor(primaryColor);
		}

		artistLabel = (TextView) findViewById(R.id.time_current);
		if (artistLabel != null) {
			artistLabel.setTextColor(primaryColor);
		}

		imageButton = (ImageView) findViewById(R.id.stop);
		if (imageButton != null) {
			imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Before Android M (API 23) there is no runtime check for writing system settings, so it
	 * counts as allowed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}

		return true;
	}

	/**
	 * Builds "title (album, artist, year)" from the parts present. For example, title T, album A
	 * and year Y give "T (A, Y)", and title T alone gives "T". Live streams get " " and the URI
	 * appended. With no title the URI alone is used. The result is wrapped in the listening-to
	 * string.
	 */
	private String describeTrack(AudioItem item) {
		String shareMessage = "";

		if (item != null) {
			String trackTitle = item.title;
			if (trackTitle != null && trackTitle.length() > 0) {
				String trackAlbum = item.album;
				String trackArtist = item.artist;
				String trackYear = item.year;

				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasYear = trackYear != null && trackYear.length() > 0;

				String description = trackTitle;
				if (hasAlbum || hasArtist || hasYear) {
					description = trackTitle + " (";
					if (hasAlbum) {
						description += trackAlbum;
						if (hasArtist) {
							description += ", " + trackArtist;
						}
						if (hasYear) {
							description += ", " + trackYear;
						}
					} else if (hasArtist) {
						description += trackArtist;
						if (hasYear) {
							description += ", " + trackYear;
						}
					} else if (hasYear) {
						description += trackYear;
					}
					description += ")";
				}

				if (item.type.isLiveStream()) {
					shareMessage = (description.length() > 0 ? description + " " : description) + item.uri;
				} else {
					shareMessage = description;
				}
			} else {
				String address = item.uri;
				if (address != null && address.length() > 0) {
					shareMessage = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, shareMessage);
	}

	/**
	 * The expander's playlist becomes the manager's current playlist before the EXPAND action
	 * starts. The manager expands from the four resource arrays, saves to the JSON file, and
	 * reports PLAYLIST_EXPANDED or an error; either one stops the refresh animation.
	 */
	private void expandPlaylist() {
		// Expand and save the playlist asynchronously via the PlaylistManager service
		Intent intent = new Intent(
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = PLAYLIST_KEY;
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = this.getClass().getName();
		Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608870165_9db95bcd19_track_files);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608870165_9db95bcd19_track_titles);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608870165_9db95bcd19_track_descriptions);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608870165_9db95bcd19_track_types);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILE);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		// startService goes out before the animation starts, so a missing refresh item only leaves
		// refreshAnimating set for onCreateOptionsMenu to use.
		startService(intent);

		startRefreshAnimation();
	}

	/**
	 * Shared with the other audio screens through a fixed file name, unlike getPreferences, which
	 * is private to this activity.
	 */
	private SharedPreferences getAppPreferences() {
		return getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	// The configured shuffle mode; the fallbacks only apply when none is configured
	private Playlist.ShuffleMode getPlaylistMode() {
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			// The mode comes from this playlist first, then the service's mode, then SEQUENTIAL
			// when neither exists.
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE rules it out.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return  tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean isCachedOnDisk(String path) {
		// Resolves the cache file name through the bound cache service and checks the file exists.
		// It returns false when unbound or when the name is null or empty.
		if (audioCacheService != null && path != null && path.length() > 0) {
			File file = new File(audioCacheService.getPath(path));
			return file.exists();
		}
		return false;
	}

	private boolean isNewErrorHtml(String htmlKey) {
		// A null key is never new. Otherwise any key that differs from lastErrorHtml is new.
		return htmlKey != null && !htmlKey.equals(lastErrorHtml);
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Load the existing playlist asynchronously via the PlaylistManager service
		Intent intent = new Intent(
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.action.LOAD",
			null,
			this,
			Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.class);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILE);
		// The manager receives the maximum age of the saved file in milliseconds and replies with
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the second leads to expandPlaylist.
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void populatePlaylistView() {
		if (playlistView == null) {
			return;
		}

		// The adapter is created once and reused afterwards with the new playlist, so the view
		// keeps its state across reloads.
		if (playlistView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608870165_9db95bcd19);
			playlistView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListScroll();

		// Autoplay waits for both the playlist and the service. If the service is not bound yet,
		// audioConnection performs it on connection.
		if (playlist == null || audioService == null) {
			return;
		}

		// Playback is started only when the player is stopped, or paused on another playlist.
		// Paused on this same playlist leaves the paused track alone. autoPlayTrack is consumed
		// either way, so it runs at most once.
		if (autoPlayTrack >= 0) {
			// Determine if the playlist in audioService is the same as the new playlist
			boolean playlistsAreSame = playlist.matches(audioService.getPlaylist());

			// Only autoplay when the player is stopped, or paused on another playlist
			if (audioService.isStopped() || (audioService.isPaused() && !playlistsAreSame)) {
				playTrack(autoPlayTrack);
			}
			autoPlayTrack = -1;
			autoPlayPending = false;
		} else if (autoPlayPending) {
			// Determine if the playlist in audioService is the same as the new playlist
			boolean playlistsAreSame = playlist.matches(audioService.getPlaylist());

			// Only autoplay when the player is stopped, or paused on another playlist
			if (audioService.isStopped() || (audioService.isPaused() && !playlistsAreSame)) {
				playTrack(0);
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Moves the playlist cursor, then starts the service on the index taken from the adapter.
	 * Nothing plays unless the adapter returns an item and the service is bound.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);

			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);

			startService(intent);

			// Clearing trackTitleView makes refreshPlaybackUi read the new now-playing title.
			trackTitleView = null;
			// If the binding has dropped, the same intent is used to bind again, and the
			// connection callback refreshes the UI.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	private void refreshPlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					String titleText = audioService.getNowPlayingText();
					setTrackTitle(titleText);
				}
				// A position of -1 means none is known and shows "0:00".
				int pos = audioService.getPosition();
				String timeText = pos != -1 ? TimeFormatter.format(pos) : "0:00";
				setTimeText(timeText);

				// progressTicker reschedules itself every second while playing, so starting it
				// once here keeps the time moving.
				if (audioService.isPlaying() && timeView != null) {
					timeView.postDelayed(progressTicker, 1000);
				}
			} else {
				String timeText = "0:00";
				setTimeText(timeText);
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Stores the request before any dialog or prompt, because the answer arrives in a later
	 * callback. The sound type doubles as the permission request code that
	 * onRequestPermissionsResult switches on.
	 */
	private void requestStoragePermissionThenSet(int soundType, int trackIndex) {
		this.pendingSoundType = soundType;
		this.pendingTrackIndex = trackIndex;

		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED) {

			// Explain why the permission is needed when the system asks for it
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// When the system suggests a rationale, a yes/no dialog explains it first. Yes
				// requests the permission with pendingSoundType as the code; no or cancel drops
				// the request.
				showConfirmDialog(
					getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case Dialog.BUTTON_POSITIVE:
									// Requesting the permission will trigger onRequestPermissionsResult()
									ActivityCompat.requestPermissions(
										Shoutcastradio_1608870165_9db95bcd19.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingSoundType);
									break;
								case Dialog.BUTTON_NEGATIVE:
								default:
									// Don't change the sound
									pendingSoundType = -1;
									pendingTrackIndex = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Don't change the sound
							pendingSoundType = -1;
							pendingTrackIndex = -1;
						}
					}
				);
			} else {
				// Requesting the permission will trigger onRequestPermissionsResult()
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, soundType);
			}

		} else {
			// Permission has already been granted
			switch (soundType) {
				case 1:
					setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			// Permission was already held, so the sound is set at once and the request is cleared.
			pendingSoundType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Stores the request, then asks whether to open the system write-settings screen for this
	 * package. The result returns to onActivityResult under code 50.
	 */
	private void requestWriteSettingsPermission(final int soundType, final int trackIndex) {
		this.pendingSoundType = soundType;
		this.pendingTrackIndex = trackIndex;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case Dialog.BUTTON_POSITIVE:
							// Let the user allow changing the system settings
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
							startActivityForResult(intent, 50);
							break;
						case Dialog.BUTTON_NEGATIVE:
						default:
							// Don't change the sound
							pendingSoundType = -1;
							pendingTrackIndex = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Don't change the sound
					pendingSoundType = -1;
					pendingTrackIndex = -1;
				}
			}
		);
	}

	private void restoreListScroll() {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			// Reads the position that saveListState wrote, defaulting to the top row.
			int index = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Sets the seek bar to 0 and the time to "0:00" when the player stops.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		String timeText = "0:00";
		setTimeText(timeText);
	}

	// Saves the current playlist via the PlaylistManager service
	private void savePlaylist() {
		Intent intent = new Intent(
			"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.action.SAVE",
			null,
			this,
			Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.class);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILE);

		// The manager takes the playlist from its static current playlist, so it must be set
		// before the SAVE intent is started.
		Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void saveListState() {
		if (layoutManager != null) {
			// Stores the first fully visible row, or 0 when none is fully visible, so
			// restoreListScroll brings it back into view.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			index = index != -1 ? index : 0;
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);

					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					// commit writes synchronously, so the values are on disk before onPause
					// returns.
					editor.commit();
				}
			}
		}
	}

	/**
	 * Expects a RingtoneManager type, not the 1/2/3 sound codes used by the menu; any other value
	 * throws IllegalArgumentException.
	 */
	private String soundTypeName(int soundType) {
		int nameId = -1;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				nameId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				nameId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				nameId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return getString(nameId);
	}
	
	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED.
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Sets the mode on both this playlist and the service's playlist, which can be different
	 * objects, then stores the mode's name so it is remembered.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}
	
		Playlist pl = null;
		
		if (audioService != null) {
			pl = audioService.getPlaylist();
		}

		if (pl != null) {
			pl.shuffleMode = mode;
		}

		// Remember the playlist mode in the preferences file
		SharedPreferences preferences = getAppPreferences();

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * The service receives the mode through its setter, while this playlist is updated directly;
	 * the name is then stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		// Remember the repeat mode in the preferences file
		SharedPreferences preferences = getAppPreferences();

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void setTimeText(String timeText) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(timeText);
		}
	}
	
	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
	 * telephony for a ringtone. Each failure shows its own toast. On success, SetRingtoneService
	 * gets the item, the playlist folder and the RingtoneManager type, and reports back through
	 * SetRingtoneReceiver.
	 */
	private void setTrackAsSound(int position, int soundType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)),
							Toast.LENGTH_LONG)
							.show();
						return;
					}

					if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)),
				Toast.LENGTH_LONG)
				.show();
		}
	}
	
	/**
	 * statusText keeps the last title so onSaveInstanceState can restore it after re-creation.
	 */
	private void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Yes and no share one listener, which tells them apart by the which argument; a cancel goes
	 * to the separate cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
		DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.yes, listener)
			.setNegativeButton(android.R.string.no, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	// This routine can be called from the UI thread only
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// The Toast is created with empty text once and reused with setText for each message.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	// Shows the track info dialog for the item with the given stream information or file tags
	private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo, final String artist, final String album, final String year) {
		// Release the reference to the asynchronous querying task
		infoTask = null;

		// Release the reference to the item whose information was requested
		pendingInfoItem = null;

		// Task callbacks clear the request fields at once, but the dialog work is posted to the
		// handler. The posted runnable removes the progress dialog, fills the fields, resets the
		// scroll and shows dialog 2 in that order, so onPrepareDialog finds the new values.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					applyTrackInfo(item, streamInfo, artist, album, year);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewErrorHtml(item.uri);
				}
			});
		}
	}

	private void applyTrackInfo(AudioItem item, StreamInfo streamInfo, String artist, String album, String year) {
		String newline = System.getProperty("line.separator");
		// The empty stream info means no stream information is available
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			// A non-empty song title is added below the station title after a blank line; for
			// example "Radio" and "Song" give "Radio", an empty line, then "Song".
			trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? item.title + newline + newline + streamInfo.getSongTitle() : item.title;

			// Any nonzero status reads as online.
			String statusLine = getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline;
			// The Shoutcast block has five parts: status, current and unique listeners, peak,
			// maximum and bitrate; each line but the last ends with the platform line separator.
			String current_listeners = getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + newline;
			String peak_listeners = getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + newline;
			String max_listeners = getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + newline;
			String bitrate = getString(R.string.metadata_bitrate, streamInfo.bitrate);

			trackInfoShoutcast = statusLine + current_listeners + peak_listeners + max_listeners + bitrate;
		} else {
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}

		// Artist, album and year are the file's tags, or null for a stream, so onPrepareDialog hides
		// those sections for a stream. Only the title, the Shoutcast block and the description show.
		trackInfoArtist = artist;
		trackInfoAlbum = album;
		trackInfoYear = year;
		// The description always comes from the item, so it shows whether or not stream info
		// arrived.
		trackInfoDescription = item.description;
	}

	// Stops blinking the current time and leaves it visible
	private void stopBlink() {
		// Does nothing before timeView has been looked up, since nothing would be blinking.
		if (blinkTimer != null) {
			if (timeView != null) {
				blinkTimer.stop();
				timeView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void startRefreshAnimation() {
		boolean needRefreshAction = true;
		if (refreshMenuItem != null) {
			needRefreshAction = false;
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}

		// refreshAnimating stays true only when the refresh item does not exist yet, so
		// onCreateOptionsMenu starts the animation later.
		refreshAnimating = needRefreshAction;
	}

	// Blinks the current time while playback is paused
	private void startBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Collapsing the action view stops the animation; the flag is cleared even when no menu item
	 * exists.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshAnimating = false;
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only while the service is playing this playlist; in every other case play
		// shows. The two buttons never show together.
		boolean isShowingPause = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isShowingPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isShowingPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The SetRingtoneReceiver gets notified when a ringtone has been set.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		/**
		 * Both actions are received but change nothing on screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * The PlaylistManagerReceiver gets notified when the playlist is loaded,
	 * saved or expanded.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		/**
		 * Handles the manager's results. LOADED and EXPANDED take the manager's current playlist
		 * with repeat off and the current shuffle mode, pass it to the service and fill the list.
		 * NOT_LOADED falls back to expanding. An expansion error stops the refresh animation.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Hand the playlist to the service if it has none or the same one
				boolean shouldPlay = audioService != null &&
						(audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));

				// shouldPlay was computed against the previous playlist, before the field is
				// replaced below.
				Playlist.RepeatMode repeatMode = defaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				
				Playlist pl = Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					applyCurrentPlaylist(playlist);
					populatePlaylistView();
					// A loaded playlist is saved again at once. The expanded case skips this,
					// since the expand request already asked the manager to save.
					savePlaylist();

					if (shouldPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					// The blink check follows the UI refresh, so the controls are in place before
					// the time starts blinking.
					refreshPlaybackUi();

					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlink();
					}
				}
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Hand the playlist to the service if it has none or the same one
				boolean shouldPlay = audioService != null &&
						(audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));

				Playlist.RepeatMode repeatMode = defaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				
				Playlist pl = Shoutcastradio_1608870165_9db95bcd19_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyCurrentPlaylist(playlist);
					populatePlaylistView();
					
					if (shouldPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// The animation is stopped even when the manager returned no playlist.
				stopRefreshAnimation();
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870165_9db95bcd19.PlaylistManager.broadcast.ERROR".equals(action)) {
				String playlistStatus = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
				if (playlistStatus != null) {
					// valueOf throws if the status name is not a PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
					switch (status)	{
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

	public class AudioCacheServiceReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * The AudioServiceReceiver receives player status updates.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Proceed if event is for the current playlist
			if (!isPlayingThisPlaylist()) {
				// Broadcasts are ignored unless the service is bound and playing this playlist, so
				// another list's playback does not change these controls.
				return;
			}

			if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
				intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
				// The state name must be a PlaybackState constant, or valueOf throws. Preparing
				// shows the new title with the pause button and zeroed time; Stopped resets the
				// bar and clears the title; Playing restarts the UI refresh; Paused starts the
				// blink.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlink();
						
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						
						String timeText = "0:00";
						setTimeText(timeText);
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopBlink();
						// The title is cleared only when it is not the no-track placeholder, which
						// stays visible.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						stopBlink();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startBlink();
						break;
					default:
						break;
				}
				// The list is redrawn after every state change so row indicators match the player.
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is updated only when it has been looked up; the time text is
				// updated either way.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					
					String timeText = TimeFormatter.format(position);
					setTimeText(timeText);
				} else {
					int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					String timeText = TimeFormatter.format(position);
					setTimeText(timeText);
				}
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0) {
					// Empty text shows the no-track placeholder. New text that arrives after a
					// stop is replaced by "" unless the no-track placeholder is showing.
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						// Clear the text once the player has stopped
						text = "";
					}
				} else {
					text = getString(R.string.no_track);
				}
				setTrackTitle(text);
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Synchronizes the AudioCacheService's cache states with the playlist
	 */
	final class PlaybackCacheTask extends AsyncTask {

		/**
		 * Must be assigned before execute; doInBackground dereferences it without a check.
		 */
		Shoutcastradio_1608870165_9db95bcd19 activity;

		@Override
		protected void onCancelled() {}

		/**
		 * Brings the cache service's record for each playlist item in line with the files on disk
		 * and the player state, checking isCancelled each iteration. It returns whether anything
		 * changed, so onPostExecute redraws only when needed.
		 */
		@Override
		protected Object doInBackground(Object[] params) {

			Boolean modified = false;

			Playlist playlist = activity.playlist;
			if (playlist != null && activity.audioCacheService != null) {
				// With keep-all off, permanent items are made non-permanent again; with it on,
				// they stay only while their file exists.
				boolean keepAllCached = CacheSettings.isCacheEnabled();

				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean isThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
					// With another playlist in the service, AudioItem.empty() stands in for the
					// playing item, so no row here matches it.
					AudioItem playingItem = isThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();

					for (int index = 0; index < count && !isCancelled(); ++index) {
						AudioItem item = activity.playlist.getItem(index);
						if (item == null)
							continue;

						String sourceUrl = item.uri;

						boolean isPlayingTrack = item.isSameAs(playingItem);

						if (activity.audioCacheService.hasItem(sourceUrl)) {
							CacheItem ci = activity.audioCacheService.getItem(sourceUrl);
							if (ci.cached) { // Permanent cache item
								// Switch back to non-permanent cache
								if (!keepAllCached || !activity.isCachedOnDisk(ci.fileName)) {
									activity.audioCacheService.setComplete(sourceUrl, false);
									modified = true;
								}
							} else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
								// A finished download becomes permanent only when keep-all is on
								// and the file exists; otherwise its state is reset to NONE so it
								// can be fetched again.
								if (keepAllCached && activity.isCachedOnDisk(ci.fileName)) {
									activity.audioCacheService.setComplete(sourceUrl, true);
								} else {
									// The file isn't there so try streaming/downloading again
									activity.audioCacheService.setState(sourceUrl, CacheItem.CacheState.NONE);
								}
								modified = true;
							}

							// Queued items are downloaded when auto-download is on. A row still
							// marked PLAYING or STREAMING that is not the current track here
							// becomes STOPPED.
							CacheItem.CacheState itemState = ci.state;
							if (autoDownload && itemState == CacheItem.CacheState.QUEUED) {
								if (item.isCacheable() && !item.type.isLiveStream()) {
									activity.audioCacheService.download(item.uri);
								}
							} else if ((itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING)
									&& (!isThisPlaylist || !isPlayingTrack)) {
								// Mark as stopped if no longer playing
								activity.audioCacheService.setState(sourceUrl, CacheItem.CacheState.STOPPED);
								modified = true;
							}
						}

						// The row that is playing is then given STREAMING, PLAYING or PAUSED from
						// the service, after the earlier checks have run.
						if (isThisPlaylist && isPlayingTrack) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setState(sourceUrl, CacheItem.CacheState.STREAMING);
								} else {
									activity.audioCacheService.setState(sourceUrl, CacheItem.CacheState.PLAYING);
								}
								modified = true;
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setState(sourceUrl, CacheItem.CacheState.PAUSED);
								modified = true;
							}
						}
					}
				} else {
					// Without a bound player, only the permanent-cache checks run; items the cache
					// service does not know are skipped.
					int count = activity.playlist.size();

					for (int index = 0; index < count && !isCancelled(); ++index) {
						AudioItem item = activity.playlist.getItem(index);
						if (item == null) {
							continue;
						}

						String sourceUrl = item.uri;
						
						// Skip track not in cache
						if (!activity.audioCacheService.hasItem(sourceUrl)) {
							continue;
						}

						CacheItem ci = activity.audioCacheService.getItem(sourceUrl);
						if (ci.cached) {		// Permanent cache item
							// Switch back to non-permanent cache
							if (!keepAllCached || !activity.isCachedOnDisk(ci.fileName)) {
								activity.audioCacheService.setComplete(sourceUrl, false);
								modified = true;
							}
						} else {
							// Switch to permanent cache
							if (ci.state == CacheItem.CacheState.DOWNLOADED) {
								if (keepAllCached && activity.isCachedOnDisk(ci.fileName)) {
									activity.audioCacheService.setComplete(sourceUrl, true);
								} else {
									// The file isn't there so try streaming/downloading again
									activity.audioCacheService.setState(sourceUrl, CacheItem.CacheState.NONE);
								}
								modified = true;
							}
						}
					}
				}
			}

			return modified;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Nothing is redrawn if the task was cancelled or nothing changed.
			Boolean modified = (Boolean) result;
			if (!isCancelled() && modified && activity.playlistView != null) {
				RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Fills audioCacheService from the binder's service reference. On connect it selects the
	 * shared cache file and then merges this activity's own cache file into it.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder serviceBinder) {
			ServiceBinder binder = (ServiceBinder) serviceBinder;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			audioCacheService.select("audio_cache.dat");
			audioCacheService.mergeFile("Shoutcastradio_1608870165_9db95bcd19_cache.dat");
		}
		@Override
		public void onServiceDisconnected(final ComponentName name) {
			cacheBound = false;
			cacheHolder = null;
		}
	};

	// Toggles the visibility of the current time on each tick
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		// Each tick flips the time view between visible and invisible; stopBlink ends on visible.
		@Override
		public void run() {
			if (timeView != null) {
				timeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * On connect: store the service, refresh the UI, and start the blink if it is paused on this
	 * playlist. Then the two playlists are reconciled and any pending autoplay runs.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder serviceBinder) {
			ServiceBinder binder = (ServiceBinder) serviceBinder;
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;

			refreshPlaybackUi();

			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlink();
			}

			if (playlist != null && audioService != null) {
				// If the service holds a non-empty playlist that matches ours, its instance is
				// adopted so both share current index and state. Otherwise, a null or empty
				// service playlist is replaced by ours, and a different non-empty one is left
				// alone.
				Playlist planet = audioService.getPlaylist();
				if (planet != null && planet.size() != 0) {
					if (playlist.matches(planet)) {
						playlist = planet;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(planet);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// An explicit track plays only when the player is stopped or paused on another
				// playlist; the request is then consumed and the method returns.
				if (autoPlayTrack >= 0) {
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
					return;
				}
				// autoPlayPending starts the first track, without the stopped or paused check used
				// for an explicit track.
				if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}

		// Only the bound flag is cleared; audioService keeps its last reference.
		@Override
		public void onServiceDisconnected(final ComponentName name) {
			serviceBound = false;
		}
	};

	// Updates the seek bar and current time once a second while playing
	private Runnable progressTicker = new Runnable() {
		// Updates the seek bar and time from the service position, showing "0:00" for -1. It posts
		// itself again after 1000 ms while playing, through the seek bar when present and through
		// timeView otherwise.
		@Override
		public void run() {
			if (audioService != null) {
				int pos = 0;
				if (seekBar != null) {
					pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						String timeText = TimeFormatter.format(pos);
						setTimeText(timeText);
					} else {
						seekBar.setProgress(pos);
						String timeText = "0:00";
						setTimeText(timeText);
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressTicker, 1000);
					}
				} else {
					pos = audioService.getPosition();
					if (pos != -1) {
						String timeText = TimeFormatter.format(pos);
						setTimeText(timeText);
					} else {
						String timeText = "0:00";
						setTimeText(timeText);
					}

					if (audioService.isPlaying()) {
						timeView.postDelayed(progressTicker, 1000);
					}
				}
			}
		}
	};

}
