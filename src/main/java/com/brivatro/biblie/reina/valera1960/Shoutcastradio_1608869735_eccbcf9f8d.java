/*
 * Drives a radio-style playlist screen: it lists tracks in a RecyclerView, sends play, pause,
 * stop, previous and next requests to AudioService as startService intents, and mirrors playback
 * back into the controls from local broadcasts. The playlist is either built straight from
 * resource arrays or, when expandable, loaded, expanded and saved by the playlist manager service,
 * which hands it over through its static current-playlist slot and announces each step by
 * broadcast. onStart binds the audio service and registers the receivers, and onStop unbinds and
 * unregisters them, so UI updates only arrive while the screen is visible. The pendingType and
 * pendingIndex fields carry a ringtone request across permission prompts, and pendingItem carries
 * a track-info lookup from the context menu through progress dialog 3 to the result dialog 2.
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
import android.support.v7.app.AlertDialog;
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

import com.brivatro.biblie.reina.valera1960.AudioService.PlaybackState;
import com.brivatro.biblie.reina.valera1960.CacheItem.CacheState;
import com.brivatro.biblie.reina.valera1960.Playlist.AdvanceReason;
import com.brivatro.biblie.reina.valera1960.Playlist.ExpandMode;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistExpander;
import com.brivatro.biblie.reina.valera1960.Playlist.ShuffleMode;
import com.brivatro.biblie.reina.valera1960.Playlist.RepeatMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own button listener and as the adapter's row-click and context-menu listener, which
 * is why refreshList passes this three times when it builds the PlaylistAdapter.
 */
