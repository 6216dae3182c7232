/*
 * Screen that lists radio tracks in a RecyclerView and drives playback through a bound
 * AudioService, sending play, pause, stop and skip requests as service intents. The playlist is
 * either built at once from resource arrays or loaded and expanded by the PlaylistManager service,
 * whose results come back as local broadcasts that replace the activity's playlist and hand it to
 * the audio service. onStart binds the service and registers the broadcast receivers, and onStop
 * undoes both, so UI updates arrive only while the screen is started. Track info runs from a
 * progress dialog, through a background task, to an info dialog whose text and scroll position are
 * kept in the saved instance state. Context menu actions for ringtone, notification and alarm
 * sounds first pass through the write-settings and storage permission checks.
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

/**
 * Acts as the click listener for the playback buttons, and as the PlaylistAdapter's track-click
 * and context-menu listener, so one instance receives every UI event on the screen.
 */
public class Shoutcastradio_1608865552_ebca4cbc56 extends AndromoActivity implements
		View.OnClickListener,
		PlaylistAdapter.OnTrackClickListener,
		PlaylistAdapter.ContextMenuListener {

	//region Constants

	final static int DIALOG_TRACK_INFO = 2;
	/**
	 * Dialog ids for showDialog. DIALOG_GETTING_TRACK_INFO shows a progress dialog whose
	 * onPrepareDialog starts the info fetch, and DIALOG_TRACK_INFO shows what that fetch produced.
	 */
	final static int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; the track info keys
	 * let an open info dialog, or a fetch still in progress, survive recreation of the activity.
	 */
	private final static String LAST_BAD_7_HTML_STATE = "LastBad7Html";
	private final static String TRACK_INFO_STATE = "ShowingTrackInfo";
	private final static String TRACK_INFO_ITEM_STATE = "GettingTrackInfo";
	private final static String TRACK_INFO_TITLE_STATE = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM_STATE = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST_STATE = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR_STATE = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST_STATE = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESCRIPTION_STATE = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLL_Y_STATE = "TrackInfoScrollY";
	private final static String START_PROGRESS_WHEN_READY_STATE = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION_STATE = "NeedRefreshAction";
	private final static String PLAYLIST_IS_EXPANDABLE_STATE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_STATE = "StatusText";

	/**
	 * Preference constant for the first visible index of the playlist.
	 */
	private final static String INDEX_PREFERENCE = "listIndex";

	/**
	 * Preference constant for the last playback state of the playlist.
	 */
	private final static String STATE_PREFERENCE = "playerState";

	/**
	 * Preference constant for the current track index of the playlist.
	 */
	private final static String CURRENT_TRACK_PREFERENCE = "currentTrack";

	//endregion Constants

	//region private_fields

	private static boolean initialFlag = true;

	/**
	 * Static, so every instance of this screen shares one helper; shouldShowAds asks it with the
	 * key "none".
	 */
	private static AndromoActivity.AdHelper andromoHelper = new AndromoActivity.AdHelper();

	/** True indicates that a refresh action item should be added to the menu. */
	private boolean needRefreshAction;

	/** When true the refresh action should spin once the menu item is available. */
	private boolean startProgressWhenReady;

	/** The refresh menu item. */
	private MenuItem refreshMenuItem;

	/**
	 * True indicates that an auto play request is pending.
	 */
	private boolean autoPlayPending;

	/**
	 * True indicates the activity is retaining the state on a configuration change.
	 */
	private boolean retainingInstance;

	/**
	 * Indicates if the current playlist can be reloaded.
	 */
	private boolean playlistExpandable;

	/**
	 * -1 until onCreate reads the theme id from ThemeHelper.
	 */
	int themeId = -1;

	/**
	 * The background color of the music controls.
	 */
	private int backgroundColor;

	/**
	 * The list of audio items.
	 */
	protected RecyclerView recyclerView;

	/**
	 * The linear layout manager for the recycler view.
	 */
	protected LinearLayoutManager layoutManager;

	/**
	 * The request type to use after the user grants a permission.
	 */
	private int pendingRequestType = -1;

	/**
	 * The track to set as a sound after the user grants a permission.
	 */
	private int pendingTrackIndex = -1;

	/**
	 * The text view which displays the now playing text.
	 */
	private TextView trackTitleView;

	/**
	 * The progress bar indicating the time played.
	 */
	private SeekBar seekBar;

	/**
	 * The view of the current playback time.
	 */
	private TextView currentTimeView;

	/**
	 * The text displayed in the {@link #trackTitleView} view.
	 */
	private String statusText;

	/**
	 * Track info texts filled by setTrackInfo and read by onPrepareDialog; a null or empty value
	 * hides that section of the dialog. They are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll offset of the info dialog. It is captured in onSaveInstanceState, reapplied
	 * by onPrepareDialog and set back to 0 each time new info is shown.
	 */
	int trackInfoScrollY;
	/**
	 * Non-null while an info fetch is pending; it is saved in the bundle, so a recreated activity
	 * knows a fetch was in progress. showTrackInfo, the progress dialog's cancel and onDestroy
	 * clear it.
	 */
	AudioItem trackInfoItem;

	/** The task which retrieves the track info. */
	TrackInfoTask trackInfoTask;

	/**
	 * Compared with a stream's uri in isNewBadHtml; when they are equal the stream info fetch is
	 * skipped and empty info is shown. It is restored from the bundle in onCreate.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the activity is showing the track info dialog.
	 */
	boolean showingTrackInfo;

	/**
	 * The activity's copy of the list. onServiceConnected may replace it with the service's own
	 * instance when the two match, after which both sides share one object.
	 */
	private Playlist playlist;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private PlaylistLoader cacheSession;

	/**
	 * The play button.
	 */
	private ImageButton playButton;

	/**
	 * The pause button.
	 */
	private ImageButton pauseButton;

	/**
	 * The stop button.
	 */
	private ImageButton stopButton;

	/**
	 * Replaced in onStart by the value from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The reused toast.
	 */
	private Toast toast = null;

	/**
	 * The color of the track controls.
	 */
	private int trackColor = 0xdfffffff;

	/**
	 * The accent color.
	 */
	private int accentColor = 0xdfffffff;

	//endregion private_fields

	//region ServiceAccess

	private AudioServiceReceiver audioServiceReceiver;

	private boolean cacheBound;

	/**
	 * Null until cacheConnection connects. While it is null, the download and delete context
	 * actions fall back to starting AudioCacheService with intents.
	 */
	private AudioCacheService audioCacheService;

	/**
	 * Receiver fields are non-null only between onStart and onStop; the null checks in onStart
	 * keep a receiver from being registered twice.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The local broadcast manager, which receives broadcast intents
	 * from the services.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Inflated by onCreateDialog for the info dialog; onPrepareDialog and onSaveInstanceState look
	 * up its child views.
	 */
	View trackInfoView;

	/**
	 * The instance of the audio service.
	 */
	private AudioService audioService;

	/**
	 * True if the audio service is bound.
	 */
	private boolean serviceBound = false;

	/**
	 * True if a bind has been requested for the audio service.
	 */
	private boolean bindRequested = false;

	/**
	 * Gate the ringtone, notification and alarm actions. Both onCreateTrackContextMenu and
	 * onContextItemSelected test them, so a false flag both hides the entry and ignores a stray
	 * selection.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;

	/** True if the user may share a track from the context menu. */
	private boolean canShare = true;

	/** True if the share action is shown in the options menu. */
	private boolean showShareAction = true;

	/** The currently visible state of the current time view. */
	private boolean blinkVisible = false;

	/**
	 * Created with the looper of the thread that builds the activity, so runnables posted to it
	 * run on the UI thread even when a background task calls showTrackInfo.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. Whichever
	 * runs first with both a playlist and a bound service, onServiceConnected or refreshList,
	 * consumes it and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Connection to the audio service.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder carries a reference to the service; later code still tests audioService
			// for null before each use.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			// Brings the title, time and buttons in line with the service before the playlist is
			// reconciled below.
			refreshPlayback();
			if (audioService != null && isPlayingPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}
			if (playlist != null && audioService != null) {
				Playlist servicelist = audioService.getPlaylist();
				if (servicelist != null && servicelist.size() != 0) {
					// When the service's list matches ours, the activity adopts the service's
					// instance and gives it to the adapter, so both sides see the same current
					// index and playback state.
					if (playlist.matches(servicelist)) {
						playlist = servicelist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicelist);
						}
					}
				} else {
					// A service with no list, or an empty one, receives the activity's list.
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				if (autoPlayTrack >= 0) {
					// Auto play starts only if the service is stopped, or paused on a different
					// playlist. A service paused on this same playlist is left paused. The return
					// keeps the generic autoPlayPending path below from also starting track 0.
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
					return;
				}
				if (autoPlayPending) {
					// A pending auto play with no specific track starts at the first track.
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the bound flag changes here; audioService keeps its last reference.
			serviceBound = false;
		}
	};

	/**
	 * Connection to the audio cache service.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;

			// Selects the shared cache file, then merges this screen's own cache file into it.
			audioCacheService.select("audio_cache.dat");
			audioCacheService.mergeFile("Shoutcastradio_1608865552_ebca4cbc56_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			cacheSession = null;
		}
	};

	/** The blink timer flashes the time view while playback is paused. */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Updates the playback position once a second while playing.
	 */
	private Runnable progressUpdater = new Runnable() {
		// Reschedules itself 1000 ms later only while the service reports playing, so pausing or
		// stopping ends the loop without removing the callback. A position of -1 shows "0:00".
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Posting on the seek bar when there is one, and on the time view
						// otherwise, ties the next tick to a view that is still on screen.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					return;
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};

	//endregion ServiceAccess

	/**
	 * Returns the audio preferences.
	 * @return the audio preferences
	 */
	private SharedPreferences getAudioPreferences() {
		// Private preferences file holding the PLAYLIST_MODE and REPEAT_MODE entries written by
		// setPlayOrder and setRepeatMode. Any code that opens the same name reads the same file.
		return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the play order.
	 * @return the play order, SEQUENTIAL by default
	 */
	private Playlist.ShuffleMode getPlayOrder() {

		// Order of precedence is the activity's playlist, then the service's shuffle mode, then
		// SEQUENTIAL; with no playlist and no bound service, SEQUENTIAL is returned.
		Playlist.ShuffleMode order;
		if (playlist != null) {
			order = playlist.shuffleMode;
		} else if (audioService != null) {
			order = audioService.getShuffleMode();
		} else {
			order = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return order;
	}

	/**
	 * Returns the repeat mode applied to a newly loaded playlist.
	 */
	private static Playlist.RepeatMode getOffRepeatMode() {
		// Loaded and expanded playlists are reset to OFF, whereas the shuffle mode is carried over
		// from the previous list through getPlayOrder.
		return Playlist.RepeatMode.OFF;
	}

	/** Receives notices about state changes in the audio service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts from the audio service that concern another screen's playlist are dropped
			// by the guard below.
			String action = intent.getAction();

			// All the actions of this receiver require the current playlist.
			if (!isPlayingPlaylist()) {
				return;
			}

			if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
				intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
				// The state extra must name a PlaybackState constant; Enum.valueOf throws for any
				// other name and for null.
				switch (AudioService.PlaybackState.valueOf(state)) {
					// Preparing already shows the pause button and resets the time to "0:00",
					// before the Playing broadcast arrives.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						stopBlinking();
						// On stop the title is blanked unless it already shows the "no track"
						// placeholder, which is kept.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						refreshPlayback();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startBlinking();
						break;
					default:
						break;
				}
				// The list is redrawn after every state change so that rows showing the current
				// track reflect the new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position comes from the broadcast itself rather than from the service,
					// and defaults to 0 when the extra is missing.
					int currentPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					seekBar.setProgress(currentPosition);
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					int currentPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(currentPosition));
				}
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the "no track" placeholder. Otherwise, while the
				// service is stopped, the text is blanked unless the placeholder is showing: a
				// title broadcast arriving after a stop shows as "".
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
					// Don't show the now playing text while stopped.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}
				setTrackTitle(text);
			} else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/** Receives notices from the ringtone service.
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

	/** Receives notices about changes to the playlist.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A loaded list replaces the current one, is handed to the service and is saved again
			// through the PlaylistManager.
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// True if the service is bound and has no playlist or is using the current one.
				boolean serviceUsesPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				// serviceUsesPlaylist above and getPlayOrder here both read the old playlist, so
				// they must run before the assignment below.
				Playlist.RepeatMode repeatMode = getOffRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlayOrder();

				// The PlaylistManager passes the loaded list through a static slot; when it is
				// null the broadcast changes nothing.
				Playlist newPlaylist = Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.getLoadedPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					// Only the loaded path requests a save here; the expand request in
					// expandPlaylist already asks the manager to save after expanding.
					requestPlaylistSave();

					if (serviceUsesPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					// Now that the service and the activity match refresh the UI.
					refreshPlayback();

					if (audioService != null && isPlayingPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list could be loaded, so the list is rebuilt from the resource arrays.
				expandPlaylist();
			} else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// True if the service is bound and has no playlist or is using the current one.
				boolean serviceUsesPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode repeatMode = getOffRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlayOrder();

				Playlist newPlaylist = Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.getLoadedPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();

					if (serviceUsesPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				// The refresh spinner stops whether or not a new playlist was found.
				collapseRefreshAction();
			} else if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only the ERROR action reaches this branch; PLAYLIST_SAVED gets no handling. The
				// status extra must name a PlaylistStatus constant, since valueOf throws for
				// anything else.
				String statusCode = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
				if (statusCode != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
					switch (status) {
						case ERROR_EXPANDING:
							collapseRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/** Receives notices when the cache content changes.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Passes a newly loaded playlist to the audio service, keeping the current
	 * track if the service is playing the same playlist.
	 * @param newPlaylist the loaded playlist
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Hands a freshly loaded playlist to the service without losing its place. When the
		// service already holds a different list (matches false), it is left alone and
		// nothing is passed over. Callers assign the field playlist = newPlaylist first, so the
		// isSameAs check compares the service's list with the new one.
		if (audioService != null && newPlaylist != null) {
			// The service's list is compared first by identity with the activity's playlist and
			// then by matches with the new list; only a matching list has its current track
			// carried over.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's own index is kept when the item at that index is still the
					// item being played. Otherwise the current item is searched in the new list,
					// first as an item and then by uri.
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								// Example: the service plays item X at index 2 and the new list
								// holds X at index 4, so index 4 becomes current. If X is absent,
								// the index stays -1, isValidIndex fails, and the new list keeps
								// its own index.
								currentIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new list takes the service's playback state, so a paused or playing service
				// is not shown as stopped.
				newPlaylist.playbackState = audioService.getState();
			}
			// Reached whenever the service's list is null, identical or matching; a non-matching
			// list returned above.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	//region Construction

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The base onCreate runs first, so the layout exists before the views below are looked up.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1608865552_ebca4cbc56_activity_title);

		// Inflate the music controls.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		// The stub is replaced by the radio controls layout. With NO_ID, the inflated view keeps
		// the id from its own layout instead of taking the stub's.
		if (viewStub != null) {

			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		// Each control is looked up only if not already set and is null-checked, so a layout
		// without one of these buttons still works.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The recycler view is used without a null check, so the audio_main layout has to contain
		// R.id.recycler.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);

		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		boolean trackInfoPending;
		// A fetch counts as pending when the info dialog was showing or when an info item was
		// saved mid-fetch; either case changes the max age used to load the playlist below.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean(TRACK_INFO_STATE);
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_STATE);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO_ITEM_STATE);
			if (trackInfoItem != null) {
				trackInfoPending = true;
			}

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_STATE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_STATE);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_STATE);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_STATE);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_STATE);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_STATE);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_STATE, 0);

			// Restoring the status text puts the last title back on screen before the service
			// reconnects.
			statusText = savedInstanceState.getString(STATUS_TEXT_STATE);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_STATE);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_STATE);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_STATE);
		} else {
			trackInfoPending = false;
		}

		// Get the intent parameters before the initial track is set.
		Intent intent = getIntent();
		// The auto play index must be read before the playlist is loaded, because refreshList may
		// consume it as soon as the list is shown.
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;
		// When the PlaylistManager is idle, an expandable playlist is loaded through the service.
		// The max age is 86400000 as the MAX_AGE_MILLISECS extra, or 0 when a track info dialog
		// was showing or pending.
		if (!Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1608865552_ebca4cbc56_track_types,
					R.array.Shoutcastradio_1608865552_ebca4cbc56_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
			} else {
				// A playlist that cannot be expanded is built at once from the resource arrays and
				// shown without going through the service.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.path = "Shoutcastradio_1608865552_ebca4cbc56/radio_playlist_94";
				builder = builder.addTracks(this,
						R.array.Shoutcastradio_1608865552_ebca4cbc56_track_files,
						R.array.Shoutcastradio_1608865552_ebca4cbc56_track_titles,
						R.array.Shoutcastradio_1608865552_ebca4cbc56_track_descriptions,
						R.array.Shoutcastradio_1608865552_ebca4cbc56_track_types);
				builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
				builder.shuffleMode = getPlayOrder();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				refreshList();
			}
		} else {
			// While the manager is busy, this screen waits for its broadcast. On a fresh start the
			// expandable flags are computed here; after recreation they come from the bundle. A
			// running expansion shows the refresh spinner.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1608865552_ebca4cbc56_track_types,
						R.array.Shoutcastradio_1608865552_ebca4cbc56_track_files);
			}
			if (Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.isExpanding(this)) {
				expandRefreshAction();
			}
		}

		// Lets the volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 makes applyThemeColors resolve the control color from the toolbar theme.
		applyThemeColors(-1);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		// Each item's id is the track position and its group is the action, which
		// onContextItemSelected decodes. The ringtone entry also requires a cellular radio, and
		// track info is offered only when the item exists.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (canSetRingtone && hasCellularRadio()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}

			if (canSetNotification) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (canSetAlarm) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (canShare) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The playlist is put in the manager's static slot before the SAVE intent starts, so the
	 * service finds the list to write there. The filename matches the one used by loadPlaylist and
	 * expandPlaylist.
	 */
	private void requestPlaylistSave() {
		Intent intent = new Intent(
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.class);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608865552_ebca4cbc56_playlist.json");
		Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	/**
	 * maxAge is passed to the manager as the MAX_AGE_MILLISECS extra; onCreate and onRestart pass
	 * 86400000 or 0.
	 */
	private void loadPlaylist(long maxAge) {

		Intent intent = new Intent(
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.class);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608865552_ebca4cbc56_playlist.json");
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	//endregion Construction

	//region AndromoActivity Impl

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608865552_ebca4cbc56_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		// Asks the shared ad helper whether ads are enabled under the "none" key.
		return andromoHelper.isEnabled(this, "none");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public final void loadAds() {

		super.loadAds();

		// Reloads the content ad in this screen's own container after the base class loads its
		// ads.
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
	}


	/**
	 * {@inheritDoc}
	 * <p>Shows a refresh menu item if {@link #needRefreshAction} is true.
	 * @param menu the menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The share item is pinned to the action bar with its icon when showShareAction is true.
		// The refresh item is kept only when needRefreshAction is set, and a spin requested before
		// the menu existed is started here.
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

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				expandRefreshAction();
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
			// The "go to current track" entry only shows a toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.refresh:
				// The list position is saved before expanding, so the refreshed list restores the
				// same scroll position.
				saveListPosition();
				expandPlaylist();
				getEventKey();
				getString(R.string.Shoutcastradio_1608865552_ebca4cbc56_activity_title);
				handled = true;
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			// Builds the share text from the service when it has a track, e.g. "listening to
			// <title>" plus a space and the item's uri for a remote item. Otherwise it uses the
			// activity's current item, and finally the theme name when the text is still empty.
			case R.id.share:
				// Share the currently playing track.
				String shareText = "";
				if (audioService != null && audioService.hasTrack()) {
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, nowPlaying);
					}

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (shareText.length() > 0) {
							shareText = shareText + " ";
						}
						shareText = shareText + currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					shareText = formatNowPlaying(playlist.getCurrentItem());
				}

				// Use the default text for an empty string.
				if (shareText.length() == 0) {
					String title = ThemeHelper.getThemeName(this, themeId);
					shareText = getString(R.string.listening_to, title);
				}

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(sendIntent);
				handled = true;
				break;

			case R.id.shuffle_mode_off:
				// The shuffle entries leave handled false, so after changing the mode the item is
				// still passed to the base class.
				setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
				setPlayOrder(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			// The stop request goes to the service as an intent built from its stop action.
			case R.id.stop:
				if (audioService != null) {
					String action = audioService.getStopAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;

			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Intent intent;

		// The item id carries the track position and the group id carries the action. Groups 1 to
		// 4 and 6 come from onCreateTrackContextMenu.
		int position = item.getItemId();

		// An id of -1 does not come from a track entry, so the base class handles it.
		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		// Track info stores the item and opens the progress dialog; onPrepareDialog starts the
		// actual fetch.
		if (groupId == 6) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					trackInfoItem = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			return true;
		}

		switch (groupId) {
			// Sound actions first need the write-settings grant; without it the user is sent to
			// the settings screen, and the flow resumes in onActivityResult with request code 50.
			case 1:
				if (canSetRingtone) {
					if (canWriteSettings()) {
						ensureStoragePermission(1, position);
					} else {
						requestWriteSettingsPermission(1, position);
					}
				}
				break;

			case 2:
				if (canSetNotification) {
					if (canWriteSettings()) {
						ensureStoragePermission(2, position);
					} else {
						requestWriteSettingsPermission(2, position);
					}
				}
				break;

			case 3:
				if (canSetAlarm) {
					if (canWriteSettings()) {
						ensureStoragePermission(3, position);
					} else {
						requestWriteSettingsPermission(3, position);
					}
				}
				break;

			// Shares one track's formatted text; a missing item or playlist gives a toast instead.
			case 4:
				if (canShare) {
					intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String message = formatNowPlaying(audioItem);
							if (message.length() == 0) {
								String title = ThemeHelper.getThemeName(this, themeId);
								message = getString(R.string.listening_to, title);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Download then play. A play intent for this track is wrapped in a PendingIntent and
			// given to the cache service, which starts it after the download finishes. A second
			// PendingIntent carries a playlist load request.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {

						// Each PendingIntent gets its own request code from RequestCodes.next();
						// with flags 0, PendingIntents that share a request code and an equal
						// intent are the same object, so distinct codes keep them apart.
						int requestCode = RequestCodes.next();

						Playlist queue = playlist;
						String trackTitle = audioItem.title;

						Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
						if (queue != null) {
							playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", queue.id);
						}
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.getPrefix());
						if (trackTitle != null && !trackTitle.isEmpty()) {
							playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", trackTitle);
						}
						Intent loadIntent = Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1608865552_ebca4cbc56_playlist.json");
						playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

						PendingIntent notificationIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (notificationIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.uri, false, true, notificationIntent);
							} else {
								// Start the cache service to download and then play the item.
								intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
								intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", notificationIntent);
								startService(intent);
							}
							getEventKey();
							getString(R.string.Shoutcastradio_1608865552_ebca4cbc56_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// Download only: the same download request with AUTOPLAY false, or a direct call when
			// the cache service is bound.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						if (audioCacheService == null) {
							intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
							startService(intent);
						} else {
							audioCacheService.download(audioItem.uri);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service; without it the action does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;

			// Both play entries play the chosen track through playTrack.
			case 14:
			case 15:
				playTrack(position);

				getEventKey();
				getString(R.string.Shoutcastradio_1608865552_ebca4cbc56_activity_title);
				break;

			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service is playing.
			case 16:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					String action = audioService.getPauseAction();
					intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					String action = audioService.getStopAction();
					intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
				break;

			// Restart from the beginning: playback of the current track is stopped and its saved
			// progress set to 0. Any other track only has its progress reset, which needs the
			// cache service.
			case 18:
				if (audioService != null && playlist != null) {
					boolean updated = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						updated = true;
					}

					if (updated) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes the cached copy, through the bound service or by starting AudioCacheService
			// with a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService == null) {
							intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
							startService(intent);
						} else {
							audioCacheService.delete(audioItem.uri);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}


	//endregion AndromoActivity Impl

	@Override
	protected final void applyColors(int activeColor, int controlsColor) {
		// An activeColor of -1 keeps the current background color; the control color is applied
		// either way.
		if (activeColor != -1) {
			backgroundColor = activeColor;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(backgroundColor);
			}
		}
		applyThemeColors(controlsColor);
	}

	/**
	 * Applies the control color to the music controls.
	 * @param color the color, or -1 to use the toolbar theme's color
	 */
	private void applyThemeColors(int color) {
		// When the toolbar theme attribute cannot be resolved, trackColor keeps its previous
		// value, initially 0xdfffffff. The accent color is then read from the theme with
		// trackColor as its fallback.
		if (color == -1) {
			int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeResId));
				trackColor = color;
			}
		} else {
			trackColor = color;
		}
		accentColor = trackColor;
		int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
		if (themeResId != 0) {
			accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeResId), trackColor);
		}
		// The same color tints the play, pause and stop icons and the title and time texts.
		ImageView playView = (ImageView)findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView)findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(trackColor);
		}
		TextView timeView = (TextView)findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(trackColor);
		}
		ImageView stopView = (ImageView)findViewById(R.id.stop);
		if (stopView != null) {
			stopView.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any running info fetch and drops the item and the service reference when the
		// activity is destroyed.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		blinkTimer.stop();
		audioService = null;
		super.onDestroy();
	}

	//region Activity implementation

	@Override
	protected Dialog onCreateDialog(int id) {
		// The info dialog keeps its inflated view in trackInfoView for onPrepareDialog. Both OK
		// and cancel clear showingTrackInfo, so a recreated activity does not reopen a dialog the
		// user closed.
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}

				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public final void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).create();
				break;

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog;
				dialog = progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog stops the fetch and removes the dialog, so the
				// next showDialog builds a fresh one.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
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
		if (id == DIALOG_TRACK_INFO) {
			// Each section is shown only when its text is non-empty and hidden otherwise; a
			// missing title falls back to the "no title" string.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					String titleFormatted = (trackInfoTitle != null && trackInfoTitle.length() > 0)
							? trackInfoTitle
							: getString(R.string.track_has_no_title);
					titleText.setText(titleFormatted);
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);

				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the dialog lays out its text;
						// scrolling earlier would have no content to move through.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Without an item, for example after a recreated activity whose fetch had already
			// finished, the progress dialog is removed in a later message rather than during its
			// own preparation.
			final AudioItem audioItem = trackInfoItem;
			if (audioItem == null) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
			} else if (audioItem.type.isLiveStream()) {
				// A stream's server info is fetched only when its uri differs from lastBadHtml;
				// for the same uri the dialog opens with empty stream info.
				if (isNewBadHtml(audioItem.uri)) {
					trackInfoItem = audioItem;

					StreamInfoTask.Listener streamInfoHandler = new StreamInfoTask.Listener() {
						@Override
						public void onStreamInfo(StreamInfo streamInfo) {
							if (streamInfo == null) {
								streamInfo = StreamInfo.empty();
							}
							showTrackInfo(audioItem, streamInfo, null);
						}
					};

					StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoHandler);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(new String[]{audioItem.uri});
				} else {
					showTrackInfo(audioItem, StreamInfo.empty(), null);
				}
			} else {
				trackInfoItem = audioItem;

				InfoCallback metadataHandler = new InfoCallback() {
					@Override
					public void onTrackInfo(TrackInfo metadata) {
						// Tags from the file overwrite the item's title, album and artist before
						// the dialog is shown.
						if (metadata != null) {
							// Copy the tags read from the file.
							audioItem.title = metadata.title;
							audioItem.album = metadata.album;
							audioItem.artist = metadata.artist;
						}
						showTrackInfo(audioItem, StreamInfo.empty(), metadata);
					}
				};

				// Assets are opened as file descriptors from the playlist's folder, while any
				// other item is read remotely by uri.
				if (audioItem.isAsset()) {
					AssetInfoTask assetInfoTask = new AssetInfoTask(metadataHandler);
					trackInfoTask = assetInfoTask;
					try {
						String filename = audioItem.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Example: folder "radio" and file "a.mp3" give "radio/a.mp3"; a null or
						// empty folder leaves the bare filename.
						String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
						assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
					} catch (IOException ex) {
						ex.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showTrackInfo(audioItem, StreamInfo.empty(), null);
								}
							});
						}
					}
				} else {
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataHandler);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(new String[]{audioItem.uri});
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Replaces the progress dialog with the track info dialog. Tags are the file's, or null for a
	 * stream.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo streamInfo, final TrackInfo tags) {
		// Clearing the item first means a recreated activity will not restart a finished fetch.
		// The dialog work is posted to the handler because task callbacks may run off the UI
		// thread.
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					setTrackInfo(item, streamInfo, tags);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Fills the track info fields from the item and the stream info.
	 */
	private void setTrackInfo(AudioItem item, StreamInfo streamInfo, TrackInfo tags) {
		String shoutcastText;
		// Info identical to StreamInfo.empty() counts as no stream data: the title is the item's
		// own and the stats section is left empty.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item "Radio One" with the song "X - Y" gives "Radio One", two line
			// separators, then "X - Y". A non-zero status selects the online text, and each
			// statistic takes its own line.
			trackInfoTitle = streamInfo.getSongTitle().length() > 0
					? item.title + lineSeparator + lineSeparator + streamInfo.getSongTitle()
					: item.title;
			shoutcastText = new StringBuilder()
					.append(getString(streamInfo.status != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.peakListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.maxListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.bitrate))).toString();
		} else {
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		// Without tags, artist, album and year are empty, so onPrepareDialog hides those sections.
		trackInfoArtist = tags != null ? tags.artist : "";
		trackInfoAlbum = tags != null ? tags.album : "";
		trackInfoYear = tags != null ? tags.year : "";
		trackInfoDescription = item.description;
	}

	@Override
	public final void onTrackClick(int position) {
		// Negative positions come from rows without a valid index and are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);

		getEventKey();
		getString(R.string.Shoutcastradio_1608865552_ebca4cbc56_activity_title);
	}

	private static String getEventKey() {
		// Returns "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the scroll position, playback state and current index each time the screen leaves
		// the foreground.
		saveListPosition();

		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {

		// For an expandable list the manager's saved status decides the work on return: EXPANDED
		// expands again, SAVED reloads with the 86400000 max age, and any other status does
		// nothing.
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Code 50 comes from requestWriteSettingsPermission. The grant is read from
		// canWriteSettings rather than from resultCode, and the pending sound request continues
		// only if both pending values are set.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestType != -1 && pendingTrackIndex != -1) {
					ensureStoragePermission(pendingRequestType, pendingTrackIndex);
				}
			} else {
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Permission requests use the sound request type (1 ringtone, 2 notification, 3 alarm) as
		// their code, so the type is recovered here; the pending values are cleared whatever the
		// outcome.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable(TRACK_INFO_ITEM_STATE, trackInfoItem);
		}
		savedInstanceState.putString(LAST_BAD_7_HTML_STATE, lastBadHtml);
		savedInstanceState.putBoolean(TRACK_INFO_STATE, showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing; otherwise the
		// previous value stays in the field.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_STATE, trackInfoScrollY);
			}
		}

		savedInstanceState.putString(TRACK_INFO_TITLE_STATE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM_STATE, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST_STATE, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR_STATE, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST_STATE, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION_STATE, trackInfoDescription);

		savedInstanceState.putBoolean(START_PROGRESS_WHEN_READY_STATE, startProgressWhenReady);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION_STATE, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE_STATE, playlistExpandable);

		savedInstanceState.putString(STATUS_TEXT_STATE, statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first connection is still pending; onStop
		// clears both flags after unbinding.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Refreshes the UI from the service in case it was already bound before this start.
		refreshPlayback();
	}

	@Override
	public void onStop() {
		super.onStop();

		// An expandable playlist is saved when the screen stops, unless the manager is already
		// saving or expanding.
		if (playlistExpandable && !Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.isSavingOrExpanding(this)) {
			requestPlaylistSave();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding and unregistering here mirror onStart, so no broadcasts or service callbacks
		// reach a stopped screen.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping these view references makes later calls look them up again; a null title view
		// also lets refreshPlayback reset the title.
		trackTitleView = null;
		seekBar = null;

		collapseRefreshAction();
	}

	/**
	 * With a menu item the spinner starts at once; without one, startProgressWhenReady asks
	 * onCreateOptionsMenu to start it.
	 */
	private void expandRefreshAction() {
		boolean startProgressWhenReady;
		// Without the menu item the progress starts once the menu is created.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
		this.startProgressWhenReady = startProgressWhenReady;
	}

	private void collapseRefreshAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Expands the playlist.
	 */
	private void expandPlaylist() {

		// Seeds the manager's static slot with a list that has no tracks, carrying the shuffle
		// mode, repeat OFF and owner class. The track resources travel as ids, and the manager
		// saves the expanded list under the shared filename.
		Intent intent = new Intent(
				"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865552_ebca4cbc56.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.class);

		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.path = "Shoutcastradio_1608865552_ebca4cbc56/radio_playlist_94";
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		builder.shuffleMode = getPlayOrder();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1608865552_ebca4cbc56_PlaylistManager.setLoadedPlaylist(builder.build());

		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1608865552_ebca4cbc56_track_files);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1608865552_ebca4cbc56_track_titles);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1608865552_ebca4cbc56_track_descriptions);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1608865552_ebca4cbc56_track_types);
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608865552_ebca4cbc56_playlist.json");
		intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		// Starts the refresh spinner; the EXPANDED or ERROR broadcast stops it.
		expandRefreshAction();
	}

	/**
	 * Shows the playlist in the list and starts any pending auto play.
	 */
	private void refreshList() {
		// The adapter is created on first use and reused after that. The saved scroll position is
		// then restored, and a pending auto play starts under the same stopped-or-paused-elsewhere
		// rule as in onServiceConnected.
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_shoutcastradio_1608865552_ebca4cbc56));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!autoPlayPending) {
					return;
				}
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Save the position in the list for the next time it is loaded.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			// Uses the first fully visible row; when none is fully visible, 0 is stored.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				// No completely visible item.
				index = 0;
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt(INDEX_PREFERENCE, index);
					if (playlist != null) {
						// The playback state and current index are stored too, but
						// restoreListPosition reads back only the list index.
						editor.putString(STATE_PREFERENCE, playlist.playbackState.name());
						editor.putInt(CURRENT_TRACK_PREFERENCE, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Restore the saved position in the list.
	 */
	private void restoreListPosition() {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			int index = preferences.getInt(INDEX_PREFERENCE, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/** Sets the play order.
	 * @param shuffleMode the new play order mode
	 * @param message a message to show as a toast or null if no message should be shown
	 */
	private void setPlayOrder(Playlist.ShuffleMode shuffleMode, String message) {
		// Applies the mode to both the activity's and the service's lists, persists it under
		// PLAYLIST_MODE and toasts the message when one is given.
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}

		SharedPreferences preferences = getAudioPreferences();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/** Sets the repeat mode.
	 * @param repeatMode the new repeat mode
	 * @param message a message to show as a toast or null if no message should be shown
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// The service receives the repeat mode through its own setter, the activity's list gets it
		// directly, and it is persisted under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences preferences = getAudioPreferences();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {

		if (message != null && message.length() > 0) {
			// A single Toast is reused, so a new message replaces the one on screen instead of
			// queueing behind it.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private boolean hasCellularRadio() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		boolean cellularRadio;
		if (telephonyManager != null) {
			// Any phone type other than PHONE_TYPE_NONE counts as a cellular radio; when no
			// TelephonyManager is available, the device is assumed to have one.
			int phoneType = telephonyManager.getPhoneType();
			cellularRadio = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			cellularRadio = true;
		}
		return cellularRadio;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns true if the service is playing this activity's playlist.
	 */
	private boolean isPlayingPlaylist() {
		// True only when the service is bound, the activity has a playlist and the service's list
		// matches it.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Updates the track title and the time from the service.
	 */
	private void refreshPlayback() {
		if (audioService != null && isPlayingPlaylist()) {
			// The title is taken from the service only when the title view has been dropped, as
			// after onStop or playTrack. The progress loop is scheduled only while the service is
			// playing.
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Returns the text to share for an item.
	 */
	private String formatNowPlaying(AudioItem item) {
		// Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)". A
		// remote item gets a space and its uri appended, and an item with no title falls back to
		// its uri. The result is wrapped in the listening_to string.
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					// Append the details in parentheses, separated by commas.
					String details = title + " (";
					if (hasAlbum) {
						details = details + album;
						if (hasArtist) {
							details = details + ", " + artist;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (!hasArtist) {
						// With no album and no artist, only the year goes in the parentheses, e.g.
						// "Song (1999)".
						if (hasYear) {
							details = details + year;
						}
					} else {
						details = details + artist;
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					title = details + ")";
				}
				text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
			} else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					text = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	private boolean isNewBadHtml(String url) {
		// True for any non-null uri that differs from lastBadHtml.
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Returns true if the cached file for the path exists.
	 */
	private boolean isCachedFileOnDisk(String path) {
		// The cache service maps the cached file name to a path, which must exist on disk.
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getPath(path)).exists();
	}

	private void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	private void stopBlinking() {
		// The timer is stopped only once the time view is known, so the view is left visible
		// instead of stuck mid-blink.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void resetProgress() {
		// The seek bar is looked up again when it was dropped in onStop.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	private void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only while playing this screen's own playlist; otherwise the play
		// button shows.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	private void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTrackTitle(String text) {
		// statusText mirrors the title so onSaveInstanceState can save it.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Plays the track at the index.
	 */
	private void playTrack(int index) {
		// The index is set before the list is handed to the service, so the service starts at the
		// chosen track. Nothing is sent when the adapter has no item at that index or the service
		// is unbound.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			// When unbound, the play intent also binds the service, and onServiceConnected
			// refreshes the UI later.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			refreshPlayback();
		}
	}

	@Override
	public void onClick(View view) {

		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					String action = audioService.getPlayAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					// Play resumes at the playlist's current index, or 0 when there is no
					// playlist.
					int currentIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", currentIndex);
					intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);

					startService(intent);

					getEventKey();
					getString(R.string.Shoutcastradio_1608865552_ebca4cbc56_activity_title);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					String action = audioService.getPauseAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					String action = audioService.getStopAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing another list, previous and next only move this
				// list's current index and redraw the rows.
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
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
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
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE and toasts the new
				// state.
				if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlayOrder(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Cycle: Off -> Single track -> All tracks -> Off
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
	}
	//endregion

	private void showMessageDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener dialogCancelListener) {
		// The same listener serves both buttons and tells them apart by the which argument.
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener)
				.setOnCancelListener(dialogCancelListener)
				.create()
				.show();
	}

	/**
	 * Sets the track as a sound once the storage permission is granted.
	 * @param requestType 1 for a ringtone, 2 for a notification sound, 3 for an alarm sound
	 * @param index the track index
	 */
	private void ensureStoragePermission(int requestType, int index) {

		// The pending type and index are stored before asking, because the permission result
		// arrives later in onRequestPermissionsResult.
		pendingRequestType = requestType;
		pendingTrackIndex = index;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// When a rationale is due, the user is asked first; a refusal or cancel clears the
			// pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showMessageDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Shoutcastradio_1608865552_ebca4cbc56.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestType);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingRequestType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}

						}, new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								pendingRequestType = -1;
								pendingTrackIndex = -1;
							}
						});
				return;
			}
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestType);
			return;
		}
		// With storage permission already granted, the sound is set at once and the pending
		// request cleared.
		switch (requestType) {
			case 1:
				setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				setTrackAs(index, RingtoneManager.TYPE_ALARM);
				break;

			default:
				break;
		}
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Asks the user to allow this app to modify the system settings.
	 */
	private void requestWriteSettingsPermission(int requestType, int trackIndex) {

		// Stores the pending request, then offers the system write-settings screen for this
		// package; refusing or cancelling clears it.
		pendingRequestType = requestType;
		pendingTrackIndex = trackIndex;
		showMessageDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
								startActivityForResult(intent, 50);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingRequestType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	// Writing system settings needs a runtime grant from Android 6.0 on.
	private boolean canWriteSettings() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * Starts the service which sets the track as a ringtone, notification or alarm sound.
	 * @param index the track index
	 * @param type the {@link RingtoneManager} sound type
	 */
	private void setTrackAs(int index, int type) {
		// Checks run in this order: external storage mounted, playlist present, valid index, not a
		// live stream, and a cellular radio for ringtones. Each failure shows its own toast.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasCellularRadio() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG).show();
	}

	private String getSoundTypeName(int type) {
		int resId;
		// Maps a RingtoneManager type to a display name; any type other than ringtone,
		// notification or alarm throws IllegalArgumentException.
		if (type != RingtoneManager.TYPE_ALARM) {
			switch (type) {
				case RingtoneManager.TYPE_RINGTONE:
					resId = R.string.ringtone;
					break;
				case RingtoneManager.TYPE_NOTIFICATION:
					resId = R.string.notification_sound;
					break;
				default:
					throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
			}
		} else {
			resId = R.string.alarm_sound;
		}
		return getString(resId);
	}

	/**
	 * Synchronizes the cache states of the playlist items with the cache service.
	 * <p>Returns true if any cache state changed.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Must be set before execute; doInBackground then reads the activity's fields from a
		 * background thread.
		 */
		Shoutcastradio_1608865552_ebca4cbc56 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
			// Nothing is synced without both a playlist and a bound cache service; the result is
			// then false.
			if (currentPlaylist != null && activity.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean downloadsAllowed = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean playingPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
					AudioItem currentItem = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							boolean isCurrent = item.isSameAs(currentItem);
							if (activity.audioCacheService.hasItem(url)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(url);
								// A cached entry whose file is missing, or with caching disabled,
								// is marked incomplete. A DOWNLOADED entry that is not yet marked
								// cached is completed when its file exists and reset to NONE
								// otherwise.
								if (cacheItem.cached) {
									if (!(cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName))) {
										activity.audioCacheService.setComplete(url, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName)) {
										activity.audioCacheService.setComplete(url, true);
									} else {
										activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState status = cacheItem.state;
								// Queued items are downloaded only while auto download is on;
								// PLAYING or STREAMING entries for items other than the current
								// one are set to STOPPED.
								if (downloadsAllowed && status == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										activity.audioCacheService.download(item.uri);
									}
								} else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
										&& (!playingPlaylist || !isCurrent)) {
									activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current item's state follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused, and no change otherwise.
							if (playingPlaylist && isCurrent) {
								CacheItem.CacheState newStatus;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										newStatus = CacheItem.CacheState.STREAMING;
									} else {
										newStatus = CacheItem.CacheState.PLAYING;
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									newStatus = CacheItem.CacheState.PAUSED;
								}
								activity.audioCacheService.setState(url, newStatus);
								changed = true;
							}
						}
					}
				} else {
					// With no audio service, only the cached and downloaded flags are reconciled.
					// Any cached item whose file still exists is skipped, and each other entry the
					// cache holds counts as a change.
					int size = activity.playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							if (activity.audioCacheService.hasItem(url)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(url);
								if (cacheItem.cached) {
									if (cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setComplete(url, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName)) {
										activity.audioCacheService.setComplete(url, true);
									} else {
										activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			// The list is redrawn only when the task was not cancelled and something changed.
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
