/*
 * A started and bound Service that owns at most one MediaPlayer and a Playlist. PLAY intents
 * either play from the playlist held or, for another playlist id, trigger its load and wait until
 * onPlaylistLoaded hands it over on the main thread. Remote file tracks go through
 * AudioCacheService: a kept file plays locally, otherwise a download is requested and its
 * PendingIntent sends PLAY again once done, or the cache's ERROR status ends playback. Every state
 * change goes through setState, which mirrors the state into the playlist, broadcasts it, and
 * either keeps a foreground notification up or, on Stopped, removes it and stops the service.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a screen's playlist with a MediaPlayer, one track at a time. Screens bind to it (action
 * START) and send it PLAY / PAUSE / STOP / NEXT / PREVIOUS; it reports its state, track and errors
 * by local broadcast and shows a notification while a track is loaded.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public enum PlaybackState { Stopped, Preparing, Playing, Paused }

	/**
	 * Every action and extra name starts with the package prefix, matching what the cache and
	 * loader components broadcast.
	 */
	private static final String PREFIX = "com.brivatro.biblie.reina.valera1960.";
	private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
	private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
	private static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
	private static final String NOTIFICATION_CHANNEL = "audio_playback";
	private static final int NOTIFICATION_ID = 1;

	/** The running service, told of the playlists that the PlaylistManagers load. */
	private static AudioService instance;
	/**
	 * Posting keeps adoptPlaylist on the main thread, where the other callbacks of the service
	 * run.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Kept across PLAY intents that lack the extra, and echoed in every STATE_CHANGED broadcast.
	 */
	public int playerType;

	private Playlist playlist;
	private MediaPlayer player;
	private PlaybackState state = PlaybackState.Stopped;
	private AudioItem currentItem = AudioItem.empty();
	private LocalBroadcastManager broadcastManager;

	// A PLAY for a playlist the service doesn't hold waits for its PlaylistManager to load it
	private boolean autoPlay;
	private String pendingPlaylistId;
	private int pendingTrackIndex = -1;

	// File tracks are fetched into the cache of AudioCacheService first, then played from the kept file
	private AudioCacheService cacheService;
	/**
	 * cacheService stays null until the bind completes, and getPlayableUri plays tracks directly
	 * from their address until then.
	 */
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			cacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
		}

		public void onServiceDisconnected(ComponentName className) {
			cacheService = null;
		}
	};

	/** A failed fetch of the track waiting for it is a playback error: nothing plays. */
	private final BroadcastReceiver cacheStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only while a fetch is awaited (no player, Preparing) and only for an ERROR
			// status about the current track's uri.
			if(player == null && state == PlaybackState.Preparing && currentItem.uri.equals(intent.getStringExtra(PREFIX + "extra.FILE"))
					&& CacheItem.CacheState.ERROR.name().equals(intent.getStringExtra(PREFIX + "extra.STATUS")))
				onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	};

	/** A PlaylistManager loaded a playlist: a pending PLAY for it starts, the playlist playing takes the new copy. */
	public static void onPlaylistLoaded(final Playlist loaded) {
		// The handler runs later on the main thread, so instance is checked when it runs, not when
		// it is posted.
		mainHandler.post(new Runnable() {
			public void run() {
				if(instance != null && loaded != null)
					instance.adoptPlaylist(loaded);
			}
		});
	}

	/**
	 * A PlaylistManager expanded a playlist into expanded. Nothing to do here: the screen that asked
	 * for the expansion hands the expanded playlist to the service (setPlaylist).
	 */
	public static void onPlaylistExpanded(Playlist expanded) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// A channel is needed from Android O on; IMPORTANCE_LOW shows the notification without
		// sound.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		// BIND_AUTO_CREATE creates the cache service if it is not running; the connection is
		// released in onDestroy.
		bindService(new Intent(PREFIX + "AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		// Only status broadcasts carrying CATEGORY_DEFAULT match this filter.
		IntentFilter filter = new IntentFilter(PREFIX + "AudioCache.broadcast.STATUS_CHANGE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastManager.registerReceiver(cacheStatusReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder wrapping this service.
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is treated as having no action, and nothing happens.
		String action = (intent != null) ? intent.getAction() : null;
		if(ACTION_PLAY.equals(action)) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
			String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
			// E.g. with playlist "p1" held, PLAY for "p2" asks for "p2" to load and plays once it
			// is adopted; PLAY for "p1" or with no id plays at once.
			if(playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
				requestPlaylist(playlistId, trackIndex, (PendingIntent)intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT));
			} else {
				play(trackIndex);
			}
		} else if(ACTION_PAUSE.equals(action)) {
			pause();
		} else if(ACTION_STOP.equals(action)) {
			stopPlayback();
		} else if(ACTION_NEXT.equals(action)) {
			// next returns false when there is nothing more to play, and then nothing changes.
			if(playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL))
				playTrack(playlist.getCurrentIndex());
		} else if(ACTION_PREVIOUS.equals(action)) {
			if(playlist != null) {
				// The result of previous is not checked; the current index is played in any case.
				playlist.previous();
				playTrack(playlist.getCurrentIndex());
			}
		}
		// The system does not recreate the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The player is released before the notification goes, and the receiver and cache binding
		// from onCreate are undone.
		releasePlayer();
		stopForeground(true);
		broadcastManager.unregisterReceiver(cacheStatusReceiver);
		unbindService(cacheConnection);
		if(instance == this)
			instance = null;
		super.onDestroy();
	}

	// Actions for the intents that screens send

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	// Playlist and state

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * The title if it is non-empty, else the address, else "".
	 */
	public String getNowPlayingText() {
		if(currentItem.title != null && currentItem.title.length() > 0)
			return currentItem.title;
		return (currentItem.uri != null) ? currentItem.uri : "";
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** Whether a track is loaded (preparing, playing or paused). */
	public boolean hasTrack() {
		return state != PlaybackState.Stopped;
	}

	public boolean isStreaming() {
		return isPlaying() && currentItem.type.isLiveStream();
	}

	/** Position in the current track in ms, -1 when none is ready. */
	public int getPosition() {
		// The position is read only once prepared (Playing or Paused); while Preparing it is -1.
		return (player != null && (isPlaying() || isPaused())) ? player.getCurrentPosition() : -1;
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		if(playlist != null)
			playlist.repeatMode = repeatMode;
	}

	/** Whether a pending PLAY starts by itself once its playlist is loaded. */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	// Playback

	/** Plays track trackIndex (-1: the current one); the paused current track resumes. */
	private void play(int trackIndex) {
		if(playlist == null)
			return;
		// -1 becomes the playlist's current index, and a negative current index becomes 0.
		if(trackIndex < 0)
			trackIndex = Math.max(playlist.getCurrentIndex(), 0);
		// Resumes only when the same index still holds the same address, so a reloaded playlist
		// with a different track there restarts from the beginning.
		if(isPaused() && playlist.isCurrentIndex(trackIndex) && AudioItem.areSame(currentItem, playlist.getItem(trackIndex))) {
			player.start();
			setState(PlaybackState.Playing);
		} else {
			playTrack(trackIndex);
		}
	}

	private void playTrack(int trackIndex) {
		// An invalid index leaves the current player and state as they are.
		if(playlist == null || !playlist.isValidIndex(trackIndex))
			return;
		// The old player is released first, so there is never more than one.
		releasePlayer();
		playlist.setCurrentIndex(trackIndex);
		currentItem = playlist.getItem(trackIndex);
		// An asset plays by its relative path and never goes through the cache.
		String uri = currentItem.isAsset() ? currentItem.uri : getPlayableUri(trackIndex);
		// null means a download is under way: the state becomes Preparing without a player until
		// the cache sends PLAY or reports ERROR.
		if(uri == null) {
			setState(PlaybackState.Preparing);
			return;
		}

		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if(currentItem.isAsset()) {
				// E.g. folder "audio" and uri "a.mp3" open asset "audio/a.mp3"; an empty folder
				// uses the uri alone.
				String filename = (playlist.folder != null && playlist.folder.length() > 0) ? playlist.folder + "/" + currentItem.uri : currentItem.uri;
				AssetFileDescriptor fileDesc = getAssets().openFd(filename);
				player.setDataSource(fileDesc.getFileDescriptor(), fileDesc.getStartOffset(), fileDesc.getLength());
				// Closed once setDataSource has the descriptor, offset and length.
				fileDesc.close();
			} else {
				player.setDataSource(uri);
			}
			// Preparation is asynchronous; onPrepared starts playback.
			player.prepareAsync();
		} catch(IOException e) {
			// onError stops playback and broadcasts the error; returning here skips the
			// track-change broadcasts.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			return;
		}
		// Track change and now-playing text are broadcast before the Preparing state.
		broadcastManager.sendBroadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
		Intent broadcast = new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
		broadcast.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText());
		broadcastManager.sendBroadcast(broadcast);
		setState(PlaybackState.Preparing);
	}

	/**
	 * The address a track plays from: a file track that the cache keeps plays from its kept file.
	 * One not kept yet is fetched first (null): the cache service sends its PLAY once it is kept;
	 * where nothing can be fetched, the track plays from its address.
	 */
	private String getPlayableUri(int trackIndex) {
		String uri = currentItem.uri;
		// Streams, assets, local addresses, or a cache not yet bound all play straight from the
		// address.
		if(!currentItem.isCacheable() || cacheService == null)
			return uri;
		// Both the cached flag and a file on disk are needed; a flagged item whose file is gone is
		// fetched again.
		if(cacheService.isCached(uri) && new File(cacheService.getPath(uri)).exists())
			return cacheService.getPath(uri);
		Intent playIntent = new Intent(ACTION_PLAY, null, this, AudioService.class);
		playIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
		// The PLAY carries this playlist's id, so if another playlist is held by then, it is
		// loaded again instead of playing the wrong list.
		playIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		// PendingIntents that differ only in extras count as the same one, so a request code from
		// RequestCodes.next() is used. When requestDownload returns false, the track plays from
		// its address.
		return cacheService.requestDownload(uri, false, true, PendingIntent.getService(this, RequestCodes.next(), playIntent, 0)) ? null : uri;
	}

	private void pause() {
		// Only a playing track pauses; PAUSE while Preparing is ignored.
		if(isPlaying()) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	/** Stops and unloads the current track. */
	public void stopPlayback() {
		releasePlayer();
		setState(PlaybackState.Stopped);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Called once prepareAsync finishes.
		mediaPlayer.start();
		setState(PlaybackState.Playing);
	}

	/** The track ended: the playlist's repeat and shuffle modes choose the next one, or playback stops. */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// TRACK_ENDED lets the playlist apply its repeat and shuffle modes; false stops playback.
		if(playlist != null && playlist.next(Playlist.AdvanceReason.TRACK_ENDED))
			playTrack(playlist.getCurrentIndex());
		else
			stopPlayback();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Stops first, so the service leaves the foreground whatever the error was.
		stopPlayback();
		Intent broadcast = new Intent(PREFIX + "broadcast.ERROR");
		broadcast.putExtra(PREFIX + "extra.ERROR_MESSAGE", getString(R.string.error_playing_track, currentItem.title));
		broadcastManager.sendBroadcast(broadcast);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void requestPlaylist(String playlistId, int trackIndex, PendingIntent loadIntent) {
		// Always sets autoPlay, whatever setAutoPlay set before.
		autoPlay = true;
		pendingPlaylistId = playlistId;
		pendingTrackIndex = trackIndex;
		// Without a load intent nothing is sent; the request waits for some other load of that
		// playlist.
		if(loadIntent != null) {
			try {
				loadIntent.send();
			} catch(PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	private void adoptPlaylist(Playlist loaded) {
		// The pending index goes straight to playTrack, so -1 is not turned into the current index
		// as it is in play().
		if(autoPlay && loaded.id != null && loaded.id.equals(pendingPlaylistId)) {
			autoPlay = false;
			playlist = loaded;
			playTrack(pendingTrackIndex);
		} else if(playlist != null && playlist != loaded && playlist.matches(loaded)) {
			loaded.setCurrentIndex(playlist.getCurrentIndex());
			loaded.repeatMode = playlist.repeatMode;
			loaded.shuffleMode = playlist.shuffleMode;
			loaded.playbackState = state;
			playlist = loaded;
		}
	}

	private void releasePlayer() {
		if(player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlaybackState newState) {
		// The playlist keeps a copy of the state so that holders of it can read it.
		state = newState;
		if(playlist != null)
			playlist.playbackState = newState;

		Intent broadcast = new Intent(PREFIX + "broadcast.STATE_CHANGED");
		broadcast.putExtra(PREFIX + "extra.STATE", newState.name());
		broadcast.putExtra(EXTRA_PLAYER_TYPE, playerType);
		broadcastManager.sendBroadcast(broadcast);

		// stopSelf does not destroy the service while screens are still bound to it.
		if(newState == PlaybackState.Stopped) {
			stopForeground(true);
			stopSelf();
		} else {
			// Each call updates the notification; a paused track gets the pause icon and can be
			// swiped away, since only then is it not ongoing.
			startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
					.setSmallIcon(newState == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
					.setContentTitle(getNowPlayingText())
					.setOngoing(newState != PlaybackState.Paused)
					.build());
		}
	}
}