public class Shoutcastradio_1608869735_eccbcf9f8d extends AndromoActivity
	implements View.OnClickListener
			 , PlaylistAdapter.OnTrackClickListener
			 , PlaylistAdapter.ContextMenuListener
{
	private static boolean enabled = true;

	private static AdHelper adHelper = new AdHelper();

	/**
	 * Stays -1 until onCreate resolves it through ThemeHelper; the share paths use it to name the
	 * theme when no track text is available.
	 */
	int themeIndex = -1;
	private int controlsBackground;
	/**
	 * Starting value only; applyThemeColors, called at the end of onCreate and from applyColors,
	 * replaces it before any control is tinted.
	 */
	private int primaryColor = 0xdfffffff;
	private int accentColor = 0xdfffffff;
	
	private LocalBroadcastManager localBroadcastManager;

	private Playlist playlist;
	private PlaylistLoader cacheListener;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private MenuItem refreshMenuItem;
	
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	private String statusText;
	int scrollY;
	/**
	 * When a live stream's URI equals this value, onPrepareDialog skips the network lookup and
	 * shows empty stream info; it is saved and restored under the key LastBad7Html.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	private boolean autoPlayFirst;
	private boolean retainingConfig;
	/**
	 * Records that a refresh spinner was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu starts the spinner when it finds this set, and it survives rotation
	 * through the saved state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is meant to be on screen; the dialog's OK and cancel
	 * handlers clear it, and onPrepareDialog fills the dialog only when it is set.
	 */
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose info is being fetched for dialog 3; null means no lookup is waiting, and
	 * onPrepareDialog then just dismisses the progress dialog.
	 */
	AudioItem pendingItem;
	/**
	 * Together with pendingIndex, holds which sound (1 ringtone, 2 notification, 3 alarm) and
	 * which row a permission prompt is for; -1 in both means nothing is pending, and every outcome
	 * of a prompt resets them.
	 */
	private int pendingType = -1;
	private int pendingIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceConnected and bindRequested together stop onStart and playTrack from binding a second
	 * time while a bind is already in flight or established.
	 */
	private boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * These three flags gate the ringtone, notification and alarm entries both when the context
	 * menu is built and again when an entry is chosen.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	private boolean showShareAction = true;
	private boolean timeVisible = false;
	private View trackInfoView;
	/**
	 * Created on the thread that constructs the activity, so runnables posted from task callbacks
	 * run on the UI thread where dialogs may be shown or removed.
	 */
	private final Handler handler = new Handler();
	private int initialRotation = -1;
	/**
	 * Row index requested through the AutoPlayTrack intent extra, -1 for none; whichever of
	 * onServiceConnected and refreshList sees both the service and the playlist first plays it and
	 * resets it, so it fires once.
	 */
	private int autoPlayTrack = -1;
	
	private AudioService audioService;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	private TextView trackTitleView;
	private TextView timeCurrentView;

	private AudioCacheService audioCacheService;
	
	private SeekBar seekBar;
	private boolean cacheConnected;
	private CacheSyncTask cacheTask;

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder carries a reference to the service; get() may yield null, which the
			// checks below allow for.
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			serviceConnected = true;
			refreshPlaybackUi();

			// A paused service gets the blinking time display back as soon as the screen
			// reconnects, matching what the Paused broadcast would do.
			if (audioService != null && isPlayingThisPlaylist()) {
				if (audioService.getState() == PlaybackState.Paused) {
					if (blinker != null) {
						blinker.start();
					}
				}
			}

			if (playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				// An empty service gets this playlist; a service already holding an equivalent
				// playlist keeps its own instance, and the adapter switches to it so rows show the
				// service's current index and state. A different, non-empty playlist is left
				// alone.
				if (audioPlaylist == null || audioPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else if (playlist.matches(audioPlaylist)) {
					playlist = audioPlaylist;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);

					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioPlaylist);
					}
				}

				// A requested track starts only when the service is stopped, or paused on another
				// playlist, so reopening the screen never interrupts this playlist's playback; the
				// flags are cleared either way so the request runs once.
				if (autoPlayTrack >= 0) {
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					playTrack(0);
					autoPlayFirst = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceConnected = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheConnected = true;
			
			// Points the cache service at the shared cache file and then merges this screen's own
			// cache file into it.
			audioCacheService.select("audio_cache.dat");
			audioCacheService.mergeFile("Shoutcastradio_1608869735_eccbcf9f8d_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheConnected = false;
			// Dropping the listener with the connection keeps it from outliving the cache service
			// it listened to.
			cacheListener = null;
		}
	};

	@Override
	protected final boolean shouldShowAds() {
		return adHelper.isEnabled(this, "none");
	}

	/**
	 * Each tick flips the time label between visible and invisible, making the position flash
	 * while paused; every state that stops the blinker also forces the label visible so it never
	 * stays hidden.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		public void run() {
			if (timeCurrentView != null) {
				if (timeVisible) {
					timeCurrentView.setVisibility(View.VISIBLE);
				} else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}

				timeVisible = !timeVisible;
			}
		}
	});
	
	/**
	 * Reads the service position once per run and reposts itself 1000 ms later only while the
	 * service is playing, so the loop ends by itself on pause or stop; a position of -1 is shown
	 * as 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();

					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					int seekPosition = audioService.getPosition();

					if (seekPosition != -1) {
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						setTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Runs only when the service is on this playlist. The title is set only while trackTitleView
	 * is still uncached, and setTrackTitle caches it, so playTrack nulls the view first to force a
	 * fresh title; the one-second progress loop starts only if playing.
	 */
	private void refreshPlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int seekPosition = audioService.getPosition();
				setTimeText(seekPosition != -1 ? TimeFormatter
						.format(seekPosition) : "0:00");
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist travels through the manager's static current-playlist slot, set here before the
	 * service starts; the intent itself carries only the SAVE action and the file name.
	 */
	private void savePlaylist() {
		Intent intent = new Intent(
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.class);
		intent
				.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
						"Shoutcastradio_1608869735_eccbcf9f8d_playlist.json");
		Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds "title (artist, album, year)", leaving out empty parts and the brackets when all
	 * three are empty; for example title A, no artist, album B and year 1960 give "A (B, 1960)".
	 * Remote items append their URI after a space, an item without a title falls back to its URI,
	 * and the text is wrapped in the listening_to string.
	 */
	private String describeNowPlaying(AudioItem item) {
		String text = "";

		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}

				text = title;

				text += item.isRemote() ? (text.length() > 0 ? " " : "") + item.uri : "";
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					text = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * The manager reuses the saved JSON file if it is younger than maxAgeMillisecs; onCreate
	 * passes 0 when a track-info dialog was showing and 86,400,000 ms, one day, otherwise, and
	 * onRestart always passes the day.
	 */
	private void loadPlaylistFile(long maxAgeMillisecs) {
		Intent intent = new Intent(
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.class);
		intent
				.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
						"Shoutcastradio_1608869735_eccbcf9f8d_playlist.json");
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Reacts to broadcasts from AudioService, but only while the service holds a playlist that
	 * matches this one, so playback started from another screen never changes these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			PlaybackState state;
			String action = intent.getAction();
			int playerType;

			if (!(isPlayingThisPlaylist())) {
				return;
			}

			if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
				// The extra must carry a PlaybackState name; Enum.valueOf throws on a missing or
				// unknown name.
				state = PlaybackState.valueOf(intent
						.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE"));
				playerType = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE",
						0);

				switch (state) {
				case Playing:
					// Playing refreshes the title and position, shows the pause button and stops
					// the blinker with the time forced visible.
					refreshPlaybackUi();
					updatePlayButtons(true);
					if (blinker != null && timeCurrentView != null) {
						blinker.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					updatePlayButtons(false);
					if (blinker != null) {
						blinker.start();
					}
					break;
				case Stopped:
					// The seek bar is looked up again here because onStop nulls the cached
					// reference.
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}

					if (seekBar != null) {
						seekBar.setProgress(0);
					}

					setTimeText("0:00");
					updatePlayButtons(false);
					if (blinker != null && timeCurrentView != null) {
						blinker.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}

					// A stopped player blanks the title unless the title already shows the
					// no-track text, which is kept.
					if (statusText != null
							&& !statusText
									.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayButtons(true);
					if (blinker != null && timeCurrentView != null) {
						blinker.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;
				default:
					break;
				}

				// Every state change redraws the rows so the current-item state shown in the list
				// follows the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing position extra reads as 0 and is shown as the start of the track.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra(
							"com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");

				// Empty text becomes the no-track string; non-empty text is blanked while the
				// service is stopped, unless the title already shows the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else {
					if (audioService != null
							&& audioService.getState() == PlaybackState.Stopped) {
						if (statusText != null
								&& !statusText
										.equals(getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}

				setTrackTitle(nowPlayingText);
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
				// Playback errors replace the title line; a broadcast without a message leaves the
				// title unchanged.
				String message = intent
						.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before the playlist field is replaced, so it compares the service
				// against the old list; a service with no playlist also counts as playing this
				// one.
				boolean isAudioPlayingThisPlaylist = false;

				if (audioService != null
						&& (audioService.getPlaylist() == null || audioService
								.getPlaylist().matches(playlist))) {
					isAudioPlayingThisPlaylist = true;
				}

				// Repeat comes from getRepeatMode, which returns OFF, and shuffle from the current
				// list or service, so a freshly loaded list starts with repeat off and the current
				// shuffle setting.
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getPlaylistMode();
				// Now retrieve the new playlist
				Playlist newPlaylist = Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.getCurrentPlaylist();

				if (null != newPlaylist) {
					playlist = newPlaylist;

					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// The service is synced before the list is redrawn and saved, so its current
					// index is carried into the new instance first.
					syncAudioServicePlaylist(playlist);

					refreshList();
					savePlaylist();

					if (isAudioPlayingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					refreshPlaybackUi();
					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == PlaybackState.Paused) {
							if (blinker != null) {
								blinker.start();
							}
						}
					}
				}
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No saved file could be used, so the list is rebuilt from the resource arrays;
				// the result comes back as PLAYLIST_EXPANDED.
				expandPlaylist();
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same swap as PLAYLIST_LOADED but without a save here, since expandPlaylist asks
				// the manager to save after expanding, and the refresh spinner is stopped at the
				// end.
				boolean isAudioPlayingThisPlaylist = false;

				if (audioService != null
						&& (audioService.getPlaylist() == null || audioService
								.getPlaylist().matches(playlist))) {
					isAudioPlayingThisPlaylist = true;
				}

				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getPlaylistMode();

				// Now retrieve the new playlist
				Playlist newPlaylist = Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.getCurrentPlaylist();

				if (null != newPlaylist) {
					playlist = newPlaylist;

					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncAudioServicePlaylist(playlist);

					refreshList();

					if (isAudioPlayingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				stopRefreshSpinner();
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				PlaylistStatus status;
				String statusStr = intent
						.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");

				if (statusStr != null) {
					// valueOf throws if the manager sends a name that is not a PlaylistStatus;
					// only ERROR_EXPANDING needs handling, to end the spinner.
					status = PlaylistStatus.valueOf(statusStr);

					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshSpinner();
						break;
					default:
					}
				}
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping its current track. Callers assign the
	 * playlist field to newPlaylist just before, so the identity check compares against the new
	 * list. When the service's list differs but matches, the index comes from that list if its
	 * item is the one playing, otherwise by instance then by URI; for example a playing item with
	 * URI U found only at row 4 of the new list by URI makes row 4 current. A service list that
	 * does not match is left unchanged.
	 */
	private void syncAudioServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();

			if (audioPlaylist != null) {
				Playlist.prepare();

				// If the audio service holds another playlist, try to keep
				// its current track in sync with the new list
				if (!audioPlaylist.isIdentical(playlist)) {
					if (!audioPlaylist.matches(newPlaylist)) {
						return;
					}

					int index = audioPlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.areSame(
									audioPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();

						if (audioItem != null) {
							// Try for an instance match
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								// Try for id match
								index = newPlaylist.indexOfUri(audioItem.uri);
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The playback state is copied so the new instance reports the same Playing,
				// Paused or Stopped state the service is in.
				newPlaylist.playbackState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Saves the track-info dialog contents and its scroll offset, a pending lookup item and the
	 * refresh flags; the keys must match those read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view so a rotated dialog reopens at the
		// same place.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				scrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Returns true only for a non-null string that differs from lastBadHtml; null gives false, and
	 * lastBadHtml itself is not changed.
	 */
	private boolean isNewErrorHtml(String htmlError) {
		boolean foundNewErrorHtml = false;

		if (htmlError == null) {
			foundNewErrorHtml = false;
		} else {
			if (!htmlError.equals(lastBadHtml)) {
				foundNewErrorHtml = true;
			}
		}

		return foundNewErrorHtml;
	}

	/**
	 * Task callbacks can arrive off the UI thread, so the dialog work is posted to the handler
	 * created with the activity. The task and the pending item are cleared first, so a later
	 * prepare of dialog 3 finds nothing left to look up. Tags are the file's, or null for a stream.
	 */
	private void showTrackInfo(AudioItem item, StreamInfo streamInfo, TrackInfo tags) {
		trackInfoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);

					// No stream info, or the shared empty instance, shows just the item title with
					// no stream block; otherwise the song title follows after a blank line.
					if (streamInfo == null
							|| streamInfo == StreamInfo.empty()) {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					} else {
						String newLine = System.getProperty("line.separator");

						if (streamInfo.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + newLine + newLine
									+ streamInfo.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}

						// Builds a five-line block: online when status is nonzero and offline at
						// zero, then current and unique listeners, peak, maximum and bitrate, each
						// on its own line.
						trackInfoShoutcast = getString(streamInfo.status != 0 ? R.string.metadata_status_online
								: R.string.metadata_status_offline)
								+ newLine
								+ getString(
										R.string.metadata_current_listeners,
										streamInfo.currentListeners, streamInfo.uniqueListeners)
								+ newLine
								+ getString(R.string.metadata_peak_listeners,
										streamInfo.peakListeners)
								+ newLine
								+ getString(R.string.metadata_max_listeners,
										streamInfo.maxListeners)
								+ newLine
								+ getString(R.string.metadata_bitrate,
										streamInfo.bitrate);
					}

					// Streams pass null tags, which blanks artist, album and year so
					// onPrepareDialog hides those sections.
					trackInfoArtist = tags != null ? tags.artist : "";
					trackInfoAlbum = tags != null ? tags.album : "";
					trackInfoYear = tags != null ? tags.year : "";
					trackInfoDescription = item.description;
					// A fresh result opens scrolled to the top, unlike a restored dialog, which
					// keeps the saved offset.
					scrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewErrorHtml(item.uri);
				}
			});
		}
	}

	/**
	 * One listener serves both the yes and no buttons and tells them apart by the which argument;
	 * passing null listeners gives a plain message whose buttons just dismiss it.
	 */
	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener okCancelListener,
			DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.yes, okCancelListener).setNegativeButton(android.R.string.no,
				okCancelListener).setOnCancelListener(cancelListener).create().show();
	}

	private void updatePlayButtons(boolean playing) {
		// A playing service on another playlist still shows the play button here, since playing is
		// forced false unless this playlist is the service's.
		playing = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			// Play and pause are exclusive: exactly one is visible, and each is looked up lazily
			// in case the controls were not yet found.
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies the mode to this list and to the service's list, which may be the same instance,
	 * stores its name under PLAYLIST_MODE in the shared preferences file, and toasts only when a
	 * message is given; the options menu passes null to stay silent.
	 */
	private void setPlaylistMode(ShuffleMode mode, String msg) {
		if (this.playlist != null) {
			this.playlist.shuffleMode = mode;
		}
		Playlist audioPlaylist = (audioService != null ? audioService
				.getPlaylist() : null);
		if (audioPlaylist != null) {
			audioPlaylist.shuffleMode = mode;
		}

		SharedPreferences settings = getPrefs();

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, but the service is told through its own setter and the name
	 * is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		SharedPreferences settings = getPrefs();

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Reuses one Toast, so quick repeated toggles replace the shown text instead of queueing
	 * several toasts.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * The sound type doubles as the permission request code, so onRequestPermissionsResult can
	 * tell which sound to set. With permission already granted the sound is set at once and the
	 * pending values cleared; otherwise a rationale dialog or the system prompt comes first.
	 */
	private void setSoundWithPermission(int type, int index) {
		pendingType = type;
		pendingIndex = index;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The request code is pendingType, stored above, so the later
								// result maps back to the same sound.
								ActivityCompat
								.requestPermissions(
										Shoutcastradio_1608869735_eccbcf9f8d.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										pendingType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingType = -1;
								pendingIndex = -1;
								break;
							default:
								pendingType = -1;
								pendingIndex = -1;
								break;
							}
						}
					},
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							pendingType = -1;
							pendingIndex = -1;
						}
					}
				);
			} else {
				ActivityCompat
				.requestPermissions(
						Shoutcastradio_1608869735_eccbcf9f8d.this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						type);
			}
		} else {
			// Maps the menu's type numbers to RingtoneManager types: 1 ringtone, 2 notification, 3
			// alarm; any other value does nothing.
			switch (type) {
			case 1:
				setSoundFromTrack(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setSoundFromTrack(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setSoundFromTrack(index, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}

			pendingType = -1;
			pendingIndex = -1;
		}
	}

	/**
	 * Opens the system write-settings screen for this package with request code 50;
	 * onActivityResult resumes through setSoundWithPermission if writing is now allowed, and a
	 * refusal clears the pending values.
	 */
	private void requestWriteSettingsPermission(int type, int index) {
		pendingType = type;
		pendingIndex = index;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent i = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							i.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
							startActivityForResult(i, 50);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							pendingType = -1;
							pendingIndex = -1;
							break;
						default:
							pendingType = -1;
							pendingIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingIndex = -1;
					}
				});
	}

	/**
	 * statusText is stored even when the view is not found, so the saved state and the receiver's
	 * no-track checks still see the latest title.
	 */
	private void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	@Override
	public final void onTrackClick(int pos) {
		// Negative positions, which an adapter may report for a row no longer bound, are ignored.
		if (pos < 0) {
			return;
		}

		playTrack(pos);
		String eventName = getEventName();
		String newLabel = getString(R.string.Shoutcastradio_1608869735_eccbcf9f8d_activity_title);
	}

	/**
	 * Each entry's item id is the row index and its group id is the action, so
	 * onContextItemSelected recovers both; sharing row 5, for example, adds group 4 with id 5. The
	 * track-info entry exists only when the row has an item.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (canSetRingtone && hasPhoneRadio()) {
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}

			if (canSetNotification) {
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}

			if (canSetAlarm) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (canShare) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Sets the current index first so the list highlights it even when nothing plays; playback
	 * needs both an adapter item at pos and a bound service.
	 */
	private void playTrack(int pos) {
		if (playlist != null) {
			playlist.setCurrentIndex(pos);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
				.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(pos)
				: null;

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			// The play action goes to the service with TRACK_INDEX so it starts that row of the
			// playlist it was just given.
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra(
					"com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", pos);

			startService(intent);

			// Nulling the cached title view makes refreshPlaybackUi set the title again for the
			// new track.
			trackTitleView = null;

			// When not bound, the same play intent is used to bind, and onServiceConnected then
			// refreshes the controls.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones, that the device has a phone radio; each
	 * failure shows its own toast. SetRingtoneService reports back through the RINGTONE_SET and
	 * ERROR broadcasts.
	 */
	private void setSoundFromTrack(int index, int type) {
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index)
						: null;

				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast
								.makeText(
										this,
										getString(
												R.string.unable_to_set_live_stream,
												getSoundTypeName(type)),
										Toast.LENGTH_LONG).show();
					} else {
						if (!hasPhoneRadio()
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast
									.makeText(
											this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG).show();
						} else {
							Intent setRingtoneIntent = new Intent(this,
									SetRingtoneService.class);
							setRingtoneIntent.putExtra(
									"com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra(
									"com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER",
									playlist.folder);
							setRingtoneIntent.putExtra(
									"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast
							.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accepts only the three RingtoneManager types; every caller here passes one of them, and
	 * anything else throws.
	 */
	private String getSoundTypeName(int type) {
		int rId;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			rId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			rId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			rId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(rId);
	}

	/**
	 * The time view is found lazily because it belongs to the inflated controls and may be
	 * missing.
	 */
	private void setTimeText(String txt) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(txt);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Request codes 1 to 3 are the sound types used in setSoundWithPermission; a grant retries
		// with the stored row, and the pending values are cleared after every result, including
		// codes passed to super.
		switch (requestCode) {
		case 1: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setSoundFromTrack(pendingIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		}
		case 2: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setSoundFromTrack(pendingIndex,
						RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		}
		case 3: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setSoundFromTrack(pendingIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}

		pendingType = -1;
		pendingIndex = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 50 returns from the write-settings screen; the sound is retried only if the stored
		// request is still complete.
		switch (requestCode) {
		case 50: {
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingIndex != -1) {
					setSoundWithPermission(pendingType, pendingIndex);
				}
			} else {
				pendingType = -1;
				pendingIndex = -1;
			}
			break;
		}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// Play sends the playlist's current index, or 0 without a playlist, after handing the
			// service this playlist.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;

					Intent intent = new Intent(audioService
							.getPlayAction(), null, this, audioService
							.getClass());
					intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE",
							3);

					startService(intent);
					String eventName = getEventName();
					String newLabel = getString(R.string.Shoutcastradio_1608869735_eccbcf9f8d_activity_title);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				// When the service is on this playlist it moves tracks itself; otherwise only the
				// local current index moves and the list is redrawn, without starting playback.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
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
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle:
				// Shuffle toggles between SEQUENTIAL and SHUFFLE and announces the new state with
				// a toast.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
				// counts as OFF, so the first press turns on single-track repeat.
				RepeatMode mode = (playlist != null) ? playlist.repeatMode : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1608869735_eccbcf9f8d_activity_title);

		// Fills the controls stub with the radio controls layout; NO_ID keeps the root id from
		// that layout instead of taking the stub's id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				// couldn't inflate so hide it
				stub.setVisibility(View.GONE);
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
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		// setHasFixedSize tells the RecyclerView that content changes do not alter its own size,
		// which avoids extra layout passes on notifyDataSetChanged.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}

		// This local flag is also set when a lookup item was pending, while the field keeps only
		// the saved dialog flag; both feed the max-age choice below.
		boolean showingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showingTrackInfo;
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				showingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");

		}

		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			boolean fromNotification = intent
					.getBooleanExtra("fromNotification", false);
		}

		autoPlayFirst = false;

		// When no load is already running, an expandable playlist is loaded from the saved file;
		// otherwise the list is built at once from four resource arrays with automatic expansion,
		// the current shuffle mode and repeat off.
		if (!Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_types,
							R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Loads with a one-day maximum age, or 0 when a track-info dialog was showing or
				// pending.
				loadPlaylistFile(!this.showingTrackInfo && !showingTrackInfo ? 86400000L
						: 0L);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				expander.path = "Shoutcastradio_1608869735_eccbcf9f8d/radio_playlist_121";
				PlaylistExpander tracks = expander
						.addTracks(this,
								R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_files,
								R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_titles,
								R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_descriptions,
								R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_types);
				tracks.expandMode = ExpandMode.AUTOMATIC;
				tracks.shuffleMode = getPlaylistMode();
				tracks.repeatMode = RepeatMode.OFF;
				tracks.ownerClassName = getClass().getName();
				this.playlist = tracks.build();
				refreshList();
			}
		} else {
			// A load is already running, as after rotation, so the list will arrive by broadcast;
			// the flags are recomputed only on a fresh start because saved state already restored
			// them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(
								this,
								R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_types,
								R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Records the rotation at creation; window is the system window service name.
		Display display = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}

		// Passing 0xffffffff asks applyThemeColors to take the colour from the toolbar theme.
		applyThemeColors(0xffffffff);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 2:
			// The inflated view is kept in a field because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					}).create();
			break;
		case 3:
			// Indeterminate progress shown while a lookup runs; cancelling it cancels the running
			// task and removes the dialog so the next request builds a fresh one.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingItem = null;

						removeDialog(3);
					}
				}
			});

			dialog = progressDialog;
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

		TextView titleText;
		View line;
		TextView text;

		switch (id) {
		case 2:
			// Fills the reused dialog view on each showing; the title falls back to the
			// track_has_no_title string when empty.
			if (showingTrackInfo && trackInfoView != null) {
				if ((titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text)) != null) {
					titleText
							.setText((trackInfoTitle != null && trackInfoTitle
									.length() > 0) ? trackInfoTitle : getString(
									R.string.track_has_no_title));
				}

				View header = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);

				// Each section's heading, divider and text show only when its value is non-empty
				// and are hidden otherwise; the same pattern repeats for album, year, stream
				// status and description.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the text has been laid out,
							// restoring the saved offset.
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0, scrollY);
								}
							});
						}
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			// With no pending item, as when a finished lookup's dialog is restored, the progress
			// dialog is dismissed; removal is posted rather than done during preparation.
			if (pendingItem == null) {
				if (handler != null) {
					// No item to look up, so dismiss the busy dialog
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
						}
					});
				}
				return;
			}

			final AudioItem item = pendingItem;
			// Live streams fetch stream info only when their URI differs from lastBadHtml,
			// otherwise the empty info is shown at once; files get tag info instead.
			if (item.type.isLiveStream()) {
				if (isNewErrorHtml(item.uri)) {
					pendingItem = item;

					StreamInfoTask task = new StreamInfoTask(
							new StreamInfoTask.Listener() {

								@Override
								public void onStreamInfo(StreamInfo result) {
									showTrackInfo(item, result, null);
								}
							});
					trackInfoTask = task;
					task.execute(new String[] { item.uri });
				} else {
					showTrackInfo(item, StreamInfo.empty(), null);
				}
			} else {
				pendingItem = item;

				InfoCallback trackTaskCallback = new InfoCallback() {

					@Override
					public void onTrackInfo(TrackInfo result) {
						showTrackInfo(item, null, result);
					}
				};

				if (item.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(
							trackTaskCallback);
					trackInfoTask = task;

					String url;
					AssetFileDescriptor assetFD;

					try {
						url = item.uri;
						// Asset paths are prefixed with the playlist folder when it is set; for
						// example folder radio and URI a.mp3 open radio/a.mp3.
						if (playlist != null && playlist.folder != null
								&& (!"".equals(playlist.folder))) {
							url = playlist.folder + "/" + url;
						}
						assetFD = getAssets().openFd(url);

						task.execute(new AssetFileDescriptor[] { assetFD });
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingItem = null;

						if (handler != null) {
							final AudioItem badItem = item;
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(3);

									showConfirmDialog(
											getString(R.string.unable_to_get_track_info, badItem.title),
											null, null);
								}
							});
						}
					}
				} else {
					// Items that are not assets are looked up by URI through RemoteInfoTask.
					RemoteInfoTask task = new RemoteInfoTask(
							trackTaskCallback);
					trackInfoTask = task;
					task.execute(new String[] { item.uri });
				}
			}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The item id is the row index set in onCreateTrackContextMenu; -1 means the entry carries
		// no row and goes to super.
		int index = menuItem.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(menuItem);
		}

		switch (menuItem.getGroupId()) {
		case 1:
			// Groups 1 to 3 need the write-settings right first; without it the user is sent to
			// the system screen and the request resumes from onActivityResult.
			if (canSetRingtone) {
				if (canWriteSettings()) {
					setSoundWithPermission(1, index);
				} else {
					requestWriteSettingsPermission(1, index);
				}
			}
			break;
		case 2:
			if (canSetNotification) {
				if (canWriteSettings()) {
					setSoundWithPermission(2, index);
				} else {
					requestWriteSettingsPermission(2, index);
				}
			}
			break;
		case 3:
			if (canSetAlarm) {
				if (canWriteSettings()) {
					setSoundWithPermission(3, index);
				} else {
					requestWriteSettingsPermission(3, index);
				}
			}
			break;
		case 4:
			if (canShare) {
				Intent shareIntent = null;

				// Shares the row's description as plain text, falling back to the theme name when
				// it is empty.
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);

					if (item != null) {
						String text = describeNowPlaying(item);
						if (text.length() == 0) {
							text = getString(R.string.listening_to, ThemeHelper
									.getThemeName(this, themeIndex));
						}

						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT,
								text);
					} else {
						Toast
								.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}

				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		case 6:

			if (playlist != null) {
				AudioItem item = playlist.getItem(index);

				if (item != null) {
					// Stores the item and shows the progress dialog, whose onPrepareDialog starts
					// the lookup.
					pendingItem = item;
					showDialog(3);
				}
			}
			break;
		case 11: {
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);

				if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
					// Downloads the track and plays it when ready. Two separate request codes from
					// RequestCodes.next keep the play and load PendingIntents distinct, and the
					// play intent carries the playlist id, manager prefix and a load intent for
					// the saved playlist file.
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = item.title;

					// Intent that plays the track once the download is ready
					Intent playIntent = new Intent(
							"com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
							null, this, AudioService.class);
					playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
							index);
					playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE",
							3);
					if (currentPlaylist != null) {
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
								currentPlaylist.id);
					}
					playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.getPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE",
								title);
					}
					Intent loadIntent = Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.getLoadIntent(this,
							"Shoutcastradio_1608869735_eccbcf9f8d_playlist.json");
					playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode,
							playIntent, 0);

					if (autoplayIntent != null) {
						// A bound cache service takes the request directly; otherwise a DOWNLOAD
						// intent starts it with the same autoplay intent.
						if (audioCacheService != null) {
							audioCacheService.requestDownload(item.uri, false, true, autoplayIntent);
						} else {
							Intent intent = new Intent(
									"com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
									item.uri);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT",
									autoplayIntent);

							startService(intent);
						}

						getEventName();
						getString(R.string.Shoutcastradio_1608869735_eccbcf9f8d_activity_title);
					} else {
						Toast.makeText(this,
								R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
		case 12: {
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);

				// Plain download without autoplay, only for downloadable items that are not live
				// streams.
				if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
					if (audioCacheService == null) {
						Intent intent = new Intent(
								"com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
								item.uri);
						intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);

						startService(intent);
					} else {
						audioCacheService.download(item.uri);
					}
				}
			}
			break;
		}
		case 13: {
			// Cancelling needs the bound cache service; without it nothing happens.
			if (playlist != null && audioCacheService != null) {
				AudioItem item = playlist.getItem(index);

				if (item != null) {
					audioCacheService.cancelDownload(item.uri);
				}
			}
			break;
		}
		case 14:
		case 15:
			playTrack(index);
			getEventName();
			getString(R.string.Shoutcastradio_1608869735_eccbcf9f8d_activity_title);
			break;
		case 16: {
			if (audioService != null) {
				if (playlist != null) {
					// Pause, like stop below, applies only when this playlist is the service's and
					// the row is its current track.
					boolean playlistIsCurrent = playlist
							.matches(audioService.getPlaylist());
					boolean canPause = playlistIsCurrent
							&& playlist.isCurrentIndex(index) ? true : false;
					if (canPause) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService
								.getPauseAction(), null, this, audioService
								.getClass());
						startService(intent);
					}
				}
			}
			break;
		}
		case 17: {
			if (audioService != null) {
				if (playlist != null) {
					boolean playlistIsCurrent = playlist
							.matches(audioService.getPlaylist());
					boolean canStop = playlistIsCurrent
							&& playlist.isCurrentIndex(index) ? true : false;
					if (canStop) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService
								.getStopAction(), null, this, audioService
								.getClass());
						startService(intent);
					}
				}
			}
			break;
		}
		case 18: {
			if (audioService != null && playlist != null) {
				boolean success = false;

				boolean playlistIsCurrent = playlist
						.matches(audioService.getPlaylist());
				boolean canStop = playlistIsCurrent
						&& playlist.isCurrentIndex(index) ? true : false;
				// Stops the row's track if it is the one playing and resets its saved progress to
				// 0; the list is redrawn only if something changed.
				if (canStop) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.stopPlayback();

					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
					}

					success = true;
				} else {
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						success = true;
					}
				}

				if (success) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			break;
		}
		case 19: {
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);

				if (item != null) {
					if (audioCacheService != null) {
						// Deletes the row's cached file, through the bound service or a DELETE
						// intent when not bound.
						audioCacheService.delete(item.uri);
					} else {
						Intent intent = new Intent(
								"com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
								item.uri);
						startService(intent);
					}
				}
			}
			break;
		}
		default:
			return super.onContextItemSelected(menuItem);
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the first visible row so the list reopens at the same place.
		saveScrollPosition();
		retainingConfig = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// After returning to an expandable list, an EXPANDED status triggers a fresh expansion and
		// a SAVED status reloads the file with a one-day maximum age.
		if (playlistExpandable) {
			AdManager.refresh();

			PlaylistStatus status = Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds once; the START intent asks for player type 3.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if its field is null, and onStop unregisters and nulls
		// it, so repeated starts never register twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Brings the controls up to date at once, in case the service is already connected.
		refreshPlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Expandable playlists are saved on stop unless a save is already running.
		if (playlistExpandable && !Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinding resets both flags so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// These cached views are dropped because the lazy lookups find them again when needed.
		trackTitleView = null;
		seekBar = null;

		stopRefreshSpinner();
	}

	@Override
	public void onDestroy() {
		// Cancels any running lookup and stops the blinker so neither runs against a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingItem = null;
		blinker.stop();
		audioService = null;

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item exists only for expandable lists; a spinner requested earlier starts
		// now that the item is available.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshSpinner();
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

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		// The shuffle entries leave handled false, so super.onOptionsItemSelected is also called
		// for them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// Refresh saves the scroll position and then rebuilds the playlist, which shows the
		// spinner until the manager answers.
		case R.id.refresh:
			saveScrollPosition();
			expandPlaylist();
			String eventName = getEventName();
			String newLabel = getString(R.string.Shoutcastradio_1608869735_eccbcf9f8d_activity_title);
			handled = true;
			break;
		case R.id.share:
			String text = "";

			// Sharing prefers the service's now-playing text plus a remote item's URI, then the
			// local current item's description, and finally the theme name.
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();

				if (title != null && title.length() > 0
						&& !title.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, title);
				}

				AudioItem audioItem = audioService
						.getCurrentItem();
				if (audioItem != null && audioItem.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += audioItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();

				text = describeNowPlaying(audioItem);
			}

			if (text.length() == 0) {
				text = getString(R.string.listening_to, ThemeHelper.getThemeName(this,
						themeIndex));
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		default:
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Always OFF; the playlist receiver uses it, so loaded and expanded lists start with repeat
	 * off.
	 */
	private static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	@Override
	protected final void applyColors(int backgroundColor, int tintColor) {
		// A background of -1 leaves the controls' background unchanged; the tint is always
		// applied.
		if (backgroundColor != -1) {
			controlsBackground = backgroundColor;

			LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout
						.setBackgroundColor(this.controlsBackground);
			}
		}

		applyThemeColors(tintColor);
	}

	private void applyThemeColors(int toolbarThemeIndex) {
		// The value 0xffffffff, which is -1 as an int, means take the colour from the toolbar
		// theme; any other value is used as is. The accent colour comes from the theme, falling
		// back to the primary colour, and the play, pause and stop buttons and both text views are
		// tinted with the primary colour.
		if (toolbarThemeIndex != 0xffffffff) {
			primaryColor = toolbarThemeIndex;
		} else {
			int index = ThemeUtils.resolveThemeAttr(this,
					R.attr.toolbar_theme);
			if (index != 0) {
				primaryColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, index));
			}
		}

		accentColor = primaryColor;

		int index = ThemeUtils.resolveThemeAttr(this,
				R.attr.toolbar_theme);
		if (index != 0) {
			accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, index), primaryColor);
		}

		ImageView button = (ImageView) findViewById(R.id.play);

		if (button != null) {
			button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		button = (ImageView) findViewById(R.id.pause);

		if (button != null) {
			button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView text = (TextView) findViewById(R.id.track_title);

		if (text != null) {
			text.setTextColor(primaryColor);
		}

		text = (TextView) findViewById(R.id.time_current);

		if (text != null) {
			text.setTextColor(primaryColor);
		}

		button = (ImageView) findViewById(R.id.stop);

		if (button != null) {
			button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608869735_eccbcf9f8d_activity_title);
	}

	@Override
	protected final void setContentLayout() {
		this.setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	private static String getEventName() {
		// Yields radio_event.
		return "Radio".toLowerCase() + "_event";
	}

	private boolean isPlayingThisPlaylist() {
		// True only when the service is bound, a playlist exists and the service's playlist
		// matches it.
		boolean isPlaying = audioService != null
				&& playlist != null
				&& playlist
						.matches(audioService.getPlaylist()) ? true
				: false;

		return isPlaying;
	}

	private boolean canWriteSettings() {
		boolean canWrite = true;
		// Below Android M there is no write-settings permission to check, so writing counts as
		// allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	private boolean hasPhoneRadio() {
		boolean hasRadio = false;
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a radio, so only a reported PHONE_TYPE_NONE
		// blocks ringtones.
		hasRadio = telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasRadio;
	}

	// Check to see if the sdcard is mounted.
	private static boolean isStorageMounted() {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		return mounted;
	}

	private void expandPlaylist() {
		Intent intent = new Intent(
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869735_eccbcf9f8d.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.class);
		// An expander with only the path, automatic mode, current shuffle and repeat off goes into
		// the manager's slot; the intent carries the four resource array ids, the file name and a
		// save-after-expanding flag, and the manager answers with PLAYLIST_EXPANDED or ERROR.
		PlaylistExpander expander = new PlaylistExpander(this);
		expander.path = "Shoutcastradio_1608869735_eccbcf9f8d/radio_playlist_121";
		expander.expandMode = ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();

		Shoutcastradio_1608869735_eccbcf9f8d_PlaylistManager.setCurrentPlaylist(expander.build());
		intent
				.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
						R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_files);
		intent
				.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_titles);
		intent
				.putExtra(
						"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_descriptions);
		intent
				.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						R.array.Shoutcastradio_1608869735_eccbcf9f8d_track_types);
		intent
				.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
						"Shoutcastradio_1608869735_eccbcf9f8d_playlist.json");
		intent.putExtra(
				"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startRefreshSpinner();
	}

	private void refreshList() {
		if (recyclerView == null) {
			return;
		}

		// The first call creates the adapter with this activity as all three listeners; later
		// calls only swap its playlist.
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this,
					this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608869735_eccbcf9f8d);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreScrollPosition();

		// Auto-play here mirrors onServiceConnected: a requested row, or row 0, starts only when
		// the service is stopped, or paused on another playlist. Without a bound service the
		// request waits for the connection.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isAudioPlayingThisPlaylist = playlist
						.matches(audioService.getPlaylist());

				if (audioService.isStopped()
						|| (audioService.isPaused() && !isAudioPlayingThisPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayFirst) {
				boolean isAudioPlayingThisPlaylist = playlist
						.matches(audioService.getPlaylist());

				if (audioService.isStopped()
						|| (audioService.isPaused() && !isAudioPlayingThisPlaylist)) {
					playTrack(0);
				}
			} else {
				return;
			}

			autoPlayFirst = false;
		}
	}

	private ShuffleMode getPlaylistMode() {
		// Uses this playlist's mode, then the service's, and SEQUENTIAL when neither exists.
		ShuffleMode mode = null;

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	private SharedPreferences getPrefs() {
		// One preferences file holds the shuffle and repeat modes, while scroll data uses the
		// activity-private file from getPreferences.
		return getSharedPreferences(
				"com.brivatro.biblie.reina.valera1960.AudioActivity",
				Context.MODE_PRIVATE);
	}

	private void restoreScrollPosition() {
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

		if (settings != null) {
			// Restores the row saved by saveScrollPosition, defaulting to the top.
			int index = settings.getInt("listIndex", 0);
			
			if(layoutManager != null){
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private void saveScrollPosition() {
		int index = 0;

		if (layoutManager != null) {
			// NO_POSITION, when no row is fully visible, is stored as 0; playback state and
			// current track are saved beside the row.
			index = layoutManager.findFirstCompletelyVisibleItemPosition();
			index = index != RecyclerView.NO_POSITION ? index : 0;

			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();

				if (editor != null) {
					editor.putInt("listIndex", index);

					if (playlist != null) {
						editor.putString("playerState",
								playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	private void startRefreshSpinner() {
		// Without a menu item yet, the request is recorded and onCreateOptionsMenu starts the
		// spinner later.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshSpinner() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		// The deferred request is cleared too, so a menu built later does not start a spinner
		// after the work ended.
		startProgressWhenReady = false;
	}

	/**
	 * Reconciles the cache service's records for every playlist item with the files on disk and
	 * the current playback, off the UI thread; it returns whether any record changed so
	 * onPostExecute redraws the list. The activity field must be set before execute.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Shoutcastradio_1608869735_eccbcf9f8d activity;
		@Override
		protected Boolean doInBackground(Void... none) {
			Boolean modified = false;

			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean playingThisPlaylist = false;
				AudioItem currentItem = null;

				boolean withCaching = CacheSettings.isCacheEnabled();
				boolean downloadQueuedTracks = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					playingThisPlaylist = activity.playlist
							.matches(activity.audioService.getPlaylist());
					// Items on another playlist are compared with the empty item, so no row counts
					// as the one playing.
					currentItem = playingThisPlaylist ? activity.audioService
							.getCurrentItem() : AudioItem.empty();

					int trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean instanceMatch = item.isSameAs(currentItem);

							if (activity.audioCacheService.hasItem(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								// A cached record whose file is gone is marked incomplete; with
								// caching disabled no file is checked, so every cached record is
								// marked incomplete.
								if (cacheItem.cached) {
									boolean hasCachedFile = false;

									if (withCaching
											&& activity.audioCacheService != null && cacheItem.fileName != null
											&& cacheItem.fileName.length() > 0) {
										String path = activity.audioCacheService.getPath(cacheItem.fileName);
										hasCachedFile = new File(path).exists();
									}

									if (!hasCachedFile) {
										activity.audioCacheService.setComplete(uri, false);
										modified = true;
									}
								} else if (cacheItem.state == CacheState.DOWNLOADED) {
									boolean hasCachedFile = false;

									if (withCaching
											&& activity.audioCacheService != null && cacheItem.fileName != null
											&& cacheItem.fileName.length() > 0) {
										String path = activity.audioCacheService.getPath(cacheItem.fileName);
										hasCachedFile = new File(path).exists();
									}

									if (hasCachedFile) {
										activity.audioCacheService.setComplete(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheState.NONE);
									}
									modified = true;
								}

								CacheState state = cacheItem.state;
								// Queued items are downloaded only with auto-download on, and only
								// if downloadable and not live streams.
								if (downloadQueuedTracks && state == CacheState.QUEUED) {
									if (item.isDownloadable()
											&& !item.type.isLiveStream()) {
										activity.audioCacheService
												.download(uri);
									}
								} else if (state == CacheState.PLAYING
										|| state == CacheState.STREAMING) {
									// A record still marked playing or streaming is reset to
									// STOPPED unless it is the item the service is playing on this
									// playlist.
									if (!(playingThisPlaylist && instanceMatch)) {
										activity.audioCacheService.setState(uri,
												CacheState.STOPPED);
										modified = true;
									}
								}
							}

							// The current item's record follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused.
							if (playingThisPlaylist) {
								if (instanceMatch) {
									if (activity.audioService.isPlaying()) {
										if (activity.audioService.isStreaming()) {
											activity.audioCacheService.setState(uri, CacheState.STREAMING);
										} else {
											activity.audioCacheService.setState(uri, CacheState.PLAYING);
										}
										modified = true;
									} else if (activity.audioService.isPaused()) {
										activity.audioCacheService.setState(uri, CacheState.PAUSED);
										modified = true;
									}
								}
							}
						}
					}
				} else {
					// Without the audio service only the file checks run; playback states are left
					// untouched.
					int trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;

							if (activity.audioCacheService.hasItem(uri)) {
								CacheItem cacheItem = activity.audioCacheService
										.getItem(uri);
								if (cacheItem.cached) {
									boolean hasCachedFile = false;

									if (withCaching
											&& activity.audioCacheService != null
											&& cacheItem.fileName != null
											&& cacheItem.fileName.length() > 0) {
										String path = activity.audioCacheService
												.getPath(cacheItem.fileName);
										hasCachedFile = new File(path)
												.exists();
									}

									if (!hasCachedFile) {
										activity.audioCacheService
												.setComplete(uri, false);
										modified = true;
									}
								} else if (cacheItem.state == CacheState.DOWNLOADED) {
									boolean hasCachedFile = false;

									if (withCaching
											&& activity.audioCacheService != null
											&& cacheItem.fileName != null
											&& cacheItem.fileName.length() > 0) {
										String path = activity.audioCacheService
												.getPath(cacheItem.fileName);
										hasCachedFile = new File(path)
												.exists();
									}

									if (hasCachedFile) {
										activity.audioCacheService
												.setComplete(uri, true);
									} else {
										activity.audioCacheService
												.setState(uri, CacheState.NONE);
									}
									modified = true;
								}
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService audioCacheService = activity.audioCacheService;
			}

			return modified;
		}

		@Override
		protected void onPostExecute(Boolean modified) {
			// Redraws only when the task finished uncancelled and changed a record.
			if (!isCancelled() && modified) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
