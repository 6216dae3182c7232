/*
 * Shows a radio playlist in a scrolling list with play, pause and stop controls, and keeps it in
 * step with a bound audio playback service. The playlist is either built at once from resource
 * arrays or loaded and expanded by a companion playlist-manager service, which hands the result
 * back through a static shared slot and a local broadcast handled by PlaylistManagerReceiver. Once
 * the audio service connects, the activity either gives the service its playlist or adopts the
 * service's matching one. After that, AudioServiceReceiver broadcasts and a once-per-second
 * position poll keep the controls current. A long press on a row opens a context menu for track
 * info, sharing, downloads, cache actions and setting a track as a system sound, with storage and
 * settings permission steps in between. onStart binds the service and registers the receivers, and
 * onStop undoes both, so those callbacks are wired up from onStart until onStop.
 */
package com.brivatro.biblie.reina.valera1960;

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
 * 
 * The main radio playlist display. This class also starts setting ringtone, notification or alarm sounds, downloads files and shares text.
 *
 */

public class Shoutcastradio_1608869284_71064e970c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Ids for the two managed dialogs. The progress dialog covers a metadata fetch, and the
	 * fetch's callbacks replace it with the track-info dialog when they finish.
	 */
	private static final int TRACKINFO_DIALOG_ID = 2;
	private static final int PROGRESS_DIALOG_ID = 3;
	
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
	 * across recreation, and it is compared with the no-track string to decide whether a stop
	 * should blank the title.
	 */
	private String statusText;
	
	/**
	 * Background colour of the controls bar, set by applyColors whenever a colour other than -1 is
	 * passed.
	 */
	private int controlsColor;
	
	// Bindings to service classes
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set from the binder in onServiceConnected and cleared in onDestroy. Clicks, broadcasts and
	 * menu actions can arrive before the bind completes, so most callers check it for null.
	 */
	private AudioService audioService;
	/**
	 * audioBound is true between a completed connection and onStop's unbind.
	 */
	private boolean audioBound = false;
	/**
	 * Set when a bind is requested, so that onStart does not call bindService a second time while
	 * a bind is still pending. It is reset only in onStop, after an actual unbind.
	 */
	private boolean audioBinding = false;
	private static boolean enabled = true;
	/**
	 * One helper shared by every instance. shouldShowAds asks it whether ads are enabled.
	 */
	private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();
	
	/**
	 * Set true when the activity is retained across a configuration change, and reset in onPause.
	 */
	private boolean configChanging;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, or -1 for none. Whichever of
	 * the service connection or refreshPlaylistView can act on it first resets it to -1, so the
	 * track is started at most once.
	 */
	private int autoPlayTrack = -1;
	/**
	 * When true, track 0 is played as soon as both the service and the playlist are present; the
	 * flag is cleared once acted on.
	 */
	private boolean playFirstOnConnect;
	

	// This playlist is displayed and managed by this activity.
	private Playlist playlist;
	/**
	 * True when the track resources must be expanded by the playlist-manager service. It decides
	 * whether onCreate loads a saved playlist, whether the refresh action is offered, whether
	 * onStop saves the list and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	
	
	// Communicate with services via intents and broadcasts
	private AudioServiceReceiver audioReceiver;
	
	
	/**
	 * Both receivers are created and registered in onStart and unregistered and nulled in onStop;
	 * the null checks in onStart prevent a second registration.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	
	// Main views for playlist and controls
	protected RecyclerView playlistView;
	/**
	 * Used by saveListPosition and restoreListPosition to remember the first fully visible row.
	 */
	protected LinearLayoutManager playlistLayout;
	
	
	// Refresh icon
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was requested before the refresh menu item existed. onCreateOptionsMenu
	 * starts the spinner once the item is inflated, and the flag is saved across recreation.
	 */
	private boolean refreshSpinning;
	/**
	 * Whether the refresh action stays in the options menu; set true when the playlist is
	 * expandable.
	 */
	private boolean refreshAvailable;
	/**
	 * When false, the share action is removed from the options menu.
	 */
	private boolean showShareAction = true;


	private PlaylistLoader audioCacheHelper;
	
	
	/**
	 * Background cache sync task. onStop cancels it so that it does not keep running after the
	 * activity leaves the screen.
	 */
	private CacheUpdateTask cacheTask;
	
	private boolean cacheBound;
	/**
	 * Set through cacheConnection. While it is null, download and delete requests go to the cache
	 * service as intents instead of direct calls.
	 */
	private AudioCacheService audioCacheService;
	

	private ServiceConnection audioConnection = new ServiceConnection()
	{
		// Takes the service from the binder's reference, refreshes the controls and restarts the
		// pause blink if this playlist is paused. It then reconciles playlists. A service with no
		// list, or an empty one, receives ours. A service whose list matches ours replaces our
		// reference, so both share one object and the adapter shows the service's current track.
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
			audioBound = true;
			
			// Playlist might or might not be loaded yet.
			
			updateNowPlaying();
			// The paused service gives no position ticks, so blinking the time is the only sign of
			// the pause after reconnecting.
			if (audioService != null && isPlayingThisPlaylist() &&
				audioService.getState() == AudioService.PlaybackState.Paused)
			{
				if (blinkTimer != null)
					blinkTimer.start();
			}
			
			if (playlist != null && audioService != null)
			{
				// Note that the audio service may or may not have a playlist, even if we have one.
				Playlist servicePlaylist = audioService.getPlaylist();
				
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					// AudioService does not have playlist, so send ours to AudioService.
					audioService.setPlaylist(playlist);
					// Every hand-over of the playlist sets the same player type this screen passes
					// in its PLAYER_TYPE extras, and turns autoplay off.
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else if (playlist.matches(servicePlaylist))
				{
					// Update ours with theirs
					playlist = servicePlaylist;
					
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					
					PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
				
				// A requested track is started only when the service is stopped, or is paused on a
				// different playlist, so a track already playing or paused here is not restarted.
				// Example: with AutoPlayTrack 2 and a stopped service, index 2 plays; the marker
				// returns to -1 in either case.
				if (autoPlayTrack >= 0)
				{
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist())))
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					playFirstOnConnect = false;
				}
				else if (playFirstOnConnect)
				{
					playTrack(0);
					playFirstOnConnect = false;
				}
			}
		}

		// Only the bound flag is cleared; audioService keeps its last reference until onDestroy.
		public void onServiceDisconnected(ComponentName className)
		{
			audioBound = false;
		}
	}; 
	private ServiceConnection cacheConnection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The shared cache file is selected before this screen's own cache file is merged, in
			// that order.
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
			cacheBound = true;
			audioCacheService.select("audio_cache.dat");
			audioCacheService.mergeFile("Shoutcastradio_1608869284_71064e970c_cache.dat");
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// Losing the cache binding also drops the playlist loader helper.
			cacheBound = false;
			audioCacheHelper = null;
		}
	}; 
	
	

	// Blinks the current time while playback is paused
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
							// Each tick flips the current-time view between visible and invisible.
							// blinkVisible holds the state to apply on the next tick, so two ticks
							// make one full blink. Ticks do nothing until setTimeText has found
							// the time view.
							public void run()
							{
								if (timeCurrentView == null)
									return;
								if (blinkVisible)
									timeCurrentView.setVisibility(View.VISIBLE);
								else
									timeCurrentView.setVisibility(View.INVISIBLE);
								blinkVisible = !blinkVisible;
							}
						});
	private boolean blinkVisible = false;
	/**
	 * Main-thread handler. Metadata callbacks post through it so that dialog and view changes run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Reads the service position and shows it on the seek bar, when there is one, and in the time
	 * text. It re-posts itself one second later only while the service is playing, so it stops by
	 * itself after a pause or stop. A position of -1 means the service has no position and is
	 * shown as 0:00.
	 */
	private Runnable progressUpdater = new Runnable()
	{
									public void run()
									{
										if (audioService != null)
										{
											 
											if (seekBar != null)
											{
												// Show progress
												int position = audioService.getPosition();
												if (position != -1)
												{
													seekBar.setProgress(position);
													setTimeText(TimeFormatter.format(position));
												}
												else
												{
													seekBar.setProgress(position);
													setTimeText("0:00");
												}
												
												if (audioService.isPlaying())
													seekBar.postDelayed(progressUpdater, 1000);
											}
											else
											{
												int position = audioService.getPosition();
												if (position != -1)
													setTimeText(TimeFormatter.format(position));
												else
													setTimeText("0:00");
												if (audioService.isPlaying())
													timeCurrentView.postDelayed(progressUpdater, 1000);
											}
										}
									}
								};
	
	/**
	 * Looked up lazily and cached. updatePlayButtons shows exactly one of play and pause, while
	 * stop is always left visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * These four flags gate the share, ringtone, notification and alarm entries in the track
	 * context menu and their handlers. With the values set here, only sharing is offered.
	 */
	private boolean shareAllowed = true;
	
	private boolean ringtoneAllowed = false;
	
	private boolean notificationAllowed = false;
	
	private boolean alarmAllowed = false;


	/**
	 * True while the track-info dialog is up. It is saved across recreation and cleared by the
	 * dialog's OK and cancel handlers.
	 */
	boolean showingTrackInfo;

	
	/**
	 * The seek bar is looked up only by the Stopped broadcast branch and is cleared in onStop;
	 * until then, position updates go to the time text alone.
	 */
	private SeekBar seekBar;
	private TextView timeCurrentView;
	
	/**
	 * Default content colours, a translucent white in ARGB, used until applyThemeColors resolves
	 * the theme.
	 */
	private int primaryColor = 0xdfffffff;
	private int accentColor = 0xdfffffff;
	
	

	/**
	 * Inflated in onCreateDialog and kept so that onPrepareDialog can fill the sections and
	 * onSaveInstanceState can read the scroll offset.
	 */
	private View trackInfoView;
	
	/**
	 * The trackInfo fields hold the dialog's contents. They are filled by showTrackInfo or by the
	 * non-stream fetch callback, saved in onSaveInstanceState and restored in onCreate, so the
	 * dialog can be rebuilt after rotation.
	 */
	int trackInfoScrollY;
	private TextView trackTitleView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. A non-null value means a fetch is in flight, and it is
	 * saved so onCreate can tell that a fetch was interrupted.
	 */
	AudioItem pendingTrackItem;

	/**
	 * -1 until onCreate asks ThemeHelper. The theme name feeds the fallback share text.
	 */
	int themeId = -1;

	/**
	 * pendingRequestCode and pendingTrackIndex remember which sound type and which track a
	 * permission request is for, across the asynchronous permission dialog and settings page. Type
	 * 1 is ringtone, 2 notification and 3 alarm, and both fields go back to -1 when the request
	 * ends.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * The running metadata fetch, kept so the progress dialog's cancel handler and onDestroy can
	 * cancel it.
	 */
	TrackInfoTask metadataTask;
	/**
	 * Set to the document returned by a failed stream-info fetch, and cleared when a fetch
	 * succeeds. isNewBadHtml compares a stream URI against it before a new fetch starts. volatile
	 * makes each write visible to other threads.
	 */
	volatile String lastBadHtml;
	/**
	 * A single Toast reused by showToast, so a new message replaces the text of the one already
	 * showing.
	 */
	private Toast toast = null;
	private int rotation = -1;
	/**
	 * Read from the podcast preferences in onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;


	@Override
	public void onTrackClick(int index)
	{
		
		// A negative index means no row, so the tap is ignored; any other index is played through
		// playTrack.
		if (index < 0)
			return;

		// Play the menu item and provide feedback
		playTrack(index);
		
		analyticsEventName();
		getString(R.string.Shoutcastradio_1608869284_71064e970c_activity_title);
	}

	/**
	 * Moves the playlist cursor first. Then, if the adapter has an item at that index and the
	 * service is bound, it hands the playlist to the service and sends a play intent carrying the
	 * index. Sending it with startService as well as binding keeps playback going after this
	 * activity unbinds. If the service is still null nothing is sent, though the cursor has
	 * already moved.
	 */
	private void playTrack(int index)
	{
		// Play a specific track
		if (playlist != null)
			playlist.setCurrentIndex(index);
		PlaylistAdapter audioAdapter = (PlaylistAdapter)playlistView.getAdapter();
		AudioItem item = audioAdapter != null ? (AudioItem)audioAdapter.getItem(index) : null;
		if (item != null && audioService != null)
		{
			// Send new playlist to service
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			
			// Launch service with play intent
			Intent extra = new Intent(audioService.getPlayAction(), null, this, audioService.getClass()); 
			extra.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
			startService(extra);
			
			// Clearing the cached title view makes the next updateNowPlaying read the title from
			// the service again.
			trackTitleView = null;
			
			
			// Not yet bound: bind with the same intent, and onServiceConnected refreshes the
			// controls. Already bound: refresh them now.
			if (!audioBound)
			{
				// Bind to service
				audioBinding = true;
				bindService(extra, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	
	/**
	 * Does nothing unless the service holds this screen's playlist. The title is read from the
	 * service only when no title view is cached, so a title already set by a broadcast is kept.
	 * The time shows the service position, or 0:00 when it reports -1, and the position poll is
	 * scheduled only while playing.
	 */
	private void updateNowPlaying()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

			
				int position = audioService.getPosition();
				String timeCurrent = position != -1 ? TimeFormatter.format(position) : "0:00";
				setTimeText(timeCurrent);
				
				if (audioService.isPlaying())
				{
					if (timeCurrentView != null)
						timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				
				setTimeText("0:00");
			}

			// Show the correct playback controls 
			boolean playing = audioService.isPlaying();
			updatePlayButtons(playing);
		}
	}

	/**
	 * Looks up the time view on first use and caches it; a layout without that view is ignored
	 * silently.
	 */
	private void setTimeText(String text)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	private void updatePlayButtons(boolean playing)
	{
		// Pause is shown only while playing this screen's playlist. In every other case play is
		// shown, so the two buttons never appear together.
		boolean showPause = playing && isPlayingThisPlaylist();

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks ownership, not playback state: it is true when the service holds a playlist matching
	 * ours, whether playing, paused or stopped.
	 */
	private boolean isPlayingThisPlaylist()
	{
		// Returns true if playlist is playing in audio service
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}


	/**
	 * Applies the shuffle mode to both our playlist and the service's, which may be different
	 * objects, and stores the enum name under PLAYLIST_MODE. A message is shown only when one is
	 * given; menu callers pass null to stay silent.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode shuffle, String message)
	{
		// Change playback to or from shuffled
		if (playlist != null)
			playlist.shuffleMode = shuffle;
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = shuffle;

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffle.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Same pattern as setPlaylistMode. The service gets the mode through its own setter, our
	 * playlist gets it directly, and the enum name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeat, String message)
	{
		// Change repeat playback mode.

		if (audioService != null)
			audioService.setRepeatMode(repeat);

		if (playlist != null)
			playlist.repeatMode = repeat;

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}


	
	/**
	 * Always returns "radio_event", the lower-cased activity type followed by "_event".
	 */
	private static String analyticsEventName()
	{
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * The playlist itself travels through the manager's static shared slot, and the intent only
	 * names the action and the JSON file. setSharedPlaylist must therefore run before
	 * startService.
	 */
	private void savePlaylist()
	{
		Intent extra = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.action.SAVE", null, Shoutcastradio_1608869284_71064e970c.this, 
				Shoutcastradio_1608869284_71064e970c_PlaylistManager.class);

		extra.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869284_71064e970c_playlist.json");

		Shoutcastradio_1608869284_71064e970c_PlaylistManager.setSharedPlaylist(playlist);
		startService(extra);
	}

	// Fill in the track info fields and show the track info dialog
	void showTrackInfo(AudioItem item, StreamInfo streamInfo)
	{
		// Clearing the task and the pending item marks the fetch as finished. The rest is posted
		// to the handler because it changes dialogs and must run on the main thread.
		metadataTask = null;
		pendingTrackItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					removeDialog(PROGRESS_DIALOG_ID);
					String shoutcastDescription = "";
					
					// StreamInfo.empty() means "no statistics". In that case only the item title
					// is used, and the statistics section stays empty, which hides it in the
					// dialog.
					if (streamInfo != null && streamInfo != StreamInfo.empty())
					{
						String newline = System.getProperty("line.separator");

						// When the stream names a song, the title becomes the station title, a
						// blank line, then the song. Example: station "Radio One" playing "Song A"
						// shows those two lines with an empty line between them.
						if (streamInfo.getSongTitle().length() > 0)
							trackInfoTitle = item.title + newline + newline + streamInfo.getSongTitle();
						else
							trackInfoTitle = item.title;

						// The statistics text has one line each for online or offline (any
						// non-zero status counts as online), current and unique listeners, peak
						// listeners, maximum listeners and bitrate.
						shoutcastDescription += getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);

						shoutcastDescription += newline;

						shoutcastDescription += getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners);

						shoutcastDescription += newline;

						shoutcastDescription += getString(R.string.metadata_peak_listeners, streamInfo.peakListeners);

						shoutcastDescription += newline;

						shoutcastDescription += getString(R.string.metadata_max_listeners, streamInfo.maxListeners);

						shoutcastDescription += newline;

						shoutcastDescription += getString(R.string.metadata_bitrate, streamInfo.bitrate);
					}
					else
					{
						trackInfoTitle = item.title;
					}

					trackInfoShoutcast = shoutcastDescription;			

					// Stream info has no artist, album or year, so those sections are emptied and
					// the dialog hides them.
					trackInfoArtist = "";

					trackInfoAlbum = "";

					trackInfoYear = "";

					trackInfoDescription = item.description;

					// The scroll offset resets so that a newly fetched dialog opens at the top;
					// only restored state carries a saved offset.
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					// Track info dialog

					showDialog(TRACKINFO_DIALOG_ID);
					
					isNewBadHtml(item.uri);
				}
			});
		}
	}

			
	
	private SharedPreferences getPrefs()
	{
		// A preferences file shared under the AudioActivity name, holding the shuffle and repeat
		// modes. The list position goes to this activity's own getPreferences file instead.
		return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE); // 0
	}

	private boolean isNewBadHtml(String html)
	{
		// True for any non-null value that differs from the stored failure; null never counts as
		// new.
		return html != null && !html.equals(lastBadHtml);
	}

	private void refreshPlaylistView()
	{
		// Note that current playlist and audio-service's playlist may not match

		if (playlistView == null)
			return;

		// The adapter is created on the first call; later calls swap the current playlist into the
		// existing adapter.
		if (playlistView.getAdapter() == null)
			playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_shoutcastradio_1608869284_71064e970c));
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// After the rows are set, the scroll position saved by saveListPosition is restored.
		restoreListPosition();
		// Without the service, nothing is consumed here, so onServiceConnected still sees
		// autoPlayTrack and plays it once the service connects. Playback starts only if the
		// service is stopped, or is paused on another list, matching the rule in
		// onServiceConnected.
		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean playlistEquals = playlist.matches(audioService.getPlaylist());
				
				if (audioService.isStopped() ||
					(audioService.isPaused() && !playlistEquals) ) 
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else if (playFirstOnConnect)
			{
				boolean playlistEquals = playlist.matches(audioService.getPlaylist());
				
				if (audioService.isStopped() ||
					(audioService.isPaused() && !playlistEquals) ) 
					playTrack(0);
			}
			else
			{
				// With nothing pending, return before playFirstOnConnect is touched.
				return;
			}
			
			playFirstOnConnect = false;
		}
	}

	private Playlist.ShuffleMode currentPlaylistMode()
	{
		// Get current playlist mode from playlist, or audio-service

		Playlist.ShuffleMode shuffle;

		// Our playlist's mode wins, then the service's, then SEQUENTIAL when neither exists.
		if (playlist != null)
			shuffle = playlist.shuffleMode;
		else if (audioService != null)
			shuffle = audioService.getShuffleMode();
		else
			shuffle = Playlist.ShuffleMode.SEQUENTIAL;
		return shuffle;
	}

	private void restoreListPosition()
	{
		int position = 0;

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// Falls back to row 0 when no position was ever saved.
			position = prefs.getInt("listIndex", 0);
			if (playlistLayout != null)
				playlistLayout.scrollToPosition(position);
		}
	}

	private void saveListPosition()
	{
		// Save the current list position in the list view, and the playlist state.
		if (playlistLayout != null)
		{
			// -1 means no row is fully visible, for example in an empty list, so row 0 is saved
			// instead. The playlist's playback state name and current track go into the same
			// preferences.
			int index = playlistLayout.findFirstCompletelyVisibleItemPosition();
			if (index == -1)
				index = 0;

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", index);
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

	private boolean canWriteSettings()
	{
		boolean canWriteSettings = true;
		// Below Android 6.0 (M), writing system settings is granted at install, so true is
		// returned; from M on, Settings.System.canWrite decides.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			canWriteSettings = Settings.System.canWrite(this);
		}
	    return canWriteSettings;
	}
	
	private void showToast(String text)
	{
		// Null or empty text shows nothing.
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

	private boolean hasTelephony()
	{
		TelephonyManager telManager = (TelephonyManager)getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as a phone, so only a device reporting
		// PHONE_TYPE_NONE counts as having no telephony. On such a device the ringtone entry is
		// hidden and ringtones are refused.
		return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount reports a different state and returns
		// false.
		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
		return false;
	}
	
	/**
	 * Stores the request, then asks for the storage permission. If the system says a reason should
	 * be shown, it first explains why in a confirm dialog. The answer arrives in
	 * onRequestPermissionsResult under the same code. When the permission is already held, the
	 * sound is set at once and the pending state is cleared.
	 */
	private void requestRingtoneAccess(int requestCode, int trackIndex)
	{
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) 
            {
				showConfirmDialog
				(
						getString(R.string.file_save_permission_request), 
						new DialogInterface.OnClickListener() 
						{
                		     public void onClick(DialogInterface dialog, int which) 
                		     {
                		         switch (which)
                		         {
                		         case DialogInterface.BUTTON_POSITIVE:
                        			// Reads the request code from the field when the button is
                        			// tapped, so the code stored on entry is the one requested.
                        			ActivityCompat.requestPermissions(Shoutcastradio_1608869284_71064e970c.this,
                        	                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        	                pendingRequestCode);
                		            break;

                		         // Negative, and any other button, abandon the pending request.
                		         case DialogInterface.BUTTON_NEGATIVE:    
                		         default:
                		        	 pendingRequestCode = -1;
                		        	 pendingTrackIndex = -1;
                		            break;
                		        }
                            }                		    
                		},
                		new DialogInterface.OnCancelListener() 
                		{
                		     // Dismissing the dialog without a button also abandons the request.
                		     public void onCancel(DialogInterface dialog) 
                		     {
                		    	 pendingRequestCode = -1;
                		    	 pendingTrackIndex = -1;
                        	 }
                		}                		    
					          
				); 
            } 
			else 
            {
        		ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        requestCode);
            }
        }
		else
		{
			// Codes 1, 2 and 3 map to ringtone, notification and alarm; any other code does
			// nothing.
			switch (requestCode)
			{
			case 1:	setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE); break;
			case 2:	setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION); break;
			case 3:	setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM); break;
			default: break;
			}
			
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}
	
	/**
	 * Stores the request, confirms with the user, then opens the system page for granting this
	 * package settings-write access, under request code 50. onActivityResult then continues with
	 * the storage step only if access was granted.
	 */
	private void requestWriteSettingsAccess(int requestCode, int trackIndex)
	{
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog
		(
				getString(R.string.write_settings_permission_request), 
				new DialogInterface.OnClickListener() 
				{
    		     public void onClick(DialogInterface dialog, int which) 
    		     {
    		         switch (which)
    		         {
    		         case DialogInterface.BUTTON_POSITIVE:
    		    		Intent payPermissionIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
    		    		payPermissionIntent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
    		    	    startActivityForResult(payPermissionIntent, 50);
    		            break;
    		        case DialogInterface.BUTTON_NEGATIVE:    
		    		default:
		    			pendingRequestCode = -1;
		    			pendingTrackIndex = -1;
		    			break;
    		        }
                }                		    
    		},
    		new DialogInterface.OnCancelListener() 
    		{
    		     public void onCancel(DialogInterface dialog) 
    		     {
    		    	 pendingRequestCode = -1;
    		    	 pendingTrackIndex = -1;
            	 }
    		}                		    
		          
		);  
	}
	
	
	private void showConfirmDialog(String message, android.content.DialogInterface.OnClickListener onClickListener,
			android.content.DialogInterface.OnCancelListener onCancelListener)
	{
		// The same listener serves both buttons, so it must switch on the button id it receives.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, onClickListener).setNegativeButton(android.R.string.no, onClickListener)
				.setOnCancelListener(onCancelListener).create().show();
	}
	

	private void setTrackTitle(String text)
	{
		// The text is stored even when the view is missing, so it can be saved and shown once the
		// view exists.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(statusText);
	}

	private void applyThemeColors(int contentColor)
	{
		// -1 means "take the colour from the toolbar theme". If no toolbar theme is set,
		// primaryColor keeps its previous value. The accent starts as the primary colour and is
		// replaced by the theme's colour when there is one.
		if (contentColor == -1)
		{
			int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				contentColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				primaryColor = contentColor;
			}
		}
		else
			primaryColor = contentColor;

		accentColor = primaryColor;
		int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0)
		{
			// accentColor is in the theme
			accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
		}
		
		// Tint icons that aren't fixed color 
		ImageView play =  (ImageView)findViewById(R.id.play);
		if (play != null)
			play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null)
			pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		
		
		TextView track = (TextView)findViewById(R.id.track_title);
		if (track != null)
			track.setTextColor(primaryColor);
		TextView time = (TextView)findViewById(R.id.time_current);
		if (time != null)
			time.setTextColor(primaryColor);
		
		// Tint icons that aren't fixed color
		
		ImageView stop = (ImageView)findViewById(R.id.stop);
		if (stop != null)
			stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		
	}

	
	/**
	 * An empty override with no super call, so the base class's handling of this hint is skipped.
	 */
	@Override
	protected void onUserLeaveHint()
	{

	}

	// Receives results from the ringtone service.
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			
			String action = intent.getAction();
			if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
		
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			// Handles the playlist manager's replies; for a load or expand, the new list comes
			// from the manager's static slot, not from the intent.
			String action = intent.getAction();
			if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Decided before playlist is replaced. The service should take the loaded list
				// only if it has none, or still holds our old list.
				boolean updateService = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
				
				// Repeat is forced to OFF and shuffle is carried over from the current list, so a
				// reload keeps the shuffle the user chose.
				Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode currentShuffle = currentPlaylistMode();
				
				Playlist loadedPlaylist = Shoutcastradio_1608869284_71064e970c_PlaylistManager.getSharedPlaylist();
				if (loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					
					
					// Force the previous mode for now.
					playlist.repeatMode = currentRepeat;
					playlist.shuffleMode = currentShuffle;
					
					// The service's now-playing track is remapped into the new list before the
					// rows are redrawn.
					updateServicePlaylist(playlist);
					refreshPlaylistView();

					// A loaded list is written straight back to the same JSON file the next load
					// reads.
					savePlaylist();

					
					if (updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updateNowPlaying();
					if (audioService != null && isPlayingThisPlaylist() &&
						audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (blinkTimer != null)
							blinkTimer.start();
					}
				}
			}
			else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A failed load falls back to expanding the playlist from the resource arrays.
				expandPlaylist();
			}
			else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same steps as a load, except there is no save, because expandPlaylist already
				// asks the manager to save after expanding. The refresh spinner stops whether or
				// not a list arrived.
				boolean updateService = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
				
				Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode currentShuffle = currentPlaylistMode();
			
				Playlist loadedPlaylist = Shoutcastradio_1608869284_71064e970c_PlaylistManager.getSharedPlaylist();
				if (loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					
					// Force the previous mode for now.
					playlist.repeatMode = currentRepeat;
					playlist.shuffleMode = currentShuffle;
					
					updateServicePlaylist(playlist);
					refreshPlaylistView();

					
					if (updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshSpinner();
				
			}
			else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				
			}
			else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// Only an ERROR_EXPANDING status stops the spinner. valueOf throws on a name that
				// PlaylistStatus does not define.
				String statusString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{		
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status)
					{
						case ERROR_EXPANDING: stopRefreshSpinner(); break;
						default: break;
					}
				}
			}
		}
	}

	// Send a loaded playlist to the audio service, keeping the service's current track
	private void updateServicePlaylist(Playlist loadedPlaylist)
	{
		// Keeps the service's now-playing item selected in a freshly loaded list. If the service
		// list is not identical to ours and does not match the loaded one, it returns without
		// touching the service. Otherwise the service's current index is kept only when the item
		// there is the service's current item; failing that, the item is looked up with indexOf
		// and then by URI. Example: the service's index 4 no longer holds its current item B, and
		// the loaded list has B at 2, so the loaded list's current index becomes 2.
		if (audioService != null && loadedPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				if (!servicePlaylist.isIdentical(playlist))
				{
					if (!servicePlaylist.matches(loadedPlaylist))
						return;
					int loadedIndex = servicePlaylist.getCurrentIndex();
					if (loadedIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(loadedIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							loadedIndex = loadedPlaylist.indexOf(currentItem);
							if (loadedIndex == -1)
								loadedIndex = loadedPlaylist.indexOfUri(currentItem.uri);
						}
						else
						{
							// No current item leaves the loaded list's own index alone, because -1
							// fails isValidIndex.
							loadedIndex = -1;
						}
					}
						
					// Restore the correct current item
					if (loadedPlaylist.isValidIndex(loadedIndex))
						loadedPlaylist.setCurrentIndex(loadedIndex);
				}
				// Whenever the service has a list, the loaded list takes the service's playback
				// state.
				loadedPlaylist.playbackState = audioService.getState();
			}
			
			// Send to AudioService
			audioService.setPlaylist(loadedPlaylist);
			audioService.playerType = 3;
		}
	}
	
	
	private void startRefreshSpinner()
	{
		// Expands the refresh item's action view as a spinner. When the menu is not built yet, the
		// request is recorded in refreshSpinning so onCreateOptionsMenu can start it later.
		boolean spinnerStarted = false;

		if (refreshMenuItem != null)
		{
			spinnerStarted = true;
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
		refreshSpinning = !spinnerStarted;
	}
	
	private void stopRefreshSpinner()
	{
		// Collapses the spinner if the item exists and clears any queued request.
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}
	private void expandPlaylist()
	{
		// Start the playlist manager service to expand the playlist

		Intent serviceIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Shoutcastradio_1608869284_71064e970c_PlaylistManager.class);
		// Builds a playlist from an expander carrying the path, expand mode, current shuffle mode,
		// repeat OFF and owner class. It is parked in the manager's shared slot, and the intent
		// adds the resource array ids and the save flag. The result returns as a PLAYLIST_EXPANDED
		// broadcast.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Shoutcastradio_1608869284_71064e970c/radio_playlist_102";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = currentPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1608869284_71064e970c_PlaylistManager.setSharedPlaylist(expander.build());

		serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869284_71064e970c_track_files);
		serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869284_71064e970c_track_titles);
		serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1608869284_71064e970c_track_descriptions);
		serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869284_71064e970c_track_types);
		serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869284_71064e970c_playlist.json");
		serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(serviceIntent);
		// Started after the request, so the spinner runs until the EXPANDED or ERROR_EXPANDING
		// reply stops it.
		startRefreshSpinner();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
			MenuInflater inflater = getMenuInflater();
			
			inflater.inflate(R.menu.radio_list_options_menu, menu);
			
			// Share is pinned as an always-visible action with its icon, or removed from the menu
			// entirely.
			if (showShareAction)
			{
				MenuItem item = menu.findItem(R.id.share);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					if (item != null)
					{
					    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					    item.setIcon(R.drawable.ic_share_black_24dp);
					}
				}
			}
			else
			{
				menu.removeItem(R.id.share);
			}
			
			// Refresh is kept only when the playlist can be expanded. A spin requested before the
			// menu existed starts now that the item is known.
			if (refreshAvailable)
			{
				refreshMenuItem = menu.findItem(R.id.refresh);
				if (refreshSpinning)
					startRefreshSpinner();
			}
			else
			{
				refreshMenuItem = null;
				menu.removeItem(R.id.refresh);
			}	
			
		return super.createOptionsMenu(inflater, menu);
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Codes 1 to 3 are the ringtone, notification and alarm requests. An empty grant array
		// means the request was dismissed, so nothing is set. Pending state is cleared for every
		// code, including those passed to super.
		switch (requestCode)
		{
			case 1:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)	
		{
			// Code 50 is the return from the settings-write page. The storage step is retried only
			// if access was granted and a request is still pending; otherwise the request is
			// dropped.
			case 50:
				if (canWriteSettings())
				{
					if (pendingRequestCode != -1 && pendingTrackIndex != -1) 
						requestRingtoneAccess(pendingRequestCode, pendingTrackIndex);
				}
				else
				{
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id carries the track position and the group id the action, as added in
		// onCreateTrackContextMenu. A case that builds an intent leaves it in extra, and the
		// single startService call after the switch sends it.
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1)
		{
			Intent extra = null;
			switch (item.getGroupId())
			{
				// Sound actions check settings-write access first. Without it they detour through
				// the settings page, and the storage permission is asked for afterwards.
				case 1:
					if (ringtoneAllowed)
					{
						if (canWriteSettings())
							requestRingtoneAccess(1, itemId);
						else
							requestWriteSettingsAccess(1, itemId);
					}
					handled = true;
					break;
					
				case 2:
					if (notificationAllowed)
					{
						if (canWriteSettings())
							requestRingtoneAccess(2, itemId);
						else
							requestWriteSettingsAccess(2, itemId);
					}
					handled = true;
					break;
					
				case 3:
					if (alarmAllowed)
					{
						if (canWriteSettings())
							requestRingtoneAccess(3, itemId);
						else
							requestWriteSettingsAccess(3, itemId);
					}
					handled = true;
					break;
					
					
				case 4:
					// Shares plain text describing the track. A missing item or a missing playlist
					// shows an error toast instead.
					if (shareAllowed)
					{
						int messageId = -1;
						String shareMessage = null;
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(itemId);
							if (audioItem != null)
							{
								shareMessage = describeTrack(audioItem);
								if (shareMessage.length() == 0)
									shareMessage = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							}
							else
							{
								messageId = R.string.error_could_not_get_selected_item;
							}
						}
						else
						{
							messageId = R.string.error_no_playlist;
						}
						if (messageId != -1)
							Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;
					
					
				// The item is stored in pendingTrackItem and the progress dialog is shown;
				// onPrepareDialog starts the fetch from that field.
				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null)
						{
							pendingTrackItem = audioItem;
							showDialog(PROGRESS_DIALOG_ID);
						}
					}
					handled = true;
					break;
				// Download-then-play, for downloadable items that are not live streams. A play
				// intent for this track is wrapped in a PendingIntent and handed to the cache
				// service as the autoplay intent, along with a pending load intent for the saved
				// playlist file. Each PendingIntent takes a fresh code from RequestCodes.next(),
				// so they do not replace one another.
				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
						{

							int requestCode = RequestCodes.next();
							Playlist currentPlaylist = playlist;
							String title = audioItem.title;
							
							Intent serviceIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
							serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemId);
							serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
							if (currentPlaylist != null)
								serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
							serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608869284_71064e970c_PlaylistManager.getPrefix());
							if (title != null && !title.isEmpty())
							{
								serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);							
							}
							
							Intent loadIntent = Shoutcastradio_1608869284_71064e970c_PlaylistManager.createLoadIntent(this,
									"Shoutcastradio_1608869284_71064e970c_playlist.json");
							serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this,
									RequestCodes.next(), loadIntent, 0));
							
							PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, serviceIntent, 0);
							if (autoplayIntent == null)
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
							else
							{
								// Calls the bound cache service directly when it is available;
								// otherwise the same request goes out as a DOWNLOAD intent.
								if (audioCacheService != null)
								{
									audioCacheService.requestDownload(audioItem.uri, false, true, autoplayIntent);
								}
								else
								{
									Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									
									downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
									downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoplayIntent);
									startService(downloadIntent);
								}
								
								analyticsEventName();
								getString(R.string.Shoutcastradio_1608869284_71064e970c_activity_title);
							}
						}
					}
					handled = true;
					break;
					
				// A plain download with no autoplay; the intent path is sent by the startService
				// call after the switch.
				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
						{
							if (audioCacheService == null)
							{
								extra = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								
								extra.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
								extra.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
								
							}
							else
							{
								audioCacheService.download(audioItem.uri);
							}
						}
					}
					handled = true;
					break;
					
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
					handled = true;
					break;
					
				case 14:
				// Both play entries start the chosen row through playTrack.
				case 15:
					playTrack(itemId);
					analyticsEventName();
					getString(R.string.Shoutcastradio_1608869284_71064e970c_activity_title);
					handled = true;
					break;
					
				case 16:
					// Pause and stop apply only when the service holds our list and the chosen row
					// is its current track.
					if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(itemId))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						extra = new Intent(audioService.getPauseAction(), null, this, audioService.getClass()); 
					}
					handled = true;
					break;
					
				case 17:
					if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(itemId))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						extra = new Intent(audioService.getStopAction(), null, this, audioService.getClass()); 
					}
					handled = true;
					break;
					
					
				case 18:
					// Resets a track's saved progress to 0. If the track is the one loaded in the
					// service, playback stops first. The rows redraw only when something changed.
					if (audioService != null && playlist != null)
					{
						boolean updated = (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemId));

						if (updated)
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stopPlayback();
							if (audioCacheService != null)	
							{
								audioCacheService.setProgress(playlist.getUri(itemId), 0);							
							}
						}
						else
						{
							if (audioCacheService != null)	
							{
								audioCacheService.setProgress(playlist.getUri(itemId), 0);							
								updated = true;
							}
						}
							
						if (updated)
						{
							RecyclerView.Adapter adapter = playlistView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();

						}
					}
					handled = true;
					break;
					
				case 19:
					{
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(itemId);
							if (audioItem != null)
							{
								// Delete goes to the bound cache service directly, or as a DELETE
								// intent when it is not bound.
								if (audioCacheService == null)
								{
									extra = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(),
											AudioCacheService.class);
									extra.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
								}
								else
								{
									audioCacheService.delete(audioItem.uri);
								}
							}
						}
					}
					handled = true;
					break;
				default:
					break;
			}
			if (extra != null)
			{
				startService(extra);
			}
		}
		// Groups not handled here fall through to the base class.
		return handled ? true : super.onContextItemSelected(item);
	}
	
	// Build a string describing the given track.
	private String describeTrack(AudioItem item)
	{
		// Builds "title (album, artist, year)", leaving out empty parts, and drops the brackets
		// when all three are empty. Remote items also get their URI appended. With no title, the
		// URI alone is used. The result is wrapped in the listening_to string. Example: title
		// Song, artist Ann, year 1999 on a remote item gives "Song (Ann, 1999)" followed by a
		// space and the URI.
		String message = "";
		if (item != null)
		{
			if (item.title != null && item.title.length() > 0)
			{
				message = item.title;
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear)
				{
					String text = message + " (";
					if (hasAlbum)
					{
						text += album;
						if (hasArtist)
						{
							text += ", " + artist;
						}
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasArtist)
					{
						text += artist;
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasYear)
					{
						text += year;
					}
					text += ")";
					message = text;
				}
				if (item.isRemote())
				{
					if (message.length() > 0)
					{
						message += " ";
					}
					message += item.uri;
				}
			}
			else if (item.uri != null && item.uri.length() > 0)
			{
				message = item.uri;
			}
		}
		return getString(R.string.listening_to, message);
	}
	

	private String soundTypeName(int ringtoneType)
	{
		int stringId = -1;
		switch (ringtoneType)	
		{
			case RingtoneManager.TYPE_RINGTONE: stringId = R.string.ringtone; break;
			case RingtoneManager.TYPE_NOTIFICATION: stringId = R.string.notification_sound; break;
			case RingtoneManager.TYPE_ALARM: stringId = R.string.alarm_sound; break;
			// Only the three RingtoneManager types are accepted; any other value throws.
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(stringId);
	}
	
	private void setTrackAsSound(int id, int type)
	{
		// Checks in order that external storage is mounted, a playlist exists, the index is valid,
		// the item is not a live stream and, for a ringtone, the device has telephony. Each
		// failure shows a toast and stops. On success, SetRingtoneService receives the item, the
		// playlist folder and the type.
		if (isExternalStorageMounted() == false)
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null)
		{
			AudioItem item = null;
			if (playlist.isValidIndex(id))
				item = playlist.getItem(id);
			if (item != null)
			{
				if (item.type.isLiveStream())
				{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
					return;
				}
				
				if (hasTelephony() == false && type == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}

				// Start a service to set the ringtone.
				Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);

				ringtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
				ringtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				ringtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
				startService(ringtoneIntent);
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// For broadcast messages from Audio
		// and Playlist Manager service.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		
		setActivityTitle(R.string.Shoutcastradio_1608869284_71064e970c_activity_title);

		
		// The controls bar is a ViewStub swapped for the radio controls layout. NO_ID leaves the
		// inflated root with the id from its own layout, and the stub is hidden if inflation
		// yields nothing.
		ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
		if (controls != null)
		{
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(View.NO_ID);
			if (controls.inflate() == null)
			{
				controls.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		playlistView = (RecyclerView)findViewById(R.id.recycler);
		// The list's own size does not depend on its rows, which lets the RecyclerView skip
		// relayout of itself when the adapter changes.
		playlistView.setHasFixedSize(true);
		playlistLayout = new LinearLayoutManager(this);
		playlistView.setLayoutManager(playlistLayout);
		
		
		if (themeId == -1)
			themeId = ThemeHelper.getThemeId(this);
		boolean gettingTrackInfo;
		// Restores the track-info dialog contents, the title text and the refresh and expandable
		// flags saved in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = gettingTrackInfo; 
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			
			
			// A saved pending item means a metadata fetch was interrupted, and that counts as
			// getting track info.
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
				gettingTrackInfo = true;
			
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        
		    statusText = savedInstanceState.getString("StatusText");

			if (statusText != null)
				setTrackTitle(statusText);

			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			gettingTrackInfo = false;
		}
		
		Intent intent = getIntent();
		if (intent != null)
		{
			// -1 when the launching intent asks for no track.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		
		// Initialise playlist and refresh its menu state
		
		playFirstOnConnect = false;

			// A load or expand already under way is not repeated; its result arrives through the
			// playlist receiver. In that case only the refresh flags are recomputed and the
			// spinner restored.
			if (!Shoutcastradio_1608869284_71064e970c_PlaylistManager.isLoadingOrExpanding(this))
			{
				playlistExpandable = Playlist.isExpandable(this, 
						com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869284_71064e970c_track_types, 
						com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869284_71064e970c_track_files);
				// An expandable playlist is loaded through the manager with a one-day age limit
				// (86,400,000 ms = 24 × 60 × 60 × 1000). While a track-info dialog is showing or
				// pending, the limit passed is 0 instead.
				if (playlistExpandable)
				{
					refreshAvailable = true;
					// Restore previous playlist if not expired
					loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
				}
				else
				{
					// A non-expandable list is built here from the resource arrays and shown at
					// once, without the manager.
					Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
					expander.path = "Shoutcastradio_1608869284_71064e970c/radio_playlist_102";
					Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869284_71064e970c_track_files, 
							com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869284_71064e970c_track_titles, 
									com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869284_71064e970c_track_descriptions, 
									com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869284_71064e970c_track_types);

					resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
					resourceExpander.shuffleMode = currentPlaylistMode();
					resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
					resourceExpander.ownerClassName = this.getClass().getName();
					playlist = resourceExpander.build();
					refreshPlaylistView();
				}
			}
			else
			{
				if (savedInstanceState == null)
				{
					// If not in a saved state, need to refresh icon
					refreshAvailable = playlistExpandable = Playlist.isExpandable(this, 
							com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869284_71064e970c_track_types, 
							com.brivatro.biblie.reina.valera1960.R.array.Shoutcastradio_1608869284_71064e970c_track_files);
				}
				if (Shoutcastradio_1608869284_71064e970c_PlaylistManager.isExpanding(this))
				{
					startRefreshSpinner();
				}
			}
		
		// Set the volume controls to stream music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
			// The current display rotation is recorded.
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display != null)
				rotation = display.getRotation();
		
		// -1 resolves the content colour from the toolbar theme.
		applyThemeColors(-1);
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				// Play always hands our playlist to the service and plays from our current index,
				// so it also takes over from another screen's playlist.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent extra = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1608869284_71064e970c.this, audioService.getClass()); 
					int trackIndex = 0;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					extra.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
					extra.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
					startService(extra);
					analyticsEventName();
					getString(R.string.Shoutcastradio_1608869284_71064e970c_activity_title);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					// Pause and stop are sent to the service whichever playlist it holds.
					Intent extra = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1608869284_71064e970c.this, audioService.getClass()); 
					startService(extra);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent extra = new Intent(audioService.getStopAction(), null, Shoutcastradio_1608869284_71064e970c.this, audioService.getClass()); 
					startService(extra);
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and next go through the service only when it holds our list. Otherwise
				// only our list's cursor moves and the rows are redrawn.
				if (isPlayingThisPlaylist())
				{
					Intent extra = new Intent(audioService.getPreviousAction(), null, Shoutcastradio_1608869284_71064e970c.this, audioService.getClass()); 
					startService(extra);
				}
				else if (playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(Shoutcastradio_1608869284_71064e970c.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent extra = new Intent(audioService.getNextAction(), null, Shoutcastradio_1608869284_71064e970c.this, audioService.getClass()); 
					startService(extra);
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(Shoutcastradio_1608869284_71064e970c.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				// Toggles between sequential and shuffled order and announces the new mode.
				Playlist.ShuffleMode mode = currentPlaylistMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL)
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat)
			{
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, starting
				// from OFF when there is no playlist.
				Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (mode)
				{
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		int id = item.getItemId();
		// There is no lookup for the current track; the entry only shows the no-current-track
		// message.
		if (id == R.id.goto_current_track)
		{
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				Intent extra = new Intent(audioService.getStopAction(), null, Shoutcastradio_1608869284_71064e970c.this, audioService.getClass()); 
				startService(extra);
			}
		}
		else if (id == R.id.shuffle_mode_on)
		{
			// The shuffle items report themselves as unhandled even after applying the mode, so
			// the base class sees them too.
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
		}
		else if (id == R.id.shuffle_mode_off)
		{
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
		}
		else if (id == R.id.repeat_mode_single)
		{
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null)
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			else
				handled = false;
		}
		else if (id == R.id.repeat_mode_all)
		{
			if (playlist != null)
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			else
				handled = false;
		}
		else if (id == R.id.repeat_mode_off)
		{
			if (playlist != null)
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			else
				handled = false;
		}
		else if (id == R.id.refresh)
		{
			// The list position is saved before expanding, so the list can scroll back to it when
			// the new rows arrive.
			saveListPosition();

			expandPlaylist();
			
			analyticsEventName();
			getString(R.string.Shoutcastradio_1608869284_71064e970c_activity_title);
		}
		else if (id == R.id.share)
		{
			// Prefers the service's now-playing text, plus the URI for remote items. After that it
			// uses our playlist's current track, and last a generic line with the theme name.
			String shareMessage = "";
			if (audioService != null  && audioService.hasTrack())
			{
				String name = audioService.getNowPlayingText();
				if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track)))
				{
					shareMessage = getString(R.string.listening_to, name);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isRemote())
				{
					if (shareMessage.length() > 0)
						shareMessage += " ";
					shareMessage += currentItem.uri;
				}
			}
			else if (playlist != null)
			{
				if (playlist.getCurrentIndex() != -1)
				{
					shareMessage = describeTrack(playlist.getCurrentItem());
				}
			}
			
			if (shareMessage.length() == 0)
				shareMessage = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
			Intent extra = new Intent(Intent.ACTION_SEND);
			extra.setType("text/plain");
			extra.putExtra(Intent.EXTRA_TEXT, shareMessage);
			startActivity(extra);
		}
		else 
		{
			handled = false;
		}
		return handled ? true : super.onOptionsItemSelected(item);
	}

	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		// Showing the progress dialog is what starts the fetch: each time it is prepared, the work
		// for pendingTrackItem begins here.
		case PROGRESS_DIALOG_ID:
			final AudioItem item = pendingTrackItem;
			if (item != null)
			{
				// Live streams get their statistics through StreamInfoTask while isNewBadHtml
				// accepts the URI; otherwise the dialog shows the title only, through an empty
				// StreamInfo.
				if (item.type.isLiveStream())
				{
					if (isNewBadHtml(item.uri))
					{
						StreamInfoTask.TrackListener listener = new StreamInfoTask.TrackListener()
						{
										public void onStreamInfo(StreamInfo info)
										{
											metadataTask = null;
											showTrackInfo(item, info);
											lastBadHtml = null;
										}

										// On failure the in-flight markers are cleared and the
										// returned document is recorded for isNewBadHtml. The
										// follow-up is posted to the handler so it runs on the
										// main thread.
										public void onError(String htmlDoc, int code)
										{
											metadataTask = null;
											pendingTrackItem = null;
											lastBadHtml = htmlDoc;
											if (handler != null)
												handler.post(new Shoutcastradio_1608869284_71064e970c$18(Shoutcastradio_1608869284_71064e970c.this));
										}
									};
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						metadataTask = streamTask;
						streamTask.execute(new String[]{item.uri});
						return;
					}
					showTrackInfo(item, StreamInfo.empty());
					return;
				}
				
				// Shared by the asset and remote fetches. A result fills the fields and swaps the
				// progress dialog for the track-info dialog; a null result shows an error toast.
				// Both paths post to the handler to change dialogs on the main thread.
				InfoCallback listener = new InfoCallback()
				{
								public void onTrackInfo(final TrackInfo result)
								{
									pendingTrackItem = null;
									metadataTask = null;
									if (result != null)
									{
										if (handler != null)
										{
											handler.post(new Runnable()
											{
												public void run()
												{
													removeDialog(PROGRESS_DIALOG_ID);
													String title = result.title;

													if (title != null && title.length() > 0)
														trackInfoTitle = item.title + System.getProperty("line.separator") + System.getProperty("line.separator") + title;
													else
														trackInfoTitle = item.title;

													trackInfoArtist = result.artist;

													trackInfoAlbum = result.album;

													trackInfoYear = result.year;
													
													trackInfoShoutcast = "";
													
													trackInfoDescription = result.description;

													trackInfoScrollY = 0;
													
													showingTrackInfo = true;
													
													showDialog(TRACKINFO_DIALOG_ID);
												}
											});
										}
									}
									else
									{
										if (handler != null)
										{
											handler.post(new Runnable()
											{
												public void run()
												{
													removeDialog(PROGRESS_DIALOG_ID);
													Toast.makeText(Shoutcastradio_1608869284_71064e970c.this, getString(R.string.error_getting_metadata, item.title), Toast.LENGTH_LONG).show();
												}
											});
										}
									}
								}
							};
				// Asset tracks are opened from the app's assets, under the playlist folder when
				// one is set. Example: folder "music" and uri "a.mp3" open "music/a.mp3". openFd
				// fails on compressed assets; any open failure clears the fetch state and shows
				// the error toast.
				if (item.isAsset())
				{
					AssetInfoTask assetTask = new AssetInfoTask(listener);
					metadataTask = assetTask;
					try
					{
						String trackFile = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						if (folder != null && !"".equals(folder))
							trackFile = folder + "/" + trackFile;

						assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(trackFile)});
					}
					catch (IOException x)
					{
						x.printStackTrace();
						metadataTask = null;
						pendingTrackItem = null;
						if (handler != null)
						{
							handler.post(new Runnable()
							{
								public void run()
								{
									removeDialog(PROGRESS_DIALOG_ID);
									Toast.makeText(Shoutcastradio_1608869284_71064e970c.this, getString(R.string.error_getting_metadata, item.title), Toast.LENGTH_LONG)
											.show();
								}
							});
						}
					}
					return;
				}
				// Any other item is fetched remotely by its URI.
				RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
				metadataTask = remoteTask;
				remoteTask.execute(new String[]{item.uri});
				return;
			}
			else
			{
				// With no pending item, the progress dialog is simply closed.
				if (handler != null)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							removeDialog(PROGRESS_DIALOG_ID);
						}
					});
				}
			}
			break;
		case TRACKINFO_DIALOG_ID:
			// Each section (artist, album, year, stream statistics, description) shows with its
			// heading and divider only when its text is non-empty, and is hidden otherwise,
			// because a reused dialog keeps the previous track's visibility.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
					textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

				View heading = trackInfoView.findViewById(R.id.artist_heading);  
				View line = trackInfoView.findViewById(R.id.artist_line);  
				TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);  
				line = trackInfoView.findViewById(R.id.album_line);  
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);  
				line = trackInfoView.findViewById(R.id.year_line);  
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);  
				line = trackInfoView.findViewById(R.id.shoutcast_line);  
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				
				
				heading = trackInfoView.findViewById(R.id.description_heading);  
				line = trackInfoView.findViewById(R.id.description_line);  
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Scrolling is posted until after layout, so the restored offset
							// applies to the measured content.
							scrollView.post(new Runnable()
							{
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
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case PROGRESS_DIALOG_ID:
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        // Cancelling the progress dialog cancels a running fetch and clears its state; with no
	        // fetch running, the dialog just closes.
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					if (metadataTask != null)
					{
						metadataTask.cancel(true);
						metadataTask = null;
						pendingTrackItem = null;
						removeDialog(PROGRESS_DIALOG_ID);
					}
				}
			});
			dialog = progressDialog;
			break;
		case TRACKINFO_DIALOG_ID:
			// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Both closing paths clear showingTrackInfo, so a later recreation
							// does not reopen the dialog.
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// The scroll row and playlist state are saved every time the activity leaves the
		// foreground.
		saveListPosition();
		configChanging = false;
	}
	
	
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// When returning from the background: an EXPANDED status re-expands the list, a SAVED
		// status reloads it with the one-day limit, and any other status does nothing.
		if (playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608869284_71064e970c_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}
	

	private void loadPlaylist(long maxAge)
	{
		// Asks the manager to load the saved JSON file with maxAge as its age limit in
		// milliseconds; the receiver handles the LOADED and NOT_LOADED replies.
		Intent extra = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.action.LOAD", null, Shoutcastradio_1608869284_71064e970c.this, 
				Shoutcastradio_1608869284_71064e970c_PlaylistManager.class);
		extra.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869284_71064e970c_playlist.json");
		extra.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(extra);
	}
	

	// Called when the configuration changes, e.g. when rotating the screen
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change.
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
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
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The pending item is saved only while a fetch is in flight, so onCreate can tell an
		// interrupted fetch from none.
		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		
		
		outState.putString("LastBad7Html", lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The live scroll offset is read from the dialog only while it is showing; otherwise no
		// offset is saved, and onCreate defaults it to 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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

		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", refreshAvailable);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	

	@Override
	public void onStart()
	{
		super.onStart();
		// Start listening to audio and playlist service messages.
		
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with a START action carrying the player type. The binding flag prevents a second
		// bind while one is pending.
		if (!audioBound && !audioBinding)
		{
			// Bind to service
			audioBinding = true;
			Intent extra = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, Shoutcastradio_1608869284_71064e970c.this, AudioService.class); 
			extra.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
			bindService(extra, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only if onStop has cleared it, so restarts do not register
		// duplicates.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869284_71064e970c.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}
		
		
		// Brings the controls up to date at once, in case the service is already bound.
		updateNowPlaying();
	}

	
	@Override
	public void onStop()
	{
		super.onStop();

		// The expandable list is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Shoutcastradio_1608869284_71064e970c_PlaylistManager.isSavingOrExpanding(this))
		{
			// Update the shared playlist
			savePlaylist();
		}
		
		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}
		
		// Unbinds only after a completed connection and resets both binding flags, so the next
		// onStart binds again.
		if (audioBound)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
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
		
		
		// Cached views are dropped so they are looked up again on the next start.
		trackTitleView = null;
		
		seekBar = null;
		
		stopRefreshSpinner();
	}
	
	@Override
	public void onDestroy()
	{
		// Any running fetch is cancelled, and the blink timer is stopped so its ticks stop
		// touching the time view.
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrackItem = null;
		blinkTimer.stop();
		audioService = null;
		super.onDestroy();
	}
	

	@Override
	protected void applyColors(int backgroundColor, int contentColor)
	{
		// -1 leaves the controls background unchanged; the content colour is always passed on to
		// applyThemeColors.
		if (backgroundColor != -1)
		{
			controlsColor = backgroundColor;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(controlsColor);
		}
		applyThemeColors(contentColor);
	}

	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		// Each entry uses its group id for the action and the row position as its item id, which
		// onContextItemSelected reads back. The ringtone entry also needs telephony.
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);					
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);					
			}
			
			if (ringtoneAllowed && hasTelephony())
			{
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);					
			}
			
			
			if (notificationAllowed)
			{
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);					
			}
			
			
			if (alarmAllowed)
			{
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);					
			}
			
			
			if (shareAllowed)
			{
				menu.add(4, position, 0, R.string.audio_context_menu_share);					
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
		return getString(R.string.Shoutcastradio_1608869284_71064e970c_activity_title);
	}

	@Override
	protected boolean shouldShowAds()
	{
		// Ads are shown only when the shared helper reports them enabled.
		return helper.isEnabled(this, "none");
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
		// Reloads the content ad after the base class loads its own ads.
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}


	/**
	 * Handle messages from the audio service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts are ignored unless the service holds our playlist, so playback from
			// another screen does not move these controls.
			if(!isPlayingThisPlaylist())
				return;
			if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action))
			{
				String stateString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
				intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name makes valueOf throw.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
				switch (state)
				{
				// While preparing, the title is refreshed, pause is shown, blinking stops with the
				// time left visible, and the position resets to 0:00.
				case Preparing:
					
					if (audioService != null)
						setTrackTitle(audioService.getNowPlayingText());
					updatePlayButtons(true);
					if (blinkTimer != null && timeCurrentView != null)
					{
						blinkTimer.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (seekBar != null)
						seekBar.setProgress(0);
					
					
					setTimeText("0:00");
					break;
					
				// Stopped resets the seek bar and time and shows play. The title is blanked only
				// when it holds real text, so the no-track text stays.
				case Stopped:
				{
					if (seekBar == null)
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					
					if (seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					updatePlayButtons(false);
					if (blinkTimer != null && timeCurrentView != null)
					{
						blinkTimer.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						setTrackTitle("");
					break;
				}
				case Playing:
				{
					updateNowPlaying();

					updatePlayButtons(true);
					if (blinkTimer != null && timeCurrentView != null)
					{
						blinkTimer.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					
					break;
				}
				// Paused shows play and starts the time blink; updateNowPlaying restarts the blink
				// when the service reconnects.
				case Paused:
					updatePlayButtons(false);
					if (blinkTimer != null)
						blinkTimer.start();
					
					break;
					
				default:
					break;
				}
				// Every state change redraws the rows so per-track state icons follow the service.
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();

			}
			else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action))
			{
				
				if (seekBar != null)
				{
					// The position goes to the seek bar when one has been found, and always to the
					// time text.
					int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Empty text becomes the no-track string. While stopped, any other new text blanks
				// a title that holds real text.
				String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0)
				{
					text = getString(R.string.no_track);
				}
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
					statusText != null && !statusText.equals(getString(R.string.no_track)))
				{
					text = "";
				}
				setTrackTitle(text);
			}
			else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action))
			{
				
			}
			else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action))
			{
				// Service errors replace the title with the error message.
				String message = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
				if (message != null)
				{
					setTrackTitle(message);
				}
			}
		}
	}

	
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
		}
	}
	
	/**
	 * Background task that syncs the cache state of the playlist items with the audio cache service.
	 */
	final class CacheUpdateTask extends AsyncTask<Object, Object, Boolean>
	{
		/**
		 * The activity whose playlist and services are read; it must be set before execute,
		 * because doInBackground reads it without a null check.
		 */
		Shoutcastradio_1608869284_71064e970c activity;

		@Override
		protected Boolean doInBackground(Object... dummy)
		{
			// Walks every playlist item and reconciles the cache service's record with the files
			// on disk and with the player. It returns true when any record changed, and stops
			// early if cancelled.
			boolean updated = false;
			if (activity.playlist != null && activity.audioCacheService != null)
			{
				boolean cacheAll = CacheSettings.isCacheEnabled();
				boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null)
				{
					boolean concurrent = activity.playlist.matches(activity.audioService.getPlaylist());
					
					// With a different playlist in the service, the empty item stands in for the
					// current track, so no row counts as current.
					AudioItem currentTrackItem = concurrent  ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int itemCount = activity.playlist.size();
					for (int i = 0; i < itemCount; i++)
					{
						if (isCancelled())
							break;
						// Get each item's URI and find its cache item
						AudioItem item = activity.playlist.getItem(i);
						
						if (item == null)
							continue;
						String trackUri = item.uri;
						boolean isCurrent = item.isSameAs(currentTrackItem);
						if (activity.audioCacheService.hasItem(trackUri))
						{
							// Sync the playlist item's state with the shared cache. 
							CacheItem shared = activity.audioCacheService.getItem(trackUri);
							// An item marked cached whose file is gone, or any cached item while
							// caching is off, is marked incomplete.
							if (shared.cached)
							{
								// Downloaded file is missing 
								boolean fileExists = cacheAll && activity.audioCacheService != null &&
										shared.fileName != null && shared.fileName.length() > 0 &&
										(new File(activity.audioCacheService.getPath(shared.fileName))).exists();
								if (fileExists == false)
								{
									activity.audioCacheService.setComplete(trackUri, false);
									updated = true;
								}
							}
							else if (shared.state == CacheItem.CacheState.DOWNLOADED)
							{
								boolean fileExists = cacheAll && activity.audioCacheService != null &&
										shared.fileName != null && shared.fileName.length() > 0 &&
										(new File(activity.audioCacheService.getPath(shared.fileName))).exists();

								if (fileExists)
								{
									activity.audioCacheService.setComplete(trackUri, true);						
								}
								else
								{
									activity.audioCacheService.setState(trackUri, CacheItem.CacheState.NONE);
								}
								updated = true;
							}
							
							CacheItem.CacheState state = shared.state;
							
							// Start downloading queued items
							if (downloadQueued && (state == CacheItem.CacheState.QUEUED))
							{
								if (item.isDownloadable() && !item.type.isLiveStream())
								{
									activity.audioCacheService.download(item.uri);
								}
							}							
							else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
							{
								if (concurrent && isCurrent)
								{
								}
								else
								{
									activity.audioCacheService.setState(trackUri, CacheItem.CacheState.STOPPED);		
									updated = true;
								}
							}
						}
						// The current track's cache state follows the service: STREAMING or
						// PLAYING while playing, PAUSED while paused.
						if (concurrent && isCurrent)
						{
							// Sync the playlist item's state with its state in the audioService 
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
									activity.audioCacheService.setState(trackUri, CacheItem.CacheState.STREAMING);
								else
									activity.audioCacheService.setState(trackUri, CacheItem.CacheState.PLAYING);							
								updated = true;
							}
							else if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setState(trackUri, CacheItem.CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
				else
				{
					// Without the service, only the on-disk checks run, and play states are left
					// as they are.
					int itemCount = activity.playlist.size();
					for (int i = 0; i < itemCount; i++)
					{
						if (isCancelled())
							break;
						// Get each item's URI and find its cache item
						AudioItem item = activity.playlist.getItem(i);
						
						if (item == null)
							continue;
						String trackUri = item.uri;
						if (activity.audioCacheService.hasItem(trackUri))
						{
							// Sync the playlist item's state with the shared cache. 
							CacheItem shared = activity.audioCacheService.getItem(trackUri);
							if (shared.cached)
							{
								// Downloaded file is missing 
								boolean fileExists = cacheAll && activity.audioCacheService != null &&
										shared.fileName != null && shared.fileName.length() > 0 &&
										(new File(activity.audioCacheService.getPath(shared.fileName))).exists();
								if (fileExists == false)
								{
									activity.audioCacheService.setComplete(trackUri, false);
									updated = true;
								}
							}
							else if (shared.state == CacheItem.CacheState.DOWNLOADED)
							{
								boolean fileExists = cacheAll && activity.audioCacheService != null &&
										shared.fileName != null && shared.fileName.length() > 0 &&
										(new File(activity.audioCacheService.getPath(shared.fileName))).exists();

								if (fileExists)
								{
									activity.audioCacheService.setComplete(trackUri, true);						
								}
								else
								{
									activity.audioCacheService.setState(trackUri, CacheItem.CacheState.NONE);
								}
								updated = true;
							}
							
						}
					}
				}
				
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}
			return updated;
		}

		@Override
		protected void onPostExecute(Boolean updated)
		{
			// Runs on the UI thread and redraws the rows only when the task finished uncancelled
			// and changed something.
			if (isCancelled() || !updated)
				return;

			RecyclerView playlistView = activity.playlistView;
			if (playlistView != null)
			{
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();				
			}

		}

		@Override
		protected void onCancelled()
		{
		}
	}
	
}
