/*
 * Runs a radio-style playlist screen. It builds or loads a playlist, shows it in a RecyclerView,
 * and turns button, row and menu actions into start-service intents for a bound AudioService.
 * Playback changes come back as local broadcasts: AudioServiceReceiver maps them onto the play and
 * pause buttons, the track title, the seek bar and a blinking time display.
 * PlaylistManagerReceiver swaps in playlists that a separate playlist-manager service has loaded
 * or expanded. onStart binds AudioService and registers the receivers, and onStop saves, unbinds
 * and unregisters, so handlers null-check audioService before use. Context-menu actions cover
 * track info dialogs, cache downloads, and setting a track as a system sound behind a chain of
 * permission steps.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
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

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the transport buttons and its own track-click and
 * context-menu listener for the adapter, so playlist rows call back into playTrack and
 * onCreateTrackContextMenu here.
 */
public class Shoutcastradio_1608865496_c97c8a3171 extends AndromoActivity
				implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * A value of -1 means the theme is not resolved yet; onCreate fills it from ThemeHelper only
	 * while it is still -1. The share actions use it for their fallback text.
	 */
	int themeId = -1;

	private static boolean firstRun = true;
	/**
	 * Static, so every instance of this screen asks the same helper in shouldShowAds.
	 */
	private static AdHelper adHelper = new AdHelper();

	// Request code used when asking the user to allow writing system settings
	private static final int WRITE_SYSTEM_SETTINGS_PERMISSION_RC = 50;


	// Private Data

	private Toast toast = null;
	/**
	 * applyThemeColor overwrites this, and the play, pause and stop icons plus the title and time
	 * text are tinted with it.
	 */
	private int accentColor = -536870913;
	private int toolbarColor = -536870913;
	/**
	 * Assigned only when applyColors receives a primary colour other than -1; it paints the
	 * background of the music_controls bar.
	 */
	private int tintColor;

	/**
	 * Taken from the binder's serviceRef when the connection arrives and cleared only in
	 * onDestroy. It is null before the first connection, so every use checks it.
	 */
	private AudioService audioService;

	/**
	 * serviceBound is true from onServiceConnected until onStop unbinds or the service
	 * disconnects. bindRequested stops onStart from issuing a second bindService while one is
	 * already pending; onStop resets both flags.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * These flags gate both the context-menu entries and their handlers. As initialised, only the
	 * share entry passes, so the ringtone, notification and alarm paths stay closed unless one of
	 * these values changes.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;

	/**
	 * Holds the last text given to setTrackTitle, even when the view is missing. It is saved
	 * across recreation, and the Stopped and now-playing handlers compare it with the no_track
	 * string.
	 */
	private String statusText;
	private TextView trackTitleView;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView currentTimeView;
	/**
	 * The blinker runnable shows or hides the time according to this flag and then flips it, so
	 * consecutive ticks alternate between visible and invisible.
	 */
	private boolean timeVisible = false;
	/**
	 * Created with the activity on the main thread; dialog removal and display are posted through
	 * it so they run after the current dialog callback returns.
	 */
	private final Handler handler = new Handler();

	private int rotation = -1;
	/**
	 * The track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. It is
	 * consumed once, in onServiceConnected or updatePlaylistView, and then reset to -1 so a later
	 * connection cannot restart it.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;

	/**
	 * Can be replaced by the service's own Playlist object when the two match, after which index
	 * and state changes made here are made on the service's instance.
	 */
	private Playlist playlist;
	protected RecyclerView playlistView;
	protected LinearLayoutManager layoutManager;


	private PlaylistManagerReceiver playlistManagerReceiver;


	private boolean retainingInstance;

	/**
	 * True when the track resources must be expanded by the playlist manager. It chooses the load
	 * path in onCreate, enables refresh in onRestart and saving in onStop, and is kept in saved
	 * state.
	 */
	private boolean playlistExpandable;

	/**
	 * refreshMenuItem exists only while refreshAction is set. progressWhenReady records that
	 * expansion began before the menu was built, so onCreateOptionsMenu can expand the refresh
	 * action view later.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressWhenReady;
	private boolean refreshAction;

	/**
	 * Inflated when dialog 2 is created. onPrepareDialog fills its sections, and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * These values are the content of the track-info dialog, kept in fields so that
	 * onSaveInstanceState can store them and onPrepareDialog can rebuild the dialog after
	 * recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Set by showTrackInfoDialog and cleared by the dialog's OK and cancel handlers. While it is
	 * false, onPrepareDialog leaves dialog 2 unfilled.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched. It is set before showDialog(3) and cleared when a
	 * result arrives or the fetch is cancelled. Because it is saved, a recreated activity restarts
	 * the fetch.
	 */
	AudioItem pendingTrackItem;
	private PlaylistLoader trackInfoLoader;
	/**
	 * The info fetch in flight, if any; cancelling the progress dialog or destroying the activity
	 * cancels it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * isNewHtml compares a live stream's uri with this value and skips the stream info fetch when
	 * they are equal. Being volatile, a write from any thread is seen by that UI-thread check.
	 */
	volatile String lastBadHtml;

	/**
	 * These carry a sound-setting request across the write-settings screen, the permission dialog
	 * and the permission callback. Codes 1, 2 and 3 come from context-menu groups 1, 2 and 3, and
	 * -1 means nothing is pending; every exit path resets both.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;


	/**
	 * While playback is paused this timer flashes the time display. The Playing, Preparing and
	 * Stopped handlers stop it and force the view visible again, so the time never stays hidden.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		public void run() {
			if(currentTimeView != null) {
				currentTimeView.setVisibility((timeVisible) ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	// Connection to the AudioService that plays the playlist
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		// The steps run in this order: refresh the controls, start blinking if paused, reconcile
		// the two playlists, and only then act on autoPlayTrack, because playTrack needs the
		// reconciled playlist.
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
			serviceBound = true;

			refreshPlaybackState();

			// Flash the time display if playback was paused while the activity was away
			if(audioService != null && isPlayingThisPlaylist()) {
				AudioService.PlaybackState state = audioService.getState();
				if(state == AudioService.PlaybackState.Paused) {
					if(blinker != null)
						blinker.start();
				}
			}

			// An empty service playlist simply receives ours. A matching one is adopted in place
			// of ours, so that the adapter and the service share one object and one current index.
			if(playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else {
					if(playlist.matches(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// Make sure the adapter has the service playlist
						PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
						if(adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}

				// Autoplay starts only when the service is stopped, or paused on a different
				// playlist. If the service is paused on this playlist, for example, the track is
				// not restarted, but the request is still consumed.
				if(autoPlayTrack >= 0) {
					if(audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist())))
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playlistLoadPending = false;
				} else if(playlistLoadPending) {
					playTrack(0);
					playlistLoadPending = false;
				}
			}
		}

		// Only the flag changes here. audioService keeps its old reference, so code that tests
		// audioService for null does not see the disconnect.
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};


	/**
	 * Filled by audioCacheConnection. While audioCacheService is null, the download and delete
	 * actions fall back to starting AudioCacheService with an intent.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private ServiceConnection audioCacheConnection = new ServiceConnection() {
		// After taking the service from the binder, this calls select and then mergeFile on it, in
		// that order, using this screen's own cache file name for the merge.
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
			cacheBound = true;

			audioCacheService.select("audio_cache.dat");
			audioCacheService.mergeFile("Shoutcastradio_1608865496_c97c8a3171_cache.dat");
		}

		// Besides the bound flag, a disconnect also drops trackInfoLoader.
		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			trackInfoLoader = null;
		}
	};


	private CacheSyncTask cacheTask;

	@SuppressWarnings({"unchecked", "WeakerAccess"})
	final class CacheSyncTask extends AsyncTask {

		protected final Object doInBackground(Object[] params) {
			boolean changed = false;

			if(playlist != null && audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean cacheAutoloadEnabled = CacheSettings.isAutoDownloadEnabled();

				if(audioService != null) {
					boolean isService = playlist.matches(audioService.getPlaylist());
					// When the service plays some other playlist, the comparison item is
					// AudioItem.empty(), so playing is only meaningful together with isService.
					AudioItem audioItem = isService ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					for(int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);
						if(item != null) {
							String assetFileName = item.uri;

							boolean playing = item.isSameAs(audioItem);		// whether this item matches the currently playing one
							boolean isCacheItem = audioCacheService.hasItem(assetFileName);

							if(isCacheItem) {
								CacheItem cacheItem = audioCacheService.getItem(assetFileName);
								// A record flagged as cached loses the flag when its file is gone
								// or caching is disabled. With caching off, cachedFileExists
								// evaluates false before any disk check, so the item is marked
								// incomplete even if the file is still present.
								if(cacheItem.cached) {
									boolean cachedFileExists = cacheEnabled && cachedFileExists(cacheItem.fileName);
									if(!cachedFileExists) {
										audioCacheService.setComplete(assetFileName, false);
										changed = true;
									}
								} else {
									// Fix state based on current preferences and downloaded file existence
									if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										boolean cachedFileExists = cacheEnabled && cachedFileExists(cacheItem.fileName);
										if(cachedFileExists)
											audioCacheService.setComplete(assetFileName, true);
										else
											audioCacheService.setState(assetFileName, CacheItem.CacheState.NONE);
										changed = true;
									}
								}

								CacheItem.CacheState cs = cacheItem.state;
								// With auto-download on, a QUEUED item starts downloading if it is
								// cacheable and not a live stream. Starting a download does not
								// set changed.
								if(cacheAutoloadEnabled && cs == CacheItem.CacheState.QUEUED) {
									if(item.isCacheable() && !item.type.isLiveStream()) {
										audioCacheService.download(item.uri);
									}
								} else if(cs == CacheItem.CacheState.PLAYING || cs == CacheItem.CacheState.STREAMING) {
									// Items marked as playing that are not the current item get set to STOPPED
									if(!isService || !playing) {
										audioCacheService.setState(assetFileName, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}

							// The current item takes its live state: STREAMING or PLAYING while
							// playing, PAUSED while paused. Any other service state leaves the
							// record as it is via continue.
							if(isService && playing) {
								CacheItem.CacheState cs;
								if(audioService.isPlaying()) {
									cs = audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
								} else if(audioService.isPaused()) {
									cs = CacheItem.CacheState.PAUSED;
								} else {
									continue;
								}

								audioCacheService.setState(assetFileName, cs);
								changed = true;
							}
						}
					}
				} else {
					// Without a service, only the file-existence repairs run. Items already
					// consistent are skipped with continue, so changed stays false for them.
					int count = playlist.size();
					for(int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);
						if(item != null) {
							String assetFileName = item.uri;

							boolean isCacheItem = audioCacheService.hasItem(assetFileName);

							if(isCacheItem) {
								CacheItem cacheItem = audioCacheService.getItem(assetFileName);
								if(cacheItem.cached) {
									boolean cachedFileExists = cacheEnabled && cachedFileExists(cacheItem.fileName);
									if(cachedFileExists)
										continue;

									audioCacheService.setComplete(assetFileName, false);
								} else {
									// Fix state based on current preferences and downloaded file existence
									if(cacheItem.state != CacheItem.CacheState.DOWNLOADED)
										continue;

									boolean cachedFileExists = cacheEnabled && cachedFileExists(cacheItem.fileName);
									if(cachedFileExists)
										audioCacheService.setComplete(assetFileName, true);
									else
										audioCacheService.setState(assetFileName, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
						}
					}
				}
			}

			return changed;
		}

		// Runs on the UI thread after doInBackground
		// The result of the doInBackground method is passed in to this one
		@Override
		protected final void onPostExecute(Object result) {
			// The result is the Boolean from doInBackground. A cancelled task skips the redraw
			// even if records were changed.
			Boolean changed = (Boolean)result;

			if(isCancelled())
				return;

			if(changed) {
				if (playlistView != null) {
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}

		// Runs on the UI thread after cancel(boolean) is invoked and doInBackground has finished
		@Override
		protected final void onCancelled() {
		}
	}


	/**
	 * Acts only when the service plays this playlist. The title is fetched only while
	 * trackTitleView is null, which playTrack and onStop arrange, so an ordinary refresh keeps the
	 * title set by broadcasts. A position of -1 shows 0:00, and progress polling is scheduled one
	 * second later only while playing.
	 */
	private void refreshPlaybackState() {
		if(audioService != null && isPlayingThisPlaylist()) {
			if(audioService.hasTrack()) {		// If audio file is loaded
				if(trackTitleView == null) {
					String title = audioService.getNowPlayingText();
					setTrackTitle(title);
				}
				int pos = audioService.getPosition();
				setCurrentTime((pos != -1) ? TimeFormatter.format(pos) : "0:00");

				// Start status update handler if the player is playing
				if(audioService.isPlaying()) {
					if(currentTimeView != null)
						currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setCurrentTime("0:00");
			}

			boolean playing = audioService.isPlaying();
			updatePlayPauseButtons(playing);
		}
	}

	/**
	 * The playlist reaches the manager through the static setCurrentPlaylist; the intent carries
	 * only the SAVE action and the json file name.
	 */
	private void saveAndSendPlaylist() {
		// Update the playlist manager
		Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.class);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865496_c97c8a3171_playlist.json");
		Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds the share text for one item. For example, title "Radio A", city "Lima", no state,
	 * country "Peru" and a remote uri U give "Radio A (Lima, Peru) U". An empty title falls back
	 * to the uri alone, and a null item gives an empty name; all three are still wrapped in
	 * listening_to.
	 */
	private String getListeningText(AudioItem item) {
		String text = "";

		if(item != null) {
			String name = item.title;
			if(name != null && name.length() > 0) {
				String city = item.city;
				String state = item.state;
				String country = item.country;

				boolean hasCity = city != null && city.length() > 0;
				boolean hasState = state != null && state.length() > 0;
				boolean hasCountry = country != null && country.length() > 0;

				if(hasCity || hasState || hasCountry) {
					String location = "";
					if(hasCity) {
						location += city;
						if(hasState)
							location += ", " + state;
						if(hasCountry)
							location += ", " + country;
					} else if(hasState) {
						location += state;
						if(hasCountry)
							location += ", " + country;
					} else {
						if(hasCountry)
							location += country;
					}

					name += " (" + location + ")";
				}

				if(item.isRemote()) {
					if(name.length() > 0)
						name += " ";
					name += item.uri;
				}

				text = name;
			} else {
				String url = item.uri;
				if(url != null && url.length() > 0)
					text = item.uri;
			}
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks the playlist manager to load the saved json. The age limit travels with the intent, and
	 * callers pass either a day in milliseconds or 0.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.class);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865496_c97c8a3171_playlist.json");
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	private LocalBroadcastManager broadcastManager;

	public class SetRingtoneReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();
		    if("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
		    } else if("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
		    }
		}
	}
	private SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Ignores every broadcast unless the service is playing this playlist, so events for another
	 * screen's playlist never touch these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	        final String action = intent.getAction();

			if(!isPlayingThisPlaylist())
				return;

			if("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
				intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; valueOf throws for any other
				// value, including null.
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateString);

				switch(playbackState) {
					// A stop resets the seek bar and time, shows the play button and stops the
					// blinker. It makes the time visible because the blinker may have left it
					// hidden, and blanks the title unless it already shows no_track.
					case Stopped:
						if(seekBar == null)
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						if(seekBar != null)
							seekBar.setProgress(0);

						setCurrentTime("0:00");

						updatePlayPauseButtons(false);
						if(blinker != null && currentTimeView != null) {
							blinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if(statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;

					case Paused:
						updatePlayPauseButtons(false);
						if(blinker != null)
							blinker.start();
						break;

					// refreshPlaybackState restarts the one-second position polling that ended
					// when playback paused or stopped.
					case Playing:
						refreshPlaybackState();
						updatePlayPauseButtons(true);
						if(blinker != null && currentTimeView != null) {
							blinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					// During preparation the pause button is already shown and the position is
					// reset, so a new track starts from 0:00 with the controls of a playing track.
					case Preparing:
						if(audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						if(blinker != null && currentTimeView != null) {
							blinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if(seekBar != null)
							seekBar.setProgress(0);
						setCurrentTime("0:00");
						break;

					default:
						break;
				}

				// Rows draw per-track playback states, so every state change redraws the whole
				// list.
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			} else if("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
				if(seekBar != null) {
					// The SEEK_POSITION extra feeds both the seek bar and the time text; when the
					// seek bar is absent, only the time is updated.
					int seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.format(seekPos));
				} else {
					int seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					setCurrentTime(TimeFormatter.format(seekPos));
				}
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
				// An empty text becomes no_track. A non-empty text arrives blank when the service
				// is stopped and the title is not already no_track, so a stopped player shows no
				// stale track name.
				if(text == null || text.length() == 0)
					text = getString(R.string.no_track);
				else if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
					text = "";
				setTrackTitle(text);
			} else if("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
			} else if("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
				// A playback error replaces the track title with its message; a broadcast without
				// a message changes nothing.
				String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
				if(errorMessage != null)
					setTrackTitle(errorMessage);
			}
	    }
	}
	private AudioServiceReceiver audioServiceReceiver;


	/**
	 * When set, the first track starts once the playlist and the service are both available;
	 * onCreate clears it, and each autoplay path clears it after use.
	 */
	private boolean playlistLoadPending;

	/**
	 * Applies results from the playlist manager. LOADED and EXPANDED both swap in the manager's
	 * current playlist; NOT_LOADED falls back to expansion; ERROR with ERROR_EXPANDING collapses
	 * the refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();
		    if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, because afterwards matches would
				// compare against the new list. A service with no playlist counts as playing this
				// one.
				boolean playingThisPlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));

				// Reloaded playlists always start with repeat off, while shuffle is read from the
				// old playlist before the swap and carried over.
				Playlist.RepeatMode repeatMode = RepeatMode_OFF();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					// updatePlaylistView can also trigger autoplay, so it runs after the service
					// has the new playlist.
					updatePlaylistView();				// reset adapter

					// Only the LOADED path saves straight away; expansion requests a save through
					// its own SAVE_AFTER_EXPANDING extra.
					saveAndSendPlaylist();

					if(playingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					refreshPlaybackState();

					// Flash the time display if playback is paused
					if(audioService != null && isPlayingThisPlaylist()) {
						AudioService.PlaybackState state = audioService.getState();
						if(state == AudioService.PlaybackState.Paused) {
							if(blinker != null)
								blinker.start();
						}
					}
				}
		    } else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
		    	// Expand the playlist
				requestPlaylistExpansion();
		    } else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same swap as for LOADED, minus the save and the state refresh, and followed by
				// collapsing the refresh spinner whether or not a playlist was returned.
				boolean playingThisPlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));

				Playlist.RepeatMode repeatMode = RepeatMode_OFF();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					updatePlaylistView();				// reset adapter

					if(playingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				collapseRefreshItem();
		    } else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.ERROR".equals(action)) {
	    		String statusString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
	    		if(statusString != null) {
	    			// The STATUS extra must name a PlaylistStatus constant, or valueOf throws;
	    			// only ERROR_EXPANDING has an effect.
	    			PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	    			switch(status) {
	    			case ERROR_EXPANDING:
	    				collapseRefreshItem();
	    				break;
	    				
    				default:
    					break;
	    			}	    			
	    		}
			}
	    }
	}

	// Hands the new playlist to the service, keeping the service's current track if it plays the same playlist
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service playlist, the new one is handed over as it is. Otherwise, unless the
		// service list is identical to the current field playlist, the hand-over happens only if
		// the service list matches the new one. Before that, the service's current track is
		// located in the new list, first by the item and then by its uri. For example, if the
		// service plays item X at index 2 and the new list holds X at 4, the new list's index
		// becomes 4; an index of -1 fails isValidIndex and leaves it unchanged.
		if(audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				Playlist.prepare();

				if(!servicePlaylist.isIdentical(playlist)) {
					if(!servicePlaylist.matches(newPlaylist))
						return;

					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					if(currentTrackIndex == -1 || !(AudioItem.areSame(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem()))) {
						AudioItem item = audioService.getCurrentItem();
						if(item != null) {
							currentTrackIndex = newPlaylist.indexOf(item);
							if(currentTrackIndex == -1)
								currentTrackIndex = newPlaylist.indexOfUri(item.uri);
						} else {
							currentTrackIndex = -1;
						}
					}
					if(newPlaylist.isValidIndex(currentTrackIndex))
						newPlaylist.setCurrentIndex(currentTrackIndex);
				}

				// The new list inherits the service's playback state, so rows reflect, say, a
				// paused track straight away.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Polls the service position once a second while it is playing, reposting itself through the
	 * seek bar, or through the time view when there is no seek bar. Once playback stops the chain
	 * ends, and the Playing broadcast starts a new one. A position of -1 shows 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if(audioService == null)
				return;

			if(seekBar != null) {
				int pos = audioService.getPosition();
				if(pos != -1) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				} else {
					seekBar.setProgress(pos);
					setCurrentTime("0:00");
				}

				if(audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			} else {
				int pos = audioService.getPosition();
				if(pos != -1) {
					setCurrentTime(TimeFormatter.format(pos));
				} else {
					setCurrentTime("0:00");
				}

				if(audioService.isPlaying())
					currentTimeView.postDelayed(progressUpdater, 1000);
			}
		}
	};


	// Lifecycle methods

	@Override
	protected final void applyColors(int primaryColor, int accentColor) {
		// A primary colour of -1 leaves the controls background untouched, while the accent goes
		// on to applyThemeColor, where -1 means read it from the theme.
		if(primaryColor != -1) {
			tintColor = primaryColor;

			LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if(controlsLayout != null)
				controlsLayout.setBackgroundColor(tintColor);
		}

		applyThemeColor(accentColor);
	}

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
		return getString(R.string.Shoutcastradio_1608865496_c97c8a3171_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		// The "none" argument is passed as is to the shared AdHelper, which decides whether ads
		// appear.
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		// Configure the ad layout
		super.loadAds();
		// Besides the ads set up by super, loads a content ad into contentAdLayout.
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is the return from the write-settings screen. If the permission is now granted and
		// a request is pending, the storage permission step comes next; otherwise the pending
		// request is dropped. Every result still reaches super.
		if(requestCode == WRITE_SYSTEM_SETTINGS_PERMISSION_RC) {
			if(canWriteSettings()) {
				if(pendingRequestCode != -1 && pendingTrackIndex != -1)
					ensureStoragePermission(pendingRequestCode, pendingTrackIndex);
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if(view == null)
			return;

		switch(view.getId()) {
			// The service is handed this playlist before play, so play starts at this list's
			// current index, or 0 when there is no playlist, even if the service held a different
			// list.
			case R.id.play:
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
					startService(intent);
					getAnalyticsEvent();
					getString(R.string.Shoutcastradio_1608865496_c97c8a3171_activity_title);
				}
				break;

			case R.id.pause:
				if(audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				break;

			case R.id.stop:
				if(audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				break;

			case R.id.prev:
				// If AudioService is playing, send it a Previous message; otherwise, tell the playlist to go back one
				if(isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if(playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.next:
				// If AudioService is playing, send it a Next message; otherwise, tell the playlist to advance one
				if(isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if(playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.indicator_shuffle:
				// Toggles between SEQUENTIAL and SHUFFLE, stores the choice and shows a toast
				// naming the new state.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat:
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
				// cycle starts from OFF, so the first press selects ONE_TRACK.
				Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch(repeatMode) {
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
				break;

			default:
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the track index and the group id carries the action, as set up in
		// onCreateTrackContextMenu; an id of -1 goes to super.
		int itemIndex = item.getItemId();
		if(itemIndex == -1)
			return super.onContextItemSelected(item);

		switch(item.getGroupId()) {
			case 6:		// track info
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if(audioItem != null) {
						// pendingTrackItem must be set before showDialog(3), because
						// onPrepareDialog for that id reads it to choose how the info is fetched.
						pendingTrackItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 1:		// set as ringtone
				// Setting a sound needs write-settings access first and storage permission after
				// it. canWriteSettings is true below API 23, so those versions go straight to the
				// storage step.
				if(ringtoneAllowed) {
					if(canWriteSettings()) {
						ensureStoragePermission(1, itemIndex);
					} else {
						ensureWriteSettingsPermission(1, itemIndex);
					}
				}
				break;

			case 2:		// set as notification sound
				if(notificationAllowed) {
					if(canWriteSettings()) {
						ensureStoragePermission(2, itemIndex);
					} else {
						ensureWriteSettingsPermission(2, itemIndex);
					}
				}
				break;

			case 3:		// set as alarm sound
				if(alarmAllowed) {
					if(canWriteSettings()) {
						ensureStoragePermission(3, itemIndex);
					} else {
						ensureWriteSettingsPermission(3, itemIndex);
					}
				}
				break;

			case 4:		// share
				// Shares the item's listening text as plain text. A missing item or playlist shows
				// a toast, and no intent is started.
				if(shareAllowed) {
					Intent intent = null;

					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if(audioItem != null) {
							String listeningText = getListeningText(audioItem);
							if(listeningText.length() == 0)
								listeningText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if(intent != null)
						startActivity(intent);
				}
				break;

			// Builds a PendingIntent that plays this track from this playlist and passes it with
			// the download, so playback starts once the file is cached. Each PendingIntent gets
			// its own code from RequestCodes.next(), because PendingIntents with equal intents and
			// equal request codes are shared even when their extras differ.
			case 11:		// download and play when downloaded
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if(audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
						int playRequestCode = RequestCodes.next();

						Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemIndex);
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
						if(playlist != null)
							playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlist.id);
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.getActionPrefix());

						String title = audioItem.title;
						if(title != null && !title.isEmpty())
							playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);

						Intent playlistLoadIntent = Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608865496_c97c8a3171_playlist.json");
						// The play intent also carries a second PendingIntent that reloads this
						// screen's playlist json through the manager.
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));

						PendingIntent pendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
						if(pendingIntent != null) {
							if(audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.uri, false, true, pendingIntent);
							} else {
								// With no bound cache service, the same request goes to
								// AudioCacheService as a DOWNLOAD intent with autoplay on and the
								// play PendingIntent attached.
								Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(downloadIntent);
							}
							getAnalyticsEvent();
							getString(R.string.Shoutcastradio_1608865496_c97c8a3171_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			case 12:		// download
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					// Plain download without autoplay. Live streams and non-cacheable items are
					// ignored silently.
					if(audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(audioItem.uri);
						} else {
							Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;

			case 13:		// cancel download
				// Cancelling needs the bound cache service; there is no intent fallback, so
				// nothing happens while it is unbound.
				if(playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if(audioItem != null)
						audioCacheService.cancelDownload(audioItem.uri);
				}
				break;

			case 14:
			case 15:		// play
				playTrack(itemIndex);
				getAnalyticsEvent();
				getString(R.string.Shoutcastradio_1608865496_c97c8a3171_activity_title);
				break;

			case 16:		// pause
				// Pause acts only when the row is the current track of the playlist the service
				// plays, so pausing another row does nothing.
				if(audioService != null && playlist != null) {
					boolean playingThisTrack = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex));
					if(playingThisTrack) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17:		// stop
				if(audioService != null && playlist != null) {
					boolean playingThisTrack = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex));
					if(playingThisTrack) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 18:		// reset the cached track, stopping it first if it is playing
				// If the row is the active track, playback stops before its cached progress is
				// reset to 0; otherwise only the progress is reset, and only while the cache
				// service is bound. The rows are redrawn only if something changed.
				if(audioService != null && playlist != null) {
					boolean updated = false;
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if(audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
						updated = true;
					} else if(audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
						updated = true;
					}
					if(updated) {
						RecyclerView.Adapter adapter = playlistView.getAdapter();
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19:		// delete the cached file
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if(audioItem != null) {
						// Deleting works through the bound service or, without one, a DELETE
						// intent to AudioCacheService.
						if(audioCacheService != null)
							audioCacheService.delete(audioItem.uri);
						else {
							Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
							startService(deleteIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		// Returning true stops any other onContextItemSelected handlers from running
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		// Acquired first, because onStart, which runs next, registers all receivers through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1608865496_c97c8a3171_activity_title);

		// The stub is replaced by the radio controls layout. The inflated view keeps the id from
		// its own layout.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if(inflatedView == null)
				stub.setVisibility(View.GONE);
		}

		// The buttons are looked up only after the stub has inflated the radio controls, which
		// contain them.
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
			playButton.setOnClickListener(this);
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
			pauseButton.setOnClickListener(this);
		if(stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if(stopButton != null)
			stopButton.setOnClickListener(this);

		// The adapter comes later, in updatePlaylistView, once a playlist exists.
		playlistView = (RecyclerView)findViewById(R.id.recycler);
		playlistView.setHasFixedSize(true);

		// Use a linear layout manager
		layoutManager = new LinearLayoutManager(this);

		playlistView.setLayoutManager(layoutManager);

		if(themeId == -1)
			themeId = ThemeHelper.getThemeId(this);

		boolean firstTrackInfoLoad;

		if(savedInstanceState != null) {
			firstTrackInfoLoad = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = firstTrackInfoLoad;
			// The saved-state keys here must match the ones written in onSaveInstanceState,
			// including "LastBad7Html".
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was in progress counts as a track-info load, so the playlist below is
			// not loaded with the one-day limit.
			if(pendingTrackItem != null)
				firstTrackInfoLoad = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null)
				setTrackTitle(statusText);

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			firstTrackInfoLoad = false;
		}

		Intent intent = this.getIntent();
		if(intent != null) {
			// Only the AutoPlayTrack extra is kept.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		playlistLoadPending = false;

		// If the playlist manager is loading or expanding, wait until it's finished
		if(!Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.isLoading(this)) {
			// Load the track list
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865496_c97c8a3171_track_types, R.array.Shoutcastradio_1608865496_c97c8a3171_track_files);
			if(playlistExpandable) {
				refreshAction = true;
				// Reload the saved playlist if it is older than a day, unless track info is being shown
				loadPlaylist((!showingTrackInfo && !firstTrackInfoLoad) ? 86400000L : 0L);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.path = "Shoutcastradio_1608865496_c97c8a3171/radio_playlist_91";
				Playlist.PlaylistExpander loadedExpander = expander.addTracks(this,
					R.array.Shoutcastradio_1608865496_c97c8a3171_track_files,
					R.array.Shoutcastradio_1608865496_c97c8a3171_track_titles,
					R.array.Shoutcastradio_1608865496_c97c8a3171_track_descriptions,
					R.array.Shoutcastradio_1608865496_c97c8a3171_track_types);
				loadedExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				loadedExpander.shuffleMode = getShuffleMode();
				loadedExpander.repeatMode = Playlist.RepeatMode.OFF;
				loadedExpander.ownerClassName = getClass().getName();
				playlist = loadedExpander.build();
				updatePlaylistView();				// show the new playlist
			}
		} else {
			// if we're restoring, need to make sure refresh icon shows
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865496_c97c8a3171_track_types, R.array.Shoutcastradio_1608865496_c97c8a3171_track_files);
				refreshAction = playlistExpandable;
			}

			if(Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.isExpanding(this)) {
				expandRefreshItem();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Get the screen rotation
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null)
			rotation = display.getRotation();

		// Passing -1 makes applyThemeColor take the accent from the toolbar theme.
		applyThemeColor(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Id 3 is the indeterminate progress dialog shown while info loads, and id 2 is the info
		// dialog itself. Both are created once and then reused by showDialog until removeDialog
		// discards them.
		switch(id) {
			case 3:		// loading track info
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling stops the fetch and removes the dialog, so the next
						// showDialog(3) creates a fresh one. Nothing happens when no task is
						// running.
						if(trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
							Shoutcastradio_1608865496_c97c8a3171.this.removeDialog(3);
						}
					}
				});
				break;

			case 2:		// track info
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its fields. OK and cancel both clear
				// showingTrackInfo, so a recreated activity does not reopen the dialog.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// onPrepareDialog runs on every showDialog call, so the content is refreshed from the
		// fields each time the dialog appears.
		switch(id) {
			case 2:		// track info
				// Each of the five sections below follows the same rule: heading, divider and text
				// are shown only when the field is non-empty, and hidden with GONE otherwise.
				if(!showingTrackInfo || trackInfoView == null)
					return;

				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					// An empty or null title falls back to track_has_no_title rather than leaving
					// the line blank.
					String title = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
					titleText.setText(title);
				}

				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView infoText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if(lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if(infoText != null) {
						infoText.setText(trackInfoArtist);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if(headingView != null)
						headingView.setVisibility(View.GONE);
					if(lineView != null)
						lineView.setVisibility(View.GONE);
					if(infoText != null)
						infoText.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				infoText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if(lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if(infoText != null) {
						infoText.setText(trackInfoAlbum);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if(headingView != null)
						headingView.setVisibility(View.GONE);
					if(lineView != null)
						lineView.setVisibility(View.GONE);
					if(infoText != null)
						infoText.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				infoText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if(lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if(infoText != null) {
						infoText.setText(trackInfoYear);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if(headingView != null)
						headingView.setVisibility(View.GONE);
					if(lineView != null)
						lineView.setVisibility(View.GONE);
					if(infoText != null)
						infoText.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				infoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if(lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if(infoText != null) {
						infoText.setText(trackInfoShoutcast);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if(headingView != null)
						headingView.setVisibility(View.GONE);
					if(lineView != null)
						lineView.setVisibility(View.GONE);
					if(infoText != null)
						infoText.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				infoText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if(lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if(infoText != null) {
						infoText.setText(trackInfoDescription);
						infoText.setVisibility(View.VISIBLE);

						// Restore the saved scroll position
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// Posted so the scroll runs after the dialog lays out its text;
							// trackInfoScrollY restores the offset saved before recreation.
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if(headingView != null)
						headingView.setVisibility(View.GONE);
					if(lineView != null)
						lineView.setVisibility(View.GONE);
					if(infoText != null)
						infoText.setVisibility(View.GONE);
				}
				break;

			case 3:		// loading track info
				final AudioItem audioItem = pendingTrackItem;
				// With nothing to fetch, the progress dialog removes itself. The removal is posted
				// so it runs after the current showDialog call has finished.
				if(audioItem == null) {
					if(handler != null) {
						handler.post(new Runnable() {
							public void run() {
								removeDialog(3);
							}
						});
					}
					break;
				}

				// For a live stream, stream info is fetched only when the uri differs from
				// lastBadHtml. An equal uri goes straight to the dialog with empty StreamInfo.
				if(audioItem.type.isLiveStream()) {
					String badHtml = audioItem.uri;
					if(isNewHtml(badHtml)) {
						pendingTrackItem = audioItem;

						Shoutcastradio_1608865496_c97c8a3171$15 callback = new Shoutcastradio_1608865496_c97c8a3171$15(this, audioItem);
						trackInfoTask = new StreamInfoTask(callback);
						trackInfoTask.execute(new String[]{badHtml});
						break;
					}

					showTrackInfoDialog(audioItem, StreamInfo.empty());
					break;
				}

				pendingTrackItem = audioItem;

				Shoutcastradio_1608865496_c97c8a3171$16 callback = new Shoutcastradio_1608865496_c97c8a3171$16(this, audioItem);

				if(audioItem.isAsset()) {
					// Read the track info from the asset file in an AsyncTask
					trackInfoTask = new AssetInfoTask(callback);
					try {
						String filename = audioItem.uri;

						// Asset paths are relative to the playlist folder when one is set; for
						// example, folder "radio" and uri "a.mp3" open "radio/a.mp3".
						String folder = playlist != null ? playlist.folder : null;
						if(folder != null && !"".equals(folder))
							filename = folder + "/" + filename;

						AssetFileDescriptor fileDesc = getAssets().openFd(filename);
						trackInfoTask.execute(new AssetFileDescriptor[]{fileDesc});
					} catch(IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingTrackItem = null;
						if(handler != null) {
							handler.post(new Runnable() {
								public void run() {
									showTrackInfoDialog(audioItem, StreamInfo.empty());
								}
							});
						}
					}
				} else {
					// Read the track info from the remote file in an AsyncTask
					trackInfoTask = new RemoteInfoTask(callback);
					trackInfoTask.execute(new String[]{audioItem.uri});
				}
				break;
		}
	}

	/**
	 * Clears the fetch state at once and posts the dialog work to the handler. It swaps the
	 * progress dialog for the info dialog, and artist, album and year are always blank here, so
	 * those sections stay hidden.
	 */
	void showTrackInfoDialog(final AudioItem info, final StreamInfo streamInfo) {
		trackInfoTask = null;
		pendingTrackItem = null;

		if(handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(3);

					String lineSeparator = System.getProperty("line.separator");

					// Without stream info the title is the item's title and the stream section is
					// empty. With info, a non-empty song title is appended after two line
					// separators, and the stream section lists online or offline status (non-zero
					// status means online), listeners, peak, maximum and bitrate, one per line.
					if(streamInfo == null || streamInfo == StreamInfo.empty()) {
						trackInfoTitle = info.title;

						trackInfoShoutcast = "";
					} else {
						if(streamInfo.getSongTitle().length() > 0)
							trackInfoTitle = info.title + lineSeparator + lineSeparator + streamInfo.getSongTitle();
						else
							trackInfoTitle = info.title;

						StringBuilder sb = new StringBuilder();
						sb.append(getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
						sb.append(lineSeparator);
						sb.append(getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners));
						sb.append(lineSeparator);
						sb.append(getString(R.string.metadata_peak_listeners, streamInfo.peakListeners));
						sb.append(lineSeparator);
						sb.append(getString(R.string.metadata_max_listeners, streamInfo.maxListeners));
						sb.append(lineSeparator);
						sb.append(getString(R.string.metadata_bitrate, streamInfo.bitrate));
						trackInfoShoutcast = sb.toString();
					}

					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = info.description;

					// showingTrackInfo must be true before showDialog(2), because onPrepareDialog
					// fills the dialog only while it is set.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(info.uri);
				}
			});
		}
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// The same listener serves both yes and no; its which argument tells them apart.
		// Cancelling the dialog goes to cancelListener instead.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, listener)
				.setNegativeButton(android.R.string.no, listener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	private boolean isNewHtml(String html) {
		// A null uri never counts as new.
		return html != null && !html.equals(lastBadHtml);
	}

	// Checks whether the cached copy of a track exists on disk
	private boolean cachedFileExists(String fileName) {
		// This is false when the cache service is unbound or the name is null or empty; only then
		// is the path from the service checked on disk.
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getPath(fileName)).exists();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share item is forced into the action bar with its own icon.
		if(showShareAction) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if(menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				//noinspection RedundantIfStatement
				if(menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item survives only when refreshAction is set. If expansion started before
		// the menu existed, the action view is expanded now that the item is available.
		if(refreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressWhenReady)
				expandRefreshItem();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		// Cancels the pending info fetch and stops the blinker so neither calls back into a
		// destroyed activity.
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		blinker.stop();
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items that set handled false fall through to super after their local effect. This
		// includes the shuffle items and, when no playlist exists, the repeat items.
		boolean handled = true;

		switch(item.getItemId()) {
			case R.id.stop:
				if(audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				break;

			case R.id.refresh:
				// Save the list position and expand the playlist again
				savePlaybackState();
				requestPlaylistExpansion();
				getAnalyticsEvent();
				getString(R.string.Shoutcastradio_1608865496_c97c8a3171_activity_title);
				break;

			case R.id.share:
				String listeningText = "";

				// Share a message saying what we're listening to
				if(audioService != null && audioService.hasTrack()) {
					String nowPlaying = audioService.getNowPlayingText();
					if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
						listeningText = getString(R.string.listening_to, nowPlaying);

					AudioItem currentItem = audioService.getCurrentItem();
					if(currentItem != null && currentItem.isRemote()) {
						if(listeningText.length() > 0)
							listeningText += " ";
						listeningText += currentItem.uri;
					}
				} else if(playlist != null && playlist.getCurrentIndex() != -1) {
					listeningText = getListeningText(playlist.getCurrentItem());
				}

				if(listeningText.length() == 0)
					listeningText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
				startActivity(intent);
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:
				if(playlist != null)
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				else
					handled = false;
				break;

			case R.id.repeat_mode_all:
				if(playlist != null)
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				else
					handled = false;
				break;

			case R.id.repeat_mode_single:
				if(playlist != null)
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				else
					handled = false;
				break;

			default:
				handled = false;
				break;
		}

		if(handled)
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the scroll position and track state on every pause, so a restart or a new instance
		// can restore the list where it was.
		savePlaybackState();
		retainingInstance = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists refresh here. An EXPANDED status triggers a new expansion, and
		// a SAVED one reloads the json when it is less than a day old.
		if(playlistExpandable) {
			AdManager.refresh();

			PlaylistStatus status = Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				requestPlaylistExpansion();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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
		// Signal that this instance is being retained
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only an in-progress fetch writes this key; onCreate treats its presence as a fetch to
		// restart.
		if(pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read from the live dialog only while it is showing. Otherwise the
		// key is absent and onCreate restores 0.
		if(showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null) {
				trackInfoScrollY = view.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", refreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Read on every start, so a preference change made elsewhere applies when the screen
		// returns.
		playbackMode = PodcastPreferences.getPlayerType(this);

		// Bind to AudioService

		if(!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// nulls the field, so each start registers exactly once.
		if(audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null)
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
		}

		if(setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if(setRingtoneReceiver != null)
				broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
		}

		if(playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if(playlistManagerReceiver != null)
				broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// This uses whichever audioService reference is held. On a first start it is still null,
		// and the real refresh comes from onServiceConnected.
		refreshPlaybackState();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Expandable playlists are saved on stop unless the manager is already saving, which
		// avoids overlapping SAVE requests.
		if(playlistExpandable && !Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.isSaving(this))
			saveAndSendPlaylist();

		if(cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Close the connection to AudioService

		if(serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if(audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if(playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clearing the cached views forces fresh lookups, and a null trackTitleView makes the next
		// refreshPlaybackState fetch the now-playing title.
		trackTitleView = null;
		seekBar = null;

		collapseRefreshItem();
	}

	@Override
	protected void onUserLeaveHint() {
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes 1, 2 and 3 map to sound types 1, 2 and 4, which getSoundTypeName names
		// ringtone, notification sound and alarm sound. The pending request is cleared whatever
		// the outcome.
		switch(requestCode) {
			case 1:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setItemAsSound(pendingTrackIndex, 1);
				break;

			case 2:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setItemAsSound(pendingTrackIndex, 2);
				break;

			case 3:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setItemAsSound(pendingTrackIndex, 4);
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * The request is stored first, because the dialog, the permission callback and
	 * onActivityResult all read it asynchronously. If storage permission is already granted, the
	 * sound is set at once and the request is cleared.
	 */
	private void ensureStoragePermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Need permission
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// User has said no before, so explain why we need it and request permission again
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which) {
									case DialogInterface.BUTTON_POSITIVE:		// yes
										ActivityCompat.requestPermissions(Shoutcastradio_1608865496_c97c8a3171.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
										break;

									case DialogInterface.BUTTON_NEGATIVE:		// no
									default:
										pendingRequestCode = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
			}
		} else {
			// Permission has already been granted
			switch(pendingRequestCode) {
				case 1:
					setItemAsSound(pendingTrackIndex, 1);
					break;

				case 2:
					setItemAsSound(pendingTrackIndex, 2);
					break;

				case 3:
					setItemAsSound(pendingTrackIndex, 4);
					break;

				default:
					break;
			}

			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Sends the user to the system write-settings screen for this package; the answer arrives in
	 * onActivityResult under WRITE_SYSTEM_SETTINGS_PERMISSION_RC.
	 */
	private void ensureWriteSettingsPermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;

		// Get the user's permission
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:		// yes
								// Open settings dialog to allow this app to write settings
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));

								startActivityForResult(intent, WRITE_SYSTEM_SETTINGS_PERMISSION_RC);
								break;

							case DialogInterface.BUTTON_NEGATIVE:		// no
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	private boolean canWriteSettings() {
		// Before API 23 there is no runtime write-settings check, so the answer is always true.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
	}

	private void showToast(String text) {
		// Reuses a single Toast and replaces its text, so quick repeated toggles update the
		// message instead of queueing several toasts. Empty or null text shows nothing.
		if(text != null && text.length() > 0) {
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void applyThemeColor(int accentColor) {
		// -1 means take the accent from the toolbar theme; if that attribute resolves to 0, the
		// previous accent is kept. The toolbar colour then falls back to the accent when the theme
		// gives none.
		if(accentColor == -1) {
			int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if(toolbarTheme != 0) {
				accentColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				this.accentColor = accentColor;
			}
		} else {
			this.accentColor = accentColor;
		}

		toolbarColor = this.accentColor;

		int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
		if(toolbarTheme != 0) {
			toolbarColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, toolbarTheme), this.accentColor);
		}

		ImageView imageView = (ImageView)findViewById(R.id.play);
		if(imageView != null)
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView)findViewById(R.id.pause);
		if(imageView != null)
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

		TextView textView = (TextView)findViewById(R.id.track_title);
		if(textView != null)
			textView.setTextColor(this.accentColor);

		textView = (TextView)findViewById(R.id.time_current);
		if(textView != null)
			textView.setTextColor(this.accentColor);

		imageView = (ImageView)findViewById(R.id.stop);
		if(imageView != null)
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
	}

	private void setCurrentTime(String timeText) {
		// The view is looked up on first use and kept, since onCreate cannot cache it before the
		// controls are inflated.
		if(currentTimeView == null)								// if the field isn't set yet
			currentTimeView = (TextView)findViewById(R.id.time_current);

		if(currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	/**
	 * The playlist index is set before the item is read through the adapter. Nothing is sent
	 * without an item and a service. If the service is unbound, a bind is issued with the play
	 * intent and the refresh is left to onServiceConnected.
	 */
	private void playTrack(int trackIndex) {
		if(playlist != null)
			playlist.setCurrentIndex(trackIndex);

		PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
		AudioItem item = (adapter != null) ? (AudioItem)adapter.getItem(trackIndex) : null;

		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent playTrackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playTrackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
			startService(playTrackIntent);

			// Clear the track title view so it will be refreshed
			trackTitleView = null;
			if(!serviceBound) {
				bindRequested = true;
				bindService(playTrackIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}

			refreshPlaybackState();
		}
	}


	// Responses to menu item clicks

	private void setItemAsSound(int trackIndex, int type) {
		if(isExternalStorageMounted()) {
			if(playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if(audioItem != null) {
					// Can't use a live stream as a ringtone
					if(audioItem.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}

					if(!hasTelephony() && type == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					setRingtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
					setRingtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					setRingtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
					startService(setRingtoneIntent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only types 1, 2 and 4 are accepted, and any other value throws. The callers pass only those
	 * three.
	 */
	private String getSoundTypeName(int type) {
		int resultCode;

		switch(type) {
			case 1:
				resultCode = R.string.ringtone;
				break;

			case 2:
				resultCode = R.string.notification_sound;
				break;

			case 4:
				resultCode = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}

		return getString(resultCode);
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports no
		// telephony.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private boolean isPlayingThisPlaylist() {
		// True only when both sides exist and this playlist matches the service's; most control
		// updates and every broadcast handler depend on it.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}


	// PlaylistAdapter.OnTrackClickListener interface

	@Override
	public final void onTrackClick(int index) {
		// Negative indices from the adapter are ignored.
		if(index < 0)
			return;

		playTrack(index);

		getAnalyticsEvent();
		getString(R.string.Shoutcastradio_1608865496_c97c8a3171_activity_title);
	}


	// PlaylistAdapter.ContextMenuListener interface

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
		// The group id encodes the action and the item id encodes the row, matching how
		// onContextItemSelected decodes them. An invalid index leaves the menu empty, and the
		// ringtone entry also needs telephony.
		if(playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(ringtoneAllowed && hasTelephony())
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			if(notificationAllowed)
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			if(alarmAllowed)
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			if(shareAllowed)
				menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	private void expandRefreshItem() {
		// If the menu item does not exist yet, progressWhenReady stays true and
		// onCreateOptionsMenu expands it later; otherwise it is expanded now and the flag is
		// cleared.
		boolean progressReady = true;
		if(refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressReady = false;
		}

		progressWhenReady = progressReady;
	}

	private void collapseRefreshItem() {
		if(refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);

		// Clearing the flag also cancels a deferred expansion that onCreateOptionsMenu would have
		// done.
		progressWhenReady = false;
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only when the service is playing this playlist; in every other case,
		// including playback of another playlist, play is shown.
		if(playing && isPlayingThisPlaylist()) {
			if(playButton == null)							// if the field isn't set yet
				playButton = (ImageButton)findViewById(R.id.play);
			if(playButton != null)
				playButton.setVisibility(View.GONE);
			if(pauseButton == null)
				pauseButton = (ImageButton)findViewById(R.id.pause);
			if(pauseButton != null)
				pauseButton.setVisibility(View.VISIBLE);
		} else {
			if(playButton == null)
				playButton = (ImageButton)findViewById(R.id.play);
			if(playButton != null)
				playButton.setVisibility(View.VISIBLE);
			if(pauseButton == null)
				pauseButton = (ImageButton)findViewById(R.id.pause);
			if(pauseButton != null)
				pauseButton.setVisibility(View.GONE);
		}
	}

	private static String getAnalyticsEvent() {
		// Evaluates to "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	private void setTrackTitle(String text) {
		// Stored before the view lookup, so saved state keeps the title even when the view is
		// missing.
		statusText = text;

		if(trackTitleView == null)								// if the field isn't set yet
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if(trackTitleView != null)
			trackTitleView.setText(text);
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
		// Both the local playlist and the service's playlist get the mode; they may be the same
		// object. The mode's name is committed to the audio preferences under PLAYLIST_MODE.
		if(playlist != null)
			playlist.shuffleMode = shuffleMode;

		Playlist servicePlaylist;
		if(audioService != null)
			servicePlaylist = audioService.getPlaylist();
		else
			servicePlaylist = null;
		if(servicePlaylist != null)
			servicePlaylist.shuffleMode = shuffleMode;

		SharedPreferences prefs = getAudioPrefs();
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if(toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
		// The service receives repeat through its own setter rather than a field, then the local
		// playlist is updated and the name is committed under REPEAT_MODE.
		if(audioService != null)
			audioService.setRepeatMode(repeatMode);

		if(playlist != null)
			playlist.repeatMode = repeatMode;

		SharedPreferences prefs = getAudioPrefs();
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if(toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	private void requestPlaylistExpansion() {
		// The expander only sets path, modes and owner; the resource arrays go in the intent as
		// ids for the manager to expand. SAVE_AFTER_EXPANDING asks the manager to persist the
		// result, and the refresh spinner runs until an EXPANDED or error broadcast collapses it.
		Intent loadIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865496_c97c8a3171.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Shoutcastradio_1608865496_c97c8a3171/radio_playlist_91";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = this.getClass().getName();

		Playlist newPlaylist = expander.build();
		// The empty template travels to the manager through the static setter, just as
		// saveAndSendPlaylist does.
		Shoutcastradio_1608865496_c97c8a3171_PlaylistManager.setCurrentPlaylist(newPlaylist);

		loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608865496_c97c8a3171_track_files);
		loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608865496_c97c8a3171_track_titles);
		loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608865496_c97c8a3171_track_descriptions);
		loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608865496_c97c8a3171_track_types);
		loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865496_c97c8a3171_playlist.json");
		loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(loadIntent);
		expandRefreshItem();
	}

	private void updatePlaylistView() {
		// Creates the adapter on the first call and swaps its playlist afterwards, then restores
		// the saved scroll position.
		if(playlistView == null)
			return;

		RecyclerView.Adapter adapter = playlistView.getAdapter();
		if(adapter == null)
			playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608865496_c97c8a3171));
		else {
			adapter = playlistView.getAdapter();
			if(adapter != null)
				((PlaylistAdapter)adapter).setPlaylist(playlist);
		}

		// Restore the saved scroll position
		restoreScrollPosition();

		if(playlist != null && audioService != null) {
			// Play the requested track unless the service is busy with this playlist
			if(autoPlayTrack >= 0) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			} else {
				// With neither an autoplay request nor a pending load, the method returns before
				// clearing playlistLoadPending.
				if(!playlistLoadPending)
					return;

				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(0);
				}
			}

			playlistLoadPending = false;
		}
	}

	private SharedPreferences getAudioPrefs() {
		// A named preferences file for the shuffle and repeat modes, separate from the
		// activity-private file that holds the scroll position.
		return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// The order of preference is the local playlist, then the service, then SEQUENTIAL.
		Playlist.ShuffleMode shuffleMode;
		if(playlist != null)
			shuffleMode = playlist.shuffleMode;
		else if(audioService != null)
			shuffleMode = audioService.getShuffleMode();
		else
			shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		return shuffleMode;
	}

	private static Playlist.RepeatMode RepeatMode_OFF() {
		return Playlist.RepeatMode.OFF;
	}

	private void restoreScrollPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			// Defaults to the first row when no position was saved.
			int firstVisibleIndex = prefs.getInt("listIndex", 0);
			if(layoutManager != null)
				layoutManager.scrollToPosition(firstVisibleIndex);
		}
	}

	private void savePlaybackState()
	{
		// Save the list scroll position
		if(layoutManager != null) {
			// NO_POSITION, for example when no row is fully visible, is stored as 0. The
			// playlist's state and current track are written only when a playlist exists, and
			// commit writes synchronously.
			int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(firstIndex == RecyclerView.NO_POSITION)
				firstIndex = 0;

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if(editor != null) {
					editor.putInt("listIndex", firstIndex);

					if(playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

}
